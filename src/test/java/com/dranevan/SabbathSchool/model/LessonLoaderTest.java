/*
 * Checks that LessonLoader uses only readable quarters in the active language. An English quarter
 * for this week, a German quarter for next week and a three-byte file that is not a zip are
 * installed. The loader's ranges and exists() must then follow the language set through
 * MyApplication.
 */
package com.dranevan.SabbathSchool.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.TestApp;
import com.dranevan.SabbathSchool.utils.DateTime;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.QuarterZip;

@RunWith(RobolectricTestRunner.class)
public class LessonLoaderTest {

    @Test
    public void onlyTheActiveLanguagesReadableQuartersAreUsed() throws Exception {
        LocalDate saturday = TestApp.saturday();
        TestApp.install(TestApp.quarter(saturday, 1, 1, ""), "en.zip");
        new QuarterZip("de", saturday.plusDays(7), 1, 1).write(new File(TestApp.quartersDir(), "de.zip"));
        Files.write(new File(TestApp.quartersDir(), "broken.zip").toPath(), new byte[] {1, 2, 3});
        DateTime thisWeek = new DateTime(saturday.toString());
        DateTime nextWeek = new DateTime(saturday.plusDays(7).toString());
        try {
            MyApplication.setActiveLanguage(TestApp.app(), "en");
            LessonLoader loader = LessonLoader.get(TestApp.app(), LessonLoader.LessonType.REGULAR);
            // In English there is exactly one range, beginning this Saturday; the German week and
            // the unreadable file are left out.
            assertEquals(1, loader.getRanges().length);
            assertEquals(0, loader.getRanges()[0].start.compareTo(thisWeek));
            assertTrue(loader.exists(thisWeek));
            assertFalse(loader.exists(nextWeek));

            // Switching the language changes the same loader's first range to next week's German
            // quarter. The finally block restores English for later tests.
            MyApplication.setActiveLanguage(TestApp.app(), "de");
            assertEquals(0, loader.getRanges()[0].start.compareTo(nextWeek));
        } finally {
            MyApplication.setActiveLanguage(TestApp.app(), "en");
        }
    }
}
