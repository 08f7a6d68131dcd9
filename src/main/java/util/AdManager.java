/*
 * Holds at most one loaded interstitial in a process-wide singleton. loadInterstitial first checks
 * canShowAds and, when ads are allowed, asks the ads SDK for an ad and stores it on success.
 * showInterstitial takes that stored ad out, shows it and runs the caller's action on dismissal.
 * Callers therefore load ahead and check isReady, since every show consumes the ad and leaves
 * nothing until the next load succeeds.
 */
package util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import consent.ConsentManager;
import premium.PremiumManager;

/**
 * Keeps one interstitial: loaded by loadInterstitial, used up by showInterstitial.
 */
public class AdManager {
    // Google's sample interstitial unit
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    private static AdManager instance;
    private InterstitialAd interstitialAd;

    public interface AdLoadCallback {
        void onAdLoaded();

        void onAdFailed();
    }

    /**
     * Created on first use and kept for the life of the process.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * No ads for a VIP user, nor before consent allows them.
     */
    public static boolean canShowAds(Context context) {
        return !PremiumManager.Companion.getInstance(context).isVip()
                && ConsentManager.Companion.getInstance(context).canRequestAds();
    }

    public void loadInterstitial(Activity activity, AdLoadCallback callback) {
        if (!canShowAds(activity)) {
            // Reports failure without any network request, so callers treat blocked ads like a
            // failed load.
            callback.onAdFailed();
            return;
        }
        InterstitialAd.load(activity, INTERSTITIAL_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Replaces any ad still stored from an earlier load.
                interstitialAd = ad;
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load leaves any previously stored ad in place.
                callback.onAdFailed();
            }
        });
    }

    public boolean isReady() {
        return interstitialAd != null;
    }

    /**
     * onClosed runs when the ad is dismissed, or at once when none is loaded.
     */
    public void showInterstitial(Activity activity, Runnable onClosed) {
        InterstitialAd ad = interstitialAd;
        // Cleared before showing, so the same ad is never shown twice and isReady turns false at
        // once.
        interstitialAd = null;
        if (ad == null) {
            onClosed.run();
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onClosed.run();
            }
        });
        ad.show(activity);
    }
}
