/*
 * Tests the call announcement settings screen under Robolectric. It clicks the switch, the repeat
 * popup and the wording rows. It then checks both the values in PreferenceStore and the labels on
 * this screen and on newly opened ones. The sample row speaks through BaseApplication's shared
 * engine, which is made ready in initEngine before each test. SettingsRows supplies the shared
 * popup and dialog steps.
 */
package com.dalvodex.sms.announcer.call;

import static com.dalvodex.sms.announcer.SettingsRows.editEachRow;
import static com.dalvodex.sms.announcer.SettingsRows.label;
import static com.dalvodex.sms.announcer.SettingsRows.pickEachRepeatCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.Switch;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class CallSetActivityTest {
    private BaseApplication app;

    @Before
    public void initEngine() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Speaking through the engine needs its init listener to have run with SUCCESS first.
        shadowOf(BaseApplication.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private CallSetActivity open() {
        // setup runs create, start and resume, so rows and their click handlers are ready.
        return Robolectric.buildActivity(CallSetActivity.class).setup().get();
    }

    @Test
    public void sampleSpeaksCallWording() {
        CallSetActivity activity = open();
        activity.findViewById(R.id.sample_announcement).performClick();
        List<String> spoken = shadowOf(BaseApplication.getTts()).getSpokenTextList();
        // Only the last spoken text is checked: the default prefix "Call from" and suffix "Call
        // end" with two spaces between them.
        assertEquals("Call from  Call end", spoken.get(spoken.size() - 1));
    }

    @Test
    public void switchStoresAnnouncingOnOrOff() {
        CallSetActivity activity = open();
        Switch view = activity.findViewById(R.id.switch_view);
        // Call announcing is on by default, shown as "On".
        assertTrue(view.isChecked());
        assertEquals("On", label(activity, R.id.switch_label));

        view.performClick();
        assertFalse(PreferenceStore.isCallAnnounceOpen(app));
        assertEquals("Off", label(activity, R.id.switch_label));
        // A screen opened after the change reads the stored off state.
        CallSetActivity reopened = open();
        assertFalse(((Switch) reopened.findViewById(R.id.switch_view)).isChecked());
        assertEquals("Off", label(reopened, R.id.switch_label));

        // Clicking the first screen's switch again turns announcing back on in the store and its
        // label.
        view.performClick();
        assertTrue(PreferenceStore.isCallAnnounceOpen(app));
        assertEquals("On", label(activity, R.id.switch_label));
    }

    @Test
    public void repeatPopupStoresOneToFiveAndShowsTimeOrTimes() {
        CallSetActivity activity = open();
        assertEquals("1 time", label(activity, R.id.repeat_label));
        // The supplier reads the stored call repeat count after each pick.
        pickEachRepeatCount(activity, () -> PreferenceStore.getCallAnnounceCount(app));
        // A count set straight in the store shows as "4 times" on a new screen.
        PreferenceStore.setCallAnnounceCount(app, "4");
        assertEquals("4 times", label(open(), R.id.repeat_label));
    }

    @Test
    public void prefixSuffixAndUnknownCallerDialogsStoreTheirText() {
        CallSetActivity activity = open();
        int[] rows = {R.id.announcement_time, R.id.incoming_announcement, R.id.strange_announcement};
        int[] labels = {R.id.prefix_label, R.id.suffix_label, R.id.closing_label};
        // The default prefix is "Call from" and the suffix is "Call end"; the unknown-caller text
        // starts empty.
        String[] before = {"Call from", "Call end", ""};
        String[] typed = {"Ring from", "Pick up", "Someone new"};
        editEachRow(activity, rows, labels, before, typed);
        assertEquals("Ring from", PreferenceStore.getCallAnnouncePrefix(app));
        assertEquals("Pick up", PreferenceStore.getCallAnnounceSuffix(app));
        assertEquals("Someone new", PreferenceStore.getCallAnnounceStrange(app));

        // A reopened screen shows all three typed texts, read back from the store.
        CallSetActivity reopened = open();
        assertEquals("Ring from", label(reopened, R.id.prefix_label));
        assertEquals("Pick up", label(reopened, R.id.suffix_label));
        assertEquals("Someone new", label(reopened, R.id.closing_label));
    }
}
