/*
 * Runs the app's main settings screen, which shows four on/off features and whether device-admin
 * rights are granted. Each feature is stored as a "y"/"n" string in one private preferences file.
 * A toggle handler flips its flag, sends ser.ACTION_REF to the app's service and repaints every
 * status row through check(). At startup the screen asks for device-admin activation unless it is
 * already active, and onActivityResult colours the admin row either way. While the boolean
 * "show_ads" is true (the default), onCreate loads a banner and starts a billing query; a purchase
 * found there sets it false, and onResume and later launches honour that.
 */
package com.ixdero.doubletap;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bhwxiakvgx.nqsnbsznhj230502.AdConfig;
import com.bhwxiakvgx.nqsnbsznhj230502.AdView;
import com.ixdero.doubletap.util.IabHelper;
import com.ixdero.doubletap.util.IabResult;
import com.ixdero.doubletap.util.Inventory;
import com.ixdero.doubletap.util.Purchase;
import com.freshdesk.mobihelp.Mobihelp;

import java.util.ArrayList;

public class wfp extends ActionBarActivity{
    static final int RESULT_ENABLE = 1;
    TextView admin;
    DevicePolicyManager deviceManger;
    ActivityManager activityManager;
    ComponentName compName;
    LinearLayout adminLayout;
    /**
     * Name of the single preferences file read through prefsPrivate and written by savePreferences
     * and saveBoolean, so all three see the same keys.
     */
    private final String PREFS_PRIVATE_CurrentSong = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
    TextView floatingWidget,notificationDrawStatus,proximityStatus;
    /**
     * Holds "show_ads" as a boolean and "flw", "ndwl", "pal" and "shakelock" as "y"/"n" strings; a
     * missing string key reads as "n".
     */
    SharedPreferences prefsPrivate;
    LinearLayout floatingLayout,notificationDrawLayout,proximityLayout;
    /**
     * Index order of this resource array must match the case numbers in navigateTo, since a tapped
     * row's position is passed straight through.
     */
    private String[] mDrawerItmes;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle,mTitle;
    AdView adView;
    LinearLayout adLayout;
    /**
     * Forwards the tapped drawer row's position to navigateTo.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            navigateTo(position);
        }
    }
    TextView shakeView;
    LinearLayout shakeLayout;
    /**
     * Created only when ads are enabled at startup, so it stays null otherwise; onDestroy checks
     * for that.
     */
    IabHelper mHelper;
    static final String ITEM_SKU = "remove_ads";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wfp);
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        prefsPrivate = getApplicationContext().getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
        adView = (AdView) findViewById(R.id.AdView);
        adLayout = (LinearLayout) findViewById(R.id.ad);
        mDrawerItmes=getResources().getStringArray(R.array.drawer_titles);
        // A first launch has no stored value and so shows ads until the inventory listener saves
        // false.
        if (prefsPrivate.getBoolean("show_ads",true)) {
            AdConfig.setAppId( 281420 );
            AdConfig.setApiKey( "YOUR_API_KEY" );
            adView.setBannerType("inappad");
            adView.setBannerAnimation("fade");
            adView.showMRinInApp( false );
            adView.loadAd();
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            // Setup finishes asynchronously; the inventory query is only issued from this
            // callback, because querying before setup completes is not possible.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // On a failed setup nothing more happens and the banner stays visible for this
                    // session.
                    if (result.isSuccess()) {
                        ArrayList<String> additionalSkuList = new ArrayList<String>();
                        additionalSkuList.add(ITEM_SKU);
                        additionalSkuList.add("remove_ads1");
                        additionalSkuList.add("remove_ads2");
                        additionalSkuList.add("remove_ads3");
                        additionalSkuList.add("remove_ads4");
                        // The five product ids are checked together; results arrive in
                        // mReceivedInventoryListener.
                        mHelper.queryInventoryAsync(true, additionalSkuList,mReceivedInventoryListener);
                    }
                }
            });
        }else {
            // With ads switched off, both the banner and its container are hidden so the slot
            // takes no space.
            adView.stopAd();
            adView.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        }
        // Both start as the activity title; the drawer toggle swaps between them on open and
        // close.
        mTitle=mDrawerTitle=getTitle();
        mDrawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList=(ListView) findViewById(R.id.left_drawer);
        shakeView = (TextView) findViewById(R.id.textView23);
        shakeLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(this,R.layout.drawer_list_item,mDrawerItmes);
        mDrawerList.setAdapter(arrayAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toggle draws the toolbar's drawer indicator and, through the overrides below,
        // switches the toolbar title and rebuilds the options menu whenever the drawer opens or
        // closes.
        mDrawerToggle=new ActionBarDrawerToggle(this,mDrawerLayout, mToolbar,R.string.drawer_open, R.string.drawer_close){
            public void onDrawerClosed(View view){
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }
            public void onDrawerOpened(View drawerView){
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);


        deviceManger = (DevicePolicyManager)getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager)getSystemService(
                Context.ACTIVITY_SERVICE);
        compName = new ComponentName(this, MyAdmin.class);
        admin = (TextView) findViewById(R.id.admin);
        adminLayout = (LinearLayout) findViewById(R.id.adminLayout);
        // When admin rights already exist, the RESULT_OK path of onActivityResult is reused to
        // paint the row green; the null intent is fine because that branch never reads data.
        if (deviceManger.isAdminActive(compName)) onActivityResult(RESULT_ENABLE, Activity.RESULT_OK, null);
        else {
            Intent ask = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            ask.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
            // Opens the system prompt to activate MyAdmin; the user's answer comes back to
            // onActivityResult under request code RESULT_ENABLE.
            startActivityForResult(ask, RESULT_ENABLE);
        }
        floatingWidget = (TextView) findViewById(R.id.textView2);
        notificationDrawStatus = (TextView) findViewById(R.id.textView3);
        proximityStatus = (TextView) findViewById(R.id.textView4);
        floatingLayout = (LinearLayout) findViewById(R.id.fl);
        notificationDrawLayout = (LinearLayout) findViewById(R.id.ndwl);
        proximityLayout = (LinearLayout) findViewById(R.id.pall);
        // Paints the four feature rows from the stored flags once all their views are bound.
        check();
    }
    @Override
    public void onResume() {
        // Covers the return from a screen or purchase during which "show_ads" became false, since
        // onCreate does not run again for a resumed activity.
        if (!prefsPrivate.getBoolean("show_ads", true)){
            adView.stopAd();
            adView.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }
    // XORs the bytes with the key (its last byte is never used) and Base64-encodes the result
    public static String xorEncrypt(String message, String key) {
        byte[] mesg = message.getBytes();
        int ml = mesg.length;
        byte[] keys = key.getBytes();
        // The key must be at least two bytes long, or kl is zero and i % kl throws
        // ArithmeticException. Example: key "abc" gives kl = 2, so message bytes 0, 1, 2 are XORed
        // with 'a', 'b', 'a' and 'c' is skipped.
        int kl = keys.length - 1;
        byte[] newmsg = new byte[ml];

        for (int i = 0; i < ml; i++) {
            newmsg[i] = (byte)(mesg[i] ^ keys[i % kl]);
        }

        // Base64.DEFAULT wraps output lines and appends a newline; xorDecrypt's DEFAULT decode
        // accepts that.
        return new String(Base64.encode(newmsg, Base64.DEFAULT));
    }
    /**
     * Inverts xorEncrypt: XOR with the same key bytes at the same positions restores the original
     * bytes, so both sides must use the same key and both read only its first length-1 bytes.
     */
    public static String xorDecrypt(String message, String key) {
        byte[] mesg = Base64.decode(message, Base64.DEFAULT);
        int ml = mesg.length;
        byte[] keys = key.getBytes();
        int kl = keys.length - 1;
        byte[] newmsg = new byte[ml];

        for (int i = 0; i < ml; i++) {
            newmsg[i] = (byte)(mesg[i] ^ keys[i % kl]);
        }

        // Bytes become text through the platform default charset, matching the getBytes() call
        // used when encoding.
        return new String(newmsg);
    }
    /**
     * Takes a View so it can be wired as a click handler; it only opens ShakeLockSettings.
     */
    public void shakelock(View v){
        Intent i=new Intent(wfp.this,ShakeLockSettings.class);
        startActivity(i);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * This and the next three handlers each just open one options screen.
     */
    public void fwopt(View v){
        Intent i=new Intent(getApplicationContext(),fwopt.class);
        startActivity(i);
    }
    public void ndwopt(View v){
        Intent i=new Intent(getApplicationContext(),ndwopt.class);
        startActivity(i);
    }
    public void palopt(View v){
        Intent i=new Intent(getApplicationContext(),palopt.class);
        startActivity(i);
    }
    public void wopt(View v){
        Intent i=new Intent(getApplicationContext(),wopt.class);
        startActivity(i);
    }

    /**
     * lockNow needs active admin rights and throws SecurityException without them, so the screen
     * is locked only after isAdminActive confirms them.
     */
    public void lock(){
        boolean active = deviceManger.isAdminActive(compName);
        if (active) {
                deviceManger.lockNow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        switch (requestCode){
            case RESULT_ENABLE:
                if(resultCode== Activity.RESULT_OK){
                    Log.i("DTSO", "Admin enabled!");
                    admin.setText(getString(R.string.enabled));
                    adminLayout.setBackgroundColor(getResources().getColor(R.color.green));
                }else {
                    admin.setText(getString(R.string.disabled));
                    adminLayout.setBackgroundColor(getResources().getColor(R.color.red));
                    Log.i("DTSO", "Admin enable FAILED!");
                }
                // Return keeps the handled request out of the default branch that passes other
                // codes to the superclass.
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void enbflw(View v){
        // Flips the flag, with a missing value counting as "n" and so becoming "y". The service is
        // then told to refresh, and the rows are repainted.
        if (prefsPrivate.getString("flw","n").equals("y")) savePreferences("flw","n");else savePreferences("flw","y");
        Intent rf = new Intent(ser.ACTION_REF);
        // Setting the package makes the action intent explicit to this app.
        rf.setPackage("com.ixdero.doubletap");
        getApplicationContext().startService(rf);
        check();
    }
    public void notidraw(View v){
        // Same toggle-refresh-repaint sequence as enbflw, for the "ndwl" flag.
        if (prefsPrivate.getString("ndwl","n").equals("y")) savePreferences("ndwl","n");else savePreferences("ndwl","y");
        Intent rf = new Intent(ser.ACTION_REF);
        rf.setPackage("com.ixdero.doubletap");
        getApplicationContext().startService(rf);
        check();
    }
    public void ghelp(View v){
        Intent hi = new Intent(getApplicationContext(), sld.class);
        // Passes the extra "no" with value "n0" to sld.
        hi.putExtra("no","n0");
        startActivity(hi);
    }
    public void proxal(View v){
        // Same toggle sequence, for the "pal" flag.
        if (prefsPrivate.getString("pal","n").equals("y")) savePreferences("pal","n");else savePreferences("pal","y");
        Intent rf = new Intent(ser.ACTION_REF);
        rf.setPackage("com.ixdero.doubletap");
        getApplicationContext().startService(rf);
        check();
    }
    public void shakelk(View v){
        // Same toggle sequence, for the "shakelock" flag.
        if(prefsPrivate.getString("shakelock", "n").equals("y"))savePreferences("shakelock", "n");else savePreferences("shakelock", "y");
        Intent rf = new Intent(ser.ACTION_REF);
        rf.setPackage("com.ixdero.doubletap");
        getApplicationContext().startService(rf);
        check();
    }
    public void uninstall(){
        // An app with active device-admin rights cannot be uninstalled, so the rights are dropped
        // before the system uninstall prompt opens.
        deviceManger.removeActiveAdmin(compName);
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() updates the shared in-memory preferences at once and writes to disk in the
        // background, so the check() call that follows already sees the new value.
        editor.putString(key, value);
        editor.apply();
    }
    /**
     * Each flag gets the same rule: "y" paints its row and label green with the enabled text,
     * anything else paints them red with the disabled text.
     */
    public void check(){
        if (prefsPrivate.getString("flw", "n").equals("y")){
            floatingLayout.setBackgroundResource(R.color.green);
            floatingWidget.setTextColor(getResources().getColor(R.color.green));
            floatingWidget.setText(getString(R.string.enabled));
        }else {
            floatingLayout.setBackgroundResource(R.color.red);
            floatingWidget.setTextColor(getResources().getColor(R.color.red));
            floatingWidget.setText(getString(R.string.disabled));
        }
        if (prefsPrivate.getString("ndwl", "n").equals("y")){
            notificationDrawLayout.setBackgroundResource(R.color.green);
            notificationDrawStatus.setTextColor(getResources().getColor(R.color.green));
            notificationDrawStatus.setText(getString(R.string.enabled));
        }else {
            notificationDrawLayout.setBackgroundResource(R.color.red);
            notificationDrawStatus.setTextColor(getResources().getColor(R.color.red));
            notificationDrawStatus.setText(getString(R.string.disabled));
        }
        if (prefsPrivate.getString("pal", "n").equals("y")){
            proximityLayout.setBackgroundResource(R.color.green);
            proximityStatus.setTextColor(getResources().getColor(R.color.green));
            proximityStatus.setText(getString(R.string.enabled));
        }else {
            proximityLayout.setBackgroundResource(R.color.red);
            proximityStatus.setTextColor(getResources().getColor(R.color.red));
            proximityStatus.setText(getString(R.string.disabled));
        }
        if (prefsPrivate.getString("shakelock", "n").equals("y")){
            shakeLayout.setBackgroundResource(R.color.green);
            shakeView.setTextColor(getResources().getColor(R.color.green));
            shakeView.setText(getString(R.string.enabled));
        }else {
            shakeLayout.setBackgroundResource(R.color.red);
            shakeView.setTextColor(getResources().getColor(R.color.red));
            shakeView.setText(getString(R.string.disabled));
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem i){
        // The drawer toggle gets first claim on the home button so it opens or closes the drawer;
        // only other items reach the switch.
        if(mDrawerToggle.onOptionsItemSelected(i))return true;
        else{
            switch (i.getItemId()) {
                case R.id.action_donate:
                    Intent iii = new Intent(getApplicationContext(), don.class);
                    startActivity(iii);
                    return true;
                case R.id.action_share:
                    // Implicit ACTION_SEND, so the system offers apps that accept plain text.
                    Intent s = new Intent();
                    s.setAction(Intent.ACTION_SEND);
                    s.putExtra(Intent.EXTRA_TEXT,getString(R.string.shareText));
                    s.setType("text/plain");
                    startActivity(s);
                    return true;
                case R.id.action_whyads:
                    whyads();
                    return true;
                case R.id.action_about:
                    Intent ab = new Intent(getApplicationContext(), about.class);
                    startActivity(ab);
                    return true;
                default:
                    return super.onOptionsItemSelected(i);
            }
        }
    }
    /**
     * Non-cancelable, so only the OK button closes it; AlertDialog buttons dismiss the dialog even
     * with this empty listener.
     */
    public void whyads(){
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage(R.string.whyadsR);
        dlgAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //dismiss the dialog
            }
        });
        dlgAlert.setCancelable(false);
        dlgAlert.create().show();
    }
    @Override
    protected void onPostCreate(Bundle s){
        super.onPostCreate(s);
        // Runs after the drawer state is restored, so the indicator matches whether the drawer is
        // open.
        mDrawerToggle.syncState();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    /**
     * Closes the drawer first, then acts on the row index; indexes above 5 only close it.
     */
    private void navigateTo(int position){
        mDrawerLayout.closeDrawers();
        switch (position){
            case 0:
                showhelp();
                break;
            case 1:
                Mobihelp.showSupport(this);
                break;
            case 2:
                Mobihelp.showFeedback(this);
                break;
            case 3:
                // finish() does not stop this method, so uninstall() still runs and opens the
                // removal prompt.
                finish();
                uninstall();
                break;
            case 4:
                startActivity(new Intent(getApplicationContext(), RecommenedApps.class));
                break;
            case 5:
                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                View promptsView = li.inflate(R.layout.web, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Open-source Licenses");
                alertDialogBuilder.setView(promptsView);
                WebView webView=(WebView)promptsView.findViewById(R.id.webView);
                // Loads the license page bundled in the app's assets folder into the dialog's
                // WebView.
                webView.loadUrl("file:///android_asset/license.html");
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
        }
    }
    public void showhelp(){
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setTitle(R.string.howToUse);
        // Html.fromHtml renders the markup stored in the help string as styled text.
        dlgAlert.setMessage(Html.fromHtml(getString(R.string.helpText)));
        dlgAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //dismiss the dialog
            }
        });
        dlgAlert.setCancelable(false);
        dlgAlert.create().show();
    }
    @Override
    public void setTitle(CharSequence t){
        mTitle=t;
        getSupportActionBar().setTitle(mTitle);
    }
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query changes nothing, so ads stay on until a later launch succeeds.
            if (!result.isFailure()) {
                Boolean isremovescreen = false;
                Purchase removeAPurchase = inventory.getPurchase(ITEM_SKU);
                Boolean mIsPremium = (removeAPurchase != null);
                // Any one of the five products being owned is enough to disable ads; the flag is
                // saved false repeatedly if several are owned.
                if(mIsPremium){saveBoolean("show_ads", false);isremovescreen=true;}
                removeAPurchase = inventory.getPurchase("remove_ads1");
                if(removeAPurchase != null){isremovescreen=true;saveBoolean("show_ads", false);}
                removeAPurchase = inventory.getPurchase("remove_ads2");
                if(removeAPurchase != null){isremovescreen=true;saveBoolean("show_ads", false);}
                removeAPurchase = inventory.getPurchase("remove_ads3");
                if(removeAPurchase != null){isremovescreen=true;saveBoolean("show_ads", false);}
                removeAPurchase = inventory.getPurchase("remove_ads4");
                if(removeAPurchase != null){isremovescreen=true;saveBoolean("show_ads", false);}
                // Hides the banner immediately. Because "show_ads" is now false, later launches
                // skip the query, so the toast appears only on the launch that finds the purchase.
                if (isremovescreen){adView.stopAd();adView.setVisibility(View.GONE);adLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),R.string.adsRemovedSuccessfullyThanksForSupporting, Toast.LENGTH_LONG).show();}
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the billing connection when it was created, then drops the reference.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    /**
     * Same file as savePreferences, but writes a boolean, which is the type onCreate and onResume
     * read for "show_ads".
     */
    private void saveBoolean(String key, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
}
