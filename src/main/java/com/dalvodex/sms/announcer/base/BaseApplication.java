/*
 * Sets up process-wide state when the app starts: the analytics agent, the audio manager, the
 * default speech engine, the list of installed engines and a shake listener. The engine's init
 * callback reads the default voice locale and, on first run, saves a LocaleBean. It then builds
 * availableLocales with ar-IQ first and en-US included, and starts LocaleLoader to test the
 * engine's other languages on a background thread. initTts rebuilds the engine for a named engine
 * package and fills the same list. restoreRingVolume is shared by the activity's volume keys, the
 * shake listener and the end of the "callend" utterance.
 */
package com.dalvodex.sms.announcer.base;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import app.tts.TtsPlayer;
import app.util.AppUtils;
import app.util.AudioUtils;
import app.util.DebugLog;
import app.util.EventKeys;
import app.util.PreferenceStore;
import app.util.ShakeDetector;

import com.dalvodex.sms.announcer.bean.LocaleBean;
import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Application基类
 */
public class BaseApplication extends Application {
	private static TextToSpeech tts;
	public static Locale locale;
	/**
	 * Synchronized because the init callbacks and LocaleLoader's background thread both add to it.
	 */
	public static List availableLocales = Collections.synchronizedList(new ArrayList());
	public static List engines = new ArrayList();
	public static List engineLabels = new ArrayList();
	private static BaseApplication instance;
	public static AudioManager audioManager;
	public static boolean restoreVolume = false;
	public static boolean localeSet = false;
	/**
	 * Filled by the init callback just before LocaleLoader starts, and read by LocaleLoader
	 * through its weak reference.
	 */
	Set availableLanguages = null;
	ShakeDetector shakeDetector;
	static long startTime;
	/**
	 * SUCCESS has the same value 0 as LANG_AVAILABLE, so matches on language alone or on language
	 * and country pass, while LANG_COUNTRY_VAR_AVAILABLE does not.
	 */
	private static Boolean isSuccess(int status) {
		return (status == TextToSpeech.SUCCESS) || (status == TextToSpeech.LANG_COUNTRY_AVAILABLE);
	}
	
	public static String getDefaultEngine(){
		if (tts != null) {
			return tts.getDefaultEngine();
		}
		return null;
	}
	
    public static BaseApplication getInstance() {
        return instance;
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    public void initTextToSpeech(Context context){
        // The engine is assigned to the static field as soon as the constructor returns, but it is
        // usable only once onInit reports SUCCESS.
        startTime = System.currentTimeMillis();
		try {
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener(){
				@Override
				public void onInit(int status) {
					if(status == TextToSpeech.SUCCESS) {
						tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
							@Override
							public void onUtteranceCompleted(String utteranceId) {
								// Only the utterance with id "callend" brings the media stream
								// back to its saved system volume, and then brings back the ring
								// volume if restoreVolume is set.
								if ("callend".equals(utteranceId)) {
									int cur = PreferenceStore.getSystemCurVolume(getInstance());
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
									if(restoreVolume){
										BaseApplication.restoreRingVolume();
									}
								}
							}
						});
						int rst = TextToSpeech.LANG_MISSING_DATA;
						Locale locale  = null;
						try {
							// Default voices are not looked up on Android 6.0 unless the maker
							// string contains "samsung". If getDefaultVoice throws,
							// getDefaultLanguage is tried under the same condition.
							if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.M) ||
									Build.MANUFACTURER.contains("samsung")) {
								if (tts != null && tts.getDefaultVoice() != null) {
									locale = tts.getDefaultVoice().getLocale();
								}
							}
						}catch (Exception e){
							try {
								if (tts != null) {
									if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.M) ||
											Build.MANUFACTURER.contains("samsung")) {
										locale = tts.getDefaultLanguage();
									}
								}
							}catch (Exception e2){
								e.printStackTrace();
							}
						}
						if(locale != null){
							DebugLog.logMessage(EventKeys.hasDefaultTts);
							try {
								if (tts != null) {
									rst = tts.setLanguage(locale);
								}
							}catch (IllegalArgumentException e){
								e.printStackTrace();
							}
						}						
						// rst is still LANG_MISSING_DATA when no locale was found, so that case
						// also takes this branch and, on first run, saves ar-IQ or en-US depending
						// on the device locale.
						if(rst != TextToSpeech.LANG_COUNTRY_AVAILABLE && rst != TextToSpeech.LANG_AVAILABLE){
							if(PreferenceStore.isFirstEnter(BaseApplication.getInstance())){
								LocaleBean bean = new LocaleBean();
								if(AppUtils.isArabicLocale(BaseApplication.getInstance())){
									bean.setLocale(new Locale("ar", "IQ"));
								} else{
									bean.setLocale(Locale.US);
									DebugLog.logMessage(EventKeys.hasNoDefaultTts);
								}
								PreferenceStore.saveObject("file_key", "value_key", bean);
							}
						} else{
							if(PreferenceStore.isFirstEnter(BaseApplication.getInstance())){
								LocaleBean bean = new LocaleBean();
								if(AppUtils.isArabicLocale(BaseApplication.getInstance()))
									bean.setLocale(new Locale("ar", "IQ"));
								else
									bean.setLocale(locale);
								PreferenceStore.saveObject("file_key", "value_key", bean);
								if(locale != null){
									if("ar".equals(locale.getLanguage())){
										DebugLog.logMessage(EventKeys.defaultVoiceIsAr);
									}
								}
							}
							if(!availableLocales.contains(locale)) {
								availableLocales.add(locale);
							}
						} 
												
						// Example: after a first-run failure the list goes from [] to [en_US] and
						// then to [ar_IQ, en_US]. After success with de_DE it goes to [de_DE,
						// en_US] and then to [ar_IQ, de_DE, en_US].
						if(!availableLocales.contains(Locale.US)) {
							availableLocales.add(Locale.US);
						}
						// Moved to the front, so a later init leaves a single ar-IQ entry.
						availableLocales.remove(new Locale("ar", "IQ"));
						availableLocales.add(0, new Locale("ar", "IQ"));
						
						try {
							if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.M) ||
									Build.MANUFACTURER.contains("samsung")) {
								if (tts != null) {
									availableLanguages = tts.getAvailableLanguages();
								}
							}
						} catch(Exception e){
							e.getMessage();
						}
						// Started only after availableLanguages is set above, so the loader sees
						// this engine's languages.
						new LocaleLoader(BaseApplication.getInstance()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		FlurryAgent.Builder analyticsBuilder = new FlurryAgent.Builder();
		analyticsBuilder.withLogEnabled(true).build(this, "YOUR_ANALYTICS_API_KEY");
		// Set before the engine is created, because its callbacks call getInstance.
		instance = this;		
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		initTextToSpeech(this);
		loadEngines();
		registerShakeDetector();
	}

	
	/**
	 * Replaces engines with the engine's list and rebuilds engineLabels in the same order. It also
	 * saves whether any engine exists and logs an event for each engine, depending on whether its
	 * name equals com.google.android.tts. Any exception, including a missing engine, is only
	 * printed.
	 */
	private void loadEngines() {
		try {
			engineLabels.clear();
			engines = getTts().getEngines();
			if (engines != null) {
				if(engines.size() > 0)
					PreferenceStore.setHasTtsEngine(this, true);
				else{
					PreferenceStore.setHasTtsEngine(this, false);
					DebugLog.logMessage(EventKeys.notTts);
				}
				
				for(int i = 0 ; i < engines.size(); i++){
					String label = ((TextToSpeech.EngineInfo) engines.get(i)).label;
					if("com.google.android.tts".equals(((TextToSpeech.EngineInfo) engines.get(i)).name)){
						DebugLog.logMessage(EventKeys.installGoogleTts);
					} else{
						DebugLog.logMessage(EventKeys.installNonGoogleTts);
					}
					engineLabels.add(label);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static TextToSpeech getTts() {
		return tts;
	}

	/**
	 * Like initTextToSpeech but bound to the given engine package, with no utterance listener and
	 * no first-run check. A supported default locale is saved every time, and locale and localeSet
	 * are set. The loader here reuses availableLanguages from the last initTextToSpeech run.
	 */
	public static void initTts(final Context context, final String engine){
		try {
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener(){
				@Override
				public void onInit(int status) {
					if(status == TextToSpeech.SUCCESS) {
						int rst = TextToSpeech.LANG_MISSING_DATA;
						Locale locale = null;
						try {
							if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.M) ||
									Build.MANUFACTURER.contains("samsung")) {
								if (tts.getDefaultVoice() != null) {
									locale = tts.getDefaultVoice().getLocale();
								}
							}
						}catch (Exception e){
							try {
								if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.M) ||
										Build.MANUFACTURER.contains("samsung")) {
									locale = tts.getDefaultLanguage();
								}
							}catch (Exception e2){
								e.printStackTrace();
							}
						}
						new LocaleLoader(BaseApplication.getInstance()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
						if(locale != null){
							rst = tts.setLanguage(locale);
						}						
						if(rst == TextToSpeech.LANG_COUNTRY_AVAILABLE || rst == TextToSpeech.LANG_AVAILABLE){
							BaseApplication.locale = locale;
							LocaleBean bean = new LocaleBean();
							bean.setLocale(locale);
							localeSet = true;
							PreferenceStore.saveObject("file_key", "value_key", bean);
							if(!availableLocales.contains(locale)) {
								availableLocales.add(locale);
							}
						} 
						
						if(!availableLocales.contains(Locale.US)) {
							availableLocales.add(Locale.US);
						}
						availableLocales.remove(new Locale("ar", "IQ"));
						availableLocales.add(0, new Locale("ar", "IQ"));
					}
				}
			}, engine);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the saved ring volume back to the ring stream only when call announcing is on and
	 * AudioUtils reports ringer state 1. Otherwise it does nothing.
	 */
	public static void restoreRingVolume(){
		Boolean enable = PreferenceStore.isCallAnnounceOpen(BaseApplication.getInstance());
		int ringerPhoneMode = AudioUtils.getRingerState();
		if (enable && ringerPhoneMode == 1) {
			int cur = PreferenceStore.getCurVolume(BaseApplication.getInstance());
			audioManager.setStreamVolume(AudioManager.STREAM_RING, cur, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}

    private void registerShakeDetector() {
        shakeDetector = new ShakeDetector(this);//初始化ShakeDetector
        shakeDetector.setListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                int stopMode = PreferenceStore.getSmsStopMode(BaseApplication.getInstance());
                // Shake stops speech only in stop mode 0, the opposite of the activity's
                // volume-key mode 1.
                if (stopMode == 0) {
                	if(BaseApplication.getTts() != null && BaseApplication.getTts().isSpeaking()){
    					BaseApplication.getTts().stop();
                	}
                	if (TtsPlayer.player != null && TtsPlayer.player.isPlaying()) {
                		TtsPlayer.player.stop();
		            }
                	BaseApplication.restoreRingVolume();
                }
            }
        });
    }
    /**
     * The weak reference lets the application be collected without waiting for this task; the
     * result list is availableLocales itself.
     */
    private static class LocaleLoader extends AsyncTask<Void, Void, List> {
		private WeakReference contextRef;
		
		LocaleLoader(Context context) {
			contextRef = new WeakReference(context);
		}

		@Override
		protected List doInBackground(Void... params) {
			return loadAvailableLanguages(params);
		}
		
		/**
		 * Tries one locale per language code, skipping null and the Locale.US constant object.
		 * Each locale that the engine accepts is appended to availableLocales. Each try calls
		 * setLanguage on the shared engine, so its current language ends as the last one tried.
		 * Exceptions stop the scan silently, and the locales added so far stay in the list.
		 */
		protected List loadAvailableLanguages(Void... params) {
			try {
			ArrayList langs = new ArrayList();
				BaseApplication context = (BaseApplication)contextRef.get();
				if (context != null) {
					if(context.availableLanguages != null){
						Iterator iter = context.availableLanguages.iterator();
						while (iter.hasNext()){
							Locale loc = (Locale)iter.next();
							if (loc != null && loc != Locale.US) {
								if(!langs.contains(loc.getLanguage())){
									langs.add(loc.getLanguage());
									if (tts != null) {
										int val = tts.setLanguage(loc);
										if (isSuccess(val)) {
											availableLocales.add(loc);
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
			return availableLocales;
		}
		
		@Override
		protected void onPostExecute(List result) {
			publishResult(result);
		}
		
		/**
		 * Only forwards to AsyncTask's default onPostExecute.
		 */
		protected void publishResult(List result) {
			super.onPostExecute(result);
		}
	}
}
