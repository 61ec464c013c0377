package com.ixdero.doubletap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Wake options: proximity unlock ("paul"), volume unlock ("volumeUnlock") and shake to wake
 * ("shakeUnlock"), each shown and flipped as wfp shows and flips its rows, with a button that opens
 * its settings screen.
 */
public class wopt extends ActionBarActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final String PREFS_PRIVATE_CurrentSong = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
    SharedPreferences prefsPrivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wopt);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.WakeOptions);
        prefsPrivate = getApplicationContext().getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
        // ser flips "paul" itself, so the rows are redrawn on every change of a value.
        prefsPrivate.registerOnSharedPreferenceChangeListener(this);
        check();
    }

    /** Goes through ser, which keeps "smartpal" in step, as the proximity widget does. */
    public void proxul(View v) {
        Intent sw = new Intent(ser.ACTION_SWITCHPROXIMITYUNLOCK);
        sw.setPackage("com.ixdero.doubletap");
        getApplicationContext().startService(sw);
    }

    public void volul(View v) {
        flip("volumeUnlock");
    }

    public void shakeul(View v) {
        flip("shakeUnlock");
    }

    public void paulopt(View v) {
        startActivity(new Intent(getApplicationContext(), paul.class));
    }

    public void volumeopt(View v) {
        startActivity(new Intent(getApplicationContext(), VolumeUnlock.class));
    }

    public void shakeulopt(View v) {
        startActivity(new Intent(getApplicationContext(), ShakeUnlockSettings.class));
    }

    /** Flips the key between "y" and "n", then sends REF so that ser reads it. */
    private void flip(String key) {
        prefsPrivate.edit().putString(key, prefsPrivate.getString(key, "n").equals("y") ? "n" : "y").apply();
        Intent rf = new Intent(ser.ACTION_REF);
        rf.setPackage("com.ixdero.doubletap");
        getApplicationContext().startService(rf);
    }

    public void check() {
        show("paul", R.id.paulLayout, R.id.paulStatus);
        show("volumeUnlock", R.id.volumeLayout, R.id.volumeStatus);
        show("shakeUnlock", R.id.shakeLayout, R.id.shakeStatus);
    }

    /** "y" gives green and "enabled", anything else red and "disabled", as in wfp.check(). */
    private void show(String key, int layoutId, int statusId) {
        boolean on = prefsPrivate.getString(key, "n").equals("y");
        int colour = on ? R.color.green : R.color.red;
        findViewById(layoutId).setBackgroundResource(colour);
        TextView status = (TextView) findViewById(statusId);
        status.setTextColor(getResources().getColor(colour));
        status.setText(getString(on ? R.string.enabled : R.string.disabled));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        check();
    }

    @Override
    protected void onDestroy() {
        prefsPrivate.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
