/*
 * Runs one consent-info update against a timeout. Success, failure and the timer all end through
 * end, whose shared done flag lets only the first through. The caller therefore hears from exactly
 * one callback, and when that callback is onComplete, Result says why.
 */
package consent

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * Brings the consent information up to date before consent is gathered.
 */
class ConsentParamsLoader {
    /** Why onComplete was called instead of onReady. */
    enum class Result { TIMEOUT, FAILED }

    companion object {
        /**
         * Calls onReady once the update succeeds, or onComplete when it fails or takes longer than
         * timeoutMs; only the first of them.
         */
        fun load(onReady: () -> Unit, onComplete: (Result) -> Unit, activity: Activity, timeoutMs: Long) {
            var done = false
            fun end(action: () -> Unit) {
                if (!done) {
                    done = true
                    action()
                }
            }
            // The timer is never removed; if another ending came first, it fires and does nothing.
            Handler(Looper.getMainLooper()).postDelayed({ end { onComplete(Result.TIMEOUT) } }, timeoutMs)
            UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(
                activity,
                ConsentRequestParameters.Builder().build(),
                { end(onReady) },
                { end { onComplete(Result.FAILED) } })
        }
    }
}
