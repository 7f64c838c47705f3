package com.dranevan.SabbathSchool.newui;

import android.os.Bundle;

import com.dranevan.SabbathSchool.model.LessonLoader;
import com.dranevan.SabbathSchool.utils.DateTime;

/**
 * One day of the regular lesson; its notes, highlights and tracking are keyed by the day.
 */
public class LessonFragment extends DocumentFragmentBase {

    public static LessonFragment newInstance(DateTime date) {
        LessonFragment lf = new LessonFragment();
        Bundle b = new Bundle();
        b.putSerializable("date", date);
        lf.setArguments(b);
        return lf;
    }

    @Override
    protected LessonLoader.LessonType getLessonType() {
        return LessonLoader.LessonType.REGULAR;
    }

    /**
     * Every day of a week shows the week's picture.
     */
    @Override
    protected boolean getForceImage() {
        return true;
    }

    @Override
    protected String getKey() {
        return getDate().toString();
    }

    @Override
    protected String getTrackerName() {
        return getKey();
    }
}
