/*
 * Shows the daily reminder notification for today's lesson when the base service's alarm fires.
 * onTriggered tries showLessonNotification, which switches to the configured language, loads
 * today's lesson and passes it to getNotification. If no lesson is stored locally,
 * checkForUpdateAndShowNotification instead asks Updater off the main thread whether a new quarter
 * is available. It then posts a plain notification under the same REMINDER_ID, so the update
 * notice and the lesson reminder replace each other. setupTimer schedules the alarm that starts
 * this service, and hasAudio decides whether a listen action is offered.
 */
package com.dranevan.SabbathSchool.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Gravity;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.R;
import com.dranevan.SabbathSchool.SabbathSchoolActivity;
import com.dranevan.SabbathSchool.model.LessonDocument;
import com.dranevan.SabbathSchool.model.LessonLoader;
import com.dranevan.SabbathSchool.model.LessonNotFoundException;
import com.dranevan.SabbathSchool.state.LessonColors;
import com.dranevan.SabbathSchool.updates.UpdateMeta;
import com.dranevan.SabbathSchool.updates.Updater;
import com.dranevan.common.ReminderServiceBase;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class ReminderService extends ReminderServiceBase {

    /**
     * Reminder settings read by the base class ("reminder", "reminder_time") come from the
     * application's own preference store.
     */
    @Override
    protected SharedPreferences getSharedPreferences(Context context) {
        return MyApplication.getSharedPreferences(context);
    }

    /**
     * Any failure while building the lesson notification lands here, but only a failure whose
     * cause is a LessonNotFoundException falls back to the update check; anything else is rethrown
     * wrapped in a RuntimeException.
     */
    @Override
    protected void onTriggered(final Context context) {
        // Build the notification
        try {
            showLessonNotification(context);
        } catch (Throwable t) {
            if (t.getCause() instanceof LessonNotFoundException) {
                // no lesson found locally. Look for updates.
                checkForUpdateAndShowNotification(context);
            } else {
                throw new RuntimeException(t);
            }
        }

    }

    /**
     * Holds a partial wake lock from before the background check until onPostExecute, so the CPU
     * can't sleep while the network lookup runs after an alarm wake-up.
     */
    public static void checkForUpdateAndShowNotification(final Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Sabbath School Reminder Service Update Check");
        wakelock.acquire();

        new AsyncTask<Void, Void, UpdateMeta>() {
            @Override
            protected UpdateMeta doInBackground(Void... params) {
                // Stays null when the update metadata can't be parsed, which onPostExecute treats
                // the same as "no update": no notification is shown.
                UpdateMeta hasUpdate = null;
                try {
                    hasUpdate = (new Updater()).getAvailableForRange(MyApplication.getActiveLanguage(context), new DateTime(Calendar.getInstance()));
                } catch (JSONException e) {
                    // ignore
                }
                return hasUpdate;
            }

            @Override
            protected void onPostExecute(UpdateMeta updateMeta) {
                // Runs on the main thread; both branches below release the wake lock, the first
                // one in a finally block so a failure while notifying still releases it.
                super.onPostExecute(updateMeta);

                // don't forget to release the wakelock
                if (updateMeta != null) {
                    try {
                        // change to the default language only for the reminder
                        MyApplication.setActiveLanguage(context, MyApplication.getSelectedLanguageFromConfig(context));

                        Intent notificationIntent = new Intent(context, SabbathSchoolActivity.class);
                        notificationIntent.putExtra("action", "read");
                        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                        String tickerText = context.getString(R.string.new_quarter_available);
                        // Lesson and colors are null here, so getNotification skips the image
                        // block and builds a text-only notification with just the read action.
                        Notification notification = getNotification(context, pendingIntent, null, null, null, tickerText);

                        // Send the notification.
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                        notificationManager.notify(REMINDER_ID, notification);
                    } finally {
                        wakelock.release();
                    }
                } else {
                    wakelock.release();
                }
            }
        }.execute();
    }

    /**
     * Exceptions from loading the lesson or parsing its colour propagate to onTriggered, which
     * decides whether to fall back to the update check.
     */
    public static void showLessonNotification(final Context context) {
        // change to the default language only for the reminder
        MyApplication.setActiveLanguage(context, MyApplication.getSelectedLanguageFromConfig(context));

        // Load today's lesson
        LessonDocument lesson = LessonLoader.get(context, LessonLoader.LessonType.REGULAR).load(new DateTime(Calendar.getInstance()), true);
        // lesson.color must be a string Color.parseColor accepts, or the resulting exception
        // reaches onTriggered and is rethrown there.
        LessonColors colors = new LessonColors(Color.parseColor(lesson.color));

        // Create the PendingIntent
        Intent notificationIntent = new Intent(context, SabbathSchoolActivity.class);
        notificationIntent.putExtra("action", "read");
        // Request code and flags are 0, so an existing PendingIntent for the same component and
        // action is reused, and its original extras are kept.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        PendingIntent pendingListenIntentLesson = null;
        // Google Play builds always offer the listen action; other builds offer it only when a
        // receiver for the audio "play" intent is installed.
        boolean isGooglePlay = MyApplication.isGooglePlay(context);
        if (isGooglePlay || hasAudio(context)) {
            Intent listenIntent = new Intent(context, SabbathSchoolActivity.class);
            // The "listen" action makes this Intent differ from the read Intent, so
            // PendingIntent.getActivity returns a separate PendingIntent rather than the read one
            // despite request code 0.
            listenIntent.setAction("listen");
            listenIntent.putExtra("listen", "lesson");
            pendingListenIntentLesson = PendingIntent.getActivity(context, 0, listenIntent, 0);
        }
        if (isGooglePlay) {
            Intent listenIntentCommentary = new Intent(context, SabbathSchoolActivity.class);
            listenIntentCommentary.setAction("listen");
            listenIntentCommentary.putExtra("listen", "commentary");
            PendingIntent.getActivity(context, 0, listenIntentCommentary, 0);
        }

        // Build the notification
        Notification notification = getNotification(context, pendingIntent, pendingListenIntentLesson, lesson, colors);

        // Send the notification.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(REMINDER_ID, notification);
    }

    /**
     * Requires a non-null lesson, since its title goes into the "read" ticker text.
     */
    protected static Notification getNotification(Context context, PendingIntent pendingIntent, PendingIntent pendingListenIntentLesson, LessonDocument lesson, LessonColors colors) {
        String tickerText = context.getString(R.string.read_x, lesson.title);
        return getNotification(context, pendingIntent, pendingListenIntentLesson, lesson, colors, tickerText);
    }

    @SuppressWarnings("deprecation")
    private static Notification getNotification(Context context, PendingIntent pendingIntent, PendingIntent pendingListenIntentLesson, LessonDocument lesson, LessonColors colors, String tickerText) {
        // The app name is used as the title both for the collapsed view and for the expanded
        // big-picture view.
        String contentTitle = context.getString(R.string.app_name);
        long when = System.currentTimeMillis();
        int icon = R.drawable.logo_notify;
        Resources resources = context.getResources();

        // The read action is always added first and reuses the content intent, so tapping the
        // notification or the button opens the same screen.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setWhen(when)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentIntent(pendingIntent)
                .setContentText(tickerText)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .addAction(R.drawable.ic_action_read, resources.getString(R.string.read), pendingIntent)
                ;

        //Background image
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setGravity(Gravity.CENTER)
                .setContentIntentAvailableOffline(false)
                ;

        // Image
        try {
            // colors is only used inside this check, which is why the update path can pass null
            // for both lesson and colors.
            if (lesson != null && lesson.bitmap != null) {
                Bitmap img = lesson.bitmap;

                img = colors.applyMask(img, colors.darkerFore(), false);

                // make it square
                img = ReminderService.squarify(img);

                builder.setLargeIcon(img);

                builder.setStyle(
                        new NotificationCompat.BigPictureStyle(builder)
                                .bigLargeIcon(null)
                                .bigPicture(img)
                                .setBigContentTitle(contentTitle)
                                .setSummaryText(tickerText)
                );

                wearableExtender.setBackground(img);
            }
        } catch (OutOfMemoryError e) {
            //failed to set background and image
        }

        // Applied after the image block so the wearable background set above is included.
        builder.extend(wearableExtender);

        //pendingListenIntentLesson
        if (pendingListenIntentLesson != null) {
            builder.addAction(R.drawable.ic_action_headphones, resources.getString(R.string.listen), pendingListenIntentLesson);
        }

        return builder.build();
    }

    /**
     * Draws a non-square image onto a white square whose side is the larger dimension. The image
     * is centred horizontally and shifted down by a quarter of the spare height: a 200x100 image
     * gives a 200x200 square with the image drawn at x 0, y 25. Square images are returned
     * unchanged.
     */
    private static Bitmap squarify(Bitmap img) {
        if (img.getHeight() != img.getWidth()) {
            int size = Math.max(img.getHeight(), img.getWidth());
            Bitmap output = Bitmap.createBitmap(size, size, img.getConfig());
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, size, size, paint);
            canvas.drawBitmap(img, (size - img.getWidth()) / 2, (size - img.getHeight()) / 4, null);
            img = output;
        }
        return img;
    }

    /**
     * Passes ReminderService.class so the scheduled alarm starts this service, which then runs
     * onTriggered.
     */
    public static void setupTimer(Context context) {
        (new ReminderService()).setTimer(context, ReminderService.class);
    }

    protected static boolean hasAudio(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("ssa://com.dranevan.SabbathSchoolAudio"));
        intent.setAction("play");
        // Includes stopped packages, so an audio app that hasn't been launched since install or
        // force-stop still counts.
        intent.setFlags(intent.getFlags() | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> broadcastables = pm.queryBroadcastReceivers(intent, 0);
        return broadcastables.size() > 0;

    }
}
