/*
 * Hosts the Flutter UI and passes lesson deep links into Flutter navigation. At launch, a lesson
 * path from the starting intent becomes the initial route. Later intents push that path as a new
 * route. The engine gets three plugins added before the default engine setup runs.
 */
package com.dranevan.sabbathschool;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import plugins.ActivityPlugin;
import plugins.AppPlugin;
import plugins.SupportPlugin;

public class MainActivity extends FlutterActivity {
    // Returns the deep-link path when it points at a lesson, otherwise null.
    private String extractLessonPath(Intent intent) {
        Uri data = intent.getData();
        // This is a prefix match, so "/lesson/12" and also "/lessons" qualify, and the path goes
        // to Flutter unchanged.
        if (data != null && data.getPath() != null && data.getPath().startsWith("/lesson")) {
            return data.getPath();
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v("SSQ", "New Intent: " + intent.getData());
        String lessonPath = extractLessonPath(intent);
        if (lessonPath != null) {
            // The activity is already running here, so the route is pushed on top of the current
            // screen.
            getFlutterEngine().getNavigationChannel().pushRoute(lessonPath);
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ActivityPlugin(this));
        flutterEngine.getPlugins().add(new AppPlugin());
        flutterEngine.getPlugins().add(new SupportPlugin());
        super.configureFlutterEngine(flutterEngine);
    }

    @Override
    public String getInitialRoute() {
        String lessonPath = extractLessonPath(getIntent());
        if (lessonPath != null) {
            return lessonPath;
        }
        // Without a lesson link, the superclass's default route applies.
        return super.getInitialRoute();
    }
}
