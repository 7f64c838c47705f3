/*
 * Base dialog fragment for dated cards: it reads its date from the "date" argument, offers an
 * updating hook that does nothing here, and reports views under a subclass-supplied tracker name.
 */
package com.dranevan.SabbathSchool.newui;

import android.support.v4.app.DialogFragment;

import com.dranevan.SabbathSchool.Tracker;
import com.dranevan.SabbathSchool.utils.DateTime;

public abstract class CardFragment extends DialogFragment {

    DateTime getDate() {
        return (DateTime) getArguments().getSerializable("date");
    }

    public void setUpdating(boolean updating) {

    }

    protected abstract String getTrackerName();

    public void track() {
        Tracker.getInstance(getActivity()).view(getTrackerName());
    }
}
