/*
 * Applies the stored language code as the locale while the base context is attached, before
 * onCreate, then lets LanguageManager configure the window once the plain Activity is created.
 */
package com.belteza.main.main

import android.app.Activity
import android.content.Context
import android.os.Bundle
import util.PasscodeStyleSelector
import locale.LanguageManager

abstract class BaseActivityNew : Activity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        val preferences = PasscodeStyleSelector()
        val langCode = preferences.getString("language_code") ?: ""
        LanguageManager.setLocale(this, langCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageManager.setupWindow(window)
    }

}
