/*
 * Hosts the quarterly pager and starts the app's background work: on first creation it adds the
 * quarterly fragment, then runs the first-run check, a background update and the reminder timer.
 * Intents reaching it, whether at launch or later, go through listen, which forwards a "listen"
 * request to the audio app as a broadcast. The tracker is started and stopped with the activity's
 * visible lifetime, and the lesson loaders are looked up from the application so every screen
 * shares them.
 */
package com.dranevan.SabbathSchool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dranevan.SabbathSchool.model.LessonLoader;
import com.dranevan.SabbathSchool.newui.FirstRunFragment;
import com.dranevan.SabbathSchool.newui.QuarterlyFragment;
import com.dranevan.SabbathSchool.updates.BackgroundUpdater;
import com.dranevan.SabbathSchool.utils.ConfigHandler;
import com.dranevan.SabbathSchool.utils.ReminderService;

/**
 * The lesson screen: hosts the quarterly pager.
 */
public class SabbathSchoolActivity extends ActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Called before super.onCreate, ahead of any restoring of fragments.
        ConfigHandler.onActivityCreated(this);
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // QuarterlyFragment, and replacing it again would throw away its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new QuarterlyFragment())
                    .commit();
        }
        FirstRunFragment.launchFirstRun(this);
        // Runs on every creation, including after a rotation.
        new BackgroundUpdater(this).execute();
        // Re-arms the daily alarm each time the screen is created, so the alarm follows the
        // current settings.
        ReminderService.setupTimer(this);
        // Handles the launching intent too, so a notification action that starts the app is not
        // lost.
        listen(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // getIntent is not updated here, so the new intent is passed on directly.
        listen(intent);
    }

    /**
     * The notification's Listen action is handed on to the audio app.
     */
    private void listen(Intent intent)
    {
        // Other actions, including the plain launcher intent, do nothing.
        if ("listen".equals(intent.getAction())) {
            Intent play = new Intent("play", Uri.parse("ssa://com.dranevan.SabbathSchoolAudio"));
            // The extra is copied as it stands; when it is absent the broadcast carries null.
            play.putExtra("listen", intent.getStringExtra("listen"));
            sendBroadcast(play);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with stop in onStop, so the tracker sees exactly the spans when the screen is
        // visible.
        Tracker.getInstance(this).start(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ConfigHandler.onActivityResumed(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Tracker.getInstance(this).stop(this);
    }

    @Override
    public Object getSystemService(String name)
    {
        // The lesson loaders are the application's, shared by every screen.
        if (LessonLoader.class.getName().equals(name)) {
            // Hands the request to the application so all screens get the same loader service
            // rather than one per activity.
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }
}
