package com.ixdero.doubletap.util;

/** Part of the billing stand-in (see IabHelper): a SKU and its price. */
public class SkuDetails {
    String mSku;
    String mPrice;

    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
