package com.bhwxiakvgx.nqsnbsznhj230502;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner view, whose SDK no registry serves. It fetches nothing:
 * loadAd shows a plain "Ad" placeholder, stopAd clears it.
 */
public class AdView extends TextView {
    String bannerType, bannerAnimation;
    boolean showMR;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setBannerType(String type) {
        bannerType = type;
    }

    public void setBannerAnimation(String animation) {
        bannerAnimation = animation;
    }

    public void showMRinInApp(boolean show) {
        showMR = show;
    }

    public void loadAd() {
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }

    public void stopAd() {
        setBackgroundColor(Color.TRANSPARENT);
        setText("");
    }
}
