/*
 * Four ARGB bars and a swatch stand in for the library's colour wheel; listeners are attached only
 * after the bars are set, so building the dialog reports nothing.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Replacement for the colour picker library, which no registry serves, written from the app's
 * calls: a bar for each of alpha, red, green and blue starts at the colour given, a swatch shows
 * the colour, and every move of a bar reports the new colour.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final String[] NAMES = {"Alpha", "Red", "Green", "Blue"};
    private final LinearLayout[] rows = new LinearLayout[4];
    private final SeekBar[] bars = new SeekBar[4];
    private final View swatch;
    private OnColorChangedListener mListener;
    private int mColor;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        mColor = initialColor;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        swatch = new View(context);
        swatch.setBackgroundColor(initialColor);
        layout.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 3));
        for (int i = 0; i < 4; i++) {
            rows[i] = new LinearLayout(context);
            rows[i].setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(context);
            name.setText(NAMES[i]);
            rows[i].addView(name);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            // Alpha, red, green and blue sit at bits 24, 16, 8 and 0.
            bars[i].setProgress((initialColor >>> (24 - 8 * i)) & 0xFF);
            rows[i].addView(bars[i]);
            layout.addView(rows[i]);
        }
        for (SeekBar bar : bars)
            bar.setOnSeekBarChangeListener(this);
        setTitle("Colour");
        setContentView(layout);
    }

    public void setAlphaSliderVisible(boolean visible) {
        rows[0].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mColor = Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
        swatch.setBackgroundColor(mColor);
        // Every bar move reports the colour here, whereas the library's dialog reports once, when
        // the user confirms the new colour, and then dismisses itself.
        if (mListener != null)
            mListener.onColorChanged(mColor);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
