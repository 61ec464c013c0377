/*
 * Settings screen for the proximity lock. It loads palo_no, smartpal, lockIm and samay from the
 * shared private preferences file, binds them to two number fields and two checkboxes, and saves
 * changes as the user makes them. show() sets which option groups are visible from the stored
 * values; it runs after setup and after every edit of the palo_no field. Turning smartpal on while
 * paul is not "n" requires confirming a dialog, which also resets paul and sends ACTION_REF to
 * ser.
 */
package com.ixdero.doubletap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bhwxiakvgx.nqsnbsznhj230502.AdConfig;
import com.bhwxiakvgx.nqsnbsznhj230502.AdView;

public class palopt extends ActionBarActivity
{
	/**
	 * Same file name as in fwopt and ndwopt; changing it only here would split the settings
	 * between files.
	 */
	private final String PREFS_PRIVATE_CurrentSong = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
	SharedPreferences prefsPrivate;

	LinearLayout proximityLayout;
	LinearLayout lockImageLayout;
	CheckBox lockImageCheckBox;
	EditText samay;
	EditText opt;
	Context context;
	Typeface typeface;
	CheckBox smart;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.palopt);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(mToolbar);

		getSupportActionBar().show();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.ProximityLock);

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

		proximityLayout = (LinearLayout) findViewById(R.id.li);
		lockImageLayout = (LinearLayout) findViewById(R.id.bd);
		opt = (EditText) findViewById(R.id.opt);

		// palo_no is an int, default 2; only the value 1 makes show() reveal the extra proximity
		// options.
		opt.setText("" + prefsPrivate.getInt("palo_no", 2));


		opt.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0){

				String regex = "\\d+";
				// Non-digit or empty text is skipped and 0 shows the error, but show() still runs
				// after every edit and reads whatever palo_no is stored, so typing 1 saves it and
				// reveals proximityLayout, while clearing the field keeps the last saved value.
				if(opt.getText().toString().matches(regex)){
					// A number too large for an int is an invalid value too.
					try
					{
						if(Integer.parseInt(opt.getText().toString()) <= 0)
						{
							Toast.makeText(getApplicationContext(), R.string.invalidValueError, Toast.LENGTH_SHORT).show();
						}
						else
						{
							savePreferences("palo_no", Integer.parseInt(opt.getText().toString()));
						}
					}
					catch (NumberFormatException e)
					{
						Toast.makeText(getApplicationContext(), R.string.invalidValueError, Toast.LENGTH_SHORT).show();
					}

				}
				show();				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		smart = (CheckBox) findViewById(R.id.smart);
		smart.setChecked(prefsPrivate.getBoolean("smartpal", false));
		// Kept for the dialog builder inside the listener, because an AlertDialog needs an
		// activity window, not the application context.
		final Activity activity = this;
		smart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// paul defaults to "n"; any other stored value makes the dialog appear before
				// smartpal can be turned on.
				String paulValue = prefsPrivate.getString("paul", "n");
				if(isChecked == true){

					if(paulValue.equals("n")){
						saveBoolean("smartpal", true);
					}
					else{
						AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(activity);
						dlgAlert.setMessage(R.string.PowerSavingModeWillDisableProximityUnlock);
						dlgAlert.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){

								// Confirming stores smartpal as true and paul as "n" before
								// sending ACTION_REF, so both values are already stored when the
								// service is started.
								saveBoolean("smartpal", true);
								saveString("paul", "n");
								Intent ref = new Intent (ser.ACTION_REF);
								ref.setPackage ("com.ixdero.doubletap");
								getApplicationContext().startService(ref);									

							}
						});
						dlgAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								// Cancelling stores false and unchecks the box, which fires this
								// listener again through the else branch and saves false a second
								// time.
								saveBoolean("smartpal", false);
								smart.setChecked(false);
							}
						});
						// The dialog cannot be dismissed, so the box stays checked until one of
						// the two buttons is pressed.
						dlgAlert.setCancelable(false);
						dlgAlert.create().show();
					}

				}

				else{
					// When the user unchecks the box, false is saved; setChecked(false) on a box
					// that is already unchecked changes nothing and fires no listener.
					saveBoolean("smartpal", false);
					smart.setChecked(false);
				}

			}
		});

		lockImageCheckBox = (CheckBox) findViewById(R.id.loi);
		samay = (EditText) findViewById (R.id.samay);

		// lockIm defaults to true and samay to 2.
		lockImageCheckBox.setChecked(prefsPrivate.getBoolean("lockIm", true));
		samay.setText("" + prefsPrivate.getInt("samay", 2));

		// This visibility is replaced by the show() call at the end of onCreate.
		if(!prefsPrivate.getBoolean("lockIm", true)){

			lockImageLayout.setVisibility(View.INVISIBLE);

		}



		lockImageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				// A checked box hides lockImageLayout and an unchecked box shows it, the same rule
				// show() applies; this handler changes only that layout and does not read palo_no.
				if(isChecked == true){
					lockImageLayout.setVisibility(View.INVISIBLE);
					saveBoolean("lockIm", true);
				}
				else{
					lockImageLayout.setVisibility(View.VISIBLE);
					saveBoolean("lockIm", false);
				}
			}
		});

		samay.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0){

				String regex = "\\d+";
				// Same checks as for palo_no: each positive whole number is saved under samay as
				// it is typed, 0 shows the error, and any other text is ignored.
				if(samay.getText().toString().matches(regex)){
					// A number too large for an int is an invalid value too.
					try {
						if(Integer.parseInt(samay.getText().toString()) <= 0){
							Toast.makeText(getApplicationContext(), R.string.invalidValueError, Toast.LENGTH_SHORT).show();
						}
						else{
							savePreferences("samay", Integer.parseInt(samay.getText().toString()));
						}
					} catch (NumberFormatException e) {
						Toast.makeText(getApplicationContext(), R.string.invalidValueError, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){

			}
		});
		// Runs after every view is bound, because show() changes both layouts and reads the stored
		// palo_no and lockIm.
		show();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}



	/**
	 * INVISIBLE keeps the space of hidden layouts, so the page does not shift when they appear.
	 * With palo_no 1 and lockIm true, proximityLayout is visible and lockImageLayout is hidden;
	 * with palo_no 2 both are hidden, whatever lockIm is.
	 */
	public void show(){
		int paloNo = prefsPrivate.getInt("palo_no", 2);
		if(paloNo==1){
			proximityLayout.setVisibility(View.VISIBLE);
			if(prefsPrivate.getBoolean("lockIm", true)){
				lockImageLayout.setVisibility(View.INVISIBLE);
			}
			else{
				lockImageLayout.setVisibility(View.VISIBLE);
			}
		}
		else{
			proximityLayout.setVisibility(View.INVISIBLE);
			lockImageLayout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The three save helpers share the file name and use apply, so a read straight after sees the
	 * new value while the disk write finishes later.
	 */
	private void savePreferences(String key, int value){
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}


	private void saveBoolean(String key, Boolean value){
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	private void saveString(String key, String value){
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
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
