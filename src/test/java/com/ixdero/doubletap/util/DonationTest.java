/*
 * Checks the donate screen and the main screen against the billing stub. That stub prices each SKU
 * and owns none unless a test adds a SKU to its static owned set. One test runs an unpaid purchase
 * and expects no change; the other marks a SKU as owned and expects the ads to go and the matching
 * button to be disabled.
 */
package com.ixdero.doubletap.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import com.ixdero.doubletap.MainScreenTest;
import com.ixdero.doubletap.R;
import com.ixdero.doubletap.don;
import com.ixdero.doubletap.wfp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DonationTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preference file name as in SettingsScreensTest.
     */
    SharedPreferences prefs = app.getSharedPreferences("crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ", 0);
    int[] ids = {R.id.d1, R.id.d2, R.id.d3, R.id.d4, R.id.d5};

    @After
    public void clearOwned() {
        // owned is static, so clearing it after each test keeps a SKU added by one test from
        // counting as bought in the other.
        IabHelper.owned.clear();
    }

    private <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
    }

    private RadioButton radio(Activity a, int i) {
        return (RadioButton) a.findViewById(ids[i]);
    }

    @Test
    public void donateShowsPricesAndAnUnpaidPurchaseChangesNothing() {
        don a = start(don.class);
        for (int i = 0; i < 5; i++)
            assertEquals(app.getString(R.string.donate) + " $" + i + ".99", radio(a, i).getText().toString());
        radio(a, 2).setChecked(true);
        MainScreenTest.click(a, "donate");
        // The stub's purchase flow always fails, so show_ads keeps its default of true and no
        // toast appears.
        assertTrue(prefs.getBoolean("show_ads", true));
        for (int i = 0; i < 5; i++) assertTrue(radio(a, i).isEnabled());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void anOwnedSkuRemovesAdsAndDisablesItsButton() {
        IabHelper.owned.add("remove_ads2");
        wfp main = start(wfp.class);
        // Owning the SKU at start-up clears show_ads, hides both ad views and toasts the thanks
        // message.
        assertFalse(prefs.getBoolean("show_ads", true));
        assertEquals(View.GONE, main.findViewById(R.id.AdView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ad).getVisibility());
        assertEquals(app.getString(R.string.adsRemovedSuccessfullyThanksForSupporting), ShadowToast.getTextOfLatestToast());
        don a = start(don.class);
        // Only the third button, index 2, is disabled.
        for (int i = 0; i < 5; i++) assertEquals(i != 2, radio(a, i).isEnabled());
    }
}
