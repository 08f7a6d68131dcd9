// Stand-in for the consent SDK's ConsentForm (a plain stand-in, not the real library).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
