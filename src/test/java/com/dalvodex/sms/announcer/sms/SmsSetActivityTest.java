/*
 * Checks the SMS settings page: each switch, text row, repeat popup and stop mode dialog writes a
 * preference and shows it on the row, and a newly opened page shows the stored value. The row
 * editing and repeat picking are shared with other settings tests through SettingsRows; label
 * reads a row's shown text by view id. Every test marks the engine ready first, so the sample
 * announcement has something to speak.
 */
package com.dalvodex.sms.announcer.sms;

import static com.dalvodex.sms.announcer.SettingsRows.editEachRow;
import static com.dalvodex.sms.announcer.SettingsRows.label;
import static com.dalvodex.sms.announcer.SettingsRows.pickEachRepeatCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SmsSetActivityTest {
    private BaseApplication app;

    @Before
    public void initEngine() {
        // The test application is the project's BaseApplication, so the cast holds under
        // Robolectric.
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(BaseApplication.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private SmsSetActivity open() {
        return Robolectric.buildActivity(SmsSetActivity.class).setup().get();
    }

    @Test
    public void opensFromMainActivityRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The SMS row on the main page is the way into this page.
        main.findViewById(R.id.sms_frame).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SmsSetActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void sampleSpeaksMessageWording() {
        // The stored test text becomes the message body; the expected sentence uses the default
        // prefixes and the unknown-number tip.
        PreferenceStore.setTestText(app, "See you at six");
        SmsSetActivity activity = open();
        activity.findViewById(R.id.sample_announcement).performClick();
        List<String> spoken = shadowOf(BaseApplication.getTts()).getSpokenTextList();
        // Only the last spoken entry is checked, since speech from earlier steps may sit before
        // it.
        assertEquals("You have a new message from Unknown number Message is See you at six",
                spoken.get(spoken.size() - 1));
    }

    @Test
    public void nameAndContentSwitchesStoreAndShowTheirState() {
        SmsSetActivity activity = open();
        // The two arrays run in parallel, so index i pairs each switch with its label.
        int[] switches = {R.id.name_switch, R.id.content_switch};
        int[] labels = {R.id.name_switch_label, R.id.content_switch_label};
        for (int i = 0; i < switches.length; i++) {
            Switch view = activity.findViewById(switches[i]);
            // Both switches start on, and one click turns each off.
            assertTrue(view.isChecked());
            assertEquals("On", label(activity, labels[i]));
            view.performClick();
            assertEquals("Off", label(activity, labels[i]));
        }
        assertFalse(PreferenceStore.isSmsAnnounceName(app));
        assertFalse(PreferenceStore.isSmsAnnounceContent(app));
        SmsSetActivity reopened = open();
        assertFalse(((Switch) reopened.findViewById(R.id.name_switch)).isChecked());
        assertEquals("Off", label(reopened, R.id.content_switch_label));

        ((Switch) activity.findViewById(R.id.name_switch)).performClick();
        assertTrue(PreferenceStore.isSmsAnnounceName(app));
        assertFalse(PreferenceStore.isSmsAnnounceContent(app));
        assertEquals("On", label(activity, R.id.name_switch_label));
        ((Switch) activity.findViewById(R.id.content_switch)).performClick();
        assertTrue(PreferenceStore.isSmsAnnounceContent(app));
    }

    @Test
    public void prefixAndUnknownTipDialogsStoreAndShowTheirText() {
        SmsSetActivity activity = open();
        int[] rows = {R.id.name_prefix_row, R.id.content_prefix_row, R.id.unknown_tip_row};
        int[] labels = {R.id.name_prefix_label, R.id.content_prefix_label, R.id.unknown_tip_label};
        // before holds the default texts expected on the rows; typed holds what is entered into
        // each row's dialog.
        String[] before = {"You have a new message from", "Message is", "Unknown number"};
        String[] typed = {"Text from", "It says", "A stranger"};
        editEachRow(activity, rows, labels, before, typed);
        assertEquals("Text from", PreferenceStore.getSmsNamePrefix(app));
        assertEquals("It says", PreferenceStore.getSmsContentPrefix(app));
        assertEquals("A stranger", PreferenceStore.getSmsUnknownTip(app));

        SmsSetActivity reopened = open();
        assertEquals("Text from", label(reopened, R.id.name_prefix_label));
        assertEquals("It says", label(reopened, R.id.content_prefix_label));
        assertEquals("A stranger", label(reopened, R.id.unknown_tip_label));
    }

    @Test
    public void repeatPopupAndStopModeDialogStoreAndShowTheirChoice() {
        SmsSetActivity activity = open();
        // Defaults are one repeat and stopping by shaking the phone.
        assertEquals("1 time", label(activity, R.id.repeat_label));
        assertEquals("Shaking the phone", label(activity, R.id.stop_mode_label));
        // The supplier reads the stored count, so each picked repeat count can be checked against
        // PreferenceStore.
        pickEachRepeatCount(activity, () -> PreferenceStore.getSmsAnnounceCount(app));

        String[] modes = {"Shaking the phone", "Pressing a volume key"};
        // Mode 1 is picked before 0 so both picks change the stored value away from what it held
        // before, since 0 is the default.
        for (int mode : new int[]{1, 0}) {
            activity.findViewById(R.id.stop_mode_row).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The list position is the stored mode number and also indexes modes for the expected
            // label.
            dialog.getListView().performItemClick(null, mode, mode);
            // Runs any work the choice posted to the main looper before the stored value and label
            // are checked.
            ShadowLooper.idleMainLooper();
            assertEquals(mode, PreferenceStore.getSmsStopMode(app));
            assertEquals(modes[mode], label(activity, R.id.stop_mode_label));
        }

        // Stored directly; the count is kept as the string "3" and shown in the plural as 3 times.
        PreferenceStore.setSmsAnnounceCount(app, "3");
        PreferenceStore.setSmsStopMode(app, 1);
        SmsSetActivity reopened = open();
        assertEquals("3 times", label(reopened, R.id.repeat_label));
        assertEquals("Pressing a volume key", label(reopened, R.id.stop_mode_label));
    }
}
