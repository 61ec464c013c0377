/*
 * Turns raw touch events into left and right swipe callbacks. onTouch passes each event to a
 * GestureDetector whose listener claims every down and, on a fling, calls onSwipeRight or
 * onSwipeLeft, which subclasses override.
 */
package com.ixdero.doubletap;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal flings: a finger moving right gives onSwipeRight, one
 * moving left gives onSwipeLeft. Mostly vertical or short, slow moves give neither.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Both limits must be strictly exceeded: distance in pixels along x, speed in pixels per
     * second.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Without claiming the down event no fling follows.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // With no starting event there is no distance to measure, so the fling is left
                // unhandled.
                if (e1 == null)
                    return false;
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // A fling must be mostly horizontal. From x=10 to x=160 with 20 px of vertical
                // drift at 800 px/s, 150 beats both 20 and 100, so this reports a right swipe; an
                // 80 px move reports nothing.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceX > 0)
                        onSwipeRight();
                    else
                        onSwipeLeft();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // onDown returns true, so the detector reports the down as handled and the view keeps
        // sending the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Empty hooks, so a listener that overrides only one direction ignores the other.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
