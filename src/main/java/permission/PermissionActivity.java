/*
 * Bridges the static PermissionRequest.Builder to the system permission dialog. onCreate asks only
 * for permissions still denied. The result handler re-checks them and calls the listener's granted
 * or denied method; on denial it shows a dialog offering this app's settings page before the
 * screen finishes.
 */
package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

/**
 * Transparent screen that asks the system for the permissions of PermissionRequest's current
 * request and passes the answer to its listener.
 */
public class PermissionActivity extends Activity {
    /**
     * Must be set before this activity starts, as both callbacks read it.
     */
    static PermissionRequest.Builder request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, such as rotation, since the earlier request is still pending and
        // its result will still be delivered.
        if (savedInstanceState == null) {
            requestPermissions(request.deniedPermissions().toArray(new String[0]), 1);
        }
    }

    /**
     * The held permissions are read again rather than taken from the results, so an interrupted
     * request counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = request.deniedPermissions();
        if (denied.isEmpty()) {
            request.listener.onPermissionGranted();
            finish();
            return;
        }
        // The listener hears of the denial before the dialog appears, with the list of permissions
        // still denied.
        request.listener.onPermissionDenied(denied);
        // The setting button opens this app's details page; any close of the dialog ends this
        // screen.
        new AlertDialog.Builder(this)
                .setMessage(request.message)
                .setNegativeButton(request.closeText, null)
                .setPositiveButton(request.settingText, (dialog, which) -> startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null))))
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
