/*
 * Speaks text by downloading mp3 audio for it from a web speech service and playing the files with
 * a MediaPlayer, repeating the whole set as often as the call or message setting asks. start must
 * run first: it adjusts the ringer, replaces the shared player and installs its listeners.
 * speakText then cuts long text into pieces, each built into announcement text and downloaded in
 * turn by TtsDownloader. A finished download either plays at once or joins pendingFiles, which
 * onCompletion drains. Each pass replays playedFiles until the count is reached, then the cached
 * files are deleted and the saved volumes restored.
 */
package app.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.dalvodex.sms.announcer.base.BaseApplication;

import app.util.AudioUtils;
import app.util.ContactLookup;
import app.util.PreferenceStore;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class TtsPlayer {

    /**
     * This field is static, so each start() releases and replaces the player for every instance.
     * The listeners and playFile always use the player created last.
     */
    public static MediaPlayer player = null;

    /**
     * Address of the web service that returns the spoken mp3 for a text.
     */
    public static String ttsUrl = "https://translate.google.com/translate_tts";

    /**
     * Files waiting for the player: segments downloaded while another is preparing or playing, and
     * each repeat's files. onCompletion starts them in order.
     */
    private ArrayList pendingFiles = new ArrayList();
    /**
     * Every file downloaded for this announcement, in download order; it is replayed on each
     * further pass and cleared after the last one.
     */
    private ArrayList playedFiles = new ArrayList();
    private Context context;
    private String[] segments;
    /**
     * Replaced by start; goes into the request's tl parameter and the user agent.
     */
    private String language = "ar";
    /**
     * Counts finished passes; it is never reset, and Announcer creates a new player object for
     * each announcement.
     */
    private int playCount = 0;
    /**
     * Texts shorter than this go out as one request; splitText applies its own limit of 200.
     */
    private int maxSegmentLength = 200;
    /**
     * Stored as a string and read fresh from the settings at the end of each pass.
     */
    private String repeatCount;
    /**
     * Set by speakText; picks the call or the message repeat setting in onCompletion.
     */
    private Boolean announceMode;
    /**
     * True from playFile's prepareAsync until onPrepared, while isPlaying is still false.
     */
    private volatile boolean preparing = false;

    public TtsPlayer() {
    }

    /**
     * isSilenceMode true, which Announcer passes for samples, skips every ringer change.
     * Otherwise, with ringer state 1 the ring volume is saved and lowered, and in any other state
     * the alarm plays if the silence setting is on. Then the shared player is replaced and its
     * listeners are installed.
     */
    public void start(Context _context, String _language, boolean isSilenceMode, boolean audioControlPermission) {
        try {
            int ringerState = AudioUtils.getRingerState();
            if (!isSilenceMode && audioControlPermission) {
                if (ringerState == 1) {
                    int iCurVolume = BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    PreferenceStore.setCurVolume(BaseApplication.getInstance(), iCurVolume);
                    Log.d("testcall", "=====当前手机铃声：" + iCurVolume);
                    AudioUtils.setRingVolumeLow();
                } else {
                    Boolean isSilence = PreferenceStore.isSilenceMode(BaseApplication.getInstance());
                    if (isSilence) {
                        //若手机时静音模式，则在语音播报前手机响铃
                        AudioUtils.playDefaultAlarm();
                    }
                }
            }

            this.context = _context;
            // Drops files queued by an earlier use of this object.
            this.pendingFiles.clear();
            this.language = _language;
            // Releasing the old player stops whatever it was playing, along with its listeners,
            // before the new one takes the static field.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mp) {
                    // Cleared before start so that a download finishing now sees isPlaying rather
                    // than a preparing player.
                    preparing = false;
                    try {
                        player.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {
                    try {
                        // Index 0 is played before it is removed, so queued segments keep their
                        // download order. Only the end of the queue ends a pass.
                        if (pendingFiles != null && pendingFiles.size() > 0) {
                            playFile((String) pendingFiles.get(0));
                            pendingFiles.remove(0);
                            return;
                        }
                        // The queue is empty, so one pass over all downloaded files has ended.
                        if (announceMode) {
                            repeatCount = PreferenceStore.getCallAnnounceCount(BaseApplication.getInstance());
                        } else {
                            repeatCount = PreferenceStore.getSmsAnnounceCount(BaseApplication.getInstance());
                        }
                        playCount++;

                        // With nothing downloaded, for example after a failed request, the pass
                        // ends without any replay or volume restore.
                        if (playedFiles != null && playedFiles.size() > 0) {
                            // For a count "2": the first pass gives playCount 1 and replays; the
                            // second gives 2 and stops.
                            if (playCount >= Integer.parseInt(repeatCount)) {
                                playedFiles.clear();
                                clearCache();
                                // The ring volume is restored only under the same condition in
                                // which start lowered it.
                                if (!isSilenceMode && ringerState == 1 && audioControlPermission) {
                                    //恢复当前铃声
                                    int curVolume = PreferenceStore.getCurVolume(BaseApplication.getInstance());
                                    BaseApplication.audioManager.setStreamVolume(AudioManager.STREAM_RING,
                                            curVolume,
                                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                }
                                //恢复系统媒体音量
                                int systemCurVolume = PreferenceStore.getSystemCurVolume(BaseApplication.getInstance());
                                // The media volume goes back to the value speak saved before the
                                // announcement.
                                BaseApplication.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                        systemCurVolume,
                                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            } else {
                                //未达到指定播报次数，则循环播报
                                for (int i = 0; i < playedFiles.size(); i++) {
                                    // Every file is queued again; the first is taken and played at
                                    // once, and the rest drain through the branch above.
                                    pendingFiles.add(playedFiles.get(i));
                                }
                                playFile((String) pendingFiles.remove(0));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text shorter than maxSegmentLength, or empty, goes out as one request with deep false.
     * Longer text is cut into "/" pieces and fetched one after another from piece 0 with deep
     * true. number is used only for the sender lookup of a message.
     */
    public void speakText(String number, String tts, boolean isCallAnnounce) {
        try {
            this.announceMode = isCallAnnounce;

            if (tts != null && !"".equals(tts)) {
                if (tts.length() < this.maxSegmentLength) {
                    this.speakSegment(number, tts, isCallAnnounce, 0, 0, false);
                } else {
                    String str = this.splitText(tts);
                    if (!"".equals(str)) {
                        this.segments = str.split("/");
                        if (this.segments.length > 0) {
                            this.speakPart(isCallAnnounce, this.segments.length, 0, true);
                        }
                    }
                }
            } else {
                // Even with no content a request is made: for a call it speaks the prefix and
                // suffix, for a message the sender part.
                this.speakSegment(number, tts, isCallAnnounce, 0, 0, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the announcement text for one piece, encodes it into the request URL, downloads it as
     * TtsVoice/fn and, on success, plays or queues it. For a split text the next piece is
     * requested from this one's onSuccess, so pieces download strictly in order.
     */
    private void speakSegment(String number, String tts, final boolean isCallAnnounce, int total, final int seg, final boolean deep) {
        try {
            //谷歌模拟人声信息提供的url
            String url = ttsUrl + "?ie=UTF-8&tl=" + this.language + "&client=tw-ob&total=1&idx=0&tk=123456.123456";
            String text;

            // Call text is the prefix, a space, then the contact name, the stranger text or the
            // spaced-out number, then the suffix if set; here tts holds the phone number.
            if (isCallAnnounce) {//来电播报内容
                String callPrefix = PreferenceStore.getCallAnnouncePrefix(BaseApplication.getInstance());
                String callSuffix = PreferenceStore.getCallAnnounceSuffix(BaseApplication.getInstance());
                String callStrange = PreferenceStore.getCallAnnounceStrange(BaseApplication.getInstance());
                StringBuilder sb = new StringBuilder();
                sb.append(callPrefix);
                sb.append(" ");
                if (tts != null && !"".equals(tts)) {
                    String contactName = ContactLookup.lookupContactName(tts);//根据电话号码获取联系人姓名
                    if (contactName == null || "".equals(contactName)) {//查询通讯录联系人失败，或者电话本无该号码
                        if (callStrange == null || "".equals(callStrange)) {//陌生人播报号码
                            sb.append(tts.replaceAll("", " "));
                        } else {//陌生人播报文字
                            sb.append(callStrange);
                        }
                    } else {
                        sb.append(contactName);
                    }
                }
                if (callSuffix != null && !"".equals(callSuffix)) {
                    sb.append(" ");
                    sb.append(callSuffix);
                }
                text = sb.toString();
            } else {//短信播报内容
                // Message text: with the name setting on, the name prefix; then the contact name,
                // the unknown tip or the raw number; then, with the content setting on, the
                // content prefix and the text. For example "From", "Ann", "says" and "hi" give
                // "From Ann says hi".
                StringBuilder sb = new StringBuilder();
                Boolean smsName = PreferenceStore.isSmsAnnounceName(BaseApplication.getInstance());
                String namePrefix = PreferenceStore.getSmsNamePrefix(BaseApplication.getInstance());
                if (smsName) {
                    sb.append(namePrefix);
                    sb.append(" ");
                }

                String smsUnknowPrefix = PreferenceStore.getSmsUnknownTip(BaseApplication.getInstance());
                String sName = ContactLookup.lookupContactName(number);//根据电话号码获取联系人姓名
                if (sName == null || "".equals(sName)) {//查询通讯录联系人失败或者电话本无该号码
                    if (smsUnknowPrefix == null || "".equals(smsUnknowPrefix)) {
                        sb.append(number);//陌生人播报号码
                    } else {
                        sb.append(smsUnknowPrefix);//陌生人提示音播报文字
                    }
                } else {
                    sb.append(sName);
                }

                Boolean smsContent = PreferenceStore.isSmsAnnounceContent(BaseApplication.getInstance());
                String prefix = PreferenceStore.getSmsContentPrefix(BaseApplication.getInstance());
                if (smsContent) {
                    sb.append(" ");
                    sb.append(prefix);
                    sb.append(" ");
                    sb.append(tts);
                }
                text = sb.toString();
            }

            // textlen is the length before encoding, so "a b" gives textlen=3 and q=a+b. With deep
            // the piece count and index are added too.
            if (text != null && !"".equals(text)) {
                int iTextLen = text.length();
                text = URLEncoder.encode(text);
                if (deep) {
                    url = url + "&q=" + text + "&total=" + total + "&idx=" + seg + "&textlen=" + iTextLen;
                } else {
                    url = url + "&q=" + text + "&textlen=" + iTextLen;
                }
            }
            String os = Build.VERSION.RELEASE;    //Android Version Number
            String model = Build.MODEL;            //Mobile Device Model
            String buildID = Build.ID;            //构建ID

            // The user agent is built from the device's Android release, model and build id plus
            // the language.
            String useragent = "Mozilla/5.0 (Linux; Android " + os + " ; " + language + " ; " + model + " Build/" + buildID + " ) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282 Mobile Safari/533.1";
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ua", useragent);
            map.put("referrer", "https://translate.google.com/");
            // Empty text means no download, so nothing plays and a split chain stops here.
            if (text != null && !"".equals(text)) {
                // The file name is the piece index followed by the piece's length; piece 1 of 150
                // characters is saved as "1150.mp3".
                final String fn = "" + seg + (tts == null ? 0 : tts.length()) + ".mp3";
                TtsDownloader.getInstance().download(url, map, "TtsVoice", fn, new TtsDownloader.DownloadCallback() {
                    // A failed download ends the chain: later pieces are never requested, and
                    // earlier ones still play.
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess() {
                        try {
                            // The next piece is requested before this one is played, so
                            // downloading overlaps playback.
                            if (deep && seg < total - 1) {
                                //循环拼接语音文件
                                speakPart(isCallAnnounce, total, seg + 1, deep);
                            }
                            // Segment 0 always starts playback at once. Later segments wait in
                            // pendingFiles while the player is preparing or playing.
                            if (seg == 0) {
                                //首先播放的语音
                                playFile(fn);
                            } else {
                                if (preparing || player.isPlaying()) {
                                    pendingFiles.add(fn);
                                } else {
                                    playFile(fn);
                                }
                            }
                            // Recorded after it is played or queued, so later passes can replay
                            // it.
                            playedFiles.add(fn);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches piece seg of the stored segments with an empty sender number.
     */
    private void speakPart(boolean isCallAnnounce, int total, int seg, boolean deep) {
        speakSegment("", this.segments[seg], isCallAnnounce, total, seg, deep);
    }

    /**
     * File.delete fails on a non-empty directory, so the files are deleted first and the directory
     * after them.
     */
    private void clearCache() {
        try {
            File filePath = new File(BaseApplication.getInstance().getExternalFilesDir("") + "/TtsVoice/");
            // This first delete works only for an empty directory or a plain file.
            if (filePath.exists()) {
                filePath.delete();
            }

            if (filePath.isDirectory()) {//删除目录下的所有缓存文件

                File lsFiles[] = filePath.listFiles();
                for (int i = 0; i < lsFiles.length; i++) {
                    lsFiles[i].delete();
                }
                filePath.delete();
            } else if (filePath.exists()) {
                filePath.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejoins the words with a "/" put before any word that pushes the running length past 200,
     * counting one extra for each space. For words of 150 and 60 characters: after the first the
     * length is 151, then the second makes 211, so the result is "w1 /w2 " and splitting gives two
     * pieces. Each word keeps its trailing space.
     */
    private String splitText(String tts) {
        try {
            if (tts == null || "".equals(tts)) {
                return null;
            }
            // Splitting on a single space turns repeated spaces into empty words, and each of them
            // still adds 1 to the count.
            String[] sepStr = tts.split(" ");
            StringBuilder sb = new StringBuilder();
            int iLen = 0;
            if (sepStr == null) {
                return null;
            }

            for (int i = 0; i < sepStr.length; i++) {
                if (sepStr[i] == null) {
                    continue;
                }
                iLen += sepStr[i].length();
                if (iLen > 200) {
                    sb.append("/" + sepStr[i] + " ");
                    iLen = sepStr[i].length();
                } else {
                    sb.append(sepStr[i] + " ");
                }
                iLen += 1;
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads a file from TtsVoice into the shared player; playback starts in onPrepared. reset
     * returns the player to idle so a new source can be set even mid-playback. preparing is set
     * before prepareAsync so that a download finishing in between queues its file instead of
     * interrupting.
     */
    private void playFile(String fn) {
        try {
            String path = BaseApplication.getInstance().getExternalFilesDir("") + "/TtsVoice/" + fn;
            player.reset();
            player.setDataSource(path);
            preparing = true;
            player.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
