/*
 * Bridges a Flutter channel named "alipay.plugin" to the Alipay SDK's account authorization.
 * attachToEngine must run first: it stores the Activity and creates the channel. onMethodCall
 * handles "auth" by passing the Dart-supplied appid to authorize. The outcome is not returned
 * through the call's Result. Instead, the SDK callback invokes "authSuccess" with the auth code,
 * or "authFailed" with the message, back on the same channel.
 */
package com.example.strategy.java.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AlipayAuthPlugin implements MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    private Activity activity;

    private void authorize(String appId) {
        Map authParam = new HashMap<>();
        authParam.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + appId + "&scope=auth_user&state=init");
        // A weak reference lets the callback skip reporting once the Activity has been collected,
        // without the callback keeping it alive.
        WeakReference<Context> activityRef = new WeakReference<Context>(getActivity());
        com.alipay.sdk.auth.b authenticator = new com.alipay.sdk.auth.b(getActivity());
        authenticator.e("dianauth", com.alipay.sdk.auth.b.a.AccountAuth, authParam, new com.alipay.sdk.auth.b.b_2() {
            @Override
            public void a(int retCode, String retMsg, Bundle bundle) {
                if (activityRef.get() != null) {
                    // Only code 9000 counts as success and reads auth_code from the bundle; every
                    // other code reports retMsg as a failure.
                    if (retCode == 9000) {
                        String authCode = bundle.getString("auth_code");
                        channel.invokeMethod("authSuccess", authCode);
                    } else {
                        channel.invokeMethod("authFailed", retMsg);
                    }
                }
            }
        }, false);
    }

    private Activity getActivity() {
        return activity;
    }

    public void attachToEngine(Activity activity, FlutterEngine engine) {
        this.activity = activity;
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "alipay.plugin");
        channel.setMethodCallHandler(this);
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("auth".equals(call.method)) {
            String appid = call.argument("appid");
            // No reply is sent on result here; Dart learns the outcome only through the
            // authSuccess or authFailed invocations.
            authorize(appid);
        } else {
            if (result == null) return;
            // Unknown method names reply with an empty string.
            result.success("");
        }
    }

}
