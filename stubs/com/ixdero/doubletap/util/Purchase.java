package com.ixdero.doubletap.util;

/** Part of the billing stand-in (see IabHelper): an owned SKU. */
public class Purchase {
    String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
