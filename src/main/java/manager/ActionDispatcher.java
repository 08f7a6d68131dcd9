/*
 * Single lazily created dispatcher. When the ad manager reports an interstitial ready and ads are
 * allowed, the action is handed to the interstitial; otherwise the action runs at once and a new
 * interstitial load starts for the next call.
 */
package manager;

import android.app.Activity;

import util.AdManager;

/**
 * Runs an action behind an interstitial when one is ready, otherwise at once.
 */
public class ActionDispatcher {
    private static ActionDispatcher instance;

    public static ActionDispatcher getInstance() {
        if (instance == null) {
            instance = new ActionDispatcher();
        }
        return instance;
    }

    public void dispatch(Activity activity, Runnable action) {
        AdManager adManager = AdManager.getInstance();
        if (adManager.isReady() && AdManager.canShowAds(activity)) {
            adManager.showInterstitial(activity, action);
            // Returning keeps the action from also running here.
            return;
        }
        action.run();
        // Loads one for the next dispatch.
        adManager.loadInterstitial(activity, new AdManager.AdLoadCallback() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
            }
        });
    }
}
