package com.ixdero.doubletap;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer events into shakes for ser. A shake is a run of readings whose acceleration
 * beyond gravity passes SHAKE_FLOOR; it ends once the readings have stayed below it for QUIET_MS,
 * and is then reported with its strongest reading. Shakes less than COUNT_RESET_MS apart add to
 * the count; a later one starts it again at 1.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_FLOOR = 2F;
    private static final int QUIET_MS = 200;
    private static final int COUNT_RESET_MS = 3000;

    private OnShakeListener mListener;
    private boolean shaking = false;
    private boolean faceDown = false;
    private float peak;
    private int peakForward;
    private long lastLoud;
    private long lastShake;
    private int shakeCount = 0;

    public interface OnShakeListener {
        /**
         * @param count         shakes so far in this run
         * @param forwardShake  1 when the strongest reading pushed along the screen's axis (towards
         *                      or away from the user), else 0
         * @param mAccel        the strongest reading: acceleration beyond gravity, 20 points to each
         *                      g (a gentle shake gives about 2, a hard one about 100)
         */
        void onShake(int count, int forwardShake, float mAccel);

        /** The device has just turned face down. */
        void upSideDown();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;
        float x = event.values[0], y = event.values[1], z = event.values[2];
        boolean down = z < -0.8F * SensorManager.GRAVITY_EARTH;
        if (down && !faceDown)
            mListener.upSideDown();
        faceDown = down;

        float gForce = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        float accel = Math.abs(gForce - 1) * 20;
        long now = System.currentTimeMillis();
        if (accel >= SHAKE_FLOOR) {
            if (!shaking || accel > peak) {
                peak = accel;
                peakForward = Math.abs(z) > Math.abs(x) && Math.abs(z) > Math.abs(y) ? 1 : 0;
            }
            shaking = true;
            lastLoud = now;
        } else if (shaking && now - lastLoud >= QUIET_MS) {
            shaking = false;
            shakeCount = now - lastShake < COUNT_RESET_MS ? shakeCount + 1 : 1;
            lastShake = now;
            mListener.onShake(shakeCount, peakForward, peak);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
