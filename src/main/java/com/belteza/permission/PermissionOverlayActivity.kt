/*
 * Second step of the walkthrough: it highlights the middle indicator and asks for permission to
 * draw over other apps. The button opens the system overlay settings page for this package. When
 * the user returns, onResume sees that the permission is granted and moves on to
 * PermissionCallActivity.
 */
package com.belteza.permission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.kunkun.belteza.R
import com.belteza.main.main.BaseActivity
import databinding.PermissionBinding
import util.OverlayPermissionChecker

class PermissionOverlayActivity: BaseActivity<PermissionBinding>() {

    override fun initViews() {
        getBinding().ivStepOne.setImageResource(R.drawable.btn_passcode_round_normal)
        getBinding().ivStepTwo.setImageResource(R.drawable.btn_passcode_round_press)
        getBinding().ivStepThree.setImageResource(R.drawable.btn_passcode_round_normal)
        getBinding().tvTitle.text = getString(R.string.permision_overlay)
        getBinding().tvContent.text = getString(R.string.content_permission_overplay)
        getBinding().ivPermission.setImageResource(R.drawable.ic_permission_overlay)

        getBinding().btnGrant.setOnClickListener(this::openOverlaySettings)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, including the return from the settings page, so no result
        // callback is needed.
        if (OverlayPermissionChecker.hasOverlayPermission(this)) {
            startActivity(Intent(this, PermissionCallActivity::class.java))
            finish()
        }
    }

    private fun openOverlaySettings(view: View) {
        // The package: URI opens the settings entry for this app rather than the general list.
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")
        )
        startActivity(intent)
    }

    override fun onBackRequested() {
        finish()
    }

    override fun inflateBinding(): PermissionBinding {
        return PermissionBinding.inflate(layoutInflater)
    }
}
