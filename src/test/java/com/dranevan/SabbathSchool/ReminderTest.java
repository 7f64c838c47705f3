/*
 * Checks the daily reminder. A fired alarm is replayed by starting ReminderService directly: with
 * today's lesson installed the notification reads "Read Day <date>" with a square picture and one
 * Read action, gaining a Listen action once a receiver for the audio app's "play" intent exists;
 * with no lesson the service announces a new quarter found on a test server. Other cases check
 * that setupTimer keeps exactly one daily alarm at the stored time, or none when turned off, and
 * that boot and the Kotlin receivers reach the same code.
 */
package com.dranevan.SabbathSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.dranevan.SabbathSchool.utils.ReminderService;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @After
    public void stopServer() {
        // Runs after every test, so a server started by serve does not carry over to the next
        // test.
        TestApp.stopServing();
    }

    /**
     * Every notification posted so far, read through the Robolectric shadow.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * The alarm fires: it starts the reminder service.
     */
    private static void trigger() {
        // Flags 0 and start id 1, as the system passes on the first start.
        Robolectric.buildService(ReminderService.class, new Intent(TestApp.app(), ReminderService.class))
                .create().startCommand(0, 1);
    }

    @Test
    public void todaysLessonIsPostedWithItsPictureAndActions() {
        LocalDate saturday = TestApp.saturday();
        // Installs a lesson for this week with a picture, so the reminder has something to show.
        TestApp.install(TestApp.quarter(saturday, 1, 1, "").picture(saturday, TestApp.picture()), "q.zip");
        trigger();

        Notification notification = notifications().get(0);
        assertEquals("Read Day " + LocalDate.now(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        BitmapDrawable picture = (BitmapDrawable) notification.getLargeIcon().loadDrawable(TestApp.app());
        // The large icon is expected to be square, whatever the picture's own shape.
        assertEquals(picture.getBitmap().getWidth(), picture.getBitmap().getHeight());
        // With no audio app installed only the Read action appears.
        assertEquals(1, notification.actions.length);
        assertEquals("Read", notification.actions[0].title.toString());

        // Registers a receiver for the "play" action with the ssa scheme and the audio app's
        // authority, so the service can see that the audio app is present.
        ComponentName audio = new ComponentName("com.dranevan.SabbathSchoolAudio", "com.dranevan.SabbathSchoolAudio.Play");
        shadowOf(TestApp.app().getPackageManager()).addReceiverIfNotPresent(audio);
        IntentFilter play = new IntentFilter("play");
        play.addDataScheme("ssa");
        play.addDataAuthority("com.dranevan.SabbathSchoolAudio", null);
        shadowOf(TestApp.app().getPackageManager()).addIntentFilterForReceiver(audio, play);
        // Fires again so the notification is posted with the audio app now present.
        trigger();

        notification = notifications().get(0);
        assertEquals(2, notification.actions.length);
        assertEquals("Listen", notification.actions[1].title.toString());

        // Listen: the app hands the notification's request on to the audio app
        TestApp.start(shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        Intent broadcast = shadowOf(TestApp.app()).getBroadcastIntents().get(0);
        assertEquals("play", broadcast.getAction());
        assertEquals("ssa://com.dranevan.SabbathSchoolAudio", broadcast.getDataString());
        // The broadcast carries the same "listen" extra the notification's intent held, here
        // "lesson".
        assertEquals("lesson", broadcast.getStringExtra("listen"));
    }

    @Test
    public void withNoLessonTheServersNewQuarterIsAnnounced() throws Exception {
        // No lesson is installed; the quarter is only offered by a server over a temporary folder.
        TestApp.quarter(TestApp.saturday(), 1, 1, "").write(
                new java.io.File(TestApp.serve(Files.createTempDirectory("served").toFile()), "q.zip"));
        trigger();
        // The check against the server runs asynchronously, so the notification is awaited.
        TestApp.waitFor("the notification", () -> !notifications().isEmpty());
        assertEquals(TestApp.app().getString(R.string.new_quarter_available),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) TestApp.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Expects exactly one repeating alarm, repeating daily, next due in the future at the given
     * hour and minute and aimed at ReminderService.
     */
    private static void assertDailyAt(int hour, int minute) {
        assertEquals(1, alarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, due.get(Calendar.MINUTE));
        // The next due time must lie ahead, so a time already past today moves on to tomorrow.
        assertTrue(alarm.getTriggerAtMs() > Calendar.getInstance().getTimeInMillis());
        assertEquals(ReminderService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theTimerArmsOneDailyAlarmAtTheReminderTimeAndNoneWhenOff() {
        ReminderService.setupTimer(TestApp.app());
        // With nothing stored, the default of 480 minutes gives 08:00.
        assertDailyAt(8, 0);

        // 21 * 60 + 45 = 1305 minutes, read back as 21:45.
        MyApplication.getSharedPreferences(TestApp.app()).edit().putInt("reminder_time", 21 * 60 + 45).commit();
        ReminderService.setupTimer(TestApp.app());
        // Still one alarm: arming again replaces the earlier one rather than adding a second.
        assertDailyAt(21, 45);

        MyApplication.getSharedPreferences(TestApp.app()).edit().putBoolean("reminder", false).commit();
        ReminderService.setupTimer(TestApp.app());
        // With the reminder off no alarm remains, not even the one armed before.
        assertEquals(0, alarms().size());
    }

    @Test
    public void bootRearmsTheReminder() {
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the queue is run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertDailyAt(8, 0);
    }

    @Test
    public void theKotlinReceiversReachTheSameReminderCode() {
        // The receivers in the lower-case package are used directly; they are expected to reach
        // the same alarm setup as ReminderService.setupTimer.
        new com.dranevan.sabbathschool.utils.BootReceiver().onReceive(TestApp.app(), new Intent());
        assertDailyAt(8, 0);

        new com.dranevan.sabbathschool.utils.ReminderService().onReceive(TestApp.app(), new Intent());
        // The Kotlin ReminderService receiver is expected to start the Java ReminderService.
        assertEquals(ReminderService.class.getName(),
                shadowOf(TestApp.app()).getNextStartedService().getComponent().getClassName());
    }
}
