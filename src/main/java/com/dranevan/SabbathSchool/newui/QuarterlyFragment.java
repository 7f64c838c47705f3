/*
 * Hosts a pager of lessons, built from the regular lesson ranges, together with the app's options
 * menu. On Saturday before 14:00 the visible lesson date is saved to shared preferences on pause
 * and restored on creation; at other times the pager opens at today. Menu items are bound by
 * MenuBinder to the annotated handlers here and on the pager's adapter.
 */
package com.dranevan.SabbathSchool.newui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dranevan.SabbathSchool.DonationHelper;
import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.R;
import com.dranevan.SabbathSchool.SabbathSchoolPreferences;
import com.dranevan.SabbathSchool.Tracker;
import com.dranevan.SabbathSchool.model.LessonLoader;
import com.dranevan.SabbathSchool.state.ViewOptions;
import com.dranevan.SabbathSchool.utils.DateTime;
import com.dranevan.SabbathSchool.utils.MenuBinder;
import com.dranevan.SabbathSchool.utils.OnMenuItemClick;

import java.util.Calendar;

public class QuarterlyFragment extends Fragment {

    private ViewPager pager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The retained fragment keeps its pager field across configuration changes.
        setRetainInstance(true);
    }

    private boolean isSabbathMorning() {
        DateTime today = new DateTime(Calendar.getInstance());
        // The hour check uses the device's default calendar: 13:59 counts as morning, 14:00 does
        // not.
        return today == today.getSaturday() &&
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 14;
    }

    /**
     * Outside Saturday morning this opens at today. On Saturday morning with nothing stored that
     * morning (lastview_sabbath is another day), it opens the week before today. Otherwise it opens
     * lastview_date, with today as the fallback.
     */
    protected void loadStartDate(LessonPager adapter) {
        DateTime today = new DateTime(Calendar.getInstance());
        if (!isSabbathMorning()) {
            adapter.setCurrent(today, false);
        } else {
            SharedPreferences prefs = MyApplication.getSharedPreferences(getActivity());
            String lastviewSabbath = prefs.getString("lastview_sabbath", "");
            // lastview_sabbath defaults to "", so with nothing saved yet this branch is taken.
            if (!lastviewSabbath.equals(today.toString())) {
                adapter.setCurrent(today, false);
                adapter.prevWeekImmediate();
            } else {
                // Reached only when lastview_sabbath equals today, i.e. when storeStartDate saved
                // it earlier the same morning; if lastview_date is absent, today is used.
                DateTime target = new DateTime(prefs.getString("lastview_date", today.toString()));
                adapter.setCurrent(target, false);
            }
        }
    }

    private void storeStartDate() {
        // Writes only on Saturday morning, so the saved date is only read back on the same morning
        // it was written.
        if (isSabbathMorning()) {
            DateTime today = new DateTime(Calendar.getInstance());
            DateTime current = pager.getAdapter().getCurrent();
            // With no current lesson nothing is written; commit writes synchronously before
            // onPause returns.
            if (current != null) {
                MyApplication.getSharedPreferences(getActivity())
                        .edit()
                        .putString("lastview_sabbath", today.toString())
                        .putString("lastview_date", current.toString())
                        .commit();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        storeStartDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        // A pager built in code needs an id for state saving and for the child fragment manager to
        // track its page fragments.
        pager = new ViewPager(activity);
        pager.setId(R.id.pager);
        pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LessonPager adapter = new LessonPager(activity, pager, getChildFragmentManager(),
                LessonLoader.get(activity, LessonLoader.LessonType.REGULAR).getRanges());
        pager.setAdapter(adapter);
        // The adapter also receives page-change callbacks.
        pager.setOnPageChangeListener(adapter);
        // Runs after setAdapter so setCurrent acts on an attached adapter.
        loadStartDate(adapter);
        return pager;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items already in it are not duplicated when the menu is
        // rebuilt.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_menu, menu);
        ViewOptions options = new ViewOptions(getActivity());
        MenuBinder.inject(this, options, menu);
        // Both this fragment and the adapter get the same ViewOptions instance when their handlers
        // are bound.
        MenuBinder.inject(pager.getAdapter(), options, menu);
    }

    @OnMenuItemClick(R.id.action_donate)
    public boolean onDonate(MenuItem item) {
        // Each handler logs a tracker event before acting and returns true to consume the click.
        Tracker.getInstance(getActivity()).event("Test", "donate");
        DonationHelper.StartDonation(getActivity());
        return true;
    }

    @OnMenuItemClick(R.id.action_googleplus)
    public boolean onGooglePlus(MenuItem item) {
        Tracker.getInstance(getActivity()).event("Test", "google_plus");
        Uri uri = Uri.parse("https://community.example/communities/0000");
        // FLAG_ACTIVITY_NEW_TASK opens the link in a separate task from this app.
        startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @OnMenuItemClick(R.id.action_facebook)
    public boolean onFaceBookLike(MenuItem item) {
        Tracker.getInstance(getActivity()).event("Test", "fb_like");
        Uri uri = Uri.parse("http://social.example/page");
        startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @OnMenuItemClick(R.id.action_settings)
    public boolean onSettings(MenuItem item) {
        Tracker.getInstance(getActivity()).event("Test", "settings");
        startActivity(new Intent(getActivity(), SabbathSchoolPreferences.class));
        return true;
    }

    /**
     * Narrows getAdapter to LessonPager so callers such as storeStartDate need no cast.
     */
    private static class ViewPager extends android.support.v4.view.ViewPager {
        public ViewPager(Context context) {
            super(context);
        }

        public void setAdapter(LessonPager adapter) {
            super.setAdapter(adapter);
        }

        @Override
        public LessonPager getAdapter() {
            return (LessonPager) super.getAdapter();
        }
    }
}
