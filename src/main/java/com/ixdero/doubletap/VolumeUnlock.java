/*
 * Shows a settings screen that edits one positive count, stored as "volume_click" in the private
 * preference file that the other screens also use. onCreate sets up the toolbar and shows or hides
 * the ad banner according to the stored "show_ads" flag. It then loads the count into the text
 * field (1 when nothing is stored) and attaches a watcher that saves each valid entry. Invalid
 * numeric entries raise a short toast and leave the stored count unchanged.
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
import android.widget.Toast;

import com.bhwxiakvgx.nqsnbsznhj230502.AdConfig;
import com.bhwxiakvgx.nqsnbsznhj230502.AdView;

public class VolumeUnlock extends AppCompatActivity {

    Context context;
    EditText opt;
    SharedPreferences prefsPrivate;
    AdView adView;
    /**
     * Same file name as in ShakeUnlockSettings and don; the "show_ads" flag read below is the one
     * don writes.
     */
    private final String prefsName = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_unlock);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.VolumeButtonUnlock);
        context=getApplicationContext();
        prefsPrivate=getApplicationContext().getSharedPreferences(prefsName,0);
        if(prefsPrivate.getBoolean("show_ads",true)){
            AdConfig.setAppId(0);
            AdConfig.setApiKey("YOUR_API_KEY");
            adView = (AdView) findViewById(R.id.AdView);
            adView.setBannerType("inappad");
            adView.setBannerAnimation("fade");
            adView.showMRinInApp(false);
            adView.loadAd();
        }
        else{

            adView = (AdView)findViewById(R.id.AdView);
            adView.setVisibility(View.GONE);
        }
        opt=(EditText)findViewById(R.id.opt);
        // The text is set before the watcher is attached, so loading neither saves nor shows a
        // toast.
        opt.setText(prefsPrivate.getInt("volume_click",1)+"");
        opt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only all-digit text is saved. Empty text, signs and other characters are ignored
                // without a message.
                String expression = "\\d+";
                if(opt.getText().toString().matches(expression)) {
                    // Zero (including "00") or a number too large for an int shows an error and is
                    // not saved, so the stored count stays at least 1.
                    try {
                        if (Integer.parseInt(opt.getText().toString()) <= 0) {
                            Toast.makeText(getApplicationContext(), R.string.invalidValueError, Toast.LENGTH_SHORT).show();
                        } else {
                            // The same text is parsed again here; it already parsed above, so this
                            // parse gets the same positive value.
                            savePreferences("volume_click", Integer.parseInt(opt.getText().toString()));
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(), R.string.invalidValueError, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Uses the same file name as prefsPrivate, and Android shares one SharedPreferences instance
     * per file name in a process, so prefsPrivate sees this write at once.
     */
    private void savePreferences(String endKey, int value) {
        SharedPreferences sharedPreferences = this.getSharedPreferences(prefsName,0);	//0-> Private Mode
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt(endKey, value);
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
