// Stand-in for the Play billing client's SkuDetails (a plain stand-in, not the real library).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;
    private final String price;
    private final String subscriptionPeriod;

    SkuDetails(String sku, String type, String price, String subscriptionPeriod) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
