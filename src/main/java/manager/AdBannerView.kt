/*
 * A layout slot that asks AdBannerManager for a banner when attached. hide clears the slot and
 * sets it to GONE, so a later attach loads nothing.
 */
package manager

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A banner slot for layouts: loads its banner when attached, unless hidden.
 */
class AdBannerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // childCount 0 keeps a re-attach from loading a second banner.
        if (visibility == View.VISIBLE && childCount == 0) {
            AdBannerManager.getInstance().loadBanner(context, this)
        }
    }

    fun hide() {
        removeAllViews()
        visibility = View.GONE
    }
}
