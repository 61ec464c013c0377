/*
 * Shows a settings screen for two shake values, a shake count and a sensitivity, kept in a private
 * SharedPreferences file under the keys held in noOfShakesKey and sensitivityKey. onCreate sets up
 * the toolbar, then shows or hides the ad banner according to the "show_ads" flag in that same
 * file. It then binds the text field and seek bar, loads the stored values into them and saves
 * each later edit back through savePreferences. The text watcher is attached before the stored
 * count is loaded, while the seek bar listener is attached after the stored sensitivity is loaded,
 * which decides which loads write back.
 */
package com.ixdero.doubletap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bhwxiakvgx.nqsnbsznhj230502.AdConfig;
import com.bhwxiakvgx.nqsnbsznhj230502.AdView;

public class ShakeUnlockSettings extends AppCompatActivity {

    EditText noOfShakesView;
    SeekBar shakeSensitivity;
    TextView shakeSensView;
    Context context;
    /**
     * Preference file name shared with VolumeUnlock and don, so all three screens read and write
     * one file; changing it here alone would separate this screen's settings and its ad flag from
     * theirs.
     */
    private final String prefsName = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
    SharedPreferences prefsPrivate;
    /** The keys and title this screen works with; ShakeLockSettings gives those for locking. */
    String noOfShakesKey = "ShakeUnlockNos", sensitivityKey = "ShakeUnlockSensitivity";
    int titleId = R.string.ShakeToWake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_unlock_settings);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titleId);
        context = getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE.
        prefsPrivate = getApplicationContext().getSharedPreferences(prefsName, 0);
        // The flag defaults to true when absent, so the banner shows until don stores false after
        // a purchase.
        if (prefsPrivate.getBoolean("show_ads", true)) {
            AdConfig.setAppId(0);
            AdConfig.setApiKey("YOUR_API_KEY");
            AdView adView = (AdView) findViewById(R.id.AdView);
            adView.setBannerType("inappad");
            adView.setBannerAnimation("fade");
            adView.showMRinInApp(false);
            adView.loadAd();
        } else {
            AdView adView = (AdView)findViewById(R.id.AdView);
            adView.setVisibility(View.GONE);
        }

        noOfShakesView = (EditText) findViewById(R.id.noOfShakesView);
        shakeSensitivity = (SeekBar) findViewById(R.id.shakeSensitivity);
        shakeSensView = (TextView) findViewById(R.id.shakeSensView);

        // Attached before setText further down, so loading the stored count fires afterTextChanged
        // once and writes the same value back, unless the stored value is 0.
        noOfShakesView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so clearing the field never overwrites the stored count.
                // Zero, and text that is no number an int can hold, are also skipped, so the
                // stored value stays at least 1 unless it was set elsewhere.
                String no = noOfShakesView.getText().toString();
                if (!no.equals("")) {
                    try {
                        int noOfShakes = Integer.parseInt(no);
                        if (noOfShakes != 0) {
                            savePreferences(noOfShakesKey, noOfShakes);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });

        // With nothing stored, the sensitivity starts at 70, shown both as the label and as the
        // bar position.
        int sens = prefsPrivate.getInt(sensitivityKey, 70);
        shakeSensView.setText(sens + "");
        // No listener is attached yet, so setting the loaded position does not save anything.
        shakeSensitivity.setProgress(sens);
        // With nothing stored, the count starts at 2.
        int noOfShakes = prefsPrivate.getInt(noOfShakesKey, 2);
        noOfShakesView.setText(noOfShakes + "");
        shakeSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is shown and stored as 1, though the bar itself stays at 0; for
                // example, dragging to the far left shows "1" and saves 1.
                if (progress == 0)
                    progress = 1;
                shakeSensView.setText(progress + "");
                // Called for every progress step, so a drag from 70 down to 50 writes about twenty
                // values, each through its own apply().
                savePreferences(sensitivityKey, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void saveBoolean(String endKey, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(endKey, value);
        editor.apply();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * later read of the same file sees the value immediately.
     */
    private void savePreferences(String endKey, int value) {

        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, 0);	//0-> Private Mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(endKey, value);
        editor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The toolbar's Up arrow closes this screen and returns to the activity below it.
            case android.R.id.home:
                finish();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }
}
