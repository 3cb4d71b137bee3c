package com.dalvodex.sms.announcer.service;

import android.app.Notification;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.tts.Announcer;

/**
 * Reads out the messages that the default SMS app posts as notifications: the title is the sender
 * and the text the content.
 */
public class NLService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String smsPackage = Telephony.Sms.getDefaultSmsPackage(this);
        if (smsPackage == null || !smsPackage.equals(sbn.getPackageName())) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        Announcer.speak(title == null ? "" : title.toString(), text == null ? "" : text.toString(), false, false);
    }
}
