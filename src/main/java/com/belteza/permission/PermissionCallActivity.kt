/*
 * Third step of the permission walkthrough: the third step indicator is highlighted, and it asks
 * for READ_PHONE_STATE. On every resume it checks whether the permission is granted and, if so,
 * opens MainActivity and finishes. The grant button builds a PermissionRequest whose listener does
 * the same on grant and shows a toast on denial.
 */
package com.belteza.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.kunkun.belteza.R
import com.belteza.main.main.BaseActivity
import com.belteza.main.main.MainActivity
import databinding.PermissionBinding
import permission.PermissionListener
import permission.PermissionRequest

class PermissionCallActivity: BaseActivity<PermissionBinding>() {

    /**
     * Set only inside requestPermission, so it is uninitialized until the grant button is first
     * clicked.
     */
    private lateinit var permissionListener: PermissionListener

    override fun initViews() {
        getBinding().ivStepOne.setImageResource(R.drawable.btn_passcode_round_normal)
        getBinding().ivStepTwo.setImageResource(R.drawable.btn_passcode_round_normal)
        getBinding().ivStepThree.setImageResource(R.drawable.btn_passcode_round_press)
        getBinding().tvTitle.text = getString(R.string.tv_permission_call)
        getBinding().tvContent.text = getString(R.string.tv_content_permission_call)
        getBinding().ivPermission.setImageResource(R.drawable.ic_permission_call)

        getBinding().btnGrant.setOnClickListener(this::onRequestClick)
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first display, so an already granted permission skips this screen
        // entirely.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun onRequestClick(view: View) {
        requestPermission()
    }

    private fun requestPermission() {
        // A new listener is built on each click and replaces the previous one.
        permissionListener = object : PermissionListener {
            override fun onPermissionGranted() {
                startActivity(Intent(this@PermissionCallActivity, MainActivity::class.java))
                finish()
            }
            // Denial keeps the user here with a toast; the button can be pressed again.
            override fun onPermissionDenied(deniedPermissions: List<String>) {
                Toast.makeText(
                    this@PermissionCallActivity,
                    getString(R.string.permission_denied),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        PermissionRequest.with(this@PermissionCallActivity)
            .listener(permissionListener)
            .closeText(R.string.close)
            .settingText(R.string.setting)
            .message(getString(R.string.request_permission1))
            .permission(Manifest.permission.READ_PHONE_STATE)
            .request()
    }


    /**
     * Back closes only this step, without moving on.
     */
    override fun onBackRequested() {
        finish()
    }

    override fun inflateBinding(): PermissionBinding {
        return PermissionBinding.inflate(layoutInflater)
    }
}
