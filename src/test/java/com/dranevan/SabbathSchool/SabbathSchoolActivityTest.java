package com.dranevan.SabbathSchool;

import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SabbathSchoolActivityTest {

    @Test
    public void launcherStartsTheLessonPager() {
        SabbathSchoolActivity activity = TestApp.start(TestApp.launcherIntent());
        TestApp.waitFor("the pager", () -> activity.findViewById(R.id.pager) instanceof ViewPager);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("first_run"));
    }
}
