package com.ixdero.doubletap.util;

import java.util.HashMap;
import java.util.Map;

/** Part of the billing stand-in (see IabHelper): the prices and purchases of one query. */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.mSku, d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.mSku, p);
    }
}
