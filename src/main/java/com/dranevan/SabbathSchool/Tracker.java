package com.dranevan.SabbathSchool;

import android.content.Context;

import com.dranevan.common.TrackerBase;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * The app's one tracker. With the analytics.dryRun system property set, Google Analytics keeps
 * its hits and sends nothing.
 */
public class Tracker extends TrackerBase
{
    private static Tracker instance;

    private Tracker(Context context)
    {
        super(context, context.getString(R.string.ga_trackingId));
        GoogleAnalytics.getInstance(context).setDryRun(Boolean.getBoolean("analytics.dryRun"));
    }

    public static synchronized Tracker getInstance(Context context)
    {
        if (instance == null) {
            instance = new Tracker(context.getApplicationContext());
        }
        return instance;
    }
}
