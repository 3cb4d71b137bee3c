/*
 * Tests speech fetched over HTTP: setUp starts a server on a free loopback port, points
 * TtsPlayer.ttsUrl at it and records each decoded query and Referer header, while Robolectric's
 * media player gets one-second files that record their source once 10 ms have played. setUp also
 * completes the engine's initialisation and saves an Arabic locale bean. Tests drive speech
 * through a phone-state broadcast, Announcer.speak, a TtsPlayer or TtsDownloader, then wait on the
 * server and check the text sent, the file names, the saved bytes and the order of playback.
 */
package app.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.bean.LocaleBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.util.PreferenceStore;

/**
 * With the Arabic voice saved, the words are fetched as mp3 from a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsPlayerTest {
    /**
     * The body of every response; saved files are compared with it byte for byte.
     */
    private static final byte[] MP3 = {'I', 'D', '3', 4, 0, 0};
    /**
     * Copy-on-write lists, as the server thread adds and the test thread reads.
     */
    private final List<String> queries = new CopyOnWriteArrayList<String>();
    private final List<String> referers = new CopyOnWriteArrayList<String>();
    /** The files that played for 10 ms or more, in order. */
    private final List<DataSource> heard = new CopyOnWriteArrayList<DataSource>();
    /**
     * Volatile because the server thread reads it on each request; one test sets 404.
     */
    private volatile int status = 200;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translate_tts", exchange -> {
            // The raw query is decoded so asserts can match the Arabic text and spaces as written.
            queries.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            referers.add(String.valueOf(exchange.getRequestHeaders().getFirst("Referer")));
            // The body is sent whatever the status, so an error reply still carries bytes.
            exchange.sendResponseHeaders(status, MP3.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(MP3);
            }
        });
        server.start();
        TtsPlayer.ttsUrl = "http://localhost:" + server.getAddress().getPort() + "/translate_tts";
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // 1000 ms long with no preparation delay, so the ten one-second steps of playToTheEnd
            // cover several plays.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
            boolean[] reached = {false};
            // Robolectric may run an offset's event twice in one play; each play counts once.
            info.scheduleEventAtOffset(10, (mp, shadow) -> {
                if (!reached[0]) {
                    heard.add(source);
                }
                reached[0] = true;
            });
            return info;
        });
        // The shadow engine never reports readiness, so onInit is called by hand.
        shadowOf(BaseApplication.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        LocaleBean arabic = new LocaleBean();
        arabic.setLocale(new Locale("ar", "IQ"));
        PreferenceStore.saveObject("file_key", "value_key", arabic);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Waits for the downloads and lets the player start. */
    private void awaitQueries(int count) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; idling the main looper each round runs what
        // waits on the main thread, such as starting the player.
        for (int i = 0; i < 200 && (queries.size() < count || !TtsPlayer.player.isPlaying()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, queries.size());
        assertTrue(TtsPlayer.player.isPlaying());
    }

    private static String voicePath(String fn) {
        // Downloads land in the app's external files directory under TtsVoice.
        return RuntimeEnvironment.getApplication().getExternalFilesDir("") + "/TtsVoice/" + fn;
    }

    private static DataSource voiceFile(String fn) {
        return DataSource.toDataSource(voicePath(fn));
    }

    private static void playToTheEnd() {
        // Ten seconds of main-looper time in one-second steps, enough for the repeats here: three
        // plays in one test, four in another.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void aRingingCallIsFetchedFromTheServerAndPlayed() throws Exception {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234");
        // Ringing with a number, then idling so the broadcast is delivered.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        awaitQueries(1);
        assertTrue(queries.get(0), queries.get(0).contains("tl=ar"));
        // The number is spoken digit by digit between the call prefix and suffix.
        assertTrue(queries.get(0), queries.get(0).contains("q=اتصال من  5 5 5 1 2 3 4  نهاية المكالمة"));
        assertEquals("https://translate.google.com/", referers.get(0));
        // Named by segment and text length: segment 0 of a 7-digit number.
        assertEquals(voiceFile("07.mp3"), shadowOf(TtsPlayer.player).getDataSource());
        assertArrayEquals(MP3, Files.readAllBytes(new File(voicePath("07.mp3")).toPath()));
        // Ending the call returns the phone state to idle after the checks.
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCallIsHeardAsOftenAsSetAndTheNextOneReleasesItsPlayer() throws Exception {
        // A count of 3 should play the one file three times.
        PreferenceStore.setCallAnnounceCount(RuntimeEnvironment.getApplication(), "3");
        Announcer.speak("", "5551234", true, false);
        awaitQueries(1);
        MediaPlayer first = TtsPlayer.player;
        playToTheEnd();
        assertEquals(List.of(voiceFile("07.mp3"), voiceFile("07.mp3"), voiceFile("07.mp3")), heard);

        Announcer.speak("", "5551234", true, false);
        // The next call releases the previous player before any download, so its state is END
        // right away.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        awaitQueries(2);
    }

    @Test
    public void aCallWithNoTextSaysItsPrefixAndSuffix() throws Exception {
        TtsPlayer player = new TtsPlayer();
        player.start(RuntimeEnvironment.getApplication(), "ar", true, true);
        // With an empty name and null text only the prefix and suffix remain, joined by two
        // spaces.
        player.speakText("", null, true);
        awaitQueries(1);
        assertTrue(queries.get(0), queries.get(0).contains("q=اتصال من  نهاية المكالمة"));
    }

    @Test
    public void anErrorStatusIsReportedAndNothingIsSaved() throws Exception {
        status = 404;
        BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("ua", "test");
        headers.put("referrer", "https://translate.google.com/");
        // Calls the downloader directly against a 404 reply; callbacks go into a queue this thread
        // can wait on.
        TtsDownloader.getInstance().download(TtsPlayer.ttsUrl + "?q=x", headers, "TtsVoice", "404.mp3", new TtsDownloader.DownloadCallback() {
            public void onError() {
                results.add("error");
            }

            public void onSuccess() {
                results.add("success");
            }

            public void onProgress(int progress) {
            }
        });
        // poll gives null if no callback arrives within 10 s, which fails the assert.
        assertEquals("error", results.poll(10, TimeUnit.SECONDS));
        assertFalse(new File(voicePath("404.mp3")).exists());
    }

    @Test
    public void aMessageKeepsItsText() throws Exception {
        Announcer.speak("+15550001", "See you at five", false, false);
        awaitQueries(1);
        // The sender number is replaced by the unknown-sender wording, and the text follows
        // unchanged.
        assertTrue(queries.get(0), queries.get(0).contains("q=لديك رسالة جديدة من رقم مجهول الرسالة هي See you at five"));
    }

    @Test
    public void aLongMessageIsSplitAtAbout200CharactersAndEachRepeatPlaysEverySegment() throws Exception {
        PreferenceStore.setSmsAnnounceCount(RuntimeEnvironment.getApplication(), "2");
        StringBuilder text = new StringBuilder();
        // Forty six-character words "wd001 " to "wd040 ", 240 characters before trimming.
        for (int i = 1; i <= 40; i++) {
            text.append(String.format("wd%03d ", i));
        }
        Announcer.speak("+15550001", text.toString().trim(), false, false);
        // The second segment arrives while the first is still being prepared.
        File second = new File(voicePath("142.mp3"));
        // Waits up to 10 s for the second file, then 200 ms more.
        for (int i = 0; i < 200 && !second.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        awaitQueries(2);
        // The first segment holds wd001 to wd033, 33 words of 6 characters, so 198 with its
        // trailing space; the second holds the other 7, so 42 characters, hence 0198.mp3 and
        // 142.mp3.
        assertTrue(queries.get(0), queries.get(0).contains("wd001") && queries.get(0).contains("wd033 &total=2&idx=0"));
        assertTrue(queries.get(1), queries.get(1).contains("wd034") && queries.get(1).contains("wd040 &total=2&idx=1"));
        playToTheEnd();
        // With a count of 2 both segments play in order, then both again.
        assertEquals(List.of(voiceFile("0198.mp3"), voiceFile("142.mp3"), voiceFile("0198.mp3"), voiceFile("142.mp3")), heard);
    }
}
