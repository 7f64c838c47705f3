/*
 * Checks moving between days with the lesson menu: after starting at today it steps a week forward
 * and back, returns to today, and picks a date from the date dialog, each time waiting until the
 * page title reads "Day " plus the expected date. A second case checks that stepping past the
 * installed quarter shows the "Lesson Updater" page instead of a lesson.
 */
package com.dranevan.SabbathSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoveBetweenDaysTest {

    /**
     * Blocks until a page is shown and its title matches; the null check covers the moment between
     * pages.
     */
    private static void waitForDay(LocalDate day) {
        TestApp.waitFor("the page of " + day, () -> TestApp.page() != null && TestApp.title(TestApp.page()).equals("Day " + day));
    }

    @Test
    public void menuMovesByWeeksToTodayAndToAPickedDate() {
        LocalDate saturday = TestApp.saturday();
        // The quarter begins a week before this Saturday, so the week before and the week after
        // both hold lessons.
        TestApp.install(TestApp.quarter(saturday.minusDays(7), 3, 1, ""), "q.zip");
        TestApp.startAtToday();
        // Opening at today makes each week step start from today's page.
        waitForDay(LocalDate.now());

        TestApp.menu(R.id.menu_next_week);
        // Moving a week ahead from today lands on the following Saturday, saturday plus 7.
        waitForDay(saturday.plusDays(7));
        TestApp.menu(R.id.menu_prev_week);
        waitForDay(saturday);
        TestApp.menu(R.id.menu_prev_week);
        waitForDay(saturday.minusDays(7));
        // Today returns to the current date, not to the last Saturday.
        TestApp.menu(R.id.menu_today);
        waitForDay(LocalDate.now());

        TestApp.menu(R.id.menu_jump_to_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate picked = saturday.plusDays(10);
        // DatePickerDialog counts months from zero, while LocalDate counts from one, hence the
        // minus 1.
        picker.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDay(picked);
    }

    @Test
    public void daysOutsideTheQuarterShowTheUnavailablePage() {
        // The quarter starts at this Saturday, so the week after it lies outside the installed
        // lessons.
        TestApp.install(TestApp.quarter(TestApp.saturday(), 1, 1, ""), "q.zip");
        TestApp.startAtToday();
        waitForDay(LocalDate.now());

        TestApp.menu(R.id.menu_next_week);
        // The page exists before its R.id.checking view appears, so the wait is for that view.
        TestApp.waitFor("the page after the quarter", () -> TestApp.page().findViewById(R.id.checking) != null);
        assertEquals("Lesson Updater", TestApp.title(TestApp.page()));
    }
}
