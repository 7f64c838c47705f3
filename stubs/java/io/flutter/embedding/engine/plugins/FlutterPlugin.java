/*
 * Stand-in for Flutter's Android embedding, which no registry here serves: the plugin type that
 * FlutterEngine.getPlugins().add takes.
 */
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {
}
