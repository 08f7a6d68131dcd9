// Stand-in for the Play billing client's PurchasesResponseListener (a plain stand-in, not the real library).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
