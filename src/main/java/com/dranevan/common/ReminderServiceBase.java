/*
 * Runs a reminder once a day: setTimer schedules a repeating wake-up alarm that starts the
 * subclass service, and each start calls onTriggered with the application context. The time of day
 * comes from the subclass's preferences through getAlarmTimeOfDay, and REMINDER_ID is the
 * notification slot that subclasses post to and that setTimer clears.
 */
package com.dranevan.common;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public abstract class ReminderServiceBase extends Service {
    protected static final int REMINDER_ID = 1;

    /**
     * Returns minutes after midnight, defaulting to 480 (08:00), or -1 when the reminder is
     * switched off; the reminder counts as on when no setting exists.
     */
    protected int getAlarmTimeOfDay(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        boolean reminderOn = settings.getBoolean("reminder", true);
        if (!reminderOn) {
            return -1;
        } else {
            return settings.getInt("reminder_time", 8 * 60);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started by the alarm.
        return null;
    }

    @Override
    public void onStart(Intent i, int startId) {
        Log.v("SsqReminder", i.toURI());
        onTriggered(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        Log.v("SsqReminder", i.toURI());
        onTriggered(getApplicationContext());
        // If the process is killed, the service is not restarted; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    protected abstract SharedPreferences getSharedPreferences(Context context);
    protected abstract void onTriggered(final Context context);

    /**
     * Sets the timer schedule on android OS
     */
    protected <T extends ReminderServiceBase> void setTimer(Context context, Class<T> cls) {
        // remove the notification if present
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any reminder still showing before rescheduling or disabling it.
        notificationManager.cancel(REMINDER_ID);

        Intent i = new Intent(context, cls);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancelling first keeps a single repeating alarm. The PendingIntent matches the earlier
        // one (same component, request code 0), and when the reminder is disabled nothing is
        // re-registered.
        am.cancel(pi);

        // call the reminder service every day at the target time
        long millisPerDay = 24 * 60 * 60 * 1000;
        int targetTime = getAlarmTimeOfDay(context);
        if (targetTime < 0) {
            Log.v("SsqReminder", "Reminder not set");
        } else {
            Calendar now = Calendar.getInstance();
            Calendar due = (Calendar) now.clone();
            due.set(Calendar.HOUR_OF_DAY, targetTime / 60);
            due.set(Calendar.MINUTE, targetTime % 60);
            due.set(Calendar.SECOND, 0);
            due.set(Calendar.MILLISECOND, 0);

            // A time already passed today moves to tomorrow. At 09:15 with target 480, due becomes
            // 08:00 tomorrow, 81,900,000 ms away. millisPerDay (86,400,000) fits in an int, so the
            // cast is lossless.
            if (due.compareTo(now) <= 0) {
                due.add(Calendar.MILLISECOND, (int) millisPerDay);
            }

            long timeTilDue = due.getTimeInMillis() - now.getTimeInMillis();

            // RTC_WAKEUP wakes the device at the wall-clock time, and the alarm repeats every 24
            // hours from the first due time.
            am.setRepeating(AlarmManager.RTC_WAKEUP, due.getTimeInMillis(),
                    millisPerDay, pi);
            Log.w("SsqReminder", "Reminder set for " + timeTilDue + "ms");
        }
    }
}
