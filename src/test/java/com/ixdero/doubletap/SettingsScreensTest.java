/*
 * Drives each settings screen through Robolectric the way a user would: it types into count
 * fields, taps seek bars, clicks buttons and colour-picker sliders, and answers dialogs. After
 * each step it checks the shared preference file and the intents the screens hand to startService,
 * in some cases replaying those intents into a real ser instance. The helpers share two pieces of
 * state: that preference file and the application's queue of started-service intents. Because of
 * the queue, last() must be called to drain older intents before a step whose intent is being
 * checked.
 */
package com.ixdero.doubletap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Name of the preference file the screens read and write; DonationTest repeats the same
     * literal, so both must change together.
     */
    private static final String PREFS = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";

    /**
     * Mode 0 is MODE_PRIVATE; every call reaches the same application-wide file, so values an
     * activity commits are visible here at once.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0);
    }

    private static <T extends Activity> T start(Class<T> c) {
        // setup() runs create, start, postCreate, resume and visible in turn, so listeners
        // registered in those callbacks are live before the test types or clicks.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /**
     * setText fires the field's TextWatchers synchronously, which is why the tests can read
     * preferences on the very next line.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs everything queued on the main looper, for work the screens post instead of doing
     * inline, such as showing and laying out a dialog.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last intent the app handed to startService. */
    private static Intent last() {
        // getNextStartedService pops one intent per call, so the loop empties the queue and keeps
        // the newest: three queued intents give back the third and leave nothing. The next call
        // therefore sees only services started after this one.
        Intent i, last = null;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            last = i;
        return last;
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, so
     * labels and status rows would match too. Filtering to Buttons makes n count only buttons, in
     * depth-first tree order; get(n) throws if fewer than n+1 exist.
     */
    private static View button(Activity a, int textId, int n) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !(v instanceof Button));
        return found.get(n);
    }

    /** A finger put down at x0, moved and lifted at x1, 30 ms in all. */
    private static void drag(View v, float x0, float x1, float y) {
        // All three events share downTime t, and their event times advance by 0, 15 and 30 ms; the
        // move sits halfway between x0 and x1, with no meta keys.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 15, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /**
     * Down, move and up all land on the same point, so this is a tap with no travel. For example,
     * a 200 px bar at 0.3 is tapped at x 60, vertically centred; a bar of width 0 gets every tap
     * at x 0.
     */
    private static void touch(View bar, float fraction) {
        float x = bar.getWidth() * fraction;
        drag(bar, x, x, bar.getHeight() / 2f);
    }

    /**
     * Depth-first search for the first SeekBar whose isShown() is true, used to reach the colour
     * picker's slider without knowing its id; it returns null when none is shown.
     */
    private static SeekBar shownBar(View v) {
        if (v instanceof SeekBar && v.isShown())
            return (SeekBar) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SeekBar b = shownBar(((ViewGroup) v).getChildAt(i));
                if (b != null)
                    return b;
            }
        return null;
    }

    private static int res(Activity a, int id) {
        // The shadow records the resource id the drawable was loaded from, so slide images and
        // dots can be compared with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void floatingWidgetOptionsReachTheRunningWidget() {
        fwopt a = start(fwopt.class);
        type(a, R.id.opt, "3");
        // The typed text is stored as an int, not as the string.
        assertEquals(3, prefs().getInt("fw_no", 0));

        SeekBar trans = (SeekBar) a.findViewById(R.id.trans);
        touch(trans, 0.3f);
        // The tap must move the bar off 80, or the extra checked next could match an untouched
        // bar.
        assertNotEquals(80, trans.getProgress());
        // The seek extra is the raw progress as a decimal string.
        assertEquals("" + trans.getProgress(), last().getStringExtra("seek"));
        SeekBar height = (SeekBar) a.findViewById(R.id.height);
        touch(height, 0.9f);
        Intent hi = last();
        // The height extra is progress * 3 / 2 + 80 in integer arithmetic, e.g. progress 33 gives
        // 49 + 80 = 129; hi is kept so it can be replayed into the service later.
        assertEquals("" + (height.getProgress() * 3 / 2 + 80), hi.getStringExtra("height"));
        SeekBar width = (SeekBar) a.findViewById(R.id.width);
        touch(width, 0.2f);
        assertEquals("" + (width.getProgress() * 3 / 2 + 80), last().getStringExtra("width"));

        a.findViewById(R.id.lock).performClick();
        assertTrue(prefs().getBoolean("lock_widget", false));
        // Locking also starts the service with ACTION_REF.
        assertEquals(ser.ACTION_REF, last().getAction());

        button(a, R.string.colour, 0).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The picker's views are only found after the queued work has run.
        idle();
        touch(shownBar(picker.getWindow().getDecorView()), 0.5f);
        Intent ci = last();
        int c = ((ColorDrawable) ((ImageView) a.findViewById(R.id.imageView4)).getDrawable()).getColor();
        // The preview swatch must be fully opaque and non-black in red, and the same int travels
        // as the color extra.
        assertTrue(Color.alpha(c) == 255 && Color.red(c) > 0);
        assertEquals(c, ci.getIntExtra("color", 0));

        // Set before the service is built, as the state it runs under in this test.
        prefs().edit().putString("flw", "y").commit();
        // startCommand(0, 1) delivers ci with flags 0 and start id 1; withIntent swaps the intent
        // so the same instance then gets hi with start id 2.
        ServiceController<ser> s = Robolectric.buildService(ser.class, ci).create().startCommand(0, 1);
        s.withIntent(hi).startCommand(0, 2);
        // Both replayed extras end up in preferences, written by the service rather than by the
        // screen.
        assertEquals(c, prefs().getInt("color", 0));
        assertEquals(hi.getStringExtra("height"), prefs().getString("height", null));
    }

    @Test
    public void notificationWidgetOptionsSaveTapCount() {
        type(start(ndwopt.class), R.id.opt, "4");
        assertEquals(4, prefs().getInt("ndw_no", 0));
    }

    @Test
    public void tapWidgetDrawsColourOrImageChosenInItsConfigurationScreen() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Registers two instances of the trc provider, each backed by the trc layout, and returns
        // their ids.
        int[] ids = widgets.createWidgets(trc.class, R.layout.trc, 2);
        trcopt a = configure(ids[0]);
        button(a, R.string.colour, 0).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        idle();
        touch(shownBar(picker.getWindow().getDecorView()), 0.8f);
        // The widget colour is only read after the dialog is dismissed and the looper has run.
        picker.dismiss();
        idle();
        // getViewFor gives the view the shadow inflated from the last RemoteViews sent to that id.
        int c = ((ColorDrawable) widgets.getViewFor(ids[0]).findViewById(R.id.dclick).getBackground()).getColor();
        assertEquals(((ColorPickerDialog) picker).getColor(), c);
        assertNotEquals(Color.GRAY, c);
        // A configure activity must return RESULT_OK with the widget id, or the host drops the new
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(ids[0], shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(a.isFinishing());

        a = configure(ids[1]);
        // Clicking image before a url is typed neither finishes the screen nor changes the
        // canceled result.
        a.findViewById(R.id.image).performClick();
        assertFalse(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7×5 PNG is encoded on the host JVM, so a drawn width of 7 proves the widget shows this
        // very file.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://images/widget.png");
        List<Thread> readers = new CopyOnWriteArrayList<>();
        // The shadow resolver calls the supplier on each open, which gives a fresh stream and
        // records the reading thread.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            readers.add(Thread.currentThread());
            return new ByteArrayInputStream(png.toByteArray());
        });
        type(a, R.id.url, uri.toString());
        a.findViewById(R.id.image).performClick();
        // Polls for up to 500 × 10 ms, about 5 s, idling each round so a result posted back to the
        // main thread gets applied.
        for (int n = 0; n < 500 && width(widgets, ids[1]) != 7; n++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(7, width(widgets, ids[1]));
        // The image is read away from the main thread, where a network address would block it.
        assertFalse(readers.isEmpty() || readers.contains(Looper.getMainLooper().getThread()));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /**
     * Reads back the width of the bitmap drawn on the widget's dclick view.
     */
    private static int width(ShadowAppWidgetManager widgets, int id) {
        ImageView img = widgets.getViewFor(id).findViewById(R.id.dclick);
        return ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
    }

    private static trcopt configure(int id) {
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(RuntimeEnvironment.getApplication(), trcopt.class);
        // The configure action and widget id extra as a widget host sends them.
        return Robolectric.buildActivity(trcopt.class, i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    @Test
    public void proximityLockOptions() {
        palopt a = start(palopt.class);
        type(a, R.id.opt, "1");
        assertEquals(1, prefs().getInt("palo_no", 0));
        // A count of 1 shows li; 3 hides it (GONE or INVISIBLE, both pass).
        assertEquals(View.VISIBLE, a.findViewById(R.id.li).getVisibility());
        type(a, R.id.opt, "3");
        assertEquals(3, prefs().getInt("palo_no", 0));
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.li).getVisibility());
        // Set back to 1, the count under which li shows, before the rest of the screen is used.
        type(a, R.id.opt, "1");

        a.findViewById(R.id.loi).performClick();
        assertFalse(prefs().getBoolean("lockIm", true));
        // Clearing lockIm reveals bd, whose delay field saves to samay.
        assertEquals(View.VISIBLE, a.findViewById(R.id.bd).getVisibility());
        type(a, R.id.samay, "7");
        assertEquals(7, prefs().getInt("samay", 0));

        View smart = a.findViewById(R.id.smart);
        smart.performClick();
        // With paul unset, checking smart saves smartpal at once.
        assertTrue(prefs().getBoolean("smartpal", false));
        smart.performClick();
        // Drains the queue so the ACTION_REF check below can only match the dialog path.
        last();
        prefs().edit().putString("paul", "y").commit();
        smart.performClick();
        // With paul at y the click asks first; confirming keeps smartpal, turns paul to n and
        // refreshes the service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("smartpal", false));
        assertEquals("n", prefs().getString("paul", null));
        assertEquals(ser.ACTION_REF, last().getAction());

        smart.performClick();
        // Preferences are forced to paul y and smartpal true before the next click, whatever 249
        // stored.
        prefs().edit().putString("paul", "y").putBoolean("smartpal", true).commit();
        smart.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Answering no must undo both the box and the saved flag.
        assertFalse(((android.widget.CheckBox) smart).isChecked());
        assertFalse(prefs().getBoolean("smartpal", true));
    }

    @Test
    public void shakeLockOptionsWriteTheLockKeys() {
        ShakeLockSettings a = start(ShakeLockSettings.class);
        // Defaults are shown before anything is typed: 2 shakes and sensitivity 70.
        assertEquals("2", text(a, R.id.noOfShakesView));
        assertEquals("70", text(a, R.id.shakeSensView));
        type(a, R.id.noOfShakesView, "4");
        SeekBar bar = (SeekBar) a.findViewById(R.id.shakeSensitivity);
        touch(bar, 0.3f);
        assertEquals(4, prefs().getInt("ShakeLockNos", 0));
        // The sensitivity key spells lock with a lower-case l, unlike ShakeLockNos, and must match
        // exactly.
        assertEquals(bar.getProgress(), prefs().getInt("ShakelockSensitivity", 0));
        assertNotEquals(70, bar.getProgress());
        // The lock screen must not touch the keys of the shake-to-wake screen.
        assertFalse(prefs().contains("ShakeUnlockNos") || prefs().contains("ShakeUnlockSensitivity"));
    }

    @Test
    public void wakeOptionsSwitchAndOpenSettings() {
        wopt a = start(wopt.class);
        String on = a.getString(R.string.enabled), off = a.getString(R.string.disabled);
        // The onOff buttons count in tree order: 0 is the proximity row, 1 volume, 2 shake, going
        // by the status rows they update.
        button(a, R.string.onOff, 1).performClick();
        assertEquals("y", prefs().getString("volumeUnlock", null));
        assertEquals(ser.ACTION_REF, last().getAction());
        assertEquals(on, text(a, R.id.volumeStatus));
        button(a, R.string.onOff, 2).performClick();
        // Two clicks flip the row on and back off.
        button(a, R.string.onOff, 2).performClick();
        assertEquals("n", prefs().getString("shakeUnlock", null));
        assertEquals(ser.ACTION_REF, last().getAction());
        assertEquals(off, text(a, R.id.shakeStatus));

        button(a, R.string.onOff, 0).performClick();
        // The proximity switch does not write preferences itself; it hands ser this action.
        Intent sw = last();
        assertEquals(ser.ACTION_SWITCHPROXIMITYUNLOCK, sw.getAction());
        // Each delivery of the same intent flips the state: the first sets paul y and smartpal
        // false, the second sets paul n and smartpal true, and the screen's status row follows
        // both times.
        ServiceController<ser> s = Robolectric.buildService(ser.class, sw).create().startCommand(0, 1);
        assertEquals("y", prefs().getString("paul", null));
        assertFalse(prefs().getBoolean("smartpal", true));
        assertEquals(on, text(a, R.id.paulStatus));
        s.withIntent(sw).startCommand(0, 2);
        assertEquals("n", prefs().getString("paul", null));
        assertTrue(prefs().getBoolean("smartpal", false));
        assertEquals(off, text(a, R.id.paulStatus));

        Class<?>[] screens = {paul.class, VolumeUnlock.class, ShakeUnlockSettings.class};
        for (int i = 0; i < 3; i++) {
            button(a, R.string.options, i).performClick();
            // getNextStartedActivity pops activities in start order, so the i-th options button
            // must open screens[i].
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void proximityUnlockOptionsFlipForcesOneCover() {
        paul a = start(paul.class);
        type(a, R.id.opt, "3");
        assertEquals(3, prefs().getInt("paul_no", 0));
        a.findViewById(R.id.flip).performClick();
        assertTrue(prefs().getBoolean("flip", false));
        assertEquals(1, prefs().getInt("paul_no", 0));
        assertEquals("1", text(a, R.id.opt));
    }

    @Test
    public void volumeUnlockSavesClickCount() {
        VolumeUnlock a = start(VolumeUnlock.class);
        assertEquals("1", text(a, R.id.opt));
        type(a, R.id.opt, "3");
        assertEquals(3, prefs().getInt("volume_click", 0));
    }

    @Test
    public void shakeToWakeWritesTheUnlockKeys() {
        ShakeUnlockSettings a = start(ShakeUnlockSettings.class);
        type(a, R.id.noOfShakesView, "5");
        SeekBar bar = (SeekBar) a.findViewById(R.id.shakeSensitivity);
        touch(bar, 0.8f);
        assertEquals(5, prefs().getInt("ShakeUnlockNos", 0));
        assertEquals(bar.getProgress(), prefs().getInt("ShakeUnlockSensitivity", 0));
        assertEquals("" + bar.getProgress(), text(a, R.id.shakeSensView));
    }

    @Test
    public void helpSlidesStepSwipeAndClose() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), sld.class).putExtra("no", "n0");
        sld a = Robolectric.buildActivity(sld.class, i).setup().get();
        View rl = a.findViewById(R.id.rl);
        button(a, R.string.prev, 0).performClick();
        // Prev on the first slide stays on h0; the current slide's dot uses circle and the others
        // tcircle.
        assertEquals(R.drawable.h0, res(a, R.id.img));
        assertEquals(R.drawable.circle, res(a, R.id.c1));
        button(a, R.string.next, 0).performClick();
        assertEquals(R.drawable.h1, res(a, R.id.img));
        assertEquals(R.drawable.circle, res(a, R.id.c2));
        assertEquals(R.drawable.tcircle, res(a, R.id.c1));
        button(a, R.string.prev, 0).performClick();
        assertEquals(R.drawable.h0, res(a, R.id.img));
        assertEquals(R.drawable.circle, res(a, R.id.c1));
        assertEquals(R.drawable.tcircle, res(a, R.id.c2));

        // A right-to-left swipe advances one slide, and left-to-right goes back.
        drag(rl, 250, 50, 100);
        assertEquals(R.drawable.h1, res(a, R.id.img));
        drag(rl, 50, 250, 100);
        assertEquals(R.drawable.h0, res(a, R.id.img));

        // Six more steps from h0 reach h6, the last slide; next there finishes the activity.
        for (int n = 1; n < 7; n++)
            button(a, R.string.next, 0).performClick();
        assertEquals(R.drawable.h6, res(a, R.id.img));
        assertFalse(a.isFinishing());
        button(a, R.string.next, 0).performClick();
        assertTrue(a.isFinishing());

        // The other dot counts show the same slides.
        sld b = Robolectric.buildActivity(sld.class, i.putExtra("no", "n3")).setup().get();
        assertEquals(R.drawable.h0, res(b, R.id.img));
        button(b, R.string.close, 0).performClick();
        assertTrue(b.isFinishing());
    }

    /**
     * Types 0, then 99999999999, which is above Integer.MAX_VALUE (2147483647), then an empty
     * string. Screens that toast add two toasts over these three inputs, and the latest after the
     * large value is the error text. Every screen must leave the seeded 3 unchanged.
     */
    private static void zeroTooLargeAndEmpty(Activity a, int field, String key, boolean toasts) {
        int shown = ShadowToast.shownToastCount();
        type(a, field, "0");
        type(a, field, "99999999999");
        if (toasts)
            assertEquals("Error: Invalid Value", ShadowToast.getTextOfLatestToast());
        type(a, field, "");
        assertEquals(toasts ? shown + 2 : shown, ShadowToast.shownToastCount());
        assertEquals(3, prefs().getInt(key, 0));
    }

    @Test
    public void zeroTooLargeOrEmptyCountIsNotSaved() {
        SharedPreferences.Editor e = prefs().edit();
        // Seeds every key with 3, so any rejected value that does get written shows up as a
        // change.
        for (String k : new String[]{"fw_no", "ndw_no", "palo_no", "samay", "paul_no", "volume_click", "ShakeUnlockNos"})
            e.putInt(k, 3);
        e.commit();
        // Pins the resource text, so the literal in the helper matches what the app shows.
        assertEquals("Error: Invalid Value", RuntimeEnvironment.getApplication().getString(R.string.invalidValueError));
        zeroTooLargeAndEmpty(start(fwopt.class), R.id.opt, "fw_no", true);
        zeroTooLargeAndEmpty(start(ndwopt.class), R.id.opt, "ndw_no", true);
        // One screen instance carries two validated fields.
        palopt p = start(palopt.class);
        zeroTooLargeAndEmpty(p, R.id.opt, "palo_no", true);
        zeroTooLargeAndEmpty(p, R.id.samay, "samay", true);
        zeroTooLargeAndEmpty(start(paul.class), R.id.opt, "paul_no", true);
        zeroTooLargeAndEmpty(start(VolumeUnlock.class), R.id.opt, "volume_click", true);
        // This screen rejects the same inputs without any toast.
        zeroTooLargeAndEmpty(start(ShakeUnlockSettings.class), R.id.noOfShakesView, "ShakeUnlockNos", false);
    }
}
