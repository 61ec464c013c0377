/*
 * Robolectric tests of the ser service, driven through its intents, sensors, widgets, notification
 * and receivers. Each test checks whether ser locks (its screenlock flag and the keyguard) or
 * wakes (one wake lock taken and let go). start() creates ser with REF. deliver() then acts as the
 * system, feeding every service intent the app starts back into the same controller until none are
 * left. later(), event(), tap() and shake() move Robolectric's looper clock, so ser's timed
 * windows and delays run as on a device.
 */
package com.ixdero.doubletap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Without this the app's System.currentTimeMillis() reads the wall clock, not Robolectric's.
@Config(instrumentedPackages = "com.ixdero.doubletap")
public class ServiceTest {
    /**
     * Every intent sent to ser names this package, as the app's own screens do.
     */
    static final String PKG = "com.ixdero.doubletap";

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences p = app.getSharedPreferences("crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ", 0);
    final SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    ServiceController<ser> sc;
    ser s;
    /**
     * Each startCommand gets a new ID, counting on from 1 across the whole test.
     */
    int startId = 1;

    /**
     * The stored type follows the value's class. Anything that is not a String or Integer is cast
     * to Boolean, so another type throws ClassCastException.
     */
    private void set(String key, Object v) {
        if (v instanceof String)
            p.edit().putString(key, (String) v).apply();
        else if (v instanceof Integer)
            p.edit().putInt(key, (Integer) v).apply();
        else
            p.edit().putBoolean(key, (Boolean) v).apply();
    }

    private void admin() {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, MyAdmin.class));
    }

    private Sensor sensor(int type) {
        // Each test adds its sensors before calling start(), so the sensor manager offers them
        // when ser starts.
        Sensor x = ShadowSensor.newInstance(type);
        shadowOf(sm).addSensor(x);
        return x;
    }

    private void start() {
        // Replaces any earlier controller, which is how destroyDropsPending… starts a second
        // service after destroying the first.
        sc = Robolectric.buildService(ser.class, new Intent(ser.ACTION_REF).setPackage(PKG)).create().startCommand(0, startId++);
        s = sc.get();
        // Robolectric's clock starts at 100 ms, which would put ser's "no last tap" (-1) inside its
        // tap windows; a device's clock is far from 0.
        later(3_600_000);
        // Delivers whatever ser started while handling REF, after the clock has moved.
        deliver();
    }

    private void send(String action) {
        // Reuses the same service object, so state kept by ser carries from one command to the
        // next.
        sc.withIntent(new Intent(action).setPackage(PKG)).startCommand(0, startId++);
    }

    private List<Intent> started() {
        // Running the main looper first lets posted work start its services before the queue is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> l = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            l.add(i);
        return l;
    }

    private List<String> actions(List<Intent> l) {
        List<String> a = new ArrayList<>();
        for (Intent i : l)
            a.add(i.getAction());
        return a;
    }

    /**
     * Loops because handling one intent can start more. Returns every action in delivery order,
     * with null for an intent that has no action.
     */
    private List<String> deliver() {
        List<String> a = new ArrayList<>();
        for (List<Intent> l = started(); !l.isEmpty(); l = started()) {
            a.addAll(actions(l));
            for (Intent i : l)
                sc.withIntent(i).startCommand(0, startId++);
        }
        return a;
    }

    private void later(long ms) {
        // Moves the clock and runs every task that falls due, including ser's delayed locks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void event(Sensor x, float... v) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(x).setValues(v)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        later(100);
    }

    /**
     * One reading at g times gravity along z, then rest readings at 100 ms and 250 ms after it.
     * ShakeDetector ends a shake after 200 ms of quiet, so only the second rest reading closes it,
     * and each call gives exactly one onShake. Its strength is |g-1|*20: 40 for g=3, 80 for g=5.
     * Calls are 350 ms apart, inside the 3000 ms count window.
     */
    private void shake(Sensor a, float g) {
        event(a, 0, 0, SensorManager.GRAVITY_EARTH * g);
        event(a, 0, 0, SensorManager.GRAVITY_EARTH);
        later(50);
        event(a, 0, 0, SensorManager.GRAVITY_EARTH);
    }

    private boolean locked() {
        // Needs both ser's flag and the keyguard, so a flag set without a real lock does not
        // count.
        return s.screenlock && app.getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    private boolean woken() {
        PowerManager.WakeLock w = ShadowPowerManager.getLatestWakeLock();
        // Woken means the flag is cleared and the latest wake lock is ser's tag, taken once and
        // already let go.
        return !s.screenlock && w != null && "DTSOWakeLock".equals(shadowOf(w).getTag())
                && shadowOf(w).getTimesHeld() == 1 && !w.isHeld();
    }

    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, then a 100 ms gap before the next tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        later(100);
    }

    private View view(int widget, int id) {
        // The view inflated from the RemoteViews that the widget provider last set for this
        // widget.
        return widgets.getViewFor(widget).findViewById(id);
    }

    private void click(View v) {
        v.performClick();
        started();
        // Robolectric hands a broadcast naming nh to every nh object, also those ser registers for
        // screen on/off; a device hands it to the manifest's nh alone.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The click's broadcast is the last one sent.
        Intent tap = sent.get(sent.size() - 1);
        assertEquals(new ComponentName(app, nh.class), tap.getComponent());
        // Delivers it to a single new nh, as a device would.
        new nh().onReceive(app, tap);
        deliver();
        later(100);
    }

    /** The word on a widget's button. */
    private String word(int widget, int id) {
        // The label is the second child of the button's parent.
        return ((TextView) ((ViewGroup) view(widget, id).getParent()).getChildAt(1)).getText().toString();
    }

    private int image(int widget, int id) {
        // The drawable's resource ID shows which on or off image the widget chose.
        return shadowOf(((ImageView) view(widget, id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void floatingWidgetTapsLockAndToastWithoutAdmin() {
        set("flw", "y");
        set("fw_no", 3);
        start();
        // The floating head is the first view ser added to the window manager.
        ShadowWindowManagerImpl wm = Shadow.extract(s.getSystemService(Context.WINDOW_SERVICE));
        View head = wm.getViews().get(0);
        tap(head);
        tap(head);
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(head);
        assertEquals("DTSO: Lock Permission not granted", ShadowToast.getTextOfLatestToast());
        assertFalse(locked());
        admin();
        tap(head);
        tap(head);
        assertFalse(locked());
        tap(head);
        assertTrue(locked());
    }

    @Test
    public void notificationTapsLock() {
        admin();
        set("ndwl", "y");
        set("ndw_no", 3);
        start();
        Notification n = shadowOf(s).getLastForegroundNotification();
        // The notification's own layout is inflated so its button sends the same broadcast a tap
        // would.
        View mn = n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.mn);
        click(mn);
        click(mn);
        assertFalse(locked());
        click(mn);
        assertTrue(locked());
    }

    @Test
    public void homeScreenWidgetTapsLock() {
        admin();
        set("hsw_no", 3);
        start();
        // A wic widget and a trc widget share one count. Taps on w, t, then w make three and must
        // lock.
        int w = widgets.createWidget(wic.class, R.layout.wic);
        int t = widgets.createWidget(trc.class, R.layout.trc);
        assertEquals("Lock", word(w, R.id.dclick));
        assertEquals("Lock", word(t, R.id.dclick));
        click(view(w, R.id.dclick));
        click(view(t, R.id.dclick));
        assertFalse(locked());
        click(view(w, R.id.dclick));
        assertTrue(locked());
    }

    @Test
    public void proximityCoversLock() {
        admin();
        Sensor x = sensor(Sensor.TYPE_PROXIMITY);
        set("pal", "y");
        set("palo_no", 3);
        start();
        // A value of 0 means covered and 5 means uncovered. With palo_no at 3 the third cover
        // locks.
        event(x, 0);
        event(x, 5);
        event(x, 0);
        event(x, 5);
        assertFalse(locked());
        event(x, 0);
        assertTrue(locked());
    }

    @Test
    public void proximitySingleCoverLocksAtOnceOrAfterDelay() {
        admin();
        Sensor x = sensor(Sensor.TYPE_PROXIMITY);
        set("pal", "y");
        set("palo_no", 1);
        set("lockIm", false);
        set("samay", 3);
        start();
        // A single cover with a 3 s delay: 2800 ms in, it is not locked yet.
        event(x, 0);
        later(2700);
        assertFalse(locked());
        // Uncovering must drop the pending lock. Even 5 s later nothing happens.
        event(x, 5);
        later(5000);
        assertFalse(locked());
        event(x, 0);
        // 3100 ms after a fresh cover, the delayed lock has fired.
        later(3000);
        assertTrue(locked());

        send(ser.ACTION_USCL);
        // Undoes the lock before covering again, this time with lockIm true, which must lock at
        // once.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        event(x, 5);
        later(1000);
        set("lockIm", true);
        event(x, 0);
        assertTrue(locked());
    }

    @Test
    public void strongShakesLock() {
        admin();
        Sensor a = sensor(Sensor.TYPE_ACCELEROMETER);
        set("shakelock", "y");
        set("ShakelockSensitivity", 50);
        set("ShakeLockNos", 3);
        start();
        // Three 40-point shakes stay below sensitivity 50 and must not lock. Only the third
        // 80-point shake does.
        for (int i = 0; i < 3; i++)
            shake(a, 3);
        assertFalse(locked());
        shake(a, 5);
        shake(a, 5);
        assertFalse(locked());
        shake(a, 5);
        assertTrue(locked());
    }

    @Test
    public void proximityCoversWakeAfterScreenOff() {
        Sensor x = sensor(Sensor.TYPE_PROXIMITY);
        set("paul", "y");
        set("paul_no", 3);
        start();
        // SCL marks the screen as off, which proximity waking needs. With paul_no at 3 the third
        // cover wakes.
        send(ser.ACTION_SCL);
        event(x, 0);
        event(x, 5);
        event(x, 0);
        event(x, 5);
        assertFalse(woken());
        event(x, 0);
        assertTrue(woken());
    }

    @Test
    public void flipCountsUncoverAndSkipsGuard() {
        admin();
        Sensor x = sensor(Sensor.TYPE_PROXIMITY);
        set("pal", "y");
        set("paul", "y");
        set("palo_no", 1);
        start();
        event(x, 0);
        // With palo_no at 1 the first cover locks. A second cover while locked must not wake.
        assertTrue(locked());
        event(x, 5);
        event(x, 0);
        assertTrue(s.screenlock);

        send(ser.ACTION_USCL);
        event(x, 5);
        later(1000);
        set("flip", true);
        event(x, 0);
        assertTrue(s.screenlock);
        event(x, 5);
        assertTrue(s.screenlock);
        event(x, 0);
        assertTrue(woken());
    }

    @Test
    public void volumePressesWake() {
        set("volumeUnlock", "y");
        set("volume_click", 2);
        start();
        // Screen-off goes through ser's registered receiver before any volume change is counted.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        deliver();
        // Each change notification on this volume setting counts as one press. With volume_click
        // at 2, two presses 100 ms apart wake.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        deliver();
        assertTrue(s.screenlock);
        later(100);
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        deliver();
        assertTrue(woken());
    }

    @Test
    public void shakesWakeAfterScreenOff() {
        Sensor a = sensor(Sensor.TYPE_ACCELEROMETER);
        set("shakeUnlock", "y");
        start();
        send(ser.ACTION_SCL);
        // One 80-point shake after screen-off must not wake; a second, 350 ms later, must.
        shake(a, 5);
        assertFalse(woken());
        shake(a, 5);
        assertTrue(woken());
    }

    @Test
    public void screenOffAndOnReachServiceThroughReceiver() {
        start();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The receiver's broadcast must start ser with an intent that has no action, followed by
        // SCL, or USCL on screen-on.
        assertEquals(Arrays.asList(null, ser.ACTION_SCL), deliver());
        assertTrue(s.screenlock);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(Arrays.asList(null, ser.ACTION_USCL), deliver());
        assertFalse(s.screenlock);
    }

    @Test
    public void proximityWidgetShowsAndSwitchesOptions() {
        set("pal", "y");
        start();
        int w = widgets.createWidget(pofn.class, R.layout.pofn);
        // The proximity widget shows both options, with lock lit and wake dark because "pal" is
        // "y".
        assertEquals("Lock", word(w, R.id.proxl));
        assertEquals("Wake", word(w, R.id.proxul));
        assertEquals(R.drawable.proximitylon, image(w, R.id.proxl));
        assertEquals(R.drawable.proximityuloff, image(w, R.id.proxul));
        click(view(w, R.id.proxl));
        assertEquals("n", p.getString("pal", null));
        assertEquals(R.drawable.proximityloff, image(w, R.id.proxl));
        // Turning wake on must clear "smartpal", and turning it off must set it again.
        click(view(w, R.id.proxul));
        assertEquals("y", p.getString("paul", null));
        assertFalse(p.getBoolean("smartpal", true));
        assertEquals(R.drawable.proximityulon, image(w, R.id.proxul));
        click(view(w, R.id.proxul));
        assertEquals("n", p.getString("paul", null));
        assertTrue(p.getBoolean("smartpal", false));
        assertEquals(R.drawable.proximityuloff, image(w, R.id.proxul));
    }

    @Test
    public void tapWindowRestartsCountAndGuardFollowsLockAndUnlock() {
        admin();
        start();
        // Two LOCKs 500 ms apart do not lock, and a third 100 ms after the second does. The count
        // must restart after the long gap, so only the last pair counts.
        send(ser.ACTION_LOCK);
        later(500);
        send(ser.ACTION_LOCK);
        assertFalse(locked());
        later(100);
        send(ser.ACTION_LOCK);
        assertTrue(locked());

        // A VOLULOCK pair 400 ms apart must wake.
        send(ser.ACTION_VOLULOCK);
        assertTrue(s.screenlock);
        later(400);
        send(ser.ACTION_VOLULOCK);
        assertTrue(woken());

        // A LOCK pair sent 100 ms after that wake must not lock. A pair sent 300 ms later must.
        later(100);
        send(ser.ACTION_LOCK);
        later(100);
        send(ser.ACTION_LOCK);
        assertFalse(s.screenlock);
        later(300);
        send(ser.ACTION_LOCK);
        later(100);
        send(ser.ACTION_LOCK);
        assertTrue(s.screenlock);
    }

    @Test
    public void smartpalTurnsProximityOffWhileLocked() {
        admin();
        sensor(Sensor.TYPE_PROXIMITY);
        set("pal", "y");
        set("smartpal", true);
        start();
        // With "smartpal" on, the proximity listener must be removed when locked or the screen is
        // off, and added again on USCL.
        assertTrue(shadowOf(sm).hasListener(s));
        send(ser.ACTION_LOCK);
        send(ser.ACTION_LOCK);
        assertTrue(locked());
        assertFalse(shadowOf(sm).hasListener(s));
        send(ser.ACTION_USCL);
        assertTrue(shadowOf(sm).hasListener(s));
        send(ser.ACTION_SCL);
        assertFalse(shadowOf(sm).hasListener(s));

        // A wake with both options off registers nothing, so turning one on later must register.
        set("pal", "n");
        send(ser.ACTION_REF);
        send(ser.ACTION_USCL);
        assertFalse(shadowOf(sm).hasListener(s));
        set("pal", "y");
        send(ser.ACTION_REF);
        assertTrue(shadowOf(sm).hasListener(s));
    }

    @Test
    public void refreshKeepsOneReceiverWakeLockAndShakeListener() {
        sensor(Sensor.TYPE_ACCELEROMETER);
        set("shakelock", "y");
        start();
        // Two REFs must replace the wake lock, letting the first one go while the newest is held.
        // They must also leave one sensor listener and the same number of receivers.
        PowerManager.WakeLock first = s.wakeLock;
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        send(ser.ACTION_REF);
        send(ser.ACTION_REF);
        assertFalse(first.isHeld());
        assertTrue(s.wakeLock.isHeld());
        assertEquals(1, shadowOf(sm).getListeners().size());
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void destroyDropsPendingLockAndReleasesVolumePlayer() {
        admin();
        Sensor x = sensor(Sensor.TYPE_PROXIMITY);
        set("pal", "y");
        set("palo_no", 1);
        set("lockIm", false);
        start();
        // A cover with a delayed lock pending, then destroy: 3 s later nothing may lock.
        event(x, 0);
        sc.destroy();
        later(3000);
        assertFalse(locked());

        // Media with a 1000 ms duration and no preparation delay, so ser's player can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        set("volumeUnlock", "y");
        start();
        send(ser.ACTION_SCL);
        MediaPlayer player = s.mediaPlayer;
        // After SCL with volume unlock on, exactly one observer watches the system settings.
        // Destroy must remove it and end the player.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
        sc.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    @Test
    public void receiverAnswerCodesPickServiceActions() {
        // Answer codes map to actions by index. 7 matches none, so only the action-less start is
        // expected. Here started() only collects what nh starts; nothing is delivered to ser.
        int[] codes = {1, 2, 112, 1133, 7};
        String[] actions = {ser.ACTION_LOCK, ser.ACTION_DLOCK, ser.ACTION_SWITCHPROXIMITYLOCK,
                ser.ACTION_SWITCHPROXIMITYUNLOCK, null};
        for (int i = 0; i < codes.length; i++) {
            app.sendBroadcast(new Intent(app, nh.class).putExtra("userAnswer", codes[i]));
            List<Intent> l = started();
            assertEquals(new ComponentName(app, ser.class), l.get(0).getComponent());
            assertEquals(actions[i] == null ? Arrays.asList((String) null) : Arrays.asList(null, actions[i]), actions(l));
        }
    }
}
