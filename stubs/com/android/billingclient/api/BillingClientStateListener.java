// Stand-in for the Play billing client's BillingClientStateListener (a plain stand-in, not the real library).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
}
