/*
 * Robolectric tests of the main screen wfp and the screens it opens. Each test builds an activity
 * and clicks buttons, found by the onClick handler name in their layout, or menu and drawer
 * entries. It then checks the shared preferences, the service intents sent, the colour and text of
 * status rows, the next activity started, and ad visibility. main() marks MyAdmin active first, so
 * wfp does not ask for device admin.
 */
package com.ixdero.doubletap;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app's screens read, so values written here are the ones the
     * screens show.
     */
    SharedPreferences prefs = app.getSharedPreferences("crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ", 0);
    DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    ComponentName admin = new ComponentName(app, MyAdmin.class);

    /**
     * setup() runs the activity through create, start and resume, so its layout is inflated and
     * its rows are drawn before the test touches it.
     */
    private <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
    }

    private wfp main() {
        // deviceAdminIsAsked… shows that wfp requests admin at start when none is active. Setting
        // it here keeps that request out of the started-activity queue.
        shadowOf(dpm).setActiveAdmin(admin);
        return start(wfp.class);
    }

    /**
     * Depth-first search for the first Button whose click listener is the one Android makes for an
     * android:onClick attribute. It compares that listener's method name through reflection, and
     * returns null if no button in the tree matches.
     */
    private static Button button(View v, String handler) {
        if (v instanceof Button) {
            View.OnClickListener l = shadowOf(v).getOnClickListener();
            if (l != null && l.getClass().getSimpleName().equals("DeclaredOnClickListener")
                    && handler.equals(ReflectionHelpers.getField(l, "mMethodName")))
                return (Button) v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), handler);
                if (b != null) return b;
            }
        return null;
    }

    public static void click(Activity a, String handler) {
        // An unknown handler name gives null here, so the test fails with a NullPointerException.
        button(a.getWindow().getDecorView(), handler).performClick();
    }

    /**
     * Checks both the word and the text colour: green with "enabled", red with "disabled".
     */
    private void assertStatus(Activity a, int id, boolean on) {
        TextView t = a.findViewById(id);
        assertEquals(app.getString(on ? R.string.enabled : R.string.disabled), t.getText().toString());
        assertEquals(app.getColor(on ? R.color.green : R.color.red), t.getCurrentTextColor());
    }

    private Intent next(Activity a, Class<?> screen) {
        // Pops the oldest activity intent not yet taken, so calls must follow the order in which
        // screens were opened.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private String textOf(Intent i, Class<? extends Activity> c) {
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        // about and RecommenedApps set a bare TextView as their whole content, so it is the only
        // child of the content frame.
        return ((TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void rowsToggleTheirFeatureAndButtonsOpenTheirScreens() {
        wfp a = main();
        // The four arrays line up by index: handler, preference key, status view. Each row is
        // clicked twice and must read "y" and then "n". Each click must send REF to the app's own
        // package and redraw its row.
        String[] toggles = {"enbflw", "notidraw", "proxal", "shakelk"};
        String[] keys = {"flw", "ndwl", "pal", "shakelock"};
        int[] status = {R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView23};
        for (int i = 0; i < 4; i++) {
            assertStatus(a, status[i], false);
            for (String v : new String[]{"y", "n"}) {
                click(a, toggles[i]);
                assertEquals(v, prefs.getString(keys[i], null));
                Intent sent = shadowOf(app).getNextStartedService();
                assertEquals("com.ixdero.doubletap.action.REF", sent.getAction());
                assertEquals("com.ixdero.doubletap", sent.getPackage());
                assertStatus(a, status[i], v.equals("y"));
            }
        }
        // "shakelock" here is a handler name, not the preference key of the same spelling used
        // above.
        String[] opts = {"fwopt", "ndwopt", "palopt", "shakelock", "wopt"};
        Class<?>[] screens = {fwopt.class, ndwopt.class, palopt.class, ShakeLockSettings.class, wopt.class};
        for (int i = 0; i < opts.length; i++) {
            click(a, opts[i]);
            next(a, screens[i]);
        }
        click(a, "ghelp");
        // The help button opens sld with the extra "no" set to "n0".
        assertEquals("n0", next(a, sld.class).getStringExtra("no"));
    }

    @Test
    public void deviceAdminIsAskedForUnlessActiveAndItsRowShowsTheAnswer() {
        // A fresh wfp is started for each answer because the request is made once, at start. The
        // admin row must follow the answer, OK or cancelled, in both text and background colour.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            wfp a = start(wfp.class);
            ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
            assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
            assertEquals(1, ask.requestCode);
            shadowOf(a).receiveResult(ask.intent, result, null);
            boolean ok = result == Activity.RESULT_OK;
            assertEquals(app.getString(ok ? R.string.enabled : R.string.disabled),
                    ((TextView) a.findViewById(R.id.admin)).getText().toString());
            assertEquals(app.getColor(ok ? R.color.green : R.color.red),
                    ((ColorDrawable) a.findViewById(R.id.adminLayout).getBackground()).getColor());
        }
        // With admin already active no request is made, and the row reads enabled at once.
        wfp a = main();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.enabled), ((TextView) a.findViewById(R.id.admin)).getText().toString());
    }

    @Test
    public void menuOpensDonateShareWhyAdsAndAbout() {
        wfp a = main();
        shadowOf(a).clickMenuItem(R.id.action_donate);
        next(a, don.class);
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.shareText), share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(a).clickMenuItem(R.id.action_whyads);
        // Why-ads opens a dialog rather than an activity, so its message is read from the latest
        // alert dialog.
        assertEquals(app.getString(R.string.whyadsR),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(a).clickMenuItem(R.id.action_about);
        assertEquals(app.getString(R.string.aboutText), textOf(next(a, about.class), about.class));
    }

    @Test
    public void drawerEntriesRunTheirActions() {
        wfp a = main();
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        pick(list, 0);
        assertEquals(app.getString(R.string.howToUse),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        pick(list, 1);
        assertEquals("Support", ShadowToast.getTextOfLatestToast());
        pick(list, 2);
        assertEquals("Feedback", ShadowToast.getTextOfLatestToast());
        pick(list, 4);
        assertEquals(app.getString(R.string.recommendedAppsText),
                textOf(next(a, RecommenedApps.class), RecommenedApps.class));
        pick(list, 5);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertEquals("file:///android_asset/license.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        // Entry 3 is picked last because it finishes the screen. It must deactivate admin and ask
        // to uninstall this package.
        pick(list, 3);
        assertFalse(dpm.isAdminActive(admin));
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.ixdero.doubletap", delete.getDataString());
        assertTrue(a.isFinishing());
    }

    private static void pick(ListView list, int position) {
        // The adapter's own view for the row is passed, with the position also used as the item
        // ID.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void noAdsHidesTheAdViewOnEveryScreen() {
        Class<?>[] screens = {wfp.class, fwopt.class, ndwopt.class, palopt.class, paul.class,
                VolumeUnlock.class, ShakeUnlockSettings.class, ShakeLockSettings.class};
        shadowOf(dpm).setActiveAdmin(admin);
        // The visible pass runs first because the preference written for the second pass stays set
        // for the rest of the test. wfp alone has a second ad view, R.id.ad.
        for (boolean noAds : new boolean[]{false, true}) {
            if (noAds) prefs.edit().putBoolean("show_ads", false).commit();
            int want = noAds ? View.GONE : View.VISIBLE;
            for (Class<?> c : screens) {
                Activity a = start(c.asSubclass(Activity.class));
                assertEquals(c.getSimpleName(), want, a.findViewById(R.id.AdView).getVisibility());
                if (c == wfp.class) assertEquals(want, a.findViewById(R.id.ad).getVisibility());
            }
        }
    }
}
