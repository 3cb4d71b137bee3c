package app.util;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dalvodex.sms.announcer.base.BaseApplication;

public abstract class AudioUtils {
    /**
     * Read once at class load, so the application instance must already exist.
     */
    private static AudioManager audioManager = (AudioManager) BaseApplication.getInstance().getSystemService("audio");

    /**
     * Maps ringer mode silent to 3, vibrate to 2, normal to 1; any other mode, or no AudioManager,
     * gives 0.
     */
    public static int getRingerState() {
        AudioManager manager = audioManager;
        if (manager != null) {
            int ringerMode = manager.getRingerMode();
            if (ringerMode == 0) {
                return 3;
            }
            if (ringerMode == 1) {
                return 2;
            }
            return ringerMode == 2 ? 1 : 0;
        }
        return 0;
    }

    public static void setRingVolumeLow() {
        // Sets the ring stream to level 1 without a sound or vibration on change.
        BaseApplication.audioManager.setStreamVolume(2, 1, 8);
    }

    /**
     * Falls back through the default URI types until one resolves.
     */
    public static void playDefaultAlarm() {
        Uri defaultUri = RingtoneManager.getDefaultUri(7);
        if (defaultUri == null) {
            defaultUri = RingtoneManager.getDefaultUri(2);
            if (defaultUri == null) {
                defaultUri = RingtoneManager.getDefaultUri(4);
            }
        }
        Ringtone ringtone = RingtoneManager.getRingtone(BaseApplication.getInstance(), defaultUri);
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(1).setContentType(2).build();
        if (ringtone != null) {
            ringtone.setAudioAttributes(attributes);
            ringtone.play();
        }
        // A muted music stream is treated as full, so the result is half of the max, e.g. max 15
        // gives 7.
        int streamVolume = audioManager.getStreamVolume(3);
        if (streamVolume == 0) {
            streamVolume = audioManager.getStreamMaxVolume(3);
        }
        audioManager.setStreamVolume(3, streamVolume / 2, 8);
    }
}
