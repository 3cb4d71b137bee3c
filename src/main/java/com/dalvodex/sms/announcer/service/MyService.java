/*
 * Turns each start request into a foreground service: it builds an ongoing notification whose tap
 * opens MainActivity, calls startForeground with it, logs the event and returns START_STICKY so
 * the system recreates the service after killing it. On Android O and later the notification
 * channel is created first, because builders there need a channel id. Binding is refused, as
 * onBind returns null.
 */
package com.dalvodex.sms.announcer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.main.MainActivity;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.EventKeys;

/**
 * Keeps the app running in the foreground with an ongoing notification; a tap on it opens
 * MainActivity.
 */
public class MyService extends Service {
    private static final String CHANNEL_ID = "announcer";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            // Creating a channel again with the same id on a later start keeps the one channel
            // rather than adding another.
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        PendingIntent openMain = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), AppUtils.getPendingIntentFlags());
        Notification notification = builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_text))
                .setContentIntent(openMain)
                .setOngoing(true)
                .build();
        // The fixed id makes each start replace the same notification.
        startForeground(NOTIFICATION_ID, notification);
        DebugLog.logMessage(EventKeys.residentNotice);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
