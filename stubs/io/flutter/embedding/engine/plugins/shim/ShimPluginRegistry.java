package io.flutter.embedding.engine.plugins.shim;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for Flutter's registry of old-style plugins, known by key. Keys are only registered
 * through registrars, which nothing here asks for, so no key is known.
 */
public class ShimPluginRegistry {

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
    }

    public boolean hasPlugin(String pluginKey) {
        return false;
    }
}
