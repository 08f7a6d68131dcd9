// Stand-in for the Google Mobile Ads SDK's NativeAd (a plain stand-in, not the real library): a
// placeholder ad with a fixed headline.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    /**
     * Returns fixed text here; the real NativeAd returns the loaded ad's headline.
     */
    public String getHeadline() {
        return "Placeholder ad";
    }

    public void destroy() {
    }
}
