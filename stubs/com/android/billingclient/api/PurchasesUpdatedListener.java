// Stand-in for the Play billing client's PurchasesUpdatedListener (a plain stand-in, not the real library).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
