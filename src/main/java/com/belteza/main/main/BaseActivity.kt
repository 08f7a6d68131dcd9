/*
 * Hosts a view binding and runs a fixed setup order in onCreate. It first forces a white status
 * bar and light mode, then inflates the binding and calls prepareView before setting the root as
 * content. After that it calls the view, listener, data and observer hooks in that order. The
 * binding is cleared in onDestroy. Back presses and the toolbar home button both go through the
 * dispatcher to onBackRequested, which does nothing unless a subclass overrides it.
 */
package com.belteza.main.main

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<B : ViewBinding>: BaseAppCompatActivity() {
    private var binding: B? = null
    private val backEnabled = true
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.statusBarColor = Color.WHITE
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // Assigned before prepareView, so that hook can already use getBinding even though the
        // root is not yet on screen.
        binding = inflateBinding()
        prepareView()
        setContentView(getBinding().root)
        initViews()
        initListeners()
        initData()
        observer()
        if (isBackEnabled()) {
            registerBackCallback()
        }
    }
    open fun prepareView() {}
    protected fun getBinding(): B {
        // Throws if called before inflateBinding has run or after onDestroy; use peekBinding where
        // null is possible.
        return binding!!
    }

    protected fun peekBinding(): B? {
        return binding
    }

    /**
     * True unless overridden; returning false skips the callback and leaves the system's default
     * back handling in place.
     */
    protected open fun isBackEnabled(): Boolean {
        return backEnabled
    }

    abstract fun inflateBinding(): B

    open fun initListeners() {}
    open fun initViews() {}

    open fun initData() {}

    open fun observer() {}

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Sends the home button down the same path as a hardware back press, so both end in
            // onBackRequested.
            onBackPressedDispatcher.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackRequested()
                }
            }
        )
    }

    /**
     * Empty by default, so a subclass that keeps back enabled must finish here or back will do
     * nothing.
     */
    open fun onBackRequested() {}


}
