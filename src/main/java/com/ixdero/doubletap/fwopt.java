/*
 * Settings screen for the floating widget. It reads stored values from a private preferences file
 * and shows them in a number field, a lock checkbox, three seek bars and a colour swatch, then
 * reacts to edits. The number and the lock flag are written to preferences here. Transparency,
 * height, width and colour are not saved by this class; they are sent as extras to the ser service
 * with startService. A lock change is followed by an ACTION_REF intent, so the service is started
 * again after the new flag is stored.
 */
package com.ixdero.doubletap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bhwxiakvgx.nqsnbsznhj230502.AdConfig;
import com.bhwxiakvgx.nqsnbsznhj230502.AdView;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class fwopt extends ActionBarActivity {

	/**
	 * Name of the preferences file; fwopt, ndwopt and palopt each declare the same string, so
	 * changing it in one class alone would make it read and write a separate file.
	 */
	private final String PREFS_PRIVATE_CurrentSong = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
	SharedPreferences prefsPrivate;

	EditText opt;
	ImageView colorView;
	SeekBar height;
	SeekBar width;
	SeekBar trans;
	TextView heightValueView;
	TextView widthValueView;
	TextView percentView;
	CheckBox lock;
	Typeface typeface;

	/**
	 * Current widget colour, which the picker opens on; a stored white is replaced by black before
	 * use.
	 */
	int color;

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fwopt);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(mToolbar);

		getSupportActionBar().show();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.floatingWidget));

		context = getApplicationContext();

		// Mode 0 is MODE_PRIVATE, and opening the file through the application context gives the
		// same file that saveBoolean and savePreferences later open through the activity.
		prefsPrivate = getApplicationContext().getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);

		// show_ads defaults to true, so the banner is set up and loaded unless false was stored,
		// in which case the view is removed from the layout with GONE.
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

		percentView = (TextView) findViewById(R.id.per);
		trans = (SeekBar) findViewById(R.id.trans);
		try
		{
		// Transparency is stored as a string percentage, default 80; if it does not parse, the
		// empty catch leaves the label and seek bar at their layout values.
		percentView.setText(Integer.parseInt(prefsPrivate.getString("trans", "80")) + "%");
		trans.setProgress(Integer.parseInt(prefsPrivate.getString("trans", "80")));
		}catch(Exception e){}

		// The listener is attached after setProgress, so restoring the saved value does not fire
		// it; only user drags reach the service, with one intent per progress step.
		trans.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if(fromUser){
					int seekPos = seekBar.getProgress();
					percentView.setText(seekPos + "%");

					Intent in = new Intent(context, ser.class);
					in.putExtra("seek", "" + seekPos);
					context.startService(in);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		lock = (CheckBox) findViewById(R.id.lock);
		Boolean lockWidget = prefsPrivate.getBoolean("lock_widget", false);
		lock.setChecked(lockWidget);
		lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// apply updates the in-memory preferences at once, so the new flag is already
				// stored when ACTION_REF is sent; setPackage limits the action intent to this app,
				// which Android requires when starting a service by action.
				saveBoolean("lock_widget", isChecked);
				Intent dc = new Intent(ser.ACTION_REF);
				dc.setPackage("com.ixdero.doubletap");
				context.startService(dc);
			}
		});

		opt = (EditText) findViewById(R.id.opt);
		// fw_no is stored as an int, default 2, and shown as text.
		opt.setText("" + prefsPrivate.getInt("fw_no", 2));

		opt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
				String regex = "\\d+";
				// Only all-digit text is checked: empty text, signs or spaces are ignored without
				// a message, 0 shows the error toast, and each positive value is saved on every
				// keystroke, so typing 12 saves 1 and then 12.
				if(opt.getText().toString().matches(regex))
				{
					// A number too large for an int is an invalid value too.
					try
					{
						if(Integer.parseInt(opt.getText().toString()) <= 0)
						{
							Toast.makeText(getApplicationContext(), "Error: Invalid Value", Toast.LENGTH_SHORT).show();
						}
						else
						{
							savePreferences("fw_no", Integer.parseInt(opt.getText().toString()));
						}
					}
					catch (NumberFormatException e)
					{
						Toast.makeText(getApplicationContext(), "Error: Invalid Value", Toast.LENGTH_SHORT).show();
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		heightValueView = (TextView) findViewById(R.id.htv);
		widthValueView = (TextView) findViewById(R.id.wtv);
		height = (SeekBar) findViewById(R.id.height);
		width = (SeekBar) findViewById(R.id.width);

		try
		{
			heightValueView.setText(Integer.parseInt(prefsPrivate.getString("height", "180")) + " dp");
			// Progress p is shown as p*3/2+80 dp, so the stored dp is turned back into progress
			// with (dp-80)*2/3 in integer maths; for 200 dp, (200-80)*2/3 = 80, and 80*3/2+80
			// gives 200 again.
			height.setProgress((Integer.parseInt(prefsPrivate.getString("height", "180")) - 80) * 2 / 3);
		}
		catch (Exception e)
		{
		}
		;

		try
		{
			widthValueView.setText(Integer.parseInt(prefsPrivate.getString("width", "180")) + " dp");
			// Same conversion as for height, default 180 dp.
			width.setProgress((Integer.parseInt(prefsPrivate.getString("width", "180")) - 80) * 2 / 3);
		}
		catch (Exception e)
		{
		}
		;



		height.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// While dragging, only the label is updated; the service is told once per drag, in
				// onStopTrackingTouch.
				int seekPos = seekBar.getProgress();
				seekPos = ((seekPos * 3) / 2) + 80;

				heightValueView.setText(seekPos + " dp");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Recomputes dp from the final progress and sends it to ser as the string extra
				// height.
				int seekPos = seekBar.getProgress();
				seekPos = ((seekPos * 3) / 2) + 80;

				heightValueView.setText(seekPos + " dp");
				Intent in = new Intent(context, ser.class);
				in.putExtra("height", "" + seekPos);
				context.startService(in);
			}
		});

		colorView = (ImageView) findViewById(R.id.imageView4);
		// White means no colour chosen, as in ser, so it shows as black.
		color = prefsPrivate.getInt("color", Color.WHITE);
		if (color == Color.WHITE)
			color = Color.BLACK;
		ColorDrawable cd = new ColorDrawable(color);
		colorView.setImageDrawable(cd);

		// Mirrors the height listener but sends a width extra.
		width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				int seekPos = seekBar.getProgress();
				seekPos = ((seekPos * 3) / 2) + 80;

				widthValueView.setText(seekPos + " dp");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				int seekPos = seekBar.getProgress();
				seekPos = ((seekPos * 3) / 2) + 80;

				widthValueView.setText(seekPos + " dp");
				Intent in = new Intent(context, ser.class);
				in.putExtra("width", "" + seekPos);
				context.startService(in);
			}
		});

	}

	/**
	 * Opens the picker on the current colour with the alpha slider hidden. Each change updates
	 * color, sends it to ser as an int extra and repaints the swatch; nothing is written to
	 * preferences here.
	 */
	public void changeFloatingColor(View v)
	{
		final ColorPickerDialog dialog = new ColorPickerDialog(this, color);
		dialog.setAlphaSliderVisible(false);
		dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener()
		{
			public void onColorChanged(int newColor)
			{
				color = dialog.getColor();
				Intent in = new Intent(context, ser.class);
				in.putExtra("color", color);
				context.startService(in);
				ColorDrawable cd = new ColorDrawable(color);
				colorView.setImageDrawable(cd);
			}
		});
		dialog.show();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}


	/**
	 * saveBoolean and savePreferences open the same file by name and commit with apply, which
	 * writes to disk in the background.
	 */
	private void saveBoolean(String key, Boolean value)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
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
