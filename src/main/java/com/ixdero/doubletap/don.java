/*
 * Sells five in-app products through IabHelper and turns ads off once any of them is owned. The
 * product IDs are ITEM_SKU and ITEM_SKU with "1" to "4" appended, matched in that order to
 * donationButton1 to donationButton5. onCreate warns if there is no network, creates the helper
 * and starts its setup; once setup succeeds it queries those five products, and
 * mReceivedInventoryListener writes each price into its button and disables every button whose
 * product is already owned. donate launches the purchase for the checked button, and
 * mPurchaseFinishedListener re-queries the inventory and disables the bought button. Each owned or
 * newly bought product stores "show_ads" as false in the shared preference file that the settings
 * screens read.
 */
package com.ixdero.doubletap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixdero.doubletap.util.IabHelper;
import com.ixdero.doubletap.util.IabResult;
import com.ixdero.doubletap.util.Inventory;
import com.ixdero.doubletap.util.Purchase;
import com.ixdero.doubletap.util.SkuDetails;

import java.util.ArrayList;

public class don extends ActionBarActivity {

    RadioGroup radioGroup;
    RadioButton donationButton1;
    RadioButton donationButton2;
    RadioButton donationButton3;
    RadioButton donationButton4;
    RadioButton donationButton5;
    IabHelper mHelper;
    /**
     * The base product ID; appending "1" to "4" gives the other four, so the button at position n
     * (1 to 5) sells ITEM_SKU plus n minus 1, with nothing appended for n = 1.
     */
    static final String ITEM_SKU = "remove_ads";

    /**
     * Does nothing when the query fails, so the buttons keep their layout labels and stay enabled.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener=new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if(!result.isFailure()) {
                // Records whether any of the five products is owned, so the thanks toast appears
                // once even when several are owned.
                Boolean isSuccess=false;
                SkuDetails skuDetails = inv.getSkuDetails(ITEM_SKU);
                String price = skuDetails.getPrice();
                // Each label becomes the "donate" string, a space and the price text the store
                // reports for that product.
                donationButton1.setText(getString(R.string.donate)+" "+price);

                skuDetails = inv.getSkuDetails(ITEM_SKU+"1");
                price = skuDetails.getPrice();
                donationButton2.setText(getString(R.string.donate)+" "+price);

                skuDetails = inv.getSkuDetails(ITEM_SKU+"2");
                price = skuDetails.getPrice();
                donationButton3.setText(getString(R.string.donate)+" "+price);

                skuDetails = inv.getSkuDetails(ITEM_SKU+"3");
                price = skuDetails.getPrice();
                donationButton4.setText(getString(R.string.donate)+" "+price);

                skuDetails = inv.getSkuDetails(ITEM_SKU+"4");
                price = skuDetails.getPrice();
                donationButton5.setText(getString(R.string.donate)+" "+price);

                // A non-null purchase means the product is owned: its button is disabled so it
                // cannot be bought again, and the ad flag is turned off.
                Purchase premiumPurchase = inv.getPurchase(ITEM_SKU);
                Boolean mIsPremium = (premiumPurchase != null);
                if(mIsPremium) {
                	donationButton1.setEnabled(false);
                	isSuccess = true;
                	saveBoolean("show_ads", false);
                }
                premiumPurchase = inv.getPurchase(ITEM_SKU+"1");
                mIsPremium = (premiumPurchase != null);
                if (mIsPremium) {
                    donationButton2.setEnabled(false);
                    isSuccess = true;
                    saveBoolean("show_ads", false);
                }

                premiumPurchase = inv.getPurchase(ITEM_SKU+"2");
                mIsPremium = (premiumPurchase != null);
                if (mIsPremium) {
                    donationButton3.setEnabled(false);
                    isSuccess = true;
                    saveBoolean("show_ads", false);
                }

                premiumPurchase = inv.getPurchase(ITEM_SKU+"3");
                mIsPremium = (premiumPurchase != null);
                if (mIsPremium) {
                    donationButton4.setEnabled(false);
                    isSuccess = true;
                    saveBoolean("show_ads", false);
                }

                premiumPurchase = inv.getPurchase(ITEM_SKU+"4");
                mIsPremium = (premiumPurchase != null);
                if (mIsPremium) {
                    donationButton5.setEnabled(false);
                    isSuccess = true;
                    saveBoolean("show_ads", false);
                }
                // Shown at most once per query, after all five products have been checked.
                if(isSuccess) {
                    Toast.makeText(getApplicationContext(), R.string.ThanksForSupporting, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Does nothing on a failed or cancelled purchase. On success, each of the five product IDs
     * leads to one inventory re-query (which refreshes prices and disabled buttons), one ad-flag
     * write and one thanks toast.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if(!result.isFailure()){
                if(purchase.getSku().equals(ITEM_SKU) || purchase.getSku().equals(ITEM_SKU+"1")
                        || purchase.getSku().equals(ITEM_SKU+"2") || purchase.getSku().equals(ITEM_SKU+"3") || purchase.getSku().equals(ITEM_SKU+"4")){
                    ArrayList<String> skuList = new ArrayList<String>();
                    skuList.add(ITEM_SKU);
                    skuList.add(ITEM_SKU+"1");
                    skuList.add(ITEM_SKU+"2");
                    skuList.add(ITEM_SKU+"3");
                    skuList.add(ITEM_SKU+"4");
                    // The re-query finds the new purchase as owned, so mReceivedInventoryListener
                    // also disables its button, stores the flag and shows its own thanks toast.
                    mHelper.queryInventoryAsync(true, skuList, mReceivedInventoryListener);
                    saveBoolean("show_ads", false);
                    Toast.makeText(getApplicationContext(), R.string.ThanksForSupporting, Toast.LENGTH_LONG).show();
                }
                // Disables only the button matching the bought product; a product ID outside the
                // five changes no button.
                if(purchase.getSku().equals(ITEM_SKU)){
                    donationButton1.setEnabled(false);
                }
                else if(purchase.getSku().equals(ITEM_SKU+"1")){
                    donationButton2.setEnabled(false);
                }
                else if(purchase.getSku().equals(ITEM_SKU+"2")){
                    donationButton3.setEnabled(false);
                }
                else if(purchase.getSku().equals(ITEM_SKU+"3")){
                    donationButton4.setEnabled(false);
                }
                else if(purchase.getSku().equals(ITEM_SKU+"4")){
                    donationButton5.setEnabled(false);
                }
            }
        }
    };

    /**
     * On a successful consume, stores the ad flag as false and thanks the user; a failed consume
     * changes nothing.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if(result.isSuccess()){
                saveBoolean("show_ads", false);
                Toast.makeText(getApplicationContext(), R.string.ThanksForSupporting, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Same file name as in the two settings screens, which hide their banner when "show_ads" is
     * false.
     */
    private final String prefsName="crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.don);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.donate));
        donationButton1=(RadioButton)findViewById(R.id.d1);
        donationButton2=(RadioButton)findViewById(R.id.d2);
        donationButton3=(RadioButton)findViewById(R.id.d3);
        donationButton4=(RadioButton)findViewById(R.id.d4);
        donationButton5=(RadioButton)findViewById(R.id.d5);
        radioGroup=(RadioGroup)findViewById(R.id.rg);
        // Runs before the helper is created; when offline the dialog appears, but setup below
        // still starts.
        ini();
        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup runs asynchronously; only a successful setup queries the products, with true
        // asking for product details so that prices are available to the inventory listener.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if(result.isSuccess()){
                    ArrayList<String> skuList = new ArrayList<String>();
                    skuList.add(ITEM_SKU);
                    skuList.add(ITEM_SKU+"1");
                    skuList.add(ITEM_SKU+"2");
                    skuList.add(ITEM_SKU+"3");
                    skuList.add(ITEM_SKU+"4");
                    mHelper.queryInventoryAsync(true, skuList, mReceivedInventoryListener);
                }
            }
        });
    }
    
    /**
     * Only checks connectivity; when online it does nothing.
     */
    public void ini() {
        if(!isOnline()) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setTitle(R.string.connectionError);
            dlgAlert.setMessage(R.string.checkInternetConnection);
            dlgAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // Back and touches outside cannot close the dialog, so OK, which finishes this screen,
            // is the only way out.
            dlgAlert.setCancelable(false);
            dlgAlert.create().show();
        }
    }

    /**
     * A network that is still connecting counts as online; with no active network,
     * getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

	/**
	 * Starts a purchase for the checked button; with no button checked, nothing happens.
	 */
	public void donate(View v){
        try {
            // Marks any pending asynchronous helper operation as ended so that the purchase flow
            // below can start.
            if (mHelper != null) mHelper.flagEndAsync();

            // Buttons are tested in order, so only the first checked one is bought; each uses its
            // own request code, 10001 to 10005.
            if (donationButton1.isChecked()) {
                String payload = "purchasetoken";
                mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, payload);
            } else if (donationButton2.isChecked()) {
                String payload = "purchasetoken";
                mHelper.launchPurchaseFlow(this, ITEM_SKU + "1", 10002, mPurchaseFinishedListener, payload);
            } else if (donationButton3.isChecked()) {
                String payload = "purchasetoken";
                mHelper.launchPurchaseFlow(this, ITEM_SKU + "2", 10003, mPurchaseFinishedListener, payload);
            } else if (donationButton4.isChecked()) {
                String payload = "purchasetoken";
                mHelper.launchPurchaseFlow(this, ITEM_SKU + "3", 10004, mPurchaseFinishedListener, payload);
            } else if (donationButton5.isChecked()) {
                String payload = "purchasetoken";
                mHelper.launchPurchaseFlow(this, ITEM_SKU + "4", 10005, mPurchaseFinishedListener, payload);
            }
        }catch(Exception e){}

    }
	/**
	 * Writes to the shared preference file; the settings screens read "show_ads" in their
	 * onCreate, so they hide the banner the next time they open.
	 */
	private void saveBoolean(String endKey,Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName,0);	//0-> Private Mode
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(endKey, value);
        editor.apply();
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId=item.getItemId();
        switch(itemId){
            // The toolbar's Up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }
}
