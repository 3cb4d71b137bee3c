/*
 * Receives phone-state broadcasts and turns the EXTRA_STATE string into a TelephonyManager
 * call-state int. That int goes to onCallStateChanged, which acts only when it differs from the
 * stored previous state. The state fields and the call flag are static, so they persist across
 * broadcasts even if each one reaches a new receiver object. Each transition is logged, split by
 * whether ContactLookup finds a name for the number. A call that was answered and then ends may
 * also open the rating tips dialog.
 */
package com.dalvodex.sms.announcer.call.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.telephony.TelephonyManager;

import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.main.TipsDialogActivity;

import app.util.ContactLookup;
import app.util.DebugLog;
import app.util.EventKeys;
import app.util.PreferenceStore;

import app.tts.Announcer;
import app.tts.TtsPlayer;

import java.util.Calendar;

/**
 * Turns phone-state broadcasts into state transitions. It announces on ringing, and when ringing
 * ends or a call is answered it stops speech and restores the ring volume.
 */
public class PhoneReceiver extends BroadcastReceiver {

	// 上一次电话通话状态
	private static int previousState;
	// 当前电话通话状态
	private static int currentState;
	/**
	 * Kept from onReceive so showTipsIfNeeded can start an activity.
	 */
	private Context context;

	/**
	 * Set on ringing and on answering, and cleared on every transition to idle. It lets an
	 * answered call's end be told apart from idle after an outgoing call.
	 */
	private static boolean callStarted = false;

	private String callState;
	private String phoneNumber;

	/**
	 * A null or empty name from ContactLookup counts as a number with no contact; the same rule is
	 * used by the two log methods below.
	 */
	private void logAnsweredCall(String incomingNumber){
		String contactName = ContactLookup.lookupContactName(incomingNumber);
		if(contactName == null || "".equals(contactName)){
			DebugLog.logMessage(EventKeys.allStrangeIncomingReceive);
		}else {
			DebugLog.logMessage(EventKeys.allContactIncomingReceive);
		}
	}

	private void logRingingEnded(String incomingNumber){
		String contactName = ContactLookup.lookupContactName(incomingNumber);
		if(contactName == null || "".equals(contactName)){
			DebugLog.logMessage(EventKeys.allStrangeIncomingMissed);
		}else {
			DebugLog.logMessage(EventKeys.allContactIncomingMissed);
		}
	}

	private void logRinging(String incomingNumber){
		DebugLog.logMessage(EventKeys.allIncoming);
		String contactName = ContactLookup.lookupContactName(incomingNumber);

		if( contactName == null || "".equals(contactName)){
			DebugLog.logMessage(EventKeys.allStrangeIncoming);
		}
		else {
			DebugLog.logMessage(EventKeys.allContactIncoming);
		}
	}

	private void showTipsIfNeeded(){
		int callTimes = PreferenceStore.getVoiceTime(BaseApplication.getInstance());
		boolean showedRate = PreferenceStore.isShowRate(BaseApplication.getInstance());
		int showTime = PreferenceStore.getRateShowTime(BaseApplication.getInstance());
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// Shows the dialog only when the voice time is above 0, the rating has not been shown, and
		// the stored show day is -1 or today. For example, a stored 45 matches only on day 45 of
		// the year.
		if(callTimes > 0 && !showedRate && (showTime == -1 || showTime == today)) {
			// 弹框
			Intent intent = new Intent(context, TipsDialogActivity.class);
			// Needed because a receiver's context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 来电状态改变
	 * @param state 状态
	 * @param incomingNumber 来电号码
	 */
	public void onCallStateChanged(int state, final String incomingNumber) {
		// Repeated broadcasts of one state are ignored, so ringing is announced once.
		// previousState starts at 0, which equals CALL_STATE_IDLE, so the first idle broadcast
		// does nothing.
		if(previousState == state){
			return;
		}

		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 处于待机状态
				// Idle straight after ringing means the call was never answered.
				if(previousState == TelephonyManager.CALL_STATE_RINGING) {
					logRingingEnded(incomingNumber);
					if(BaseApplication.getTts() != null && BaseApplication.getTts().isSpeaking()) {
						BaseApplication.getTts().stop();
					}
					if(TtsPlayer.player != null && TtsPlayer.player.isPlaying()){
						TtsPlayer.player.stop();
					}
					BaseApplication.restoreRingVolume();
				} else if(callStarted) {
					if(BaseApplication.getTts() != null && BaseApplication.getTts().isSpeaking()) {
						BaseApplication.getTts().stop();
					}
					if(TtsPlayer.player != null && TtsPlayer.player.isPlaying()){
						TtsPlayer.player.stop();
					}
					BaseApplication.restoreRingVolume();
					showTipsIfNeeded();
				}
				callStarted = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 摘机（拨打电话或通话中）
				// Only offhook after ringing counts as answering; offhook reached from idle
				// changes nothing here.
				if(previousState == TelephonyManager.CALL_STATE_RINGING) {
					callStarted = true;
					logAnsweredCall(incomingNumber);
					if(BaseApplication.getTts() != null && BaseApplication.getTts().isSpeaking()) {
						BaseApplication.getTts().stop();
					}
					if(TtsPlayer.player != null && TtsPlayer.player.isPlaying()){
						TtsPlayer.player.stop();
					}
					BaseApplication.restoreRingVolume();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 来电响铃
				callStarted = true;
				logRinging(incomingNumber);
				Announcer.speak("", incomingNumber, true, false);
				break;
		}

		previousState = state;
	}

	/**
	 * 来电广播
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
        // Outgoing-call broadcasts are skipped. Other broadcasts without the incoming-number extra
        // return before any state changes.
        if(!Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){ // 呼入
            if(!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)){
                return;
            }
            //获取Extras
            BaseBundle bundle = intent.getExtras();
            if(bundle != null){
                callState = bundle.getString(TelephonyManager.EXTRA_STATE);
                phoneNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            }
            // An unrecognized state string leaves currentState at its last value, which already
            // equals previousState, so onCallStateChanged returns at once.
            if(callState.equals(TelephonyManager.EXTRA_STATE_IDLE)){ // 待机
                currentState = TelephonyManager.CALL_STATE_IDLE;
            }else if(callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){ // 摘机（拨打电话或通话中）
                currentState = TelephonyManager.CALL_STATE_OFFHOOK;
            }else if(callState.equals(TelephonyManager.EXTRA_STATE_RINGING)){ // 来电响铃
                currentState = TelephonyManager.CALL_STATE_RINGING;
            }
            onCallStateChanged(currentState,phoneNumber);
        }
	}
}
