/*
 * Stores app settings in SharedPreferences, usually one small file per setting with its own key,
 * opened with MODE_PRIVATE plus MODE_MULTI_PROCESS. Each getter returns a default when nothing is
 * saved. Several text defaults follow the saved language, trying Arabic, then Spanish, then
 * English, and otherwise falling back to empty. Volume and engine defaults come from
 * BaseApplication state. Setters commit synchronously, except the channel tip and current day,
 * which use apply. saveObject and loadObject keep arbitrary objects as Base64 text of Java
 * serialization in a file named by the caller.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Base64;

import com.dalvodex.sms.announcer.base.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 应用配置存储
 */
public abstract class PreferenceStore {
    /**
     * Defaults to true until setFirstEnter stores a value under the same file and key.
     */
    public static Boolean isFirstEnter(Context context) {
        return getPrefs(context, "isfirstenter").getBoolean("isfirst", true);
    }

    /**
     * The switch-language, channel and current-day methods open their files directly with these
     * same flags. saveObject and loadObject instead use MODE_PRIVATE alone.
     */
    private static SharedPreferences getPrefs(Context context, String prefFilename) {
        return context.getSharedPreferences(prefFilename,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * 评分提醒的显示记录
     *
     * @param context 上下文
     * @return int
     */
    public static int getRateShowTime(Context context) {
        // Returns -1 when no showing of the rate reminder has been recorded yet.
        return getPrefs(context, "rateshow").getInt("showtime", -1);
    }

    /**
     * 是否播报短信正文
     *
     * @param context 上下文
     * @return Boolean
     */
    public static Boolean isSmsAnnounceContent(Context context) {
        // The file name and key keep the spelling smsanouncecontent. The setter uses the same
        // pair, so renaming either side would stop stored values from being read.
        return getPrefs(context, "smsanouncecontent").getBoolean("smsanouncecontent", true);
    }

    /**
     * 短信播报次数
     *
     * @param context 上下文
     * @return String
     */
    public static String getSmsAnnounceCount(Context context) {
        // The count is kept as a String with default "1", so callers must parse it.
        // setSmsAnnounceCount stores any String it is given without checking that it is numeric.
        return getPrefs(context, "smsanouncecount").getString("smsanouncecount", "1");
    }

    /**
     * 短信是否播报名字
     *
     * @param context 上下文
     * @return Boolean
     */
    public static Boolean isSmsAnnounceName(Context context) {
        return getPrefs(context, "smsanouncename").getBoolean("smsanouncename", true);
    }

    /**
     * 短信正文前缀
     *
     * @param context 上下文
     * @return String
     */
    public static String getSmsContentPrefix(Context context) {
        // A saved value always wins, even an empty one. Otherwise the default follows the saved
        // language, checked as Arabic, then Spanish, then English, and it is the empty string if
        // none of these is saved.
        return getPrefs(context, "smscontentprefix").getString("smscontentprefix",
                AppUtils.isArabicSaved() ? "الرسالة هي" :
                        (AppUtils.isSpanishSaved() ? "El mensaje es" :
                                (AppUtils.isEnglishSaved()?"Message is":"")));
    }

    /**
     * 短信姓名前缀
     *
     * @param context 上下文
     * @return String
     */
    public static String getSmsNamePrefix(Context context) {
        // Uses the same language fallback as getSmsContentPrefix. With English saved and nothing
        // stored, this returns "You have a new message from".
        return getPrefs(context, "smsnameprefix").getString("smsnameprefix",
                AppUtils.isArabicSaved() ? "لديك رسالة جديدة من" :
                        (AppUtils.isSpanishSaved() ? "Tienes un nuevo mensaje de" :
                                (AppUtils.isEnglishSaved()?"You have a new message from":"")));
    }

    /**
     * Stays false until setHasTtsEngine records a value.
     */
    public static Boolean hasTtsEngine(Context context) {
        return getPrefs(context, "hasttsengine").getBoolean("hasengine", false);
    }

    /**
     * 短信停止模式
     *
     * @param context 上下文
     * @return int
     */
    public static int getSmsStopMode(Context context) {
        // Returns 0 when no mode has been saved. setSmsStopMode stores any int without range
        // checks.
        return getPrefs(context, "smsstopmode").getInt("stopmode", 0);
    }

    /**
     * 短信姓名未知提示
     *
     * @param context 上下文
     * @return String
     */
    public static String getSmsUnknownTip(Context context) {
        // The file is smsunknowntip but the key is unknowntip, matching setSmsUnknownTip. When
        // nothing is stored, it uses the same language-based default as the other texts.
        return getPrefs(context, "smsunknowntip").getString("unknowntip",
                AppUtils.isArabicSaved() ? "رقم مجهول" :
                        (AppUtils.isSpanishSaved() ? "Numero desconocido" :
                                (AppUtils.isEnglishSaved()?"Unknown number":"")));
    }

    /**
     * 提交次数
     *
     * @param context 上下文
     * @return int
     */
    public static int getSubmitTime(Context context) {
        // Defaults to 1, not 0, when nothing has been stored.
        return getPrefs(context, "submittime").getInt("submit", 1);
    }

    /**
     * 语言切换
     *
     * @param context 上下文
     * @return String
     */
    public static String getSwitchLanguage(Context context) {
        // Unlike most getters, this one accepts a null context and returns "en" for it. The file
        // is opened directly, with the same flags getPrefs uses.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("switchlanguage",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            return prefs.getString("switchl", "en");
        }
        return "en";

    }

    /**
     * 系统音量
     *
     * @param context 上下文
     * @return int
     */
    public static int getSystemCurVolume(Context context) {
        // Returns 0 when unset. By contrast, getCurVolume falls back to the live ring volume.
        return getPrefs(context, "systemcurvolume").getInt("sysvolume", 0);
    }

    /**
     * @param context 上下文
     * @return String
     */
    public static String getTestText(Context context) {
        // When no test text is stored, the phrase follows the saved language, trying Arabic, then
        // Spanish, then English, and otherwise returning empty.
        return getPrefs(context, "testtext").getString("test",
                AppUtils.isArabicSaved() ? "اعذرني يا رئيس ، لديك رسالة نصية جديدة" :
                        (AppUtils.isSpanishSaved() ? "Disculpe jefe, tiene un nuevo mensaje de texto" :
                                (AppUtils.isEnglishSaved()?"Excuse me boss, you have a new text message":"")));
    }

    /**
     * 语音播报次数
     *
     * @param context 上下文
     * @return int
     */
    public static int getVoiceTime(Context context) {
        // Returns 0 when no voice count has been stored.
        return getPrefs(context, "voicetime").getInt("voicetime", 0);
    }
    /**
     * key names the preferences file and name names the entry. The file is opened with MODE_PRIVATE
     * alone, without the multi-process flag, and loadObject opens it the same way. If
     * serialization fails, putString receives null, which removes the entry, so loadObject then
     * returns null.
     */
    public static void saveObject(String key, String name, Object object) {
        SharedPreferences mySharePref = BaseApplication.getInstance()
                .getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mySharePref.edit();
        String serialized = serialize(object);// 将对象序列化为字符串数据
        edit.putString(name, serialized);
        // commit writes synchronously, so a loadObject call right afterwards in this process sees
        // the new value.
        edit.commit();
    }
    /**
     * Java-serializes the object and Base64-encodes the bytes. A non-serializable object raises
     * NotSerializableException, which is an IOException, so null is returned.
     */
    private static String serialize(Object object) {

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {

            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);

            objOut.writeObject(object);
            // Base64.DEFAULT inserts line breaks. deserialize decodes with the same flag, so both
            // must change together.
            String serStr = new String(Base64.encode(byteOut.toByteArray(), Base64.DEFAULT));
            objOut.close();

            return serStr;
        } catch (IOException e) {

            e.printStackTrace();
            return null;
        }

    }

    /**
     * 将得到的string进行反序列化
     */
    private static Object deserialize(String serData) {

        // Decoding happens before the try block, so an IllegalArgumentException from malformed
        // Base64 is not caught here and propagates to the caller.
        byte out[] = Base64.decode(serData.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(out);

        // Any failure while reading, such as a class that cannot be found or a corrupt stream, is
        // printed and turned into a null result.
        try {

            ObjectInputStream objIn = new ObjectInputStream(byteIn);
            Object obj = objIn.readObject();
            objIn.close();
            return obj;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

    }

    /**
     * 获取对象
     *
     * @param key
     * @param name
     * @return
     */
    public static Object loadObject(String key, String name) {
        SharedPreferences share = BaseApplication.getInstance()
                .getSharedPreferences(key, Context.MODE_PRIVATE);
        // A missing entry returns null without deserializing. A null result can therefore mean the
        // value was never saved, was removed by a failed save, or could not be read.
        String serialized = share.getString(name, null);// 从 SharedPreferences 中读取序列化后的字符串数据
        if (serialized != null) {
            return deserialize(serialized);
        }
        return null;
    }
    /**
     * 设置测试文本
     *
     * @param context 上下文
     */
    public static void setTestText(Context context, String testText) {
        // Each setter that uses openEditor writes one value into the same file and key its getter
        // reads, then commits synchronously before returning.
        SharedPreferences.Editor editor = openEditor(context, "testtext");
        editor.putString("test", testText);
        editor.commit();
    }

    /**
     * isSilenceMode reads this value and defaults to true when it is unset.
     */
    public static void setSilenceMode(Context context, Boolean silenceMode) {
        SharedPreferences.Editor editor = openEditor(context, "audioinsilence");
        editor.putBoolean("silencemode", silenceMode);
        editor.commit();
    }

    public static void setBeginHour(Context context, String beginHour) {
        // Begin and end hours and minutes are Strings kept in four separate files. Their getters
        // return "-1" when a value was never set.
        SharedPreferences.Editor editor = openEditor(context, "beginHour");
        editor.putString("beginh", beginHour);
        editor.commit();
    }

    public static void setBeginMin(Context context, String beginMin) {
        SharedPreferences.Editor editor = openEditor(context, "beginMin");
        editor.putString("beginm", beginMin);
        editor.commit();
    }

    public static void setCallAnnounceCount(Context context, String announceCount) {
        SharedPreferences.Editor editor = openEditor(context, "callannouncecount");
        editor.putString("callannouncetime", announceCount);
        editor.commit();
    }

    public static void setCallAnnouncePrefix(Context context, String announcePrefix) {
        SharedPreferences.Editor editor = openEditor(context, "callannounceprefix");
        editor.putString("callannounceprefix", announcePrefix);
        editor.commit();
    }

    public static void setCallAnnounceStrange(Context context, String strangeNumber) {
        // getCallAnnounceStrange defaults to the empty string. Unlike the prefix and suffix, it
        // has no language-based default.
        SharedPreferences.Editor editor = openEditor(context, "callannouncestrange");
        editor.putString("callannouncestrange", strangeNumber);
        editor.commit();
    }

    public static void setCallAnnounceSuffix(Context context, String announceSuffix) {
        SharedPreferences.Editor editor = openEditor(context, "callannouncesuffix");
        editor.putString("callannouncesuffix", announceSuffix);
        editor.commit();
    }

    public static void setCallAnnounceOpen(Context context, Boolean callAnnounceOpen) {
        // isCallAnnounceOpen defaults to true, so call announcing counts as on until false is
        // stored here.
        SharedPreferences.Editor editor = openEditor(context, "callannounceopen");
        editor.putBoolean("isopen", callAnnounceOpen);
        editor.commit();
    }

    public static void setCurVolume(Context context, int curVolume) {
        // getCurVolume falls back to the current ring stream volume while this value is unset.
        SharedPreferences.Editor editor = openEditor(context, "curvolume");
        editor.putInt("curcallvolume", curVolume);
        editor.commit();
    }

    public static String getChannelTip(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("channel",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return prefs.getString("channel_tip", "");
    }

    public static void setCurDayTime(Context context, int dayTime) {
        SharedPreferences prefs = context.getSharedPreferences("curday",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("curdaytime", dayTime);
        // apply updates memory at once but writes to disk in the background, unlike the commit
        // used by most setters here. setChannelTip writes the same way.
        editor.apply();
    }

    public static void setCurPitch(Context context, float curPitch) {
        // Pitch lives in the file audiocurspeech under the key curspeech, which getCurPitch reads.
        // Its seek position is stored separately by setCurPitchSeek.
        SharedPreferences.Editor editor = openEditor(context, "audiocurspeech");
        editor.putFloat("curspeech", curPitch);
        editor.commit();
    }

    public static void setChannelTip(Context context, String channel) {
        SharedPreferences prefs = context.getSharedPreferences("channel",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("channel_tip", channel);
        editor.apply();
    }

    public static void setCurPitchSeek(Context context, int curSpeechSeek) {
        SharedPreferences.Editor editor = openEditor(context, "audiocurspeechseek");
        editor.putInt("curpitchseek", curSpeechSeek);
        editor.commit();
    }

    /**
     * 设置默认引擎
     *
     * @param context 上下文
     */
    public static void setDefaultEngine(Context context, String engine) {
        SharedPreferences.Editor editor = openEditor(context, "defaultengine");
        // Once stored, this value replaces the label-based default that getDefaultEngine computes.
        editor.putString("engine", engine);
        editor.commit();
    }

    public static void setCurSpeed(Context context, float curSpeed) {
        SharedPreferences.Editor editor = openEditor(context, "audiocurspeed");
        // Speed and its seek position are separate entries, so writing one leaves the other
        // unchanged.
        editor.putFloat("curspeed", curSpeed);
        editor.commit();
    }

    public static void setCurSpeedSeek(Context context, int curSpeedSeek) {
        SharedPreferences.Editor editor = openEditor(context, "audiocurspeedseek");
        editor.putInt("curspeedseek", curSpeedSeek);
        editor.commit();
    }

    public static void setAudioCurVolume(Context context, int curVolume) {
        // This is the music-stream level. getAudioCurVolume defaults it to half the stream
        // maximum.
        SharedPreferences.Editor editor = openEditor(context, "audiocurvolume");
        editor.putInt("curvolume", curVolume);
        editor.commit();
    }

    public static void setEndHour(Context context, String endHour) {
        SharedPreferences.Editor editor = openEditor(context, "endHour");
        editor.putString("endh", endHour);
        editor.commit();
    }

    public static void setEndMin(Context context, String endMin) {
        SharedPreferences.Editor editor = openEditor(context, "endMin");
        editor.putString("endmin", endMin);
        editor.commit();
    }

    /**
     * 设置是否首次进入
     *
     * @param context 上下文
     */
    public static void setFirstEnter(Context context, Boolean isFirstEnter) {
        SharedPreferences.Editor editor = openEditor(context, "isfirstenter");
        editor.putBoolean("isfirst", isFirstEnter);
        editor.commit();
    }

    public static void setHasTtsEngine(Context context, Boolean has) {
        SharedPreferences.Editor editor = openEditor(context, "hasttsengine");
        editor.putBoolean("hasengine", has);
        editor.commit();
    }

    /**
     * 设置评分提醒的显示记录
     *
     * @param context 上下文
     */
    public static void setRateShowTime(Context context, int showTime) {
        SharedPreferences.Editor editor = openEditor(context, "rateshow");
        editor.putInt("showtime", showTime);
        editor.commit();
    }

    public static void setShowRate(Context context, boolean isRateShow) {
        SharedPreferences.Editor editor = openEditor(context, "showrate");
        editor.putBoolean("israte", isRateShow);
        editor.commit();
    }

    public static void setSmsAnnounceContent(Context context, Boolean isAnnounceContent) {
        SharedPreferences.Editor editor = openEditor(context, "smsanouncecontent");
        editor.putBoolean("smsanouncecontent", isAnnounceContent);
        editor.commit();
    }

    public static void setSmsAnnounceCount(Context context, String announceCount) {
        SharedPreferences.Editor editor = openEditor(context, "smsanouncecount");
        editor.putString("smsanouncecount", announceCount);
        editor.commit();
    }

    public static void setSmsAnnounceName(Context context, Boolean isAnnounceName) {
        SharedPreferences.Editor editor = openEditor(context, "smsanouncename");
        editor.putBoolean("smsanouncename", isAnnounceName);
        editor.commit();
    }

    public static void setSmsContentPrefix(Context context, String contentPrefix) {
        SharedPreferences.Editor editor = openEditor(context, "smscontentprefix");
        editor.putString("smscontentprefix", contentPrefix);
        editor.commit();
    }

    /**
     * 设置短信姓名前缀
     *
     * @param context 上下文
     */
    public static void setSmsNamePrefix(Context context, String namePrefix) {
        SharedPreferences.Editor editor = openEditor(context, "smsnameprefix");
        editor.putString("smsnameprefix", namePrefix);
        editor.commit();
    }

    public static void setSmsStopMode(Context context, int stopMode) {
        SharedPreferences.Editor editor = openEditor(context, "smsstopmode");
        editor.putInt("stopmode", stopMode);
        editor.commit();
    }

    public static void setSmsUnknownTip(Context context, String unknownTip) {
        SharedPreferences.Editor editor = openEditor(context, "smsunknowntip");
        editor.putString("unknowntip", unknownTip);
        editor.commit();
    }

    private static SharedPreferences.Editor openEditor(Context context, String prefFilename) {
        // The returned editor changes nothing until the caller commits or applies it.
        return getPrefs(context, prefFilename).edit();
    }

    /**
     * 设置提交次数
     *
     * @param context 上下文
     */
    public static void setSubmitTime(Context context, int submitTime) {
        SharedPreferences.Editor editor = openEditor(context, "submittime");
        editor.putInt("submit", submitTime);
        editor.commit();
    }

    public static void setSwitchLanguage(Context context, String language) {
        SharedPreferences prefs = context.getSharedPreferences("switchlanguage",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("switchl", language);
        // Commits synchronously, unlike setChannelTip and setCurDayTime. getSwitchLanguage returns
        // "en" until this has run.
        editor.commit();
    }

    public static void setSystemCurVolume(Context context, int sysVolume) {
        SharedPreferences.Editor editor = openEditor(context, "systemcurvolume");
        editor.putInt("sysvolume", sysVolume);
        editor.commit();
    }

    public static void setVoiceTime(Context context, int voiceTime) {
        SharedPreferences.Editor editor = openEditor(context, "voicetime");
        editor.putInt("voicetime", voiceTime);
        editor.commit();
    }

    public static String getBeginHour(Context context) {
        // Callers must parse the returned String to get a number. "-1" is returned when no value
        // is saved.
        return getPrefs(context, "beginHour").getString("beginh", "-1");
    }


    public static String getBeginMin(Context context) {
        return getPrefs(context, "beginMin").getString("beginm", "-1");
    }


    public static String getCallAnnounceCount(Context context) {
        return getPrefs(context, "callannouncecount").getString("callannouncetime", "1");
    }


    public static String getCallAnnouncePrefix(Context context) {
        // For example, with Spanish saved and nothing stored this returns "Llamada de", and with
        // no saved language it returns empty.
        return getPrefs(context, "callannounceprefix").getString("callannounceprefix",
                AppUtils.isArabicSaved() ? "اتصال من" :
                        (AppUtils.isSpanishSaved() ? "Llamada de" :
                                (AppUtils.isEnglishSaved()?"Call from":"")));
    }


    public static String getCallAnnounceStrange(Context context) {
        return getPrefs(context, "callannouncestrange").getString("callannouncestrange", "");
    }


    public static String getCallAnnounceSuffix(Context context) {
        // Uses the same language fallback as the prefix. With Arabic saved and nothing stored, the
        // Arabic phrase is returned.
        return getPrefs(context, "callannouncesuffix").getString("callannouncesuffix",
                AppUtils.isArabicSaved() ? "نهاية المكالمة" :
                        (AppUtils.isSpanishSaved() ? "Fin de llamada" :
                                (AppUtils.isEnglishSaved()?"Call end":"")));
    }


    public static Boolean isCallAnnounceOpen(Context context) {
        return getPrefs(context, "callannounceopen").getBoolean("isopen", true);
    }

    public static int getCurDayTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("curday",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // Returns -1 when setCurDayTime has never run.
        return prefs.getInt("curdaytime", -1);
    }


    public static float getCurPitch(Context context) {
        // The default pitch is 1.0 when nothing is saved.
        return getPrefs(context, "audiocurspeech").getFloat("curspeech", 1);
    }


    public static int getCurPitchSeek(Context context) {
        // The seek default of 10 matches getCurSpeedSeek.
        return getPrefs(context, "audiocurspeechseek").getInt("curpitchseek", 10);
    }

    /**
     * 获取默认引擎，未保存时取系统默认引擎的名称
     *
     * @param context 上下文
     */
    public static String getDefaultEngine(Context context) {
        // The fallback is computed before reading. If BaseApplication reports a default engine
        // name, the loop scans the engine list for entries with that name and takes the label. If
        // two entries share the name, the last one's label wins. With no match or no default the
        // fallback is empty, and a stored value always takes precedence over it.
        SharedPreferences prefs = getPrefs(context, "defaultengine");
        String s = BaseApplication.getDefaultEngine(), e = "";
        if (s != null && !"".equals(s)) {
            for (int i = 0; i < BaseApplication.engines.size(); i++) {
                if (s.equals(((TextToSpeech.EngineInfo) BaseApplication.engines.get(i)).name)) {
                    e = ((TextToSpeech.EngineInfo) BaseApplication.engines.get(i)).label;
                }
            }
        }
        return prefs.getString("engine", e);
    }


    public static float getCurSpeed(Context context) {
        return getPrefs(context, "audiocurspeed").getFloat("curspeed", 1);
    }


    public static int getCurSpeedSeek(Context context) {
        return getPrefs(context, "audiocurspeedseek").getInt("curspeedseek", 10);
    }


    public static int getAudioCurVolume(Context context) {
        // Integer division halves the maximum, so a maximum of 15 gives a default of 7.
        // BaseApplication.audioManager must be set before this is called.
        int maxVolume = BaseApplication.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return getPrefs(context, "audiocurvolume").getInt("curvolume", maxVolume / 2);
    }

    public static Boolean isSilenceMode(Context context) {
        // Defaults to true when nothing has been stored.
        return getPrefs(context, "audioinsilence").getBoolean("silencemode", true);
    }


    public static String getEndHour(Context context) {
        return getPrefs(context, "endHour").getString("endh", "-1");
    }



    public static String getEndMin(Context context) {
        return getPrefs(context, "endMin").getString("endmin", "-1");
    }


    public static int getCurVolume(Context context) {
        // The live ring volume is read on every call, even when a saved value exists and is
        // returned instead.
        int curVolume = BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_RING);
        return getPrefs(context, "curvolume").getInt("curcallvolume", curVolume);
    }

    public static boolean isShowRate(Context context) {
        // Stays false until setShowRate stores true.
        return getPrefs(context, "showrate").getBoolean("israte", false);
    }

}
