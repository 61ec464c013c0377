/*
 * Runs as a JUnit test so that Robolectric supplies the app's resources, manifest and native
 * drawing. The qualifiers fix a 360×640 dp screen at xhdpi, 2 px per dp, which the window and
 * screenshot take their size from.
 */
package com.ixdero.doubletap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on its host here: asks Robolectric for the manifest's launcher activity, starts
 * it, prints its four status rows and saves its window as target/wfp.png. Not a test: the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's MAIN/LAUNCHER entry, so the class name is not written into
        // this code.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Throws ClassCastException if the launcher entry is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        String[] rows = {"Floating widget", "Notification widget", "Proximity lock", "Shake lock"};
        // Paired with rows by index, so both arrays must keep the same order and length.
        int[] status = {R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView23};
        for (int i = 0; i < rows.length; i++)
            System.out.println(rows[i] + ": " + ((TextView) main.findViewById(status[i])).getText());
        View window = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw produce real pixels instead of a blank bitmap.
        window.draw(new Canvas(shot));
        // The path is relative to the working directory, and target must already exist or the
        // stream throws.
        try (FileOutputStream out = new FileOutputStream("target/wfp.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/wfp.png");
    }
}
