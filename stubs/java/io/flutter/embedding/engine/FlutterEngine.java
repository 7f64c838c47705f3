/*
 * Stand-in for Flutter's Android embedding, which no registry here serves: an engine that holds
 * its plugins and its navigation and runs no Dart code.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final Plugins plugins = new Plugins();
    private final NavigationChannel navigationChannel = new NavigationChannel();

    public FlutterEngine(Context context) {
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public static class Plugins {
        private final List<FlutterPlugin> added = new ArrayList<>();

        public void add(FlutterPlugin plugin) {
            added.add(plugin);
        }

        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            for (FlutterPlugin plugin : added) {
                if (pluginClass.isInstance(plugin)) {
                    return true;
                }
            }
            return false;
        }
    }
}
