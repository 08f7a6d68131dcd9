/*
 * Answers from the system setting for drawing over other apps, read on every call.
 */
package util

import android.content.Context
import android.provider.Settings

/**
 * Tells whether the app may draw over other apps.
 */
object OverlayPermissionChecker {

    fun hasOverlayPermission(ctx: Context): Boolean = Settings.canDrawOverlays(ctx)
}
