/*
 * Works in two steps. load requests a native ad and, when one arrives for a live activity,
 * inflates ad_native into the container and hands the ad and view to the listener. populate binds
 * the headline and registers the ad with the view.
 */
package manager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.kunkun.belteza.R;

import util.AdManager;

/**
 * Loads a native ad into a container, in the ad_native layout.
 */
public class NativeAdLoader {
    // Google's sample native unit
    private static final String NATIVE_ID = "ca-app-pub-3940256099942544/2247696110";

    public interface Listener {
        void onAdLoaded(NativeAd ad, NativeAdView adView);
    }

    public static void load(Activity activity, FrameLayout container, Listener listener) {
        // With ads not allowed, nothing is requested and the listener is never called.
        if (!AdManager.canShowAds(activity)) {
            return;
        }
        new AdLoader.Builder(activity, NATIVE_ID).forNativeAd(ad -> {
            // The ad can arrive after the activity is gone; it is then destroyed, and the listener
            // is not called.
            if (activity.isDestroyed()) {
                ad.destroy();
                return;
            }
            NativeAdView adView = (NativeAdView) LayoutInflater.from(activity).inflate(R.layout.ad_native, container, false);
            container.removeAllViews();
            container.addView(adView);
            listener.onAdLoaded(ad, adView);
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public static void populate(NativeAd ad, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        adView.setNativeAd(ad);
    }
}
