/*
 * Turns a ringing call or a message into speech, either through the shared speech engine or, when
 * Arabic is saved, through TtsPlayer's downloaded audio. speak filters by quiet hours and the call
 * setting, saves the media volume and counts the announcement, then hands off. speakIncoming and
 * speakCallInfo build the text from the contact book and the stored prefix words.
 * applySpeechAndSpeak applies rate, pitch and the announce volume, then speakWithAffixes or
 * speakPlain queue the text. Both queue paths flush the engine first and tag the last repeat
 * "callend". Every setting is read from PreferenceStore.
 */
package app.tts;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.bean.LocaleBean;

import app.util.AppUtils;
import app.util.AudioUtils;
import app.util.ContactLookup;
import app.util.DebugLog;
import app.util.EventKeys;
import app.util.PreferenceStore;

/**
 * Only static members; all state lives in PreferenceStore and BaseApplication, so nothing here is
 * kept between calls.
 */
public abstract class Announcer {
    /**
     * Entry point for a ringing call (sender "", content the number), a message (its sender and
     * text) and the settings screens' samples. A real call or message is left unspoken within the
     * quiet hours, and a call while call announcing is off. Each real announcement is counted.
     * An Arabic voice is fetched by TtsPlayer, any other spoken by the engine.
     */
    public static void speak(String sender, String content, boolean isCall, boolean isSample) {
        BaseApplication app = BaseApplication.getInstance();
        // Samples skip the quiet-hours check but still pass the call setting below, so a call
        // sample is silent while call announcing is off.
        if (!isSample && isQuietTime()) {
            return;
        }
        if (isCall && !PreferenceStore.isCallAnnounceOpen(app)) {
            return;
        }
        // Saved before anything changes it; the "callend" handler and TtsPlayer put it back.
        PreferenceStore.setSystemCurVolume(app, BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (!isSample) {
            PreferenceStore.setVoiceTime(app, PreferenceStore.getVoiceTime(app) + 1);
            DebugLog.logMessage(EventKeys.voiceTime);
        }
        // TtsPlayer gets isSample as its silence flag, so a sample leaves the ring volume and
        // alarm alone.
        if (AppUtils.isArabicSaved()) {
            TtsPlayer player = new TtsPlayer();
            player.start(app, "ar", isSample, true);
            player.speakText(sender, content, isCall);
        } else if (isCall) {
            // For a call the number arrives as content, and isSample becomes speakIncoming's
            // success flag.
            speakIncoming(content, isSample);
        } else {
            speakCallInfo(sender, content, isSample);
        }
    }

    /**
     * Quiet hours are stored as strings, "-1" for none.
     */
    private static boolean isQuietTime() {
        BaseApplication app = BaseApplication.getInstance();
        String beginHour = PreferenceStore.getBeginHour(app);
        // Only the begin hour is tested for "-1"; once it is set, all four stored values must be
        // integer strings, or parseInt throws NumberFormatException.
        if ("-1".equals(beginHour)) {
            return false;
        }
        return AppUtils.isTimeInRange(Integer.parseInt(beginHour), Integer.parseInt(PreferenceStore.getBeginMin(app)),
                Integer.parseInt(PreferenceStore.getEndHour(app)), Integer.parseInt(PreferenceStore.getEndMin(app)));
    }

    /**
     * Builds the caller part of a call announcement and sends it down the call path, where the
     * call prefix, suffix and repeat count are added. The call setting is checked again because
     * this method is public and can be reached without speak.
     */
    public static void speakIncoming(String incomingNumber, boolean success) {
        Boolean callAnnounceOpen = PreferenceStore.isCallAnnounceOpen(BaseApplication.getInstance());
        if (!callAnnounceOpen) {
            return;
        }
        // speak passes isSample here, so only a real call touches the ringer; the ring volume is
        // saved to CurVolume before it is lowered.
        if (!success) {
            int iCurVolume = BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_RING);
            PreferenceStore.setCurVolume(BaseApplication.getInstance(), iCurVolume);

            int ringerState = AudioUtils.getRingerState();
            Boolean isSilenceMode = PreferenceStore.isSilenceMode(BaseApplication.getInstance());
            if (ringerState == 1) {
                AudioUtils.setRingVolumeLow();
            } else if (isSilenceMode) {
                //若手机时静音模式，则响铃
                AudioUtils.playDefaultAlarm();
            }
        }

        final StringBuilder builder = new StringBuilder();
        // An empty or null number leaves the text empty, yet speakWithAffixes still speaks any
        // call prefix and suffix.
        if (incomingNumber != null && !"".equals(incomingNumber)) {
            String contactName = ContactLookup.lookupContactName(incomingNumber);//根据电话号码获取联系人姓名
            if (contactName == null || "".equals(contactName)) {//查询通讯录联系人失败，或者电话本无该号码
                String callStrange = PreferenceStore.getCallAnnounceStrange(BaseApplication.getInstance());
                if (callStrange == null || "".equals(callStrange)) {//陌生人播报号码
                    // replaceAll with an empty pattern puts a space at every position, so "123"
                    // becomes " 1 2 3 " and each digit is a separate word.
                    builder.append(incomingNumber.replaceAll("", " "));
                } else {//陌生人播报文字，判断当前播报音是否支持播报阿拉伯文字
                    StringBuilder sb = new StringBuilder();
                    // A stranger text made only of digits is spaced the same way, for example
                    // "911" becomes " 9 1 1 ".
                    Boolean isNumer = AppUtils.isDigits(callStrange);
                    if (isNumer) {//播报电话号码
                        sb.append(callStrange.replaceAll("", " "));
                    } else {
                        sb.append(callStrange);
                    }
                    builder.append(sb.toString());
                    builder.append(" ");
                }
            } else {
                builder.append(contactName);
            }
        }

        // True selects call mode, so the text is wrapped and repeated by speakWithAffixes.
        applySpeechAndSpeak(builder.toString(), true, success);

    }

    /**
     * Builds the message announcement from the sender and text, keeping only the parts whose
     * settings are on, then speaks it through the message path. The sender is looked up in the
     * contacts first.
     */
    public static void speakCallInfo(String callerNumber, String msg, boolean isOpenSilence) {
        Boolean announceName = PreferenceStore.isSmsAnnounceName(BaseApplication.getInstance());
        Boolean announceContent = PreferenceStore.isSmsAnnounceContent(BaseApplication.getInstance());

        String namePrefix = PreferenceStore.getSmsNamePrefix(BaseApplication.getInstance());//姓名前缀词或后缀词
        // The three prefix words are normalised alike: digit-only words are spaced out, other
        // words kept, and null stays null.
        if (namePrefix != null && !"".equals(namePrefix)) {
            StringBuilder sb = new StringBuilder();
            Boolean isNumer = AppUtils.isDigits(namePrefix);//当前播报音是否支持播报阿拉伯文字
            if (isNumer) {//播报数字
                sb.append(namePrefix.replaceAll("", " "));
            } else {
                sb.append(namePrefix);
            }
            namePrefix = sb.toString();
        }

        String msgPrefix = PreferenceStore.getSmsContentPrefix(BaseApplication.getInstance());//短信内容前缀词或后缀词
        if (msgPrefix != null && !"".equals(msgPrefix)) {
            StringBuilder sb = new StringBuilder();
            Boolean isNumer = AppUtils.isDigits(msgPrefix);//当前播报音是否支持播报阿拉伯文字
            if (isNumer) {//播报数字
                sb.append(msgPrefix.replaceAll("", " "));
            } else {
                sb.append(msgPrefix);
            }
            msgPrefix = sb.toString();
        }

        String unknowPrefix = PreferenceStore.getSmsUnknownTip(BaseApplication.getInstance());//未搜索到该通讯录使用的前缀词或后缀词
        if (unknowPrefix != null && !"".equals(unknowPrefix)) {
            StringBuilder sb = new StringBuilder();
            Boolean isNumer = AppUtils.isDigits(unknowPrefix);//当前播报音是否支持播报阿拉伯文字
            if (isNumer) {//播报数字
                sb.append(unknowPrefix.replaceAll("", " "));
            } else {
                sb.append(unknowPrefix);
            }
            unknowPrefix = sb.toString();
        }

        final StringBuilder builder = new StringBuilder();
        // With both the name and the content setting off, nothing is spoken and no alarm plays.
        if (announceName || announceContent) {
            if (announceName) {
                String sName = ContactLookup.lookupContactName(callerNumber);//根据电话号码获取联系人姓名
                if (sName == null || "".equals(sName)) {//查询通讯录联系人失败或者电话本无该号码
                    // For an unknown sender the name prefix comes first if set, then the unknown
                    // tip if set, else the raw unspaced number; for example prefix "From", no tip
                    // and number "5551234" give "From 5551234".
                    if (!"".equals(namePrefix)) {
                        builder.append(namePrefix);
                        if (!"".equals(unknowPrefix)) {
                            builder.append(" ");
                            builder.append(unknowPrefix);
                        } else {
                            builder.append(" ");
                            builder.append(callerNumber);
                        }

                    } else {
                        if (!"".equals(unknowPrefix)) {
                            builder.append(" ");
                            builder.append(unknowPrefix);
                        } else {
                            builder.append(" ");
                            builder.append(callerNumber);
                        }

                    }
                } else {//查询到通讯录联系人
                    // For a known contact: prefix "From" and contact "Ann" give "From Ann"; with
                    // no prefix, just "Ann".
                    if (!"".equals(namePrefix)) {
                        builder.append(namePrefix);
                        builder.append(" ");
                        builder.append(sName);
                    } else {
                        builder.append(sName);
                    }
                }
            }
            // Content always starts with a space; with the example above, prefix "says" and text
            // "hi" give "From Ann says hi".
            if (announceContent) {
                if (!"".equals(msgPrefix)) {
                    builder.append(" ");
                    builder.append(msgPrefix);
                    builder.append(" ");
                    builder.append(msg);
                } else {
                    builder.append(" ");
                    builder.append(msg);
                }
            }
            Boolean isSilence = PreferenceStore.isSilenceMode(BaseApplication.getInstance());
            int ringerState = AudioUtils.getRingerState();
            // The alarm plays when the ringer state is not 1 and the silence setting is on, before
            // the speech is queued.
            if (ringerState != 1 && isSilence) {
                AudioUtils.playDefaultAlarm();
            }

            // False selects message mode, so speakPlain speaks the text with the message repeat
            // count.
            applySpeechAndSpeak(builder.toString(), false, isOpenSilence);
        }
    }

    /**
     * Applies the stored rate and pitch to the shared engine and sets the media stream to the
     * stored announce volume before queueing, so every announcement uses the current settings.
     */
    private static void applySpeechAndSpeak(String speech, Boolean isCallMode, boolean isSilence) {
        float curSpeed = PreferenceStore.getCurSpeed(BaseApplication.getInstance());
        BaseApplication.getTts().setSpeechRate(curSpeed);
        float curPitch = PreferenceStore.getCurPitch(BaseApplication.getInstance());
        BaseApplication.getTts().setPitch(curPitch);
        int volume = PreferenceStore.getAudioCurVolume(BaseApplication.getInstance());
        BaseApplication.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                volume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        // Call text gets the prefix, suffix and call repeat count; message text is spoken as
        // built, with the message count.
        if (isCallMode) {
            speakWithAffixes(speech, isSilence);
        } else {
            speakPlain(speech);
        }
    }

    /**
     * Wraps the call text as "prefix text suffix", for example "Call from", "Ann" and "calling"
     * give "Call from Ann calling". A digit-only prefix or suffix is spaced out first, so it is
     * read digit by digit.
     */
    private static void speakWithAffixes(String speech, boolean isSilence) {
        String iCount = PreferenceStore.getCallAnnounceCount(BaseApplication.getInstance());
        final String callPrefix = PreferenceStore.getCallAnnouncePrefix(BaseApplication.getInstance());
        String sPrefix = callPrefix;
        if (callPrefix != null && !"".equals(callPrefix) && AppUtils.isDigits(callPrefix)) {//播报前缀词为数字
            sPrefix = callPrefix.replaceAll("", " ");
        }

        final String callSuffix = PreferenceStore.getCallAnnounceSuffix(BaseApplication.getInstance());
        String sSuffix = callSuffix;
        if (callSuffix != null && !"".equals(callSuffix) && AppUtils.isDigits(callSuffix)) {//播报后缀词为数字
            sSuffix = callSuffix.replaceAll("", " ");
        }

        final StringBuilder builder = new StringBuilder();
        // The raw prefix decides whether anything is added; the spaced form is what gets appended.
        if (callPrefix != null && !"".equals(callPrefix)) {
            builder.append(sPrefix);
            builder.append(" ");
        }
        if (callSuffix == null || "".equals(callSuffix)) {
            builder.append(speech);
        } else {
            builder.append(speech);
            builder.append(" ");
            builder.append(sSuffix);
        }
        // A stored LocaleBean sets the engine language; without one the engine keeps its current
        // language.
        Object obj = PreferenceStore.loadObject("file_key", "value_key");
        if (obj != null) {
            LocaleBean selectedLocaleBean = (LocaleBean) obj;
            BaseApplication.getTts().setLanguage(selectedLocaleBean.getLocale());
        }
        //先以空字符串清空播报队列
        BaseApplication.getTts().speak("", TextToSpeech.QUEUE_FLUSH, null);

        // For a count "3", two untagged copies and one tagged "callend" are queued. For "0"
        // nothing is queued and no utterance carries the callend id. A non-numeric count throws
        // NumberFormatException.
        for (int i = 0; i < Integer.parseInt(iCount); i++) {
            if (i == Integer.parseInt(iCount) - 1) {
                BaseApplication.getTts().speak(builder.toString(), TextToSpeech.QUEUE_ADD, null, "callend");
            } else {
                BaseApplication.getTts().speak(builder.toString(), TextToSpeech.QUEUE_ADD, null);
            }
        }
    }

    /**
     * 指定短信播报次数，短信播报
     *
     * @param text
     */
    private static void speakPlain(String text) {
        // Same queueing as speakWithAffixes, with the message repeat count and no prefix or
        // suffix.
        String iCount = PreferenceStore.getSmsAnnounceCount(BaseApplication.getInstance());
        Object obj = PreferenceStore.loadObject("file_key", "value_key");
        if (obj != null) {
            LocaleBean selectedLocaleBean = (LocaleBean) obj;
            BaseApplication.getTts().setLanguage(selectedLocaleBean.getLocale());
        }
        //先以空字符串清空播报队列
        BaseApplication.getTts().speak("", TextToSpeech.QUEUE_FLUSH, null);

        // Only the last repeat carries "callend", so that id marks the end of the whole message
        // announcement.
        for (int i = 0; i < Integer.parseInt(iCount); i++) {
            if (i == Integer.parseInt(iCount) - 1) {//播报结束
                BaseApplication.getTts().speak(text, TextToSpeech.QUEUE_ADD, null, "callend");
            } else {
                BaseApplication.getTts().speak(text, TextToSpeech.QUEUE_ADD, null);
            }
        }
    }
}
