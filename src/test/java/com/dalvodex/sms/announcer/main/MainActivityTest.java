/*
 * Builds the main screen under Robolectric and checks its navigation rows, settings popup,
 * notification-access banner, startup prompts, first-entry ripple, native ad, foreground service
 * and volume-key handling. setUp grants the runtime permissions and allows overlays, so startup
 * prompts stay away unless a test takes one of them back. It also clears the shared
 * TtsPlayer.player. open idles the main looper after setup so work queued during startup has run
 * before any check. Prompt fragments are found by the tag MainActivity.
 */
package com.dalvodex.sms.announcer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvodex.sms.announcer.PlayingSpeech;
import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.audio.AudioSetActivity;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.call.CallSetActivity;
import com.dalvodex.sms.announcer.service.MyService;
import com.dalvodex.sms.announcer.sms.SmsSetActivity;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.RequestManager;

import app.tts.TtsPlayer;
import app.util.FeedbackInfo;
import app.util.PreferenceStore;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric application whose permissions, settings and started services the tests change
     * and read.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are all granted, so a permission request starts only when a test denies one, as
        // the call-log test does.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);
        // TtsPlayer.player is static, so without this a player left by another test would carry
        // into this one.
        TtsPlayer.player = null;
    }

    private static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Clicks the view and returns the class name of the activity it started; fails with a
     * NullPointerException if nothing was started.
     */
    private static String clickAndGetStarted(MainActivity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        MainActivity activity = open().get();
        assertEquals(AudioSetActivity.class.getName(), clickAndGetStarted(activity, activity.findViewById(R.id.audio_frame)));
        assertEquals(CallSetActivity.class.getName(), clickAndGetStarted(activity, activity.findViewById(R.id.call_frame)));
        assertEquals(SmsSetActivity.class.getName(), clickAndGetStarted(activity, activity.findViewById(R.id.sms_frame)));
        // Opening the three settings screens leaves the main screen running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsPopupOpensFeedbackMailAndSystemSettings() {
        MainActivity activity = open().get();
        activity.findViewById(R.id.settings_icon).performClick();
        ShadowLooper.idleMainLooper();
        // Idling the looper lets the popup finish showing before its attachment is checked.
        assertTrue(activity.popupView.isAttachedToWindow());

        activity.popupView.findViewById(R.id.popup_item_1).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The first item builds a SENDTO intent with a mailto address, and its subject is
        // FeedbackInfo.feedbackTitle.
        assertEquals(FeedbackInfo.feedbackTitle, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals(SystemSettingActivity.class.getName(),
                clickAndGetStarted(activity, activity.popupView.findViewById(R.id.popup_item_2)));
        // Unlike the rows, opening system settings also finishes the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionBannerFollowsNotificationAccess() {
        ActivityController<MainActivity> controller = open();
        View banner = controller.get().findViewById(R.id.permission_frame);
        // Without listener access the banner is visible.
        assertEquals(View.VISIBLE, banner.getVisibility());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.dalvodex.sms.announcer.service.NLService");
        // Pausing and resuming makes the screen check access again, and with access on the banner
        // is gone.
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerClickOpensAccessSettings() {
        MainActivity activity = open().get();
        activity.findViewById(R.id.permission_frame).performClick();
        // The banner click opens the system's notification-listener settings, identified by its
        // action string.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionRequestAsksForTheCallLog() throws Exception {
        // AndPermission runs one request at a time on a thread of its own, which waits for the
        // answer; a request left open by an earlier test would hold this one back.
        Field manager = RequestManager.class.getDeclaredField("sManager");
        manager.setAccessible(true);
        manager.set(null, null);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        MainActivity activity = open().get();
        Intent request = null;
        // Polls every 50 ms for up to 100 tries, about five seconds, because the request is
        // started from another thread.
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(50);
            request = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(BridgeActivity.class.getName(), request.getComponent().getClassName());
        // Only the denied permission is requested.
        assertEquals(List.of(Manifest.permission.READ_CALL_LOG), List.of(request.getStringArrayExtra("KEY_PERMISSIONS")));
    }

    @Test
    public void noEngineTipShowsOnlyWhileNoEngineIsKnown() {
        MainActivity activity = open().get();
        // With no engine recorded, startup shows a tip fragment under the tag MainActivity.
        Fragment tip = activity.getSupportFragmentManager().findFragmentByTag("MainActivity");
        TextView title = tip.getView().findViewById(R.id.title_txt);
        assertEquals(activity.getString(R.string.overlay_permission_content), title.getText().toString());

        PreferenceStore.setHasTtsEngine(app, true);
        // A screen opened after an engine is recorded shows no tip.
        assertNull(open().get().getSupportFragmentManager().findFragmentByTag("MainActivity"));
    }

    @Test
    public void overlayPromptShowsWhileTheOverlayPermissionIsMissing() {
        PreferenceStore.setHasTtsEngine(app, true);
        // With the engine known, the missing overlay permission is the only reason left for a
        // prompt.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = open().get();
        ViewGroup prompt = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("MainActivity").getView();
        // The prompt's first child holds the message and the second child's second child is the
        // button that opens overlay settings, so the test depends on that layout order.
        assertEquals(app.getString(R.string.backgroud_popup_permission), ((TextView) prompt.getChildAt(0)).getText().toString());
        ((ViewGroup) prompt.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        assertNull(open().get().getSupportFragmentManager().findFragmentByTag("MainActivity"));
    }

    @Test
    public void firstEntryStartsTheRippleOnlyOnce() {
        // The first open shows the ripple view and clears the first-entry flag, so a second open
        // hides it.
        assertEquals(View.VISIBLE, open().get().findViewById(R.id.ddm_mainview).getVisibility());
        assertFalse(PreferenceStore.isFirstEnter(app));
        assertEquals(View.GONE, open().get().findViewById(R.id.ddm_mainview).getVisibility());
    }

    @Test
    public void adContainerShowsTheNativeAd() {
        ViewGroup container = open().get().findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The container holds exactly one child, and that child is a native ad view.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void myServiceRunsInTheForeground() {
        open();
        // Opening the screen starts MyService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());

        // Delivers the start with flags 0 and start id 1.
        MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
        assertFalse(shadowOf(service).isForegroundStopped());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // FLAG_ONGOING_EVENT marks the notification as ongoing, so it stays while the service
        // runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification opens the main screen.
        assertEquals(MainActivity.class.getName(), content.getComponent().getClassName());
    }

    @Test
    public void volumeKeyStopsSpeechOnlyInModeOne() throws Exception {
        MainActivity activity = open().get();
        AudioManager audio = BaseApplication.audioManager;
        // Music volume and the saved current volume both start at 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        PreferenceStore.setCurVolume(app, 5);
        // Robolectric's TextToSpeech never reports isSpeaking, so the Arabic voice's player stands
        // for the speech that the key must stop.
        MediaPlayer player = PlayingSpeech.player();
        TtsPlayer.player = player;
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);

        // In stop mode 0, the volume key only lowers the music volume by one step, from 5 to 4,
        // and speech keeps playing.
        PreferenceStore.setSmsStopMode(app, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(player.isPlaying());

        PreferenceStore.setSmsStopMode(app, 1);
        // In stop mode 1, the same key stops the speech.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
        assertFalse(player.isPlaying());
        // Robolectric's adjustStreamVolume sets every stream (here to 3); the ring volume comes
        // back to the saved 5 only through restoreRingVolume.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
