package com.dranevan.SabbathSchool;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dranevan.SabbathSchool.model.LessonLoader;

/**
 * Holds the active lesson language and serves the lesson loaders to every part of the app.
 */
public class MyApplication extends Application
{
    private static String activeLanguage;
    private LessonLoader.Service lessonLoaders;

    /**
     * The default preferences, the ones the settings screen writes.
     */
    public static SharedPreferences getSharedPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getActiveLanguage(Context context)
    {
        return activeLanguage != null ? activeLanguage : getSelectedLanguageFromConfig(context);
    }

    /**
     * The loaders are started afresh, so lessons downloaded since they were built are seen.
     */
    public static void setActiveLanguage(Context context, String language)
    {
        activeLanguage = language;
        ((MyApplication) context.getApplicationContext()).lessonLoaders = null;
    }

    /**
     * The locale's own language string, so that callers may compare it by reference.
     */
    public static String getSelectedLanguageFromConfig(Context context)
    {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isGooglePlay(Context context)
    {
        return "com.android.vending".equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    @Override
    public Object getSystemService(String name)
    {
        if (LessonLoader.class.getName().equals(name)) {
            if (lessonLoaders == null) {
                lessonLoaders = new LessonLoader.Service(this);
            }
            return lessonLoaders;
        }
        return super.getSystemService(name);
    }
}
