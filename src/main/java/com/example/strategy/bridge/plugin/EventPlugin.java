/*
 * A Flutter plugin whose attach and detach callbacks do nothing, so adding it to an engine sets up
 * no channel.
 */
package com.example.strategy.bridge.plugin;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class EventPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}
