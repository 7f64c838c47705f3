/*
 * Tests the first-run welcome, the settings screen and the toolbar menu on the app as launched.
 * openSettings picks the settings item, takes the intent that was started and builds the
 * preferences activity from it. Tests then click a preference and check its effect: night colours
 * after a restart, a re-armed alarm, or a stored Bible reader. The menu test checks that donate,
 * the link items and the donation link in a lesson page each start a view intent with the expected
 * address. Tests that need a lesson page first install a one-week quarter beginning this Saturday
 * and then start at today.
 */
package com.dranevan.SabbathSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevan.SabbathSchool.model.BibleReference.BibleApp;
import com.dranevan.SabbathSchool.state.NightColors;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMenuTest {

    @Test
    public void theWelcomeShowsOnceUntilDismissed() {
        SabbathSchoolActivity activity = TestApp.start(TestApp.launcherIntent());
        // The welcome is a dialog fragment tagged "first_run", and its first visible text is read
        // from the dialog window's view tree.
        DialogFragment welcome = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("first_run");
        assertTrue(TestApp.texts(welcome.getDialog().getWindow().getDecorView()).get(0).startsWith("Welcome"));
        welcome.dismiss();
        // The condition holds at once, so this runs the main looper for one round and the
        // dismissal is processed before the second launch.
        TestApp.waitFor("the dismissal", () -> true);

        // A second launch must add no fragment under the tag, so the dismissal has to be
        // remembered across starts.
        activity = TestApp.start(TestApp.launcherIntent());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("first_run"));
    }

    /**
     * Fails unless the settings item started the preferences activity. getNextStartedActivity also
     * removes the intent, so later checks see only intents started afterwards.
     */
    private static PreferenceActivity openSettings() {
        TestApp.menu(R.id.action_settings);
        Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(SabbathSchoolPreferences.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SabbathSchoolPreferences.class, intent).setup().get();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void nightModeSetInSettingsRestartsTheLessonsInNightColours() {
        // One week, version 1, no blocks. "#3366AA" is the lesson colour that quarter() writes,
        // and it is reused below to compute the expected night background.
        TestApp.install(TestApp.quarter(TestApp.saturday(), 1, 1, ""), "q.zip");
        TestApp.startAtToday();
        TestApp.waitFor("today's lesson", () -> TestApp.page() != null);
        PreferenceActivity settings = openSettings();
        CheckBoxPreference nightMode = (CheckBoxPreference) settings.findPreference("nightMode");
        assertFalse(nightMode.isChecked());
        // The checkbox starts unchecked, so this click turns night mode on.
        nightMode.performClick(settings.getPreferenceScreen());

        // controller() first follows any restart the app asked for by starting the new
        // SabbathSchoolActivity. Pausing and resuming then drives the lifecycle, and page() inside
        // the wait follows any further restart.
        ActivityController<? extends android.app.Activity> lessons = TestApp.controller();
        lessons.pause().resume();
        TestApp.waitFor("the restarted lessons", () -> TestApp.page() != null);
        // The content background must equal the back colour that NightColors derives from the
        // lesson colour.
        int back = ((ColorDrawable) TestApp.page().findViewById(R.id.content).getBackground()).getColor();
        assertEquals(new NightColors(Color.parseColor("#3366AA")).back(), back);
    }

    @SuppressWarnings("deprecation")
    @Test
    public void aReminderTimeChosenInSettingsReArmsTheAlarm() {
        TestApp.startAtToday();
        PreferenceActivity settings = openSettings();
        // The time preference opens a TimePickerDialog, and 6:15 is confirmed with its positive
        // button.
        settings.findPreference("reminder_time").performClick(settings.getPreferenceScreen());
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // There must still be exactly one alarm, so re-arming leaves no second alarm beside the
        // one armed at launch.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) TestApp.app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The trigger time, read in the local calendar, must fall at 06:15, and the summary shows
        // it as two-digit hours and minutes.
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(6, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, due.get(Calendar.MINUTE));
        assertEquals("06:15", settings.findPreference("reminder_time").getSummary().toString());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void theBibleReaderChosenInSettingsIsStored() {
        TestApp.startAtToday();
        PreferenceActivity settings = openSettings();
        // The bible preference opens a chooser, and its web option must store WEB as read back
        // through resolve.
        settings.findPreference("bible").performClick(settings.getPreferenceScreen());
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.web).performClick();
        assertSame(BibleApp.WEB, BibleApp.resolve(TestApp.app()));
    }

    /**
     * Removes the next started intent, checks that it is a view action and returns its data URI as
     * a string.
     */
    private static String opened() {
        Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void donateAndTheLinksOpenTheirPages() {
        TestApp.install(TestApp.quarter(TestApp.saturday(), 1, 1, ""), "q.zip");
        TestApp.startAtToday();
        TestApp.waitFor("today's lesson", () -> TestApp.page() != null);
        // The expected address comes from the string resource, so the test follows whatever value
        // that resource holds.
        String donation = TestApp.app().getString(R.string.donation_url);

        TestApp.menu(R.id.action_donate);
        assertEquals(donation, opened());
        ViewGroup column = TestApp.blocks(TestApp.page());
        // With no lesson blocks given, the last view in the column is one the app adds. The
        // clickable span over its first character must open the same donation address.
        TextView block = (TextView) column.getChildAt(column.getChildCount() - 1);
        ((Spanned) block.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(block);
        assertEquals(donation, opened());

        // The community and social items must each open their own fixed address.
        TestApp.menu(R.id.action_googleplus);
        assertEquals("https://community.example/communities/0000", opened());
        TestApp.menu(R.id.action_facebook);
        assertEquals("http://social.example/page", opened());
    }
}
