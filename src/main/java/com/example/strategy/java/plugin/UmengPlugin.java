/*
 * Exposes Umeng analytics setup to Dart on the "UMeng.plugin" channel. An init call carries the
 * app key, a channel string and a preInit flag. initSdk turns on automatic page collection,
 * disables SDK logging, and then calls UMConfigure.preInit or UMConfigure.init with the phone
 * device type. Unknown methods get an empty-string success.
 */
package com.example.strategy.java.plugin;

import android.content.Context;

import com.example.strategy.App;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UmengPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * The reply is true whenever these SDK calls return normally; no result from the SDK is
     * checked.
     */
    private boolean initSdk(String appKey, String channel, boolean isPreInit) {
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);

        Context context = App.getInstance().getContext();
        if (isPreInit) {
            // preInit takes only context, key and channel, while the full init below also passes
            // the phone device type and a null final argument.
            UMConfigure.preInit(context, appKey, channel);
        } else {
            UMConfigure.init(context,
                    appKey,
                    channel,
                    UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        return true;
    }

    public void setupChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "UMeng.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("init".equals(call.method)) {
            String appKey = call.argument("appKey");
            // This local string shadows the MethodChannel field of the same name within this
            // method.
            String channel = call.argument("channel");
            boolean isPreInit = call.argument("preInit");
            if (null == result) {
                return;
            }
            result.success(initSdk(appKey, channel, isPreInit));
        } else {
            if (null == result) {
                return;
            }
            result.success("");
        }
    }
}
