// Stand-in for the consent SDK's ConsentInformation (a plain stand-in, not the real library): the
// update always succeeds (posted on the main looper) and ads may be requested unless a test calls
// setCanRequestAds(false).
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static boolean canRequestAds = true;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /**
     * Test hook: what canRequestAds answers from now on.
     */
    public static void setCanRequestAds(boolean allowed) {
        canRequestAds = allowed;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Ignores activity and params and never calls onFailure; the real SDK asks its server and
        // may report a FormError.
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }
}
