/*
 * Runs a started service that locks the device through the device administrator once a set number
 * of inputs (overlay taps, proximity covers, shakes or lock actions) arrive within a time window,
 * and wakes the screen again from proximity, shake or the volume-unlock action. onCreate and each
 * ACTION_REF call refresh, which reads the private preferences and turns the screen receiver,
 * proximity listener, floating overlay, ongoing notification, shake detector, partial wake lock
 * and silent player on or off to match. Every input ends in lockScreen or unlock, which share the
 * screenlock flag and lastLockUnlock and keep separate tap counters. ACTION_SCL and ACTION_USCL
 * set screenlock and start or stop the volume and proximity listeners that depend on it.
 */
package com.ixdero.doubletap;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;
import com.ixdero.doubletap.R;

/**
 * Receives proximity readings itself through onSensorChanged, while accelerometer readings go to a
 * separate ShakeDetector listener.
 */
public class ser extends Service implements SensorEventListener {

    /**
     * Actions handled by onStartCommand: LOCK, DLOCK and VOLULOCK feed tap counting, SCL and USCL
     * report a locked or unlocked screen, REF rereads settings, and the two SWITCH actions flip a
     * proximity setting and then send REF.
     */
    public static final String ACTION_LOCK = "com.ixdero.doubletap.action.LOCK";
    public static final String ACTION_SCL = "com.ixdero.doubletap.action.SCL";
    public static final String ACTION_USCL = "com.ixdero.doubletap.action.USCL";
    public static final String ACTION_REF = "com.ixdero.doubletap.action.REF";
    public static final String ACTION_SWITCHPROXIMITYLOCK = "com.ixdero.doubletap.action.SWITCHPROXIMITYLOCK";
    public static final String ACTION_SWITCHPROXIMITYUNLOCK = "com.ixdero.doubletap.action.SWITCHPROXIMITYUNLOCK";
    public static final String ACTION_VOLULOCK = "com.ixdero.doubletap.action.ACTION_VOLULOCK";

    public static final String ACTION_DLOCK = "com.ixdero.doubletap.action.DLOCK";


    /**
     * Name of the private preferences file; onCreate opens it into prefsPrivate, and the save
     * helpers reopen it by the same name so their writes land where refresh reads.
     */
    private final String PREFS_PRIVATE = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
    /**
     * Starting at -1 makes the first gap larger than any window, so the first tap always starts a
     * new count at 1.
     */
    long lastclick = -1;                                                                            // last tap time
    int ONGOING_NOTIFICATION_ID = 10;                                                                // id of ongoing notification
    /**
     * Readings at or below this count as covered; refresh lowers it to 0 when the sensor's rounded
     * maximum range is 3 or less (range 1.0 gives 0, range 5.0 keeps 3), and nothing in this class
     * raises it again.
     */
    int minMotoProxValue = 3;                                                                            // proximity threshold value
    SharedPreferences prefsPrivate;                                                                 // reference to preferences file
    private WindowManager windowManager;                                                            // reference to windowManager
    private ImageView chatHead;                                                                     // reference to floating widget view
    Boolean screenlock = false;                                                                        // check screen locked or not, used while unlock
    Boolean proximity_lock = false;                                                                    // check proximity lock
    Boolean proximity_unlock = false;                                                                // check proximity unlock
    String tempValue;                                                                                // store temporary value, used on refresh
    private SensorManager mSensorManager;                                                           // SensorManager
    private Sensor mSensor;                                                                         // Sensor
    IntentFilter filter;                                                         // filter for on / off receiver
    BroadcastReceiver mReceiver;
    Context context;
    int sdk = Build.VERSION.SDK_INT;                                                                // get Device SDK version
    ActivityManager activityManager;                                                                // ActivityManager
    Boolean foreground = false;                                                                        // Check service is in foreground or not
    Boolean chatHeadShown = false;                                                                    // check if chathead is shown or not
    DevicePolicyManager deviceManger;                                                                // DevicePolicyManager, used to lock device
    /**
     * True while this service is registered for proximity events, so refresh, SCL, USCL and
     * lockScreen know whether to register or unregister.
     */
    Boolean prox = false;                                                                            // check pal is enabled or not
    long ulastclick = -1;                                                                            // last tap time on unlock;
    MediaPlayer mediaPlayer;                                                                        // silent media player, used for volume unlock;
    /**
     * Counts unlock inputs that arrive within the window; unlock compares it with the required
     * number.
     */
    long unlockTapCount = 1;                                                                        // tap count on unlock;
    int tapCount = 1;                                                                               // tap count on lock;

    /**
     * Created in onCreate and used only to delay the proximity lock by the runnable below.
     */
    Handler handler;
    Boolean handlerIsRunning = false;                                                                  // check handler is already running or not
    /**
     * Tap window in milliseconds for the overlay, the LOCK, DLOCK and VOLULOCK actions and the
     * delayed proximity lock.
     */
    int defaultTime = 400;

    sco mSettingsContentObserver;                                                                   // settingObserver, used on volume unlock
    private SensorManager mSensorShakeManager;                                                        // SensorManager for Shake
    private Sensor mAccelerometer;                                                                    // Sensor for shake
    private ShakeDetector mShakeDetector;                                                            // Shake detector
    Boolean widgetLock = false;                                                                        // prevents moving the floating widget
    int height, width;                                                                                // height and width of device
    String shakeLock, shakeUnlock;                                                                    // check shake is enabled
    PowerManager.WakeLock wakeLock;                                                                    // wake lock to be held while shake is registered
    PowerManager powerManager;                                                                        // power manager used while getting wakelock
    /**
     * Zero means no lock or unlock has happened yet, so onShake applies its two-second quiet
     * period only after the first one.
     */
    long lastLockUnlock = 0;                                                                        // stores last lock / unlock time
    long now;

    /**
     * Set in lockScreen to true only for a lock made with the 1000 ms proximity window while
     * "flip" is on; ACTION_USCL clears it.
     */
    Boolean proxlock = true;

    public ser() {
    }

    /**
     * Returning null means clients cannot bind, so the service is reached only through
     * startService intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Caches the screen size used to clamp overlay drags and the admin component checked before
     * lockNow, and creates the handler before refresh can register the proximity listener that
     * posts to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        prefsPrivate = getApplicationContext().getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
        handler = new Handler();

        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        deviceManger = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        compName = new ComponentName(this, MyAdmin.class);
        refresh();
    }

    /**
     * Can run again on every ACTION_REF: the overlay, notification and proximity listener are
     * added only when enabled and not yet active and removed when disabled, while the shake
     * detector, wake lock and player are rebuilt on each call.
     */
    public void refresh() {

        filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // refresh runs again on every REF, and the receiver is registered only once.
        if (mReceiver == null) {
            mReceiver = new nh();
            registerReceiver(mReceiver, filter);                                                    // register receiver
        }

        widgetLock = prefsPrivate.getBoolean("lock_widget", false);
        tempValue = prefsPrivate.getString("pal", "n");
        proximity_lock = tempValue.equals("y");
        tempValue = prefsPrivate.getString("paul", "n");
        proximity_unlock = tempValue.equals("y");

        // Registered already: stop listening only when both proximity lock and proximity unlock
        // are off. Not registered: start when either one is on.
        if (prox) {
            if (!proximity_lock && !proximity_unlock) {
                try {
                    mSensorManager.unregisterListener(this);
                } catch (Exception e) {

                }
                prox = false;
            }
        } else {
            if (proximity_lock || proximity_unlock) {
                try {
                    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

                    // A sensor whose range does not exceed 3, or whose range cannot be read, gets
                    // a threshold of 0, so only a reading of 0 counts as covered.
                    try {
                        if (Math.round(mSensor.getMaximumRange()) > minMotoProxValue) {
                        } else
                            minMotoProxValue = 0;
                    } catch (Exception e) {
                        minMotoProxValue = 0;
                    }
                    mSensorManager.registerListener(this,
                            mSensor,
                            SensorManager.SENSOR_DELAY_NORMAL);
                    prox = true;
                } catch (Exception e) {

                }
            }
        }

        // "flw" turns the floating overlay on; chatHeadShown keeps a second refresh from adding
        // another view.
        tempValue = prefsPrivate.getString("flw", "n");
        if (tempValue.equals("y") && !chatHeadShown) {
            chatHeadShown = true;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            chatHead = new ImageView(this);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.START;
            // The position is stored as strings, in pixels from the top-left corner because of the
            // gravity above.
            params.x = Integer.parseInt(prefsPrivate.getString("dlx", "0"));
            params.y = Integer.parseInt(prefsPrivate.getString("dly", "100"));
            windowManager.addView(chatHead, params);
            int sk = 80;
            // An unparsable "trans" value keeps 80 percent.
            try {
                sk = Integer.parseInt(prefsPrivate.getString("trans", "80"));
            } catch (Exception e) {
            }

            transparency(sk);

            chatHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Remembers where a touch began so each move places the view at its start position
            // plus the finger's offset.
            chatHead.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = params.x;
                            initialY = params.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        // Every lift of the finger counts as one tap toward lockScreen with the
                        // "fw_no" count, including the lift that ends a drag.
                        case MotionEvent.ACTION_UP:
                            lockScreen(defaultTime, prefsPrivate.getInt("fw_no", 2));
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            if (!widgetLock) {
                                params.x = initialX
                                        + (int) (event.getRawX() - initialTouchX);
                                params.y = initialY
                                        + (int) (event.getRawY() - initialTouchY);
                                // Keeps the top-left corner on the screen, e.g. a drag to x = -40
                                // on a 1080-pixel-wide screen stores 0, and one to 1200 stores
                                // 1080.
                                if (params.x < 0)
                                    params.x = 0;
                                if (params.x > width)
                                    params.x = width;
                                if (params.y < 0)
                                    params.y = 0;
                                if (params.y > height)
                                    params.y = height;
                                // The position is saved on every move so the next refresh puts the
                                // overlay back where it was left.
                                savePreferences("dlx", "" + params.x);
                                savePreferences("dly", "" + params.y);
                                windowManager.updateViewLayout(chatHead, params);
                            }
                            return true;
                    }
                    return false;
                }
            });

            // A stored white, which is also the default, is drawn as black.
            int c = prefsPrivate.getInt("color", Color.WHITE);
            if (c == Color.WHITE)
                c = Color.BLACK;
            ColorDrawable cd = new ColorDrawable(c);
            chatHead.setImageDrawable(cd);
            // The size is applied after addView, because the layout params are read back from the
            // attached view.
            WindowManager.LayoutParams hparam = (WindowManager.LayoutParams) chatHead.getLayoutParams();
            hparam.height = Integer.parseInt(prefsPrivate.getString("height", "180"));
            hparam.width = Integer.parseInt(prefsPrivate.getString("width", "180"));
            windowManager.updateViewLayout(chatHead, hparam);
        } else if (tempValue.equals("n")) {
            chatHeadShown = false;
            try {
                if (chatHead != null)
                    windowManager.removeView(chatHead);
            } catch (Exception e) {
            }
        }

        // "ndwl" shows an ongoing notification whose button broadcasts to nh with userAnswer 2,
        // and the service runs in the foreground while it is shown.
        tempValue = prefsPrivate.getString("ndwl", "n");
        if (tempValue.equals("y") && !foreground) {
            RemoteViews views = new RemoteViews(getPackageName(),
                    R.layout.smstatus);
            Notification notification = new Notification();
            // Public visibility and max priority are set only on API levels that have these
            // fields.
            if (sdk >= Build.VERSION_CODES.LOLLIPOP)
                notification.visibility = Notification.VISIBILITY_PUBLIC;
            if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
                notification.priority = Notification.PRIORITY_MAX;
            notification.icon = R.drawable.ic_noti;
            notification.contentView = views;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            Intent homeIntent = new Intent(getApplicationContext(),
                    nh.class);
            Bundle yesBundle = new Bundle();
            yesBundle.putInt("userAnswer", 2);
            homeIntent.putExtras(yesBundle);
            PendingIntent pendinghomeIntent = PendingIntent
                    .getBroadcast(getBaseContext(), 11,
                            homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.mn, pendinghomeIntent);
            // Uses notification id 1, and foreground keeps a later refresh from starting it twice.
            startForeground(1, notification);
            foreground = true;
        } else if (tempValue.equals("n") && foreground) {
            // Passing true also removes the notification.
            stopForeground(true);
            foreground = false;
        }
        // registerShakeSensor must run first because it fills shakeLock and shakeUnlock, which
        // registerWake reads.
        registerShakeSensor();
        registerWake();
        registerMedia(true);
    }

    /**
     * With "volumeUnlock" on, sets up a looping player at zero volume, started now only when async
     * is false; with it off, releases the player and the volume-unlock observer.
     */
    public void registerMedia(Boolean async) {
        if (prefsPrivate.getString("volumeUnlock", "n").equals("y")) {
            try {
                // The player that this one replaces is released first.
                if (mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, R.raw.med);
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                // refresh passes true, so the player is not started there; ACTION_SCL starts it,
                // and passes false here when that start throws.
                if (async)
                    mediaPlayer.prepareAsync();
                else
                    mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any exception from releasing or unregistering is printed and the other step still
            // runs.
            try {
                if (mediaPlayer != null)
                    mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mSettingsContentObserver != null)
                    getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds a partial wake lock, which keeps the CPU running, while either shake option is on, and
     * releases it otherwise.
     */
    public void registerWake() {
        try {
            if (shakeLock.equals("y") || shakeUnlock.equals("y")) {
                powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Each refresh takes a new lock, so the one it replaces is released first.
                if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "DTSO");
                wakeLock.acquire();
            } else {
                // When no lock exists or it is not held, the resulting exception is caught and
                // printed.
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads both shake options into fields and, if either is on, registers a new detector on the
     * accelerometer at UI rate; otherwise stops the previous detector.
     */
    public void registerShakeSensor() {
        try {
            shakeUnlock = prefsPrivate.getString("shakeUnlock", "n");
            shakeLock = prefsPrivate.getString("shakelock", "n");
            if (shakeLock.equals("y") || shakeUnlock.equals("y")) {
                mSensorShakeManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                mAccelerometer = mSensorShakeManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // Each refresh makes a new detector, so the one it replaces stops listening.
                if (mShakeDetector != null) mSensorShakeManager.unregisterListener(mShakeDetector);
                mShakeDetector = new ShakeDetector();
                mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

                    @Override
                    public void onShake(int count, int forwardShake, float mAccel) {
                        // Shakes within two seconds of the last lock or unlock are ignored, so the
                        // shake that just locked cannot also unlock.
                        if (lastLockUnlock > 0) {
                            if (System.currentTimeMillis() - lastLockUnlock < 2000)
                                return;
                        }
                        if (screenlock && shakeUnlock.equals("y")) {
                            int sensUnlock = prefsPrivate.getInt("ShakeUnlockSensitivity", 70);
                            // Higher sensitivity lowers the threshold: the default 70 needs an
                            // acceleration above 32, and 90 needs above 12.
                            if (mAccel > 102 - sensUnlock) {
                                // Shake counting uses a 1500 ms window between shakes instead of
                                // the tap window.
                                unlock(1500, prefsPrivate.getInt("ShakeUnlockNos", 2));
                            }
                        } else if (shakeLock.equals("y") && !screenlock) {
                            int sensLock = prefsPrivate.getInt("ShakelockSensitivity", 70);
                            if (mAccel > 102 - sensLock) {
                                lockScreen(1500, prefsPrivate.getInt("ShakeLockNos", 2));
                            }
                        }
                    }

                    @Override
                    public void upSideDown() {

                    }
                });

                mSensorShakeManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
            } else {
                try {
                    mSensorShakeManager.unregisterListener(mShakeDetector);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each resource is released in its own try block so that one failure does not skip the rest.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            wakeLock.release();
        } catch (Exception e) {
        }
        try {
            mSensorShakeManager.unregisterListener(mShakeDetector);
        } catch (Exception e) {
        }
        try {
            if (chatHead != null)
                windowManager.removeView(chatHead);
        } catch (Exception e) {
        }
        try {
            mSensorManager.unregisterListener(this);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        try {
            if (mediaPlayer != null)
                mediaPlayer.release();
            if (mSettingsContentObserver != null)
                getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        } catch (Exception e) {
        }
        // Drops a delayed proximity lock that is still waiting, so it cannot run after the service
        // has stopped.
        handler.removeCallbacks(runnable);


    }

    // The service is starting, due to a call to startService()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service can be restarted with a null intent, which skips all actions and
        // extras.
        if (intent != null) {
            if (intent.getAction() != null) {
                String action = intent.getAction();

                if (action.equals(ACTION_VOLULOCK)) {
                    // A volume-unlock action counts as one input, and "volume_click" sets how many
                    // are needed within 400 ms.
                    unlock(defaultTime, prefsPrivate.getInt("volume_click", 1));
                } else if (action.equals(ACTION_LOCK)) {
                    lockScreen(defaultTime, prefsPrivate.getInt("hsw_no", 2));
                } else if (action.equals(ACTION_SCL)) {
                    // Screen reported locked: with "smartpal" the proximity listener stops while
                    // locked, and with volume unlock the silent player starts and the sco observer
                    // starts watching system settings, but neither happens during a call.
                    screenlock = true;
                    if (prefsPrivate.getBoolean("smartpal", false)) {
                        if (proximity_lock || proximity_unlock) {
                            try {
                                mSensorManager.unregisterListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        prox = false;
                    }
                    if (prefsPrivate.getString("volumeUnlock", "n").equals("y")) {
                        if (!isCallActive(this)) {
                            try {
                                mediaPlayer.start();
                            } catch (Exception e) {
                                registerMedia(false);
                                e.printStackTrace();
                            } finally {
                                // Runs in finally, so the observer is registered even when
                                // starting the player failed and registerMedia was used instead.
                                mSettingsContentObserver = new sco(this, new Handler());
                                getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
                            }
                        }
                    }
                } else if (action.equals(ACTION_USCL)) {
                    // Screen reported unlocked: clears both lock flags, stops the volume-unlock
                    // observer and player, and with "smartpal" listens to proximity again.
                    proxlock = false;
                    screenlock = false;
                    if (prefsPrivate.getString("volumeUnlock", "n").equals("y")) {
                        try {
                            getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
                            mediaPlayer.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With smartpal, proximity listening comes back after unlock if a proximity
                    // option is on.
                    if (prefsPrivate.getBoolean("smartpal", false)) {
                        if (proximity_lock || proximity_unlock) {
                            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                            mSensorManager.registerListener(this,
                                    mSensor,
                                    SensorManager.SENSOR_DELAY_NORMAL);
                            prox = true;
                        }
                    }
                } else if (action.equals(ACTION_REF)) {
                    // After refresh, redraws every pofn widget so its two icons match the current
                    // proximity settings.
                    refresh();
                    String tt = prefsPrivate.getString("pal", "n");
                    Boolean tproximity_lock = tt.equals("y");
                    String ttu = prefsPrivate.getString("paul", "n");
                    Boolean tproximity_unlock = ttu.equals("y");
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                    ComponentName thisWidget = new ComponentName(getApplicationContext(),
                            pofn.class);
                    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                    if (allWidgetIds.length > 0) {
                        for (int appWidgetId : allWidgetIds) {
                            RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                                    R.layout.pofn);
                            if (tproximity_lock)
                                remoteView.setImageViewResource(R.id.proxl,
                                        R.drawable.proximitylon);
                            else
                                remoteView.setImageViewResource(R.id.proxl,
                                        R.drawable.proximityloff);

                            if (tproximity_unlock)
                                remoteView.setImageViewResource(R.id.proxul,
                                        R.drawable.proximityulon);
                            else
                                remoteView.setImageViewResource(R.id.proxul,
                                        R.drawable.proximityuloff);

                            Intent homeIntent = new Intent(context,
                                    nh.class);
                            Bundle yesBundle = new Bundle();
                            yesBundle.putInt("userAnswer", 112);
                            homeIntent.putExtras(yesBundle);
                            // Distinct request codes keep the two click intents apart, since
                            // pending intents that differ only in extras would otherwise be
                            // merged.
                            PendingIntent pendinghomeIntent = PendingIntent
                                    .getBroadcast(context, 11090,
                                            homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            remoteView.setOnClickPendingIntent(R.id.proxl,
                                    pendinghomeIntent);

                            Intent homeIntent2 = new Intent(context,
                                    nh.class);
                            Bundle yesBundle2 = new Bundle();
                            yesBundle2.putInt("userAnswer", 1133);
                            homeIntent2.putExtras(yesBundle2);
                            PendingIntent pendinghomeIntent2 = PendingIntent
                                    .getBroadcast(context, 110901,
                                            homeIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                            remoteView.setOnClickPendingIntent(R.id.proxul,
                                    pendinghomeIntent2);
                            // Instruct the widget manager to update the widget
                            appWidgetManager.updateAppWidget(appWidgetId,
                                    remoteView);
                        }
                    }
                } else if (action.equals(ACTION_DLOCK)) {
                    lockScreen(defaultTime, prefsPrivate.getInt("ndw_no", 2));
                } else if (action.equals(ACTION_SWITCHPROXIMITYLOCK)) {
                    // Flips "pal" and sends ACTION_REF to this service, so refresh and the widget
                    // update both see the new value.
                    String tt = prefsPrivate.getString("pal", "n");
                    if (tt.equals("y")) {
                        savePreferences("pal", "n");
                    } else
                        savePreferences("pal", "y");
                    Intent refintent = new Intent(ACTION_REF);
                    refintent.setPackage("com.ixdero.doubletap");
                    getApplicationContext().startService(refintent);
                } else if (action.equals(ACTION_SWITCHPROXIMITYUNLOCK)) {
                    String tt = prefsPrivate.getString("paul", "n");
                    if (tt.equals("y")) {
                        // Turning proximity unlock off sets "smartpal", and turning it on clears
                        // it.
                        saveBoolean("smartpal", true);
                        savePreferences("paul", "n");
                    } else {
                        saveBoolean("smartpal", false);
                        savePreferences("paul", "y");
                    }
                    Intent refintent = new Intent(ACTION_REF);
                    refintent.setPackage("com.ixdero.doubletap");
                    getApplicationContext().startService(refintent);
                }
            }
        }

        // Extras adjust the overlay and are saved, and each applies only while the overlay view
        // exists.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.getString("seek") != null && chatHead != null) {
                // "seek" is a transparency percentage that is applied and saved as "trans".
                int sk = Integer.parseInt(extras.getString("seek"));
                transparency(sk);
                savePreferences("trans", "" + sk);
            }

            if (extras.getString("height") != null && chatHead != null) {
                // A value that cannot be parsed skips both the save and the resize.
                try {
                    int sk = Integer.parseInt(extras.getString("height"));
                    savePreferences("height", "" + sk);
                    WindowManager.LayoutParams hparam = (WindowManager.LayoutParams) chatHead.getLayoutParams();
                    hparam.height = sk;
                    windowManager.updateViewLayout(chatHead, hparam);
                } catch (Exception e) {
                }
            }

            if (extras.getString("width") != null && chatHead != null) {
                try {
                    int sk = Integer.parseInt(extras.getString("width"));
                    savePreferences("width", "" + sk);
                    WindowManager.LayoutParams hparam = (WindowManager.LayoutParams) chatHead.getLayoutParams();
                    hparam.width = sk;
                    windowManager.updateViewLayout(chatHead, hparam);
                } catch (Exception e) {
                }
            }

            // White is the default for a missing extra, so a white colour can never be sent this
            // way.
            if (extras.getInt("color", Color.WHITE) != Color.WHITE) {
                int color = extras.getInt("color", Color.WHITE);
                saveInt("color", color);
                try {
                    if (chatHead != null) {
                        ColorDrawable cd = new ColorDrawable(color);
                        chatHead.setImageDrawable(cd);
                        WindowManager.LayoutParams hparam = (WindowManager.LayoutParams) chatHead.getLayoutParams();
                        hparam.height = Integer.parseInt(prefsPrivate.getString("height", "180"));
                        hparam.width = Integer.parseInt(prefsPrivate.getString("width", "180"));
                        windowManager.updateViewLayout(chatHead, hparam);
                    }
                } catch (Exception e) {
                }
            }
        }


        // Ask the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    /**
     * Stores a boolean in the private preferences file; apply writes in the background.
     */
    private void saveBoolean(String key, Boolean value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Takes a percentage: above Honeycomb 80 becomes the integer alpha 204 (80*255/100), otherwise
     * the float 0.8; errors such as a missing overlay are ignored.
     */
    public void transparency(int sk) {
        try {
            if (sdk > Build.VERSION_CODES.HONEYCOMB) {
                int alpha = (sk * 255) / 100;
                chatHead.setAlpha(alpha);
            } else {
                float alpha = sk / 100f;
                chatHead.setAlpha(alpha);
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only for AudioManager.MODE_IN_CALL.
     */
    public boolean isCallActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }

    long unow;
    ComponentName compName;

    /**
     * Counts unlock inputs while screenlock is set and wakes the screen when ureq of them arrive
     * with less than utime between each.
     */
    public void unlock(int utime, int ureq) {
        if (screenlock) {
            unow = System.currentTimeMillis();

            // Inputs within 400 ms of the last lock or unlock are dropped, unless "flip" is on or
            // ureq is 1500.
            if ((unow - lastLockUnlock) < 400 && (!prefsPrivate.getBoolean("flip", false) && ureq != 1500))
                return;
            // With utime 400 and ureq 2, inputs at 1000 ms and 1300 ms reach 2 and unlock, while a
            // second one at 1500 ms restarts the count at 1.
            if (unow - ulastclick < utime) {
                unlockTapCount++;
            } else {
                unlockTapCount = 1;
            }

            if (unlockTapCount == ureq && screenlock) {
                lastLockUnlock = System.currentTimeMillis();
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                // Acquiring a screen wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, and
                // ON_AFTER_RELEASE keeps it on for a while after the immediate release.
                PowerManager.WakeLock unlockWake = powerManager.newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                PowerManager.ON_AFTER_RELEASE,
                        "DTSOWakeLock");
                unlockWake.acquire();
                unlockWake.release();
                // Resetting the last time makes the next input start a new count; screenlock is
                // cleared here and again when ACTION_USCL arrives.
                ulastclick = -1;
                screenlock = false;
            } else {
                ulastclick = unow;
            }
        }
    }

    /**
     * Counts lock inputs while the screen is not locked and locks through the device administrator
     * when reqt of them arrive with less than time between each; a reqt below 1 is never reached.
     */
    public void lockScreen(int time, int reqt) {
        if (!screenlock) {
            now = System.currentTimeMillis();
            // Same 400 ms guard as unlock, checked against the last lock or unlock.
            if ((now - lastLockUnlock) < 400 && (!prefsPrivate.getBoolean("flip", false) && reqt != 1500))
                return;
            if (now - lastclick < time) {
                tapCount++;
            } else {
                tapCount = 1;
            }

            // With time 400 and reqt 2, taps at 1000 ms and 1300 ms lock the device, while a tap
            // at 1500 ms would restart the count.
            if (tapCount == reqt) {
                tapCount = 1;
                // Without the admin permission only a toast is shown, and the count still resets.
                boolean active = deviceManger.isAdminActive(compName);
                if (active) {
                    lastLockUnlock = System.currentTimeMillis();
                    deviceManger.lockNow();
                    screenlock = true;
                    proxlock = (time == 1000 && prefsPrivate.getBoolean("flip", false));
                    // With "smartpal" the proximity listener stops once locked; ACTION_USCL
                    // registers it again.
                    if (prefsPrivate.getBoolean("smartpal", false)) {
                        try {
                            mSensorManager.unregisterListener(this);
                        } catch (Exception e) {
                        }
                        prox = false;
                    }
                } else {
                    Toast.makeText(context, "DTSO: Lock Permission not granted", Toast.LENGTH_SHORT).show();
                }
                // Resetting the last time makes the next tap start a new count.
                lastclick = -1;
            } else {
                lastclick = now;
            }
        }
    }

    /**
     * Delayed proximity lock posted by onSensorChanged; a count of 1 locks on this one call unless
     * the 400 ms guard drops it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            lockScreen(defaultTime, 1);
            handlerIsRunning = false;
        }
    };

    /**
     * Covering the sensor counts toward a lock while unlocked and toward an unlock while locked;
     * with "flip" on, uncovering also counts toward an unlock. Both use a 1000 ms window.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // With a count of 1 and "lockIm" off, the lock waits "samay" seconds (2 gives 2000
            // ms), and handlerIsRunning stops a second delayed lock from being queued.
            if (event.values[0] <= minMotoProxValue && !screenlock && proximity_lock) {
                // With a required count of 1, the device locks at once if "lockIm" is set.
                // Otherwise the lock is delayed by "samay" seconds, for example 2 gives 2000 ms.
                // handlerIsRunning keeps more than one delayed lock from being queued.
                if (prefsPrivate.getInt("palo_no", 2) == 1) {
                    if (prefsPrivate.getBoolean("lockIm", true)) {
                        lockScreen(1000, 1);
                    } else if (!handlerIsRunning) {
                        handlerIsRunning = true;
                        handler.postDelayed(runnable, prefsPrivate.getInt("samay", 2) * 1000);
                    }
                } else
                    lockScreen(1000, prefsPrivate.getInt("palo_no", 2));
            } else if (event.values[0] <= minMotoProxValue && screenlock && proximity_unlock) {
                unlock(1000, prefsPrivate.getInt("paul_no", 2));
            } else if (event.values[0] > minMotoProxValue && screenlock && proximity_unlock && prefsPrivate.getBoolean("flip", false)) {
                unlock(1000, prefsPrivate.getInt("paul_no", 2));
            }
            // Uncovering the sensor, or the screen already being locked, cancels a waiting delayed
            // lock, so covering it for less than the delay does not lock.
            if (event.values[0] > minMotoProxValue || screenlock) {
                handlerIsRunning = false;
                handler.removeCallbacks(runnable);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Stores a string in the private preferences file; position, size, transparency and the
     * proximity switches are kept as strings.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Stores an int in the private preferences file, used for the overlay colour.
     */
    private void saveInt(String key, int value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
