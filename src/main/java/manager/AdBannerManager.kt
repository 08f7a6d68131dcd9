/*
 * Shared instance that, each time it is called with ads allowed, replaces the container's content
 * with a new standard banner and requests an ad for it.
 */
package manager

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import util.AdManager

/**
 * Puts a banner into a container; nothing for a VIP user or before consent allows ads.
 */
class AdBannerManager {
    fun loadBanner(activity: Context, container: FrameLayout) {
        // When ads are not allowed, the container is left as it was, with any banner it already
        // held.
        if (!AdManager.canShowAds(activity)) return
        val adView = AdView(activity)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(BANNER_ID)
        container.removeAllViews()
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    companion object {
        // Google's sample banner unit
        private const val BANNER_ID = "ca-app-pub-3940256099942544/6300978111"
        private val instance = AdBannerManager()

        fun getInstance() = instance
    }
}
