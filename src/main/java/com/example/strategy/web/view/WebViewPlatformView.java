/*
 * Flutter platform view that owns exactly one of the two web views, chosen by useGameView, and
 * routes getView and dispose to it. Channel setup runs only when the creation params are non-null
 * and non-empty, and the view id becomes the channel suffix.
 */
package com.example.strategy.web.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class WebViewPlatformView implements PlatformView {
    private GameWebView gameWebView = null;
    private CookieWebView cookieWebView = null;
    private boolean useGameView;

    public WebViewPlatformView(final Context context, int id, boolean useGameView, Map<String, Object> params) {
        this.useGameView = useGameView;
        if (useGameView) {
            gameWebView = new GameWebView(context);
            // Non-empty params are taken to hold jsChannelName as a String, which becomes the
            // extra JavaScript bridge name.
            if (params != null && params.size() > 0) {
                gameWebView.initChannel((String) params.get("jsChannelName"), id);
            }
        } else {
            cookieWebView = new CookieWebView(context);
            if (params != null && params.size() > 0) {
                cookieWebView.initChannel((String) params.get("jsChannelName"), id);
            }
        }
    }

    @Override
    public View getView() {
        //返回视图内容
        if (useGameView) {
            return gameWebView;
        }
        return cookieWebView;
    }

    @Override
    public void dispose() {
        if (useGameView) {
            gameWebView.dispose();
        } else {
            cookieWebView.dispose();
        }
    }
}
