package plugins;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The app's plugin that gives the Flutter side its host activity.
 */
public class ActivityPlugin implements FlutterPlugin {
    private final Activity activity;

    public ActivityPlugin(Activity activity) {
        this.activity = activity;
    }
}
