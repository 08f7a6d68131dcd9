/*
 * Step that asks for permission to modify system settings and reuses the shared permission layout.
 * Only the grant button is wired; the texts are not set here. Each resume checks
 * Settings.System.canWrite and moves on to PermissionOverlayActivity once it is true.
 */
package com.belteza.permission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.belteza.main.main.BaseActivity
import databinding.PermissionBinding

class PermissionSettingActivity: BaseActivity<PermissionBinding>() {

    override fun onResume() {
        super.onResume()
        if (Settings.System.canWrite(this)) {
            startActivity(Intent(this, PermissionOverlayActivity::class.java))
            finish()
        }
    }

    override fun initViews(){
        getBinding().btnGrant.setOnClickListener(this::openWriteSettings)
    }

    private fun openWriteSettings(view: View){
        val intent = Intent(
            Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")
        )
        // Replaces any flags on the intent with FLAG_ACTIVITY_CLEAR_TOP before the settings screen
        // starts.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun onBackRequested() {
        finish()
    }

    override fun inflateBinding(): PermissionBinding {
        return PermissionBinding.inflate(layoutInflater)
    }
}
