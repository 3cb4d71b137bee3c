/*
 * Feeds notifications to NLService and reads back what the shared TextToSpeech shadow spoke. setUp
 * marks the engine ready and names com.example.sms as the default SMS app; only notifications from
 * that package are read out. The helper returns just the texts spoken for one notification, so
 * each assertion sees only that post's output.
 */
package com.dalvodex.sms.announcer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import com.dalvodex.sms.announcer.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.util.List;

import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class NLServiceTest {
    private Application app;
    private NLService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BaseApplication.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        service = Robolectric.buildService(NLService.class).create().get();
    }

    private List<String> post(String packageName, String title, String text) {
        Notification notification = new Notification.Builder(app, "sms")
                .setContentTitle(title).setContentText(text).build();
        // The spoken list keeps growing for the whole test, so its size before posting marks where
        // this post's texts begin.
        int before = spoken().size();
        // Only the package name, notification and user matter here; id 1 and the zero or null tag,
        // uid, pid, group key and post time are filler.
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                notification, Process.myUserHandle(), null, 0));
        return spoken().subList(before, spoken().size());
    }

    private List<String> spoken() {
        return shadowOf(BaseApplication.getTts()).getSpokenTextList();
    }

    @Test
    public void aMessageFromTheDefaultSmsAppIsReadOut() {
        // Each read-out is an empty string followed by the name prefix, the sender or the
        // unknown-number tip, the content prefix and the body, joined by spaces.
        assertEquals(List.of("", "You have a new message from Unknown number Message is See you at five"),
                post("com.example.sms", "+15550001", "See you at five"));
        // With an empty unknown tip, the sender number +15550001 is spoken in its place; get(1)
        // skips the leading empty entry.
        PreferenceStore.setSmsUnknownTip(app, "");
        assertEquals("You have a new message from +15550001 Message is Hi", post("com.example.sms", "+15550001", "Hi").get(1));
        // A chat app's notification speaks nothing and does not raise the voice count, which stays
        // at 2 for the two messages read.
        assertEquals(List.of(), post("com.example.chat", "Bob", "Hello"));
        assertEquals(2, PreferenceStore.getVoiceTime(app));
    }
}
