/*
 * Connects Flutter to the Meiqia customer-service SDK over "com.lele.mq.method". The constructor
 * registers this handler and also the engine's generated plugins, so attach keeps no reference.
 * "initSDK" configures the SDK with an id and installs lifecycle hooks. These open the service
 * when the conversation screen starts and close it when it stops. "show" launches that screen with
 * client info. Both reply true, or an error with code "0" when their argument is missing.
 */
package com.example.strategy.java.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.callback.MQActivityLifecycleCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;

/**
 * 美洽客服
 */


public class MeiqiaPlugin implements MethodChannel.MethodCallHandler {

    /**
     * The Flutter Activity that supplies the application context, builds the intent and launches
     * the conversation screen.
     */
    private final FlutterActivity activity;

    public MeiqiaPlugin(FlutterActivity activity, FlutterEngine engine) {
        this.activity = activity;
        MethodChannel channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "com.lele.mq.method");
        channel.setMethodCallHandler(this);

        // Registers every generated Flutter plugin on this engine as part of construction.
        GeneratedPluginRegistrant.registerWith(engine);
    }

    /**
     * 美洽客服初始化
     */
    private void initMeiqia(String id) {
        // An empty id is ignored here, even though onMethodCall still replies true.
        if (TextUtils.isEmpty(id)) return;
        if (activity == null) return;

        // Both init callbacks are empty, so success or failure of initialisation is never reported
        // to Dart.
        MQConfig.init(activity.getApplicationContext(), id, new OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });

        // The lifecycle callback is set on each initSDK call, after MQConfig.init.
        MQConfig.setActivityLifecycleCallback(new MQActivityLifecycleCallback() {
            @Override
            public void onActivityCreated(MQConversationActivity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(MQConversationActivity activity) {
                if (activity != null) {
                    // Opening here and closing in onActivityStopped ties the service connection to
                    // the time the conversation screen is started.
                    MQManager.getInstance(activity.getApplicationContext()).openMeiqiaService();
                }
            }

            @Override
            public void onActivityResumed(MQConversationActivity activity) {

            }

            @Override
            public void onActivityPaused(MQConversationActivity activity) {

            }

            @Override
            public void onActivityStopped(MQConversationActivity activity) {
                if (activity != null) {
                    MQManager.getInstance(activity.getApplicationContext()).closeMeiqiaService();
                }
            }

            @Override
            public void onActivitySaveInstanceState(MQConversationActivity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(MQConversationActivity activity) {

            }
        });

    }

    public static void attach(FlutterActivity activity, FlutterEngine engine) {
        // The instance is not stored; it stays reachable as the channel's method handler.
        new MeiqiaPlugin(activity, engine);
    }


    private void startConversation(HashMap<String, String> info) {
        if (activity == null) return;
        // The info map becomes the client info on the builder before the intent is built.
        Intent intent = new MQIntentBuilder(activity.getContext()).updateClientInfo(info).build();
        activity.startActivity(intent);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if ("initSDK".equals(call.method)) {
            // Only a missing or null id is rejected; an empty string passes this check and is then
            // dropped in initMeiqia.
            if (call.argument("id") == null) {
                if (result == null) return;
                result.error("0", "id is null", "");
                return;
            }

            initMeiqia(call.argument("id"));

            if (result == null) return;
            result.success(true);
        } else if ("show".equals(call.method)) {

            Object info = call.argument("info");
            if (info == null) {
                if (result == null) return;
                result.error("0", "info is null", "");
                return;
            }

            // The cast relies on Flutter's standard codec decoding a Dart map as a HashMap; the
            // entry types are not checked.
            startConversation((HashMap<String, String>) info);

            if (result == null) return;
            result.success(true);
        } else {
            if (result == null) return;
            // Unknown method names also reply true.
            result.success(true);
        }
    }

}
