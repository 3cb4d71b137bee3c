/*
 * Tests the speech settings screen under Robolectric. The seek bars, the silence switch, the
 * test-text dialog and the help popup's reset all write to PreferenceStore. The play row speaks
 * through BaseApplication's shared TextToSpeech using those stored values. Before each test the
 * engine's init listener is fired by hand. A fresh activity is opened per step, so reopened
 * screens show that values come back from the store.
 */
package com.dalvodex.sms.announcer.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.bean.LocaleBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AudioSetActivityTest {
    /**
     * The test text expected before anything is saved, both in the edit dialog and as spoken text.
     */
    private static final String DEFAULT_TEXT = "Excuse me boss, you have a new text message";
    private BaseApplication app;

    @Before
    public void initEngine() {
        // Fields are set here because every test reads the same application and engine.
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The engine reports ready, as the system would; this first run saves en-US as the voice.
        shadowOf(BaseApplication.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /**
     * setup runs the activity through create, start and resume, so views and listeners are ready.
     */
    private AudioSetActivity open() {
        return Robolectric.buildActivity(AudioSetActivity.class).setup().get();
    }

    @Test
    public void barsAndSwitchStoreSettingsAndPlaySpeaksWithThem() {
        AudioSetActivity activity = open();
        SeekBar rate = activity.findViewById(R.id.rateSeekBar);
        SeekBar pitch = activity.findViewById(R.id.pitchSeekBar);
        SeekBar volume = activity.findViewById(R.id.volumeSeekBar);

        // Setting progress fires the bars' listeners, which store the values right away.
        rate.setProgress(4);
        pitch.setProgress(15);
        volume.setProgress(3);
        // The stored pairs are rate progress 4 with speed 0.7, and pitch progress 15 with pitch
        // 1.5; volume is stored as the raw progress, 3.
        assertEquals(0.7f, PreferenceStore.getCurSpeed(app), 1e-6f);
        assertEquals(4, PreferenceStore.getCurSpeedSeek(app));
        assertEquals(1.5f, PreferenceStore.getCurPitch(app), 1e-6f);
        assertEquals(15, PreferenceStore.getCurPitchSeek(app));
        assertEquals(3, PreferenceStore.getAudioCurVolume(app));

        Switch silence = activity.findViewById(R.id.audioSwitch);
        // The silence switch starts on; each click flips the stored flag.
        assertTrue(silence.isChecked());
        silence.performClick();
        assertFalse(PreferenceStore.isSilenceMode(app));
        silence.performClick();
        assertTrue(PreferenceStore.isSilenceMode(app));

        activity.findViewById(R.id.playLayout).performClick();
        TextToSpeech tts = BaseApplication.getTts();
        assertEquals(DEFAULT_TEXT, shadowOf(tts).getLastSpokenText());
        // The engine's private params bundle holds the rate and pitch last set on it.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // The engine keeps rate and pitch in hundredths, so 0.7 and 1.5 show up as 70 and 150.
        assertEquals(70, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        // Playing also puts the stored volume, 3, on the music stream.
        assertEquals(3, BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A reopened screen puts the bars back where they were left.
        AudioSetActivity again = open();
        assertEquals(4, ((SeekBar) again.findViewById(R.id.rateSeekBar)).getProgress());
        assertEquals(15, ((SeekBar) again.findViewById(R.id.pitchSeekBar)).getProgress());
        assertEquals(3, ((SeekBar) again.findViewById(R.id.volumeSeekBar)).getProgress());
    }

    @Test
    public void testTextDialogSavesShowsAndPlaysDigitsSpacedOut() {
        AudioSetActivity activity = open();
        activity.findViewById(R.id.editLayout).performClick();
        // Runs pending main-looper work so the dialog fragment, tagged "AudioSetActivity", is
        // added and has a view.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AudioSetActivity");
        EditText box = fragment.getView().findViewById(R.id.editBox);
        assertEquals(DEFAULT_TEXT, box.getText().toString());

        box.setText("123");
        // The save button is found by its visible text, since the test does not look it up by id.
        findText(fragment.getView(), activity.getString(R.string.actionSave)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("123", PreferenceStore.getTestText(app));
        assertEquals("123", ((TextView) activity.findViewById(R.id.speakText)).getText().toString());

        activity.findViewById(R.id.playLayout).performClick();
        // A text made only of digits is spoken one digit at a time: "123" becomes " 1 2 3 ", with
        // a space before each digit and one at the end.
        assertEquals(" 1 2 3 ", shadowOf(BaseApplication.getTts()).getLastSpokenText());
    }

    @Test
    public void helpPopupResetRestoresRatePitchAndVolume() {
        AudioSetActivity activity = open();
        SeekBar rate = activity.findViewById(R.id.rateSeekBar);
        SeekBar pitch = activity.findViewById(R.id.pitchSeekBar);
        SeekBar volume = activity.findViewById(R.id.volumeSeekBar);
        rate.setProgress(18);
        pitch.setProgress(2);
        volume.setProgress(1);

        activity.findViewById(R.id.settingsHelp).performClick();
        // The popup is the latest one the application has shown, which is the one opened by the
        // help click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.popupClickView).performClick();

        // The reset volume is half the music stream's maximum, using integer division, and is
        // shared by the bar and the store.
        int half = BaseApplication.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
        assertEquals(10, rate.getProgress());
        assertEquals(10, pitch.getProgress());
        assertEquals(half, volume.getProgress());
        assertEquals(1.0f, PreferenceStore.getCurSpeed(app), 1e-6f);
        assertEquals(10, PreferenceStore.getCurSpeedSeek(app));
        assertEquals(1.0f, PreferenceStore.getCurPitch(app), 1e-6f);
        assertEquals(10, PreferenceStore.getCurPitchSeek(app));
        assertEquals(half, PreferenceStore.getAudioCurVolume(app));
    }

    /**
     * The English voice comes from the engine init in initEngine; the Arabic voice is saved over
     * it before a second screen opens.
     */
    @Test
    public void rateAndPitchLockedWhileArabicVoiceSaved() {
        AudioSetActivity english = open();
        assertTrue(english.findViewById(R.id.rateSeekBar).isEnabled());
        assertTrue(english.findViewById(R.id.pitchSeekBar).isEnabled());
        assertEquals(View.VISIBLE, english.findViewById(R.id.settingsHelp).getVisibility());

        LocaleBean arabic = new LocaleBean();
        arabic.setLocale(new Locale("ar", "IQ"));
        PreferenceStore.saveObject("file_key", "value_key", arabic);
        AudioSetActivity activity = open();
        // With ar-IQ saved, the screen disables the rate and pitch bars and hides the help row
        // that holds the reset.
        assertFalse(activity.findViewById(R.id.rateSeekBar).isEnabled());
        assertFalse(activity.findViewById(R.id.pitchSeekBar).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.settingsHelp).getVisibility());
    }

    /**
     * Walks the view tree depth first and returns the first TextView whose text equals the given
     * string, or null if none matches.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
