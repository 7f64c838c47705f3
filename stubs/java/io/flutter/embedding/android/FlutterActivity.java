/*
 * Stand-in for Flutter's Android embedding, which no registry here serves: an Activity that makes
 * its engine when created, hands it to configureFlutterEngine and starts its navigation at
 * getInitialRoute(). It shows nothing.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.getNavigationChannel().setInitialRoute(getInitialRoute());
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public String getInitialRoute() {
        return "/";
    }
}
