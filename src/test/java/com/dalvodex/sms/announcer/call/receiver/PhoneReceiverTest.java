/*
 * Drives the phone-state receiver with broadcasts of ringing, off-hook and idle states, then
 * checks what it speaks, what it does to the ring volume and ringtone, and when it opens the
 * rating prompt. Each test sends states through phoneState, which idles the main looper so the
 * receiver has acted before any assertion. Tests rely on setUp leaving the receiver idle, because
 * a repeated state is ignored. They read the outcome from the shadow text-to-speech engine's
 * spoken list, the audio manager and the preference store.
 */
package com.dalvodex.sms.announcer.call.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.dalvodex.sms.announcer.PlayingSpeech;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.main.TipsDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.tts.TtsPlayer;
import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {
    /**
     * Robolectric application that sends the broadcasts and records the activities started from
     * them.
     */
    private Application app;

    /** Answers the phone-lookup query for one known number. */
    public static class Contacts extends ContentProvider {
        /**
         * Only a lookup whose last path segment is 5550001 gets a row, so that number resolves to
         * a contact name and any other number falls back to its digits or the unknown-caller text.
         * The row fills the first two projected columns with an id and a name, and
         * MatrixCursor.addRow throws if the projection has a different column count.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("5550001".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{1, "Alice"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining overrides exist because ContentProvider declares them abstract; they
            // return null or zero and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under the contacts authority, so contact lookups made during the
        // tests reach it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // The engine's first init saves en-US, so the English wording applies.
        shadowOf(BaseApplication.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Starts every test from idle, so the first ringing counts as a change of state.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "");
        // Drops activities started during setup, so each test sees only what its own calls open.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Sends a phone-state broadcast with the state and incoming number, then runs the main looper
     * until idle so the receiver's work is done before the caller asserts.
     */
    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The list also holds utterances from earlier calls, so tests note its size before a call and
     * look only at what follows.
     */
    private List<String> spoken() {
        return shadowOf(BaseApplication.getTts()).getSpokenTextList();
    }

    private String lastSpoken() {
        // Throws an index error when nothing has been spoken.
        return spoken().get(spoken().size() - 1);
    }

    private int ringVolume() {
        return BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    @Test
    public void ringingSpeaksPrefixNameOrDigitsOrUnknownTextAndSuffixAsOftenAsSet() {
        // With the count at 2, an unknown caller gives an empty utterance followed by the
        // announcement twice, with the digits spaced apart so each is read on its own.
        PreferenceStore.setCallAnnounceCount(app, "2");
        int before = spoken().size();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(List.of("", "Call from  5 5 5 1 2 3 4  Call end", "Call from  5 5 5 1 2 3 4  Call end"),
                spoken().subList(before, spoken().size()));
        // Idle ends the call, so the next ringing is a fresh change of state.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        // The number the provider knows is spoken by its contact name instead of its digits.
        assertEquals("Call from Alice Call end", lastSpoken());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5550001");

        // Once an unknown-caller text is set, it replaces the digits of a number that has no
        // contact.
        PreferenceStore.setCallAnnounceStrange(app, "Someone");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals("Call from Someone  Call end", lastSpoken());
        // Each of the three announced calls adds one to the voice count, even the first one, which
        // was spoken twice.
        assertEquals(3, PreferenceStore.getVoiceTime(app));
    }

    @Test
    public void aRepeatedStateAndASwitchedOffCallAnnouncingSpeakNothing() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // Size after the first announcement, used as the baseline for the two silent cases below.
        int after = spoken().size();
        // A second ringing with no state change in between speaks nothing.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(after, spoken().size());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");

        PreferenceStore.setCallAnnounceOpen(app, false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(after, spoken().size());
        // Only the first call counted; the repeated state and the switched-off call added nothing.
        assertEquals(1, PreferenceStore.getVoiceTime(app));
    }

    @Test
    public void quietHoursKeepACallSilent() {
        // A quiet window from 00:00 to 23:59 covers almost the whole day, so the ringing call
        // speaks nothing and the voice count stays at 0.
        PreferenceStore.setBeginHour(app, "00");
        PreferenceStore.setBeginMin(app, "00");
        PreferenceStore.setEndHour(app, "23");
        PreferenceStore.setEndMin(app, "59");
        int before = spoken().size();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(before, spoken().size());
        assertEquals(0, PreferenceStore.getVoiceTime(app));
    }

    @Test
    public void theEndOfRingingOrAnsweringStopsSpeechAndRestoresTheRingVolume() throws Exception {
        // Runs the same check for both ways ringing can end: hanging up (idle) and answering
        // (off-hook).
        for (String end : new String[]{TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            // Ring volume starts at 5, so the drop to 1 during ringing and the return to 5
            // afterwards can both be seen.
            BaseApplication.audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
            assertEquals(1, ringVolume());
            // Gives TtsPlayer a playing player, so the end of ringing has speech to stop.
            TtsPlayer.player = PlayingSpeech.player();
            phoneState(end, "5551234");
            assertFalse(TtsPlayer.player.isPlaying());
            assertEquals(5, ringVolume());
            // The closing idle returns the receiver to idle after the off-hook round so the next
            // round starts with a real change; after the idle round it is a repeated state.
            phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");
        }
    }

    @Test
    public void aRingingCallOnASilentPhoneRingsOnlyWithTheSwitchOn() {
        // Registers the default ringtone as a 1000 ms clip with no preparation delay, so a media
        // player can play it under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every player created, so the test can tell whether any of them is playing the
        // ringtone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        BaseApplication.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        for (boolean on : new boolean[]{false, true}) {
            // The ringtone plays on the music stream, which Robolectric starts muted.
            BaseApplication.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
            PreferenceStore.setSilenceMode(app, on);
            // Clears players from the previous round, so only this round's ringing is judged.
            players.clear();
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
            // On a silent phone a ringtone plays during ringing only when the silence-mode switch
            // is on.
            assertEquals(on, players.stream().anyMatch(MediaPlayer::isPlaying));
            phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");
        }
    }

    /**
     * An incoming call that is answered and then hung up: ringing, off-hook, idle.
     */
    private void answeredCall() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");
    }

    @Test
    public void theEndOfAnAnsweredCallOpensTheRatingPromptOnlyWhenItIsDue() {
        // Today's day of the year, used to move the day on which the prompt next falls due.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        answeredCall();
        // The first answered call opens the tips dialog.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TipsDialogActivity.class.getName(), started.getComponent().getClassName());
        // An outgoing call after it (idle, off-hook, idle) opens nothing.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the due day three days ahead, an answered call opens nothing.
        PreferenceStore.setRateShowTime(app, today + 3);
        answeredCall();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Due today, but with the rating already marked as shown, the prompt still stays closed.
        PreferenceStore.setRateShowTime(app, today);
        PreferenceStore.setShowRate(app, true);
        answeredCall();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the shown flag cleared and the due day reached, the prompt opens again.
        PreferenceStore.setShowRate(app, false);
        answeredCall();
        assertEquals(TipsDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
