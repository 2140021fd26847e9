/*
 * Registers a WebViewPlatformFactory for a view type on the engine's platform-view registry,
 * building it with false as its second argument. Nothing is registered when the engine's
 * ShimPluginRegistry already reports a plugin under that view type name.
 */
package com.example.strategy.java.plugin;

import com.example.strategy.web.factory.WebViewPlatformFactory;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

public class PlatformViewRegistrar {
    public static void registerFactory(String viewType, FlutterEngine flutterEngine) {
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        if (shimPluginRegistry.hasPlugin(viewType)) {
            return;
        }
        flutterEngine.getPlatformViewsController().getRegistry()
                .registerViewFactory(viewType, new WebViewPlatformFactory(flutterEngine.getDartExecutor().getBinaryMessenger(), false));
    }
}
