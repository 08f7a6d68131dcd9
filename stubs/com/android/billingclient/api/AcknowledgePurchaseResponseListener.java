// Stand-in for the Play billing client's AcknowledgePurchaseResponseListener (a plain stand-in, not the real library).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
