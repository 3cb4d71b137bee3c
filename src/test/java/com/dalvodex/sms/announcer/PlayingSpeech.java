/*
 * Builds a MediaPlayer that is already playing, for tests that check whether ongoing speech gets
 * stopped.
 */
package com.dalvodex.sms.announcer;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;

/** A MediaPlayer that is playing, standing for speech under way. */
public final class PlayingSpeech {
    private PlayingSpeech() {
    }

    public static MediaPlayer player() throws Exception {
        // Every data source is reported as 60000 ms long with no preparation delay, so prepare and
        // start succeed at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("speech.mp3");
        player.prepare();
        player.start();
        return player;
    }
}
