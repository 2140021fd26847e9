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
    private boolean simpleMode;

    public WebViewPlatformFactory(BinaryMessenger messenger, boolean simpleMode) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.simpleMode = simpleMode;
    }

    @Override
    public PlatformView create(Context context, int i, Object o) {
        final Map<String, Object> params = (o != null && o instanceof Map) ? (Map<String, Object>) o : null;
        return new WebViewPlatformView(context, i, simpleMode, params);
    }
}
