/*
 * Keeps a static snapshot of language, night mode and zoom, taken when an activity is created, and
 * applies the language and theme at that point. On resume it restarts the activity if any of the
 * three, read again, no longer matches. Restarting uses recreate() on Honeycomb and later. Older
 * versions try to relaunch through framework internals reached by reflection, and otherwise finish
 * the activity and start a new one of the same class. The snapshot is static, so the most recently
 * created activity sets it for all.
 */
package com.dranevan.SabbathSchool.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.state.ViewOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Implementation to provide hot-reloading of preference data & locale.
 */
public class ConfigHandler
{

    private static String lang;
    private static boolean nightMode;
    private static float zoom;

    /**
     * Must run before the activity inflates its views, because setTheme only affects views created
     * afterwards.
     */
    public static void onActivityCreated(Activity activity)
    {
        lang = MyApplication.getSelectedLanguageFromConfig(activity);
        nightMode = getNightMode(activity);
        zoom = getZoom(activity);
        MyApplication.setActiveLanguage(activity, lang);
        activity.setTheme(new ViewOptions(activity).theme());
    }

    public static void onActivityResumed(Activity activity)
    {
        if (lang != MyApplication.getSelectedLanguageFromConfig(activity)
                || nightMode != getNightMode(activity)
                || zoom != getZoom(activity)) {
            restart(activity);
        }
    }

    public static void restart(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            HCActivityRecreate(activity);
        } else {
            GBActivityRecreate(activity);
        }
    }


    private static void GBActivityRecreate(Activity activity)
    {
        // Falls back to finishing the activity and starting a new instance of the same class when
        // the reflective relaunch fails.
        if (!recreateGB(activity)) {
            Intent i = new Intent(activity, activity.getClass());
            activity.finish();
            activity.startActivity(i);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void HCActivityRecreate(Activity activity)
    {
        activity.recreate();
    }


    /**
     * Each call builds a new ViewOptions, so it reads the current preference value rather than a
     * cached one.
     */
    private static boolean getNightMode(Context context)
    {
        return new ViewOptions(context).nightMode;
    }

    private static float getZoom(Context context)
    {
        return new ViewOptions(context).zoom;
    }

    /**
     * Reads the activity's token and its application thread through private fields, then calls
     * scheduleRelaunchActivity with no pending results or intents and no configuration change. Any
     * Throwable makes this return false, including the one raised when scanField finds no field
     * and returns null.
     */
    private static boolean recreateGB(Activity activity)
    {
        boolean success = true;
        try {
            // Read the activity's window token.
            Field tokenField = scanField(Activity.class, "mToken");
            IBinder mToken = (IBinder) tokenField.get(activity);

            // Read the activity's main thread.
            Field mainThreadField = scanField(Activity.class, "mMainThread");
            Object mMainThread = mainThreadField.get(activity);

            // Read the main thread's application thread.
            Field appThreadField = scanField(mMainThread.getClass(), "mAppThread");
            Object mAppThread = appThreadField.get(mMainThread);

            // Ask the application thread to relaunch this activity.
            Method method = mAppThread.getClass().getMethod("scheduleRelaunchActivity",
                    IBinder.class,
                    List.class,
                    List.class,
                    int.class,
                    boolean.class,
                    Configuration.class
            );
            method.invoke(mAppThread, mToken, null, null, 0, false, null);
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }


    /**
     * Tries each name in order, first as a field declared directly on the class, then as a public
     * field, inherited ones included, and makes it accessible; returns null if no name matches.
     */
    private static Field scanField(Class<?> clazz, String... names)
    {
        for (String name : names) {
            try {
                Field field;
                try {
                    field = clazz.getDeclaredField(name);
                    field.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    field = clazz.getField(name);
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // Try the next name.
            }
        }
        return null;
    }
}
