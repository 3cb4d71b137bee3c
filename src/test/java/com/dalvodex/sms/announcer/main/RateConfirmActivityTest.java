/*
 * Checks the rating confirmation screen. Confirm records that the rating was shown and opens the
 * store app's page when the store is installed. It falls back to the store's web page when the
 * store's handler cannot be started. Cancel only closes the screen. install registers apps with
 * Robolectric's package manager, so the screen finds, or fails to find, the store and a browser.
 */
package com.dalvodex.sms.announcer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalvodex.sms.announcer.R;

import app.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class RateConfirmActivityTest {
    /**
     * Robolectric application whose package manager and preferences the tests change and read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static RateConfirmActivity start() {
        return Robolectric.buildActivity(RateConfirmActivity.class).setup().get();
    }

    /** Installs an app that answers action view for the given data, or launches when data is null. */
    private void install(String pkg, String data) {
        // The activity is named after the package with .Main appended.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(data == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
        filter.addCategory(data == null ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        if (data != null) {
            filter.addDataScheme(data);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void confirmStoresRatingShownAndOpensStorePage() {
        install("com.android.vending", null);
        RateConfirmActivity activity = start();
        activity.findViewById(R.id.btn_confirm).performClick();

        // Confirming sets the rating-shown flag before leaving.
        assertTrue(PreferenceStore.isShowRate(app));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent targets the store's URL handler activity by class name and carries a market
        // details URI for this app.
        assertEquals("com.google.android.finsky.activities.LaunchUrlHandlerActivity",
                intent.getComponent().getClassName());
        assertEquals("market://details?id=com.dalvodex.sms.announcer", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeWebPageOpensOnlyWhenStartingTheStoreFails() {
        // With no store installed, confirm still sets the flag and finishes, but starts nothing.
        RateConfirmActivity noStore = start();
        noStore.findViewById(R.id.btn_confirm).performClick();
        assertTrue(PreferenceStore.isShowRate(app));
        assertNull(shadowOf(noStore).getNextStartedActivity());
        assertTrue(noStore.isFinishing());

        // The Play Store is present but its URL handler cannot be started.
        install("com.android.vending", null);
        install("com.browser", "https");
        // checkActivities(true) makes startActivity throw when no activity resolves. The handler
        // class was never registered, so starting it fails and the web page opens through the
        // browser registered for https.
        shadowOf(app).checkActivities(true);
        RateConfirmActivity failing = start();
        failing.findViewById(R.id.btn_confirm).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dalvodex.sms.announcer",
                shadowOf(failing).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelOnlyCloses() {
        RateConfirmActivity activity = start();
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel leaves the flag unset and starts nothing.
        assertFalse(PreferenceStore.isShowRate(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
