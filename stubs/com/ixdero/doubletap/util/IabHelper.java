/*
 * Each public call checks for disposal, brackets its work with flagStartAsync and flagEndAsync,
 * and calls the listener before returning.
 */
package com.ixdero.doubletap.util;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the in-app billing helper, whose store no registry serves. It always answers
 * unpaid: setup succeeds, an inventory query prices every SKU asked and owns none, and a purchase
 * flow fails. Only test code adds to owned.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    static final Set<String> owned = new HashSet<String>();
    boolean mAsyncInProgress = false;
    boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** Each SKU gets a price by its place in the list: 0.99, 1.99 and so on. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        // The sample's helper queries on a background thread and posts the result back; this one
        // answers on the caller's thread.
        checkNotDisposed();
        flagStartAsync("refresh inventory");
        Inventory inv = new Inventory();
        for (int i = 0; i < moreSkus.size(); i++) {
            String sku = moreSkus.get(i);
            if (querySkuDetails)
                inv.addSkuDetails(new SkuDetails(sku, String.format(Locale.US, "$%d.99", i)));
            if (owned.contains(sku))
                inv.addPurchase(new Purchase(sku));
        }
        flagEndAsync();
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        flagStartAsync("launchPurchaseFlow");
        flagEndAsync();
        // The sample's helper instead starts the store's buy intent and reports through
        // handleActivityResult.
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing is not available here."), null);
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    public void dispose() {
        mDisposed = true;
    }

    void flagStartAsync(String operation) {
        if (mAsyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation is in progress.");
        mAsyncInProgress = true;
    }

    void checkNotDisposed() {
        if (mDisposed)
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }
}
