package com.ixdero.doubletap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen (menu action_about): shows its text, what the app does.
 */
public class about extends Activity {
    int textId = R.string.aboutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(textId);
        setContentView(text);
    }
}
