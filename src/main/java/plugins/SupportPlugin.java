package plugins;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The app's plugin for support calls from the Flutter side.
 */
public class SupportPlugin implements FlutterPlugin {
}
