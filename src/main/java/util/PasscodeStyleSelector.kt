/*
 * Reads and writes a few keys in the app's default preferences, opened through the application
 * object, so every instance shares them. The style is stored as an int, and the language code and
 * first-open flag as plain entries that getString and getBoolean can read back by key.
 */
package util

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.belteza.wallpaper.UILApplication

/**
 * The app's settings for the keypad style and the language, kept in the default preferences.
 */
class PasscodeStyleSelector {

    private val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(UILApplication.getInstance())

    /**
     * Null when the key was never written.
     */
    fun getString(key: String): String? = preferences.getString(key, null)

    fun getBoolean(key: String, def: Boolean): Boolean = preferences.getBoolean(key, def)

    /**
     * 1 is the animated keypad and 2 the plain one; 1 until a style is applied.
     */
    fun getPasscodeStyle(): Int = preferences.getInt(KEY_PASSCODE_STYLE, 1)

    fun setPasscodeStyle(style: Int) {
        preferences.edit().putInt(KEY_PASSCODE_STYLE, style).apply()
    }

    fun setLanguageCode(code: String) {
        preferences.edit().putString("language_code", code).apply()
    }

    fun setFirstOpenLanguage(chosen: Boolean) {
        preferences.edit().putBoolean("FIRST_OPEN_LANGUAGE", chosen).apply()
    }

    companion object {
        private const val KEY_PASSCODE_STYLE = "passcode_style"
    }
}
