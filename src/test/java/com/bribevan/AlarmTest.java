/*
 * Robolectric tests of the daily advice path, from a boot broadcast starting MyService, through
 * the channel and the single repeating alarm it sets, to AlarmReceiver posting the next pending
 * advice. startService starts the service and expects exactly one scheduled alarm, which also
 * holds after a second start because the existing alarm is kept. fire sends the alarm's
 * PendingIntent and then drains the main looper, so the receiver has run before any assertion.
 * Each test gets a fresh application, so the database and the alarm list start empty.
 */
package com.bribevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * startCommand(0, 1) passes flags 0 and start id 1; MyService ignores both.
     */
    private ScheduledAlarm startService() {
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        List<ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    private void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // send only queues the broadcast; idling the main looper delivers it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsMyService() {
        // Only the next started service is checked, so this holds whichever receiver in the app
        // handles boot completion.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceCreatesChannelAndDailyAlarmForAlarmReceiver() throws Exception {
        // Taken before the service starts, so the first trigger must be at least one full day
        // after this moment.
        long now = System.currentTimeMillis();
        ScheduledAlarm alarm = startService();

        assertNotNull(notificationManager.getNotificationChannel("kau"));
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= now + AlarmManager.INTERVAL_DAY);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // The broadcast carries no action, so the receiver must act on any intent aimed at it.
        assertNull(intent.getAction());

        // opening the app again later keeps the alarm already set rather than pushing it back
        Thread.sleep(2);
        // The short sleep means a newly set alarm would have a strictly later trigger, so equal
        // trigger times show that the first alarm survived the second start.
        assertEquals(alarm.getTriggerAtMs(), startService().getTriggerAtMs());
    }

    @Test
    public void alarmShowsNextAdviceAndFlagsItShown() throws Exception {
        // Crop 1 is planted in English; as the first batch in a fresh database it gets id 1, which
        // the notification's extra is checked against below.
        new DBHelper(app).SaveBatch(1, new Date(), 1);
        ScheduledAlarm alarm = startService();

        fire(alarm);
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("kau", n.getChannelId());
        // The title joins the crop name and the advice title with " - ".
        assertEquals("Amaranthus - Title in English for Action - 1", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().endsWith("on the Day - 1"));
        // Tapping the notification opens that planting's advice list, with the batch id passed as
        // a String.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Notifications.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("EXTRA_BATCH_ID"));

        // The second fire shows the next advice under notification id 0, so it replaces the first
        // advice rather than adding a second notification.
        fire(alarm);
        assertEquals("Amaranthus - Title in English for Action - 2", shadowOf(notificationManager)
                .getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void alarmWithNothingPendingPostsNothing() throws Exception {
        // With no planting saved there is no pending advice, and the receiver posts nothing.
        fire(startService());
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
