/*
 * Reads and gathers ad consent for one application context. gatherConsent races the consent form
 * against a main-thread timer. Whichever ends first checks canRequestAds at that moment to pick
 * the callback, and the other ending is ignored.
 */
package consent

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

/**
 * Gathers the user's consent to ads through the consent SDK.
 */
class ConsentManager(context: Context) {
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    fun canRequestAds() = consentInformation.canRequestAds()

    /**
     * Shows the consent form if one is required, then calls onGranted or onDenied once: when the
     * form is dismissed, or after timeoutMs with the answer known by then.
     */
    fun gatherConsent(activity: Activity, onGranted: () -> Unit, onDenied: () -> Unit, timeoutMs: Long) {
        var done = false
        val finish = Runnable {
            if (!done) {
                done = true
                if (canRequestAds()) onGranted() else onDenied()
            }
        }
        // The timer is not cancelled; if the form ends first, the timer fires later and does
        // nothing.
        Handler(Looper.getMainLooper()).postDelayed(finish, timeoutMs)
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { finish.run() }
    }

    companion object {
        /**
         * Each call builds a new manager over the application context.
         */
        fun getInstance(context: Context) = ConsentManager(context.applicationContext)
    }
}
