// Stand-in for the Google Mobile Ads SDK's LoadAdError (a plain stand-in, not the real library).
package com.google.android.gms.ads;

public class LoadAdError {
}
