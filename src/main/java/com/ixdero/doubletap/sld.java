/*
 * Shows a fixed run of seven slides with a row of dot indicators, moved forward by a left swipe or
 * next and back by a right swipe or prev. The shared index picks the slide, and slide k is marked
 * by dot k+1, which gets the filled image while the one it leaves gets the hollow one. Stepping
 * past the last slide closes the activity, stepping back from the first does nothing, and the "no"
 * extra only hides trailing dots.
 */
package com.ixdero.doubletap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class sld extends Activity {
    int[] imgList;

    int index = 0;
    int images[] = {R.drawable.h0, R.drawable.h1, R.drawable.h2, R.drawable.h3,
            R.drawable.h4,R.drawable.h5,R.drawable.h6};

    // Page indicator dots; index 0 is unused
    ImageView[] circles = new ImageView[10];
    ImageView img;
    RelativeLayout rootLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sld);
        img = (ImageView) findViewById(R.id.img);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        String type = getIntent().getStringExtra("no");
        circles[1] = (ImageView) findViewById(R.id.c1);
        circles[2] = (ImageView) findViewById(R.id.c2);
        circles[3] = (ImageView) findViewById(R.id.c3);
        circles[4] = (ImageView) findViewById(R.id.c4);
        circles[5] = (ImageView) findViewById(R.id.c5);
        circles[6] = (ImageView) findViewById(R.id.c6);
        circles[7] = (ImageView) findViewById(R.id.c7);
        circles[8] = (ImageView) findViewById(R.id.c8);
        circles[9] = (ImageView) findViewById(R.id.c9);
        // Every value shows the one set of slides; it decides only how many dots stay visible.
        imgList=images;
        // n0 and n1 leave dots 1 to 7, one per slide; n2 leaves 1 to 6, n3 and n4 leave 1 to 5,
        // and any other value keeps all nine.
        if(type.equals("n0")){
            circles[8].setVisibility(View.GONE);
            circles[9].setVisibility(View.GONE);}
        else if(type.equals("n1")){
            circles[8].setVisibility(View.GONE);
            circles[9].setVisibility(View.GONE);}
        else if(type.equals("n2")){
            circles[7].setVisibility(View.GONE);
            circles[8].setVisibility(View.GONE);
            circles[9].setVisibility(View.GONE);}
        else if(type.equals("n3")){
            circles[6].setVisibility(View.GONE);
            circles[7].setVisibility(View.GONE);
            circles[8].setVisibility(View.GONE);
            circles[9].setVisibility(View.GONE);}
        else if(type.equals("n4")){
            circles[6].setVisibility(View.GONE);
            circles[7].setVisibility(View.GONE);
            circles[8].setVisibility(View.GONE);
            circles[9].setVisibility(View.GONE);}
        img.setImageResource(imgList[index]);
        rootLayout.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {
            @Override
            public void onSwipeRight() {
                // Example: at index 2, dot 3 turns hollow, dot 2 fills and slide 1 shows. At index
                // 0 the index dips to -1 and is reset, so nothing changes.
                int i = index + 1;
                index--;
                if (index < 0) {
                    index = 0;
                } else {
                    circles[i].setImageResource(R.drawable.tcircle);
                    i--;
                    circles[i].setImageResource(R.drawable.circle);
                    img.setImageResource(imgList[index]);
                }
            }

            @Override
            public void onSwipeLeft() {
                // Example: at index 0, dot 1 turns hollow, dot 2 fills and slide 1 shows. At index
                // 6 the index reaches 7, equal to the slide count, so dot 7 turns hollow and the
                // activity finishes; no dot above 7 is ever touched.
                int lim = imgList.length;
                int i = index + 1;
                index++;
                circles[i].setImageResource(R.drawable.tcircle);
                if (index == lim)
                    finish();
                else {
                    i++;
                    circles[i].setImageResource(R.drawable.circle);
                    img.setImageResource(imgList[index]);
                }
            }
        });
    }

    /**
     * Takes a View so it can be bound as a click handler from the layout, as can prev and next.
     */
    public void close(View V) {
        finish();
    }

    /**
     * Same stepping as a right swipe, for a button.
     */
    public void prev(View v) {
        int i = index + 1;
        index--;
        if (index < 0) {
            index = 0;
        } else {
            circles[i].setImageResource(R.drawable.tcircle);
            i--;
            circles[i].setImageResource(R.drawable.circle);
            img.setImageResource(imgList[index]);
        }
    }

    /**
     * Same stepping as a left swipe, including closing after the last slide.
     */
    public void next(View v) {
        int lim = imgList.length;
        int i = index + 1;
        index++;
        circles[i].setImageResource(R.drawable.tcircle);
        if (index == lim)
            finish();
        else {
            i++;
            circles[i].setImageResource(R.drawable.circle);
            img.setImageResource(imgList[index]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        System.gc();
        super.onLowMemory();
    }
}
