// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (a plain stand-in, not the real
// library).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
