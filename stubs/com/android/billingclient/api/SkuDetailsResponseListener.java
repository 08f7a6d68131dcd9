// Stand-in for the Play billing client's SkuDetailsResponseListener (a plain stand-in, not the real library).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails);
}
