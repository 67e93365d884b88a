package com.bribevan;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the advice coming: creates the notification channel "kau" that AlarmReceiver posts on, and
 * sets a daily alarm, the first a day from now, that broadcasts to AlarmReceiver with no action.
 */
public class MyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(
                new NotificationChannel("kau", "Crop advice", NotificationManager.IMPORTANCE_DEFAULT));

        // MainActivity starts this service at each launch: an alarm already set (its PendingIntent
        // still exists) is kept, as setting it again would push the next advice back a day.
        Intent alarm = new Intent(this, AlarmReceiver.class);
        if (PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_NO_CREATE) != null) {
            return START_STICKY;
        }

        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarmIntent);

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
