/*
 * Settings screen for the notification drawer widget, with a single number field. It loads ndw_no
 * (default 2) from the shared private preferences file and shows or hides the ad banner according
 * to show_ads. Each positive whole number typed into the field is saved. No service is started
 * here; the value is only written to preferences.
 */
package com.ixdero.doubletap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bhwxiakvgx.nqsnbsznhj230502.AdConfig;
import com.bhwxiakvgx.nqsnbsznhj230502.AdView;

public class ndwopt extends ActionBarActivity
{
	/**
	 * Must match the file name used in fwopt and palopt, so that all settings go to one
	 * preferences file.
	 */
	private final String PREFS_PRIVATE_CurrentSong = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
	SharedPreferences prefsPrivate;
	EditText opt;
	Context context; 

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ndwopt);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(mToolbar);

		getSupportActionBar().show();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.NotificationDrawerWidget);

		context = getApplicationContext();

		prefsPrivate = getApplicationContext().getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);

		boolean show = prefsPrivate.getBoolean("show_ads", true);
		if(show){
			AdConfig.setAppId(0);
			AdConfig.setApiKey("YOUR_API_KEY");
			AdView adView = (AdView) findViewById(R.id.AdView);
			adView.setBannerType("inappad");
			adView.setBannerAnimation("fade");
			adView.showMRinInApp(false);
			adView.loadAd();      		
		}		
		else{
			AdView adView = (AdView) findViewById(R.id.AdView);
			adView.setVisibility(View.GONE);
		}


		opt = (EditText) findViewById(R.id.opt);
		opt.setText("" + prefsPrivate.getInt("ndw_no", 2));

		opt.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0){
				String regex = "\\d+";
				// Empty or non-digit text is skipped without a message, 0 shows the
				// invalidValueError toast, and each positive value is saved as the user types, so
				// entering 25 stores 2 and then 25.
				if(opt.getText().toString().matches(regex)){
					// A number too large for an int is an invalid value too.
					try {
						if(Integer.parseInt(opt.getText().toString()) <= 0){
							Toast.makeText(getApplicationContext(), R.string.invalidValueError, Toast.LENGTH_SHORT).show();
						}
						else{
							savePreferences("ndw_no", Integer.parseInt(opt.getText().toString()));
						}
					} catch (NumberFormatException e) {
						Toast.makeText(getApplicationContext(), R.string.invalidValueError, Toast.LENGTH_SHORT).show();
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

	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	/**
	 * Writes one int with apply, so the in-memory value changes at once and the disk write
	 * finishes in the background.
	 */
	private void savePreferences(String key, int value)  
	{
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
