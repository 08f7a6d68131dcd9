// Stand-in for the Google Mobile Ads SDK's NativeAdView (a plain stand-in, not the real library): a
// FrameLayout that keeps the views it is given.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    /**
     * Empty here, unlike the real NativeAdView, which binds the ad for tracking.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
