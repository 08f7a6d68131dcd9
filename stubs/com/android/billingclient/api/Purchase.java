// Stand-in for the Play billing client's Purchase (a plain stand-in, not the real library): only
// tests make them (BillingClient.addTestPurchase), already acknowledged.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    private final String sku;
    final String type;

    Purchase(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public boolean isAcknowledged() {
        return true;
    }
}
