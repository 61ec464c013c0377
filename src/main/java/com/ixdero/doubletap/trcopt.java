package com.ixdero.doubletap;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

/**
 * Configuration screen of the trc widget. Android opens it with the new widget's ID; the colour or
 * image address chosen here is saved under that ID, and trc draws it.
 */
public class trcopt extends Activity {
    private final String PREFS_PRIVATE_CurrentSong = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
    SharedPreferences prefsPrivate;
    int appWidgetId;
    boolean chosen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trcopt);
        prefsPrivate = getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Leaving without a choice cancels adding the widget.
        setResult(RESULT_CANCELED);
    }

    /** Style 1: the colour is saved on each change and applied when the picker closes. */
    public void chooseColor(View v) {
        ColorPickerDialog dialog = new ColorPickerDialog(this, prefsPrivate.getInt("color=" + appWidgetId, Color.GRAY));
        dialog.setAlphaSliderVisible(false);
        dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            public void onColorChanged(int newColor) {
                prefsPrivate.edit().putInt("" + appWidgetId, 1).putInt("color=" + appWidgetId, newColor).commit();
                chosen = true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (chosen)
                    done();
            }
        });
        dialog.show();
    }

    /** Style 2: an image address for the image loader. An empty address saves nothing. */
    public void chooseImage(View v) {
        String url = ((EditText) findViewById(R.id.url)).getText().toString().trim();
        if (url.length() == 0)
            return;
        prefsPrivate.edit().putInt("" + appWidgetId, 2).putString("url=" + appWidgetId, url).commit();
        done();
    }

    /** Redraws the widget through trc and hands its ID back to Android. */
    private void done() {
        sendBroadcast(new Intent(this, trc.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId}));
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }
}
