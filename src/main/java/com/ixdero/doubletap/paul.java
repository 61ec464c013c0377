/*
 * Edits a positive count saved under "paul_no" in a private preferences file, with a "flip"
 * checkbox that pins that count to 1 and is itself saved under "flip". The text field is loaded
 * first, defaulting to 2. Each all-digit edit above zero is written back only while the checkbox
 * is clear, and checking the box writes "1" to both field and store. The screen also shows an ad
 * banner unless "show_ads" has been stored as false, and the toolbar's up arrow closes it.
 */
package com.ixdero.doubletap;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.bhwxiakvgx.nqsnbsznhj230502.AdConfig;
import com.bhwxiakvgx.nqsnbsznhj230502.AdView;

public class paul  extends ActionBarActivity {
    SharedPreferences prefsPrivate;
    EditText opt;
    CheckBox flip;
    private final String PREFS_PRIVATE_CurrentSong = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
    Typeface typeface;
    Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paul);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ProximityUnlock);

        context = getApplicationContext();
        // Opened through the application context here, but the save helpers open the same file by
        // name, so reads and writes share one store.
        prefsPrivate = getApplicationContext().getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
        // The default of true means ads appear until something stores false under this key.
        if(prefsPrivate.getBoolean("show_ads",true)==true){
            AdConfig.setAppId(0);
            AdConfig.setApiKey("YOUR_API_KEY");
            AdView adView = (AdView) findViewById(R.id.AdView);
            adView.setBannerType("inappad");
            adView.setBannerAnimation("fade");
            adView.showMRinInApp(false);
            adView.loadAd();
        }
        else
            ((AdView) findViewById(R.id.AdView)).setVisibility(View.GONE);
        opt = (EditText) findViewById(R.id.opt);
        // Filled before the watcher is attached, so loading the saved value does not echo straight
        // back into storage.
        opt.setText(""+prefsPrivate.getInt("paul_no", 2));
        opt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Only store the typed count while the fixed "flip" mode is off
                if (!flip.isChecked()) {
                    String regex = "\\d+";
                    // Only all-digit text is considered, so empty text, a sign or a decimal point
                    // is ignored without any message.
                    if (opt.getText().toString().matches(regex)) {
                        // Zero, including "00", or a number too large for an int shows an error
                        // and leaves the stored value unchanged.
                        try {
                            if (Integer.parseInt(opt.getText().toString()) <= 0)
                                Toast.makeText(getApplicationContext(), R.string.invalidValueError, Toast.LENGTH_SHORT).show();
                            else
                                savePreferences("paul_no", Integer.parseInt(opt.getText().toString()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(getApplicationContext(), R.string.invalidValueError, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        flip = (CheckBox) findViewById(R.id.flip);
        flip.setChecked(prefsPrivate.getBoolean("flip", false));
        // The setText below fires the watcher, which skips saving because the box is already
        // checked, so the 1 is stored explicitly on the next line.
        if (flip.isChecked()) {
            opt.setText("1");
            savePreferences("paul_no", Integer.parseInt(opt.getText().toString()));
        }
        flip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Unchecking only saves the flag; the field and the stored count stay at 1 until
                // the user types a new number.
                saveBoolean("flip", isChecked);
                if (isChecked) {
                    opt.setText("1");
                    savePreferences("paul_no", Integer.parseInt(opt.getText().toString()));
                }
            }
        });
    }
    /**
     * Writes with apply, so the change lands in memory at once and reaches disk in the background;
     * each call opens its own editor.
     */
    private void saveBoolean(String key,Boolean value){
        SharedPreferences prefs = getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(key, value);
        prefEditor.apply();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Same write path as saveBoolean, for integer values such as the count.
     */
    private void savePreferences(String key, int value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt(key, value);
        prefEditor.apply();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as this id and simply closes the screen;
            // any other item goes to the default handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
