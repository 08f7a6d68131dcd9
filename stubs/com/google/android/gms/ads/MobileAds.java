// Stand-in for the Google Mobile Ads SDK's MobileAds (a plain stand-in, not the real library).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike the real SDK's initialization.
     */
    public static void initialize(Context context) {
    }
}
