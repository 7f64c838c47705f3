/*
 * Shows a swipeable run of lesson pages, one per date in the given ranges, plus one extra page
 * before and one after them. Page p shows the date at index p-1 in the ranges, or an unavailable
 * page when there is none. Page-change callbacks keep every fragment it has created flagged as
 * updating while a drag is in progress or the pager sits between pages. Menu handlers move to
 * today, a chosen date, or a week forward or back. Pager state is not saved, so pages are rebuilt
 * from the ranges.
 */
package com.dranevan.SabbathSchool.newui;

import android.app.DatePickerDialog;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.dranevan.SabbathSchool.R;
import com.dranevan.SabbathSchool.Tracker;
import com.dranevan.SabbathSchool.state.ViewOptions;
import com.dranevan.SabbathSchool.utils.DateTime;
import com.dranevan.SabbathSchool.utils.DateTime.Range;
import com.dranevan.SabbathSchool.utils.OnMenuItemClick;

import java.util.Calendar;
import java.util.WeakHashMap;

public class LessonPager extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    private final ActionBarActivity activity;
    private final ViewPager pager;
    private final Range[] ranges;
    private boolean centered = true;
    private boolean dragging;
    /**
     * Keys are weak, so fragments the adapter has dropped can be collected. Values are unused; the
     * map acts as a weak set of the fragments handed out.
     */
    private WeakHashMap<CardFragment, Object> set = new WeakHashMap<CardFragment, Object>();
    /**
     * Starting at -1 ensures the first setPrimaryItem call always tracks its fragment.
     */
    private int currentPos = -1;
    private CardFragment current;

    public LessonPager(ActionBarActivity activity, ViewPager pager, FragmentManager fm, Range[] ranges) {
        super(fm);
        this.activity = activity;
        this.pager = pager;
        this.ranges = ranges;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions are shifted by one because page 0 is the placeholder before the first range.
        DateTime date = Range.get(ranges, position - 1);
        CardFragment fragment;
        if (date != null) {
            fragment = LessonFragment.newInstance(date);
        } else {
            // With no ranges the page shows today. Otherwise positions at or before 0 show the
            // date before the ranges, and later positions show the date after them.
            final DateTime failDate = ranges.length == 0 ? new DateTime(Calendar.getInstance()) : position <= 0 ? Range.before(ranges) : Range.after(ranges);
            fragment = UnavailableFragment.newInstance(failDate);
        }
        set.put(fragment, null);
        // Gives the new fragment the current updating flag at once.
        updateCurrentFragment();

        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem is called often, so track() runs only when the primary page or its
        // fragment changes.
        if (currentPos != position || current != object) {
            currentPos = position;
            current = (CardFragment) object;
            current.track();
        }
    }

    public int getIndex(DateTime date) {
        // A count of 2 means there are no dates, so index 0 is returned. A date not after
        // Range.before also maps to 0, a date at or past Range.after maps to the last page, and
        // any other date maps to its range index plus 1.
        if (getCount() != 2 && date.compareTo(Range.before(ranges)) > 0) {
            if (date.compareTo(Range.after(ranges)) >= 0)
                return getCount() - 1;
            else
                return Range.indexOf(ranges, date) + 1;
        } else
            return 0;
    }

    public void setCurrent(DateTime dt, boolean smooth) {
        pager.setCurrentItem(getIndex(dt), smooth);
    }

    public DateTime getCurrent() {
        return current == null ? null : current.getDate();
    }

    @OnMenuItemClick(R.id.menu_today)
    public boolean onToday(MenuItem item) {
        Tracker.getInstance(activity).event("Test", "today");

        setCurrent(new DateTime(Calendar.getInstance()), false);
        return true;
    }

    @OnMenuItemClick(R.id.menu_next_week)
    public boolean onNextWeek(MenuItem item) {
        Tracker.getInstance(activity).event("Test", "next_week");

        // Steps to the next multiple of 7 in date index. For example, item 5 gives d=4, d becomes
        // 4+3=7, and the pager moves to item 8; from item 8, d=7 becomes 14, giving item 15.
        int d = pager.getCurrentItem() - 1;
        d += 7 - (d % 7);
        pager.setCurrentItem(d + 1, true);
        return true;
    }

    @OnMenuItemClick(R.id.menu_prev_week)
    public boolean onPrevWeek(MenuItem item) {
        Tracker.getInstance(activity).event("Test", "prev_week");

        // Steps back to the previous multiple of 7. From item 5, d=4 and the offset is 4, so the
        // pager moves to item 1. From item 8, d=7 gives offset 0, which becomes 7, so d=0 and the
        // pager moves to item 1. On item 0, Java's -1 % 7 is -1, so d becomes 0, which is item 1.
        int d = pager.getCurrentItem() - 1;
        int offset = d % 7;
        if (offset == 0) offset = 7;
        d -= offset;
        pager.setCurrentItem(d + 1, true);
        return true;
    }

    /**
     * Same step as onPrevWeek, without the tracker event or animation.
     */
    public void prevWeekImmediate() {
        int d = pager.getCurrentItem() - 1;
        int offset = d % 7;
        if (offset == 0) offset = 7;
        d -= offset;
        pager.setCurrentItem(d + 1, false);
    }

    @OnMenuItemClick(R.id.menu_jump_to_date)
    public boolean onJumpToDate(MenuItem item) {
        // Requires a primary fragment. DateTime months are 1-based while DatePickerDialog uses
        // 0-based months, hence the -1 here and the +1 in onDateSet.
        DateTime current = this.current.getDate();
        DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(activity, new ViewOptions(activity).dialogTheme()),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        setCurrent(new DateTime(year, month + 1, day), false);
                    }
                }, current.getYear(), current.getMonth() - 1, current.getDay());
        dialog.show();
        return true;
    }

    @Override
    public int getCount() {
        // Two extra pages: the placeholder before the ranges and the one after them.
        return Range.count(ranges) + 2;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager counts as centered only when the page has no pixel offset.
        centered = positionOffsetPixels == 0;
        updateCurrentFragment();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // dragging is set when a drag starts and cleared when the pager then settles or goes idle.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) dragging = true;
        else if (dragging) dragging = false;
        updateCurrentFragment();
    }

    protected void updateCurrentFragment() {
        final boolean updating = dragging || !centered;
        for (CardFragment lesson : set.keySet()) {
            lesson.setUpdating(updating);
        }
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no fragment state, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
