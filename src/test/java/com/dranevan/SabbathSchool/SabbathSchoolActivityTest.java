/*
 * Checks that launching the app from its launcher intent builds the lesson pager and schedules
 * exactly one alarm. TestApp starts the activity and runs the main looper while the app works.
 */
package com.dranevan.SabbathSchool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SabbathSchoolActivityTest {

    @Test
    public void theLauncherStartsThePagerAndArmsTheReminder() {
        SabbathSchoolActivity activity = TestApp.start(TestApp.launcherIntent());
        // The pager can appear only after background work, so the looper runs until the view
        // exists before the alarms are counted.
        TestApp.waitFor("the pager", () -> activity.findViewById(R.id.pager) instanceof ViewPager);
        AlarmManager alarms = (AlarmManager) TestApp.app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
