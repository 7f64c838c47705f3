package plugins;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The app's plugin for app-wide calls from the Flutter side.
 */
public class AppPlugin implements FlutterPlugin {
}
