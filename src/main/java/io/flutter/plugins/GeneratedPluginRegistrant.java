/*
 * Registers nothing: registerWith has an empty body, so the engine gets no plugins here.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Registers the pub plugins the Dart side depends on; it names none.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
