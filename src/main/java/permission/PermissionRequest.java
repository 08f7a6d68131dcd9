/*
 * Collects the listener, the dialog texts and the permissions in a Builder, then checks each
 * permission against the context with ContextCompat. When none is missing, the listener hears of
 * the grant at once and no screen opens. Otherwise the builder itself is parked in
 * PermissionActivity's static field and that activity is started to do the asking. The builder is
 * therefore shared state between the caller and PermissionActivity until the request is handled.
 */
package permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. Held permissions are granted at once; otherwise PermissionActivity
 * asks the system and, on denial, shows the message with the close and setting buttons.
 */
public class PermissionRequest {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        final Context context;
        PermissionListener listener;
        int closeText;
        int settingText;
        String message;
        /**
         * Empty by default, so a request without permission() counts as fully granted.
         */
        String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder listener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder closeText(int closeText) {
            this.closeText = closeText;
            return this;
        }

        public Builder settingText(int settingText) {
            this.settingText = settingText;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Replaces rather than adds, so only the last call's permissions are asked for.
         */
        public Builder permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void request() {
            if (deniedPermissions().isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            // The request is handed to the activity through a static field.
            PermissionActivity.request = this;
            context.startActivity(new Intent(context, PermissionActivity.class));
        }

        /**
         * Keeps the order given; an empty list means every permission is held.
         */
        List<String> deniedPermissions() {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            return denied;
        }
    }
}
