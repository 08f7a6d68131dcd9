// Stand-in for the Play billing client's Purchase (a plain stand-in, not the real library): only
// tests make them (BillingClient.addTestPurchase), not acknowledged until the app acknowledges them.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class Purchase {
    private final String sku;
    final String type;
    private final String purchaseToken = UUID.randomUUID().toString();
    volatile boolean acknowledged;

    Purchase(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
