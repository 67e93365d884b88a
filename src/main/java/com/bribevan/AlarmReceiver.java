/*
 * Reacts to boot broadcasts by starting MyService, and to any other intent by taking one pending
 * advice from DBHelper and posting it as a notification. The advice is marked shown only after the
 * notification is posted, so a failure before that leaves it pending for the next broadcast.
 * Tapping the notification opens Notifications with the advice's batch id.
 */
package com.bribevan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && context != null) {

             // Both boot actions are handled the same way; any other action, or an intent with no
             // action, falls through to showing a message.
             if (intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_LOCKED_BOOT_COMPLETED))) {
                    Intent i = new Intent(context,MyService.class);
                    context.startService(i);
             } else {
                 DBHelper db = new DBHelper(context);
                 // GetNextMessage returns an empty map when nothing is pending, so every get below
                 // yields null and the null title check skips the notification.
                 HashMap<String, String> hmap = db.GetNextMessage();

                 String title = hmap.get("title");
                 String description = hmap.get("description");
                 String id = hmap.get("id");
                 String batch = hmap.get("batch");

                 if (title != null) {
                     showNotification(context, title, description, batch);
                     db.FlagShown(id);
                 }
             }
        }
    }



    private void showNotification(Context context, String title, String text, String batch) {

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "kau")
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.iconsmall)
                        .setLargeIcon(largeIcon)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);


        // An empty or missing description leaves the notification with a title only.
        if (text != null && !text.isEmpty()){
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(text));
            mBuilder.setContentText(text);
        }

        Intent notificationIntent = new Intent(context, Notifications.class);
        notificationIntent.putExtra("EXTRA_BATCH_ID", batch);

        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // rewrite the batch extra of an earlier notification's intent.
        Random rand = new Random();
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, rand.nextInt(999999), notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(soundUri);
        NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification m =  mBuilder.build();
        m.defaults = Notification.DEFAULT_ALL;
        // All notifications share id 0, so each new one replaces the previous one still on screen.
        mNotificationManager.notify(0, m);

    }


}
