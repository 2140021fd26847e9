/*
 * Factory that Flutter calls to build one web platform view for each viewId. The flag fixed at
 * construction chooses the game variant or the cookie variant for every view it creates.
 */
package com.example.strategy.web.factory;

import android.content.Context;

import com.example.strategy.web.view.WebViewPlatformView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class WebViewPlatformFactory extends PlatformViewFactory {

    private final BinaryMessenger messenger;
    private boolean useGameView;

    public WebViewPlatformFactory(BinaryMessenger messenger, boolean useGameView) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.useGameView = useGameView;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Creation arguments decoded by StandardMessageCodec arrive as a Map when the Dart side
        // passes one. Anything else becomes null, and WebViewPlatformView then skips channel
        // setup.
        final Map<String, Object> params = (args != null && args instanceof Map) ? (Map<String, Object>) args : null;
        return new WebViewPlatformView(context, viewId, useGameView, params);
    }
}
