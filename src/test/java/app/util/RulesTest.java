/*
 * Each test drives shared static helpers directly under Robolectric. The wording test stores a
 * LocaleBean under the fixed keys "file_key" and "value_key". The PreferenceStore wording getters
 * then return that language's defaults unless a value was set explicitly. The quiet-hours test
 * builds clock bounds as minute offsets from now, so "now" lands inside or outside on purpose. The
 * audio test reaches AudioUtils' private static AudioManager by reflection and drives the
 * Robolectric audio shadow through it.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;

import com.dalvodex.sms.announcer.bean.LocaleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

/**
 * The rules that the announcing path rests on: wording defaults, the object store, quiet hours
 * and the audio state.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The Robolectric application, passed to every PreferenceStore wording getter.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Replaces the saved language object under the same two keys that the wording getters and
     * loadObject read.
     */
    private void saveLocale(String language) {
        LocaleBean bean = new LocaleBean();
        bean.setLocale(new Locale(language));
        PreferenceStore.saveObject("file_key", "value_key", bean);
    }

    @Test
    public void wordingDefaultsFollowTheSavedLanguageAndTheObjectStoreRoundTrips() {
        // The object store holds nothing at the start of the test, so loading before any save
        // gives null.
        assertNull(PreferenceStore.loadObject("file_key", "value_key"));
        saveLocale("ar");
        assertEquals(new Locale("ar"), ((LocaleBean) PreferenceStore.loadObject("file_key", "value_key")).getLocale());
        assertEquals("اتصال من", PreferenceStore.getCallAnnouncePrefix(app));
        saveLocale("es");
        assertEquals("Tienes un nuevo mensaje de", PreferenceStore.getSmsNamePrefix(app));
        saveLocale("en");
        assertEquals("Unknown number", PreferenceStore.getSmsUnknownTip(app));
        saveLocale("fr");
        // French has no default test text, so the getter yields the empty string.
        assertEquals("", PreferenceStore.getTestText(app));
        // An explicitly set prefix outlives a language change: after switching back to English,
        // "Ring" is returned instead of the English default.
        PreferenceStore.setCallAnnouncePrefix(app, "Ring");
        saveLocale("en");
        assertEquals("Ring", PreferenceStore.getCallAnnouncePrefix(app));
    }

    /**
     * Only hour and minute of each bound are passed. A start of -60 and an end of 60 means one
     * hour ago until one hour ahead. Calendar.add rolls across midnight, so the bounds stay valid
     * clock times late in the day.
     */
    private static boolean inRange(int startOffset, int endOffset) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, startOffset);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, endOffset);
        return AppUtils.isTimeInRange(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
    }

    @Test
    public void quietHoursCoverTheirRangeAlsoPastMidnight() {
        assertTrue(inRange(-60, 60));
        // Both bounds lie ahead of now, in the correct order, so now falls outside.
        assertFalse(inRange(60, 120));
        // A start after the end runs through midnight.
        assertTrue(inRange(60, 30));
        // The range starts in an hour and wraps past midnight to an hour ago, leaving out the two
        // hours around now.
        assertFalse(inRange(60, -60));
        // Equal bounds cover the whole day.
        assertTrue(inRange(120, 120));
    }

    @Test
    public void ringerStatesMapAndTheAlarmHalvesTheMusicVolume() throws Exception {
        // The field is static, so get(null) reads it without an instance.
        Field field = AudioUtils.class.getDeclaredField("audioManager");
        field.setAccessible(true);
        AudioManager audio = (AudioManager) field.get(null);
        // Each pair holds a ringer mode and the state number getRingerState must return for it:
        // silent 3, vibrate 2, normal 1.
        int[][] modes = {{AudioManager.RINGER_MODE_SILENT, 3}, {AudioManager.RINGER_MODE_VIBRATE, 2}, {AudioManager.RINGER_MODE_NORMAL, 1}};
        for (int[] mode : modes) {
            audio.setRingerMode(mode[0]);
            assertEquals(mode[1], AudioUtils.getRingerState());
        }
        // Music volume 10 becomes 5 once the alarm plays, which is half the current level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        AudioUtils.playDefaultAlarm();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A muted music stream counts as full.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        AudioUtils.playDefaultAlarm();
        // The expected value is half of the stream maximum, using integer division.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
