/*
 * Runs one update check off the main thread. It fetches the server's list for the active language
 * and today's date, compares that entry's version with the lesson metadata already on the device,
 * and downloads the newer file into the loader's updates directory. The result goes to
 * onPostExecute, which on success shows a message and restarts the activity so the new lessons
 * load. A failure, a missing entry or a rejected name yields false, and nothing else happens.
 */
package com.dranevan.SabbathSchool.updates;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.model.LessonLoader;
import com.dranevan.SabbathSchool.utils.ConfigHandler;
import com.dranevan.SabbathSchool.utils.DateTime;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class BackgroundUpdater extends AsyncTask<Void, Void, Boolean>
{
    private final Activity activity;


    public BackgroundUpdater(Activity activity)
    {
        this.activity = activity;
    }


    @Override
    protected Boolean doInBackground(Void... voids)
    {
        Updater updater = new Updater();
        LessonLoader loader = LessonLoader.get(activity, LessonLoader.LessonType.REGULAR);
        String lang = MyApplication.getActiveLanguage(activity);
        DateTime today = new DateTime(Calendar.getInstance());


        // A thrown error is treated the same as no update being listed for today.
        UpdateMeta onServer = null;
        try {
            onServer = updater.getAvailableForRange(lang, today);
        } catch (Exception e) {
            Log.e("BackgroundUpdater", "Unexpected Failure", e);
            onServer = null;
        }

        if (onServer == null) {
            return false;
        }

        UpdateMeta onDevice = loader.getMeta(today);


        // Downloads only when the device has no metadata for today or the server's version is
        // strictly higher; equal versions are skipped.
        if ((onDevice != null) && (onDevice.version >= onServer.version)) {
            return false;
        } else {
            File directory = new File(loader.updatesDirectory(), ".");
            File destination = new File(loader.updatesDirectory(), onServer.name);
            if (!isWithin(directory, destination)) {
                Log.e("BackgroundUpdater", "Invalid update name: " + onServer.name);
                return false;
            }
            return updater.download(onServer.name, destination);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The appended separator keeps a sibling directory whose name merely starts with the
     * same text from matching. Any IOException counts as outside.
     */
    private static boolean isWithin(File directory, File file)
    {
        try {
            String base = directory.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        if (success) {
            Toast.makeText(activity, "Update successful, restarting app.", Toast.LENGTH_SHORT).show();
            if (activity != null) {
                Intent i = new Intent(activity, activity.getClass());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.finish();
                activity.startActivity(i);
            }
            ConfigHandler.restart(activity);
        }
    }
}
