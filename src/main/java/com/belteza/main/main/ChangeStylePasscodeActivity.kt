/*
 * Lets the user choose between two passcode styles and shows a preview image for each. The current
 * choice lives in styleIndex, which starts from the stored style and is changed by the radio
 * button clicks. The choice is saved only when apply is pressed. Cancel and back both finish
 * without saving.
 */
package com.belteza.main.main

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.kunkun.belteza.R
import databinding.ChangeStyleBinding
import util.PasscodeStyleSelector

class ChangeStylePasscodeActivity : BaseActivity<ChangeStyleBinding>() {

    private val preferences = PasscodeStyleSelector()
    /**
     * Read once, when the activity is constructed; initViews treats any value other than 1 as
     * style two.
     */
    private var styleIndex = preferences.getPasscodeStyle()

    private fun onStyleOneSelected(view: View){
        // Acts only when switching away from style two, so clicking the button that is already
        // selected changes nothing.
        if (styleIndex == 2){
            styleIndex = 1
            getBinding().rbStyleOne.isChecked = true
            getBinding().rbStyleTwo.isChecked = false
            getBinding().ivPreview.setImageResource(R.drawable.theme_passcode_1)
        }
    }

    private fun onStyleTwoSelected(view: View){
        if (styleIndex == 1){
            styleIndex = 2
            getBinding().rbStyleOne.isChecked = false
            getBinding().rbStyleTwo.isChecked = true
            getBinding().ivPreview.setImageResource(R.drawable.theme_passcode_2)
        }
    }

    private fun confirmStyle(view: View) {
        // The only place the choice is written, followed by a toast and finishing the screen.
        preferences.setPasscodeStyle(styleIndex)
        Toast.makeText(this, getString(R.string.tv_change_style_complete), Toast.LENGTH_SHORT).show()
        onBackRequested()
    }

    override  fun initListeners(){
        getBinding().rbStyleOne.setOnClickListener(this::onStyleOneSelected)
        getBinding().rbStyleTwo.setOnClickListener(this::onStyleTwoSelected)
        getBinding().btnBack.setOnClickListener(this::onCancelClick)
        getBinding().btnApply.setOnClickListener(this::confirmStyle)
    }

    override fun initViews() {
        // Runs after BaseActivity's onCreate set a white status bar, so this screen ends up with a
        // black one.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.statusBarColor = Color.BLACK
        }
        if (styleIndex == 1) {
            getBinding().rbStyleOne.isChecked = true
            getBinding().ivPreview.setImageResource(R.drawable.theme_passcode_1)
        } else {
            getBinding().rbStyleTwo.isChecked = true
            getBinding().ivPreview.setImageResource(R.drawable.theme_passcode_2)
        }
    }

    private fun onCancelClick(view: View) {
        onBackRequested()
    }
    override fun onBackRequested() {
        finish()
    }

    override fun inflateBinding(): ChangeStyleBinding {
        return ChangeStyleBinding.inflate(layoutInflater)
    }

}
