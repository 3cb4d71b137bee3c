/*
 * Tests BaseApplication's engine setup and the two ways ongoing speech is stopped. Engine init is
 * triggered by firing the shadow engine's init listener. After that the saved LocaleBean and the
 * static list of available locales are checked. Engine discovery is driven by registering a fake
 * TTS service and calling onCreate again. The stop tests put a playing MediaPlayer into
 * TtsPlayer.player and a lowered ring volume in place. They then send a shake or a volume key, and
 * expect playback to stop and the saved ring volume to return only in the matching stop mode.
 */
package com.dalvodex.sms.announcer.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.dalvodex.sms.announcer.PlayingSpeech;
import com.dalvodex.sms.announcer.bean.LocaleBean;
import com.dalvodex.sms.announcer.main.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Locale;

import app.tts.TtsPlayer;
import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    private BaseApplication app;

    @Before
    public void setUp() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The locale list is static, so it is emptied before each test; entries added by an
        // earlier init would otherwise count.
        BaseApplication.availableLocales.clear();
    }

    /**
     * Fails with a NullPointerException if nothing has been saved yet.
     */
    private Locale savedLocale() {
        return ((LocaleBean) PreferenceStore.loadObject("file_key", "value_key")).getLocale();
    }

    private void initEngine() {
        shadowOf(BaseApplication.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void theFirstInitStoresTheDefaultVoiceAndListsArabicFirstAndUsEnglish() {
        // The first init saves the default voice, en-US here, and lists ar-IQ at index 0.
        initEngine();
        assertEquals(Locale.US, savedLocale());
        assertEquals(new Locale("ar", "IQ"), BaseApplication.availableLocales.get(0));
        assertTrue(BaseApplication.availableLocales.contains(Locale.US));

        LocaleBean spanish = new LocaleBean();
        spanish.setLocale(new Locale("es", "ES"));
        PreferenceStore.saveObject("file_key", "value_key", spanish);
        // Once the first run is marked as over, a later init leaves the saved Spanish voice in
        // place.
        PreferenceStore.setFirstEnter(app, false);
        initEngine();
        assertEquals(new Locale("es", "ES"), savedLocale());
    }

    @Test
    @Config(qualifiers = "ar-rIQ")
    public void theFirstInitOnAnArabicDeviceStoresArabic() {
        // With the device set to Arabic (Iraq), the first init saves ar-IQ instead of en-US.
        initEngine();
        assertEquals(new Locale("ar", "IQ"), savedLocale());
    }

    @Test
    public void theEngineListSetsTheFlagAndAnotherEngineIsCreatedWhenChosen() {
        // Without any registered TTS service, the engine flag is stored as false.
        app.onCreate();
        assertFalse(PreferenceStore.hasTtsEngine(app));

        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.name = "com.example.tts.Engine";
        engine.serviceInfo.nonLocalizedLabel = "Example TTS";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        // A service that answers the TTS service intent is what onCreate finds; its label becomes
        // the first entry of engineLabels.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        app.onCreate();
        assertTrue(PreferenceStore.hasTtsEngine(app));
        assertEquals("Example TTS", BaseApplication.engineLabels.get(0));

        TextToSpeech before = BaseApplication.getTts();
        // Choosing an engine package replaces the shared TextToSpeech with a new instance, which
        // then needs its own init.
        BaseApplication.initTts(app, "com.example.tts");
        assertNotSame(before, BaseApplication.getTts());
        initEngine();
        assertEquals(new Locale("ar", "IQ"), BaseApplication.availableLocales.get(0));
    }

    private MediaPlayer playingPlayer() throws Exception {
        MediaPlayer player = PlayingSpeech.player();
        // The ring volume that was saved before a call lowered it.
        PreferenceStore.setCurVolume(app, 6);
        // Speech is under way with the ring stream at 1, below the saved 6 that a stop must bring
        // back.
        BaseApplication.audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        return player;
    }

    /**
     * The accelerometer is added before onCreate so the application's listener can register on it.
     * Two readings then go out, x at 0 and then x at 1000, a jump large enough to count as a
     * shake.
     */
    private boolean stoppedByShake() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        app.onCreate();
        TtsPlayer.player = playingPlayer();
        for (float x : new float[]{0, 1000}) {
            // Each reading comes 60 ms after the previous one, both on the shadowed system clock
            // and in real time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(60));
            Thread.sleep(60);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, 0, 0}).build());
        }
        return !TtsPlayer.player.isPlaying();
    }

    @Test
    public void aShakeStopsSpeechInStopModeZeroOnly() throws Exception {
        // In the default stop mode, 0, a shake stops playback and puts the ring volume back to 6.
        assertTrue(stoppedByShake());
        assertEquals(6, BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_RING));
        // In stop mode 1 the same shake leaves the speech playing.
        PreferenceStore.setSmsStopMode(app, 1);
        assertFalse(stoppedByShake());
    }

    @Test
    public void theVolumeKeysStopSpeechInStopModeOneOnly() throws Exception {
        // AboutActivity serves as a BaseActivity whose onKeyDown handles the volume keys.
        BaseActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TtsPlayer.player = playingPlayer();
        // In stop mode 0 a volume key does not stop speech.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(TtsPlayer.player.isPlaying());
        PreferenceStore.setSmsStopMode(app, 1);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(TtsPlayer.player.isPlaying());
        assertEquals(6, BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_RING));
    }
}
