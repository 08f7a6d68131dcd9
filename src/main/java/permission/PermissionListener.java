/*
 * Receives the outcome of a permission request, with the denied permissions.
 */
package permission;

import java.util.List;

/**
 * Answer of a PermissionRequest.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
