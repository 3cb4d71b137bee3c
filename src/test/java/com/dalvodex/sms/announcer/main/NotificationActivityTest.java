/*
 * Checks the buttons of the notification-access screen. With access off, enable opens the system's
 * listener settings at once and the guide screen 500 ms later on the main looper. With access on,
 * enable leaves the listener component enabled and goes to the main screen. Cancel also goes to
 * the main screen. Both paths to the main screen start exactly one activity and finish this
 * screen.
 */
package com.dalvodex.sms.announcer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.service.NLService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void enableWithAccessOffOpensSettingsThenTheGuide() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.button_enable).performClick();

        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadow.getNextStartedActivity().getAction());
        // Advancing the looper by 499 ms starts nothing and one more millisecond starts the guide,
        // which pins the delay at exactly 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(GuideNotifiPerActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enableWithAccessOnResetsTheListenerAndOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Writes this app's listener component into the secure setting, which is how access is
        // granted here.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NLService.class.getName());
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        activity.findViewById(R.id.button_enable).performClick();

        // After the click the listener component's state is explicitly ENABLED, not the default
        // state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, NLService.class)));
        assertMainOpened(activity);
    }

    @Test
    public void cancelOpensMain() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        activity.findViewById(R.id.guide_cancel).performClick();
        assertMainOpened(activity);
    }

    /**
     * Requires that the main screen was the only activity started and that this screen is
     * finishing.
     */
    private static void assertMainOpened(NotificationActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
