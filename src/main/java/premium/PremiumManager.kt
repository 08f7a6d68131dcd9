/*
 * Stores three purchase flags in the private "premium" preferences file and derives VIP status
 * from two of them; the subscription flag is kept apart and does not count toward isVip. Every
 * instance opens the same file, so getInstance can hand out a new object each time. refreshVip is
 * the step that turns VIP status into a sticky HideAdsEvent for the screens that show ads.
 */
package premium

import android.content.Context
import manager.HideAdsEvent
import org.greenrobot.eventbus.EventBus

/**
 * The premium flags, kept in SharedPreferences, so every instance sees the same state.
 */
class PremiumManager(context: Context) {
    private val prefs = context.getSharedPreferences("premium", Context.MODE_PRIVATE)

    /** Pro or pro by year. */
    val isVip: Boolean
        get() = isPro() || isProByYear()

    val isSubscribed: Boolean
        get() = prefs.getBoolean(KEY_SUBSCRIBED, false)

    fun isPro() = prefs.getBoolean(KEY_PRO, false)

    fun setPro(pro: Boolean) = prefs.edit().putBoolean(KEY_PRO, pro).apply()

    fun isProByYear() = prefs.getBoolean(KEY_PRO_BY_YEAR, false)

    fun setProByYear(proByYear: Boolean) = prefs.edit().putBoolean(KEY_PRO_BY_YEAR, proByYear).apply()

    fun setProSubscription(subscribed: Boolean) = prefs.edit().putBoolean(KEY_SUBSCRIBED, subscribed).apply()

    fun isProAlready() = isVip

    /**
     * Reads the flags again; a VIP user gets the sticky HideAdsEvent that hides the ads shown so far.
     */
    fun refreshVip(): Boolean {
        val vip = isVip
        if (vip) EventBus.getDefault().postSticky(HideAdsEvent(true))
        return vip
    }

    companion object {
        private const val KEY_PRO = "pro"
        private const val KEY_PRO_BY_YEAR = "pro_by_year"
        private const val KEY_SUBSCRIBED = "pro_subscription"

        /**
         * Uses the application context so no instance holds on to a screen.
         */
        fun getInstance(context: Context) = PremiumManager(context.applicationContext)
    }
}
