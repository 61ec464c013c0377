/*
 * On every change it is told of, starts the ser.ACTION_VOLULOCK action inside this package; the
 * music stream volume is read once at construction into previousVolume.
 */
package com.ixdero.doubletap;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class sco extends ContentObserver {

    Context context;
    int previousVolume;

    public sco(Context c, Handler handler) {
        super(handler);
        context = c;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Hand the volume change over to the app's service
        Intent volulock = new Intent(ser.ACTION_VOLULOCK);
        // Naming the package makes the action-only intent explicit, which newer Android versions
        // require before startService will accept it.
        volulock.setPackage("com.ixdero.doubletap");
        context.startService(volulock);
    }
}
