/*
 * Audio helpers built on an AudioManager fetched from the application once, when the class loads,
 * so the application instance must exist before first use. They report the ringer mode as a small
 * code, lower the ring volume, and play a default sound while resetting the music volume.
 */
package app.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dalvodex.sms.announcer.base.BaseApplication;

public abstract class AudioUtils {
    private static AudioManager audioManager = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

    /**
     * Maps silent to 3, vibrate to 2 and normal to 1; any other mode, or a missing manager, gives
     * 0.
     */
    public static int getRingerState() {
        AudioManager manager = audioManager;
        if (manager != null) {
            int ringerMode = manager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                return 3;
            }
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                return 2;
            }
            return ringerMode == AudioManager.RINGER_MODE_NORMAL ? 1 : 0;
        }
        return 0;
    }

    public static void setRingVolumeLow() {
        // Sets the ring stream to index 1 through the manager held by BaseApplication, not this
        // class's field.
        BaseApplication.audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public static void playDefaultAlarm() {
        // Takes the first non-null default URI among all types, then notification, then alarm.
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL);
        if (defaultUri == null) {
            defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (defaultUri == null) {
                defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
        }
        Ringtone ringtone = RingtoneManager.getRingtone(BaseApplication.getInstance(), defaultUri);
        // Media usage makes the sound follow the music stream, whose volume is changed below.
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        if (ringtone != null) {
            ringtone.setAudioAttributes(attributes);
            ringtone.play();
        }
        // Halves the music volume after play() is called, starting from the maximum when the
        // stream is muted. With a maximum of 15, a muted stream goes to 7, and repeated calls from
        // 10 give 5, 2, 1, 0, then 7.
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (streamVolume == 0) {
            streamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
}
