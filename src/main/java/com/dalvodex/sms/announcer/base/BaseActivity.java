/*
 * Applies the stored language code as the app locale each time an activity is created, and takes
 * over the volume keys. Both volume keys move the media stream one step with the system volume bar
 * shown. When the stored stop mode is 1, they also stop any speech from the shared engine in
 * BaseApplication or from TtsPlayer.player, then restore the ring volume. The shake listener in
 * BaseApplication does the same for stop mode 0.
 */
package com.dalvodex.sms.announcer.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.tts.TtsPlayer;
import app.util.PreferenceStore;

import java.util.Locale;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity{
    
	/**
	 * Maps a short language code to a fixed language and country pair, writes it into the shared
	 * Resources configuration, and saves the code. An unknown code leaves the configuration locale
	 * as it was, but the code is still saved. From the "in" check on, equals is called on the
	 * argument itself, so a null code that gets past the first six checks throws.
	 */
	public void setAppLocale(String switchLanguage){
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		if ("en".equals(switchLanguage)){
			configuration.setLocale(Locale.US);
		}else if ("ar".equals(switchLanguage)){
			configuration.setLocale(new Locale("ar","IQ"));
		}else if ("es".equals(switchLanguage)){
			configuration.setLocale(new Locale("es","ES"));
		}else if ("hi".equals(switchLanguage)){
			configuration.setLocale(new Locale("hi","IN"));
		}else if ("fr".equals(switchLanguage)){
			configuration.setLocale(Locale.FRANCE);
		}else if ("pt".equals(switchLanguage)){
			configuration.setLocale(new Locale("pt","PT"));
		}else if (switchLanguage.equals("in")){
			configuration.setLocale(new Locale("in","ID"));
		}else if (switchLanguage.equals("iw")){
			configuration.setLocale(new Locale("iw","IL"));
		}else if (switchLanguage.equals("tr")){
			configuration.setLocale(new Locale("tr","TR"));
		}

		// Changes the Resources object in place, so only text loaded after this call uses the new
		// locale.
		resources.updateConfiguration(configuration, displayMetrics);

		PreferenceStore.setSwitchLanguage(getApplicationContext(),switchLanguage);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Read through the application instance rather than this activity, so the setting is the
		// one shared across the process.
		String switchLanguage = PreferenceStore.getSwitchLanguage(
				BaseApplication.getInstance());
		setAppLocale(switchLanguage);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		int stopMode = PreferenceStore.getSmsStopMode(BaseApplication.getInstance());
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			BaseApplication.audioManager.adjustStreamVolume
			(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			// Stop mode 1 makes the volume keys silence speech; the shake path handles mode 0
			// instead.
			if (stopMode == 1) {
		    	if (BaseApplication.getTts() != null && BaseApplication.getTts().isSpeaking()) {
					BaseApplication.getTts().stop();
		    	}
				if (TtsPlayer.player != null && TtsPlayer.player.isPlaying()) {
					TtsPlayer.player.stop();
		    	}
				// Runs even when nothing was playing, so the ring volume is reset on every volume
				// key press in this mode.
				BaseApplication.restoreRingVolume();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			BaseApplication.audioManager.adjustStreamVolume
			(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			if(stopMode == 1){
		    	if(BaseApplication.getTts() != null && BaseApplication.getTts().isSpeaking()){
					BaseApplication.getTts().stop();
		    	}
				if(TtsPlayer.player!=null&& TtsPlayer.player.isPlaying()){
					TtsPlayer.player.stop();
		    	}
				BaseApplication.restoreRingVolume();
			}
			return true;
		}
		
		// The volume keys are consumed above, so the window does not change the volume a second
		// time; other keys are passed to super.
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
    protected void onPause() {
        super.onPause();
    
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
   
}
