/*
 * Forwards three Flutter calls on "juliang.method" to an SDK reached through classes named by
 * letters. initSDK builds a configuration from appid and appChannel and hands it over with the app
 * context. register and login forward a fixed string or the uid argument. Each call, recognised or
 * not, ends with success(null), so Dart never sees an SDK outcome here.
 */
package com.example.strategy.java.plugin;

import android.content.Context;

import androidx.annotation.NonNull;

import com.example.strategy.App;

import e.b.a.a;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 巨量引擎
 */

public class JuliangPlugin implements MethodChannel.MethodCallHandler {

    private MethodChannel channel;


    private void initSdk(String appid, String appChannel) {
        Context context = App.getInstance().getContext();
        // Initialisation is skipped silently when the App singleton has no context.
        if (context == null) return;

        // appid and appChannel come straight from Dart and are null if those arguments were
        // omitted.
        e.b.a.l mLiangInitConfig = new e.b.a.l(appid, appChannel);
        mLiangInitConfig.j0(0);

        // The listener body is empty, so anything reported through it is discarded.
        mLiangInitConfig.g0(new e.b.a.g_2() {
            @Override
            public void a(String key, Throwable t) {

            }
        });


        mLiangInitConfig.j0(0);
        mLiangInitConfig.e0(false);

        mLiangInitConfig.f0(false);

        a.e(true);

        // Called last, so every setting above is already on the config when it is handed over with
        // the context.
        a.b(context, mLiangInitConfig);
    }


    public void attachToEngine(FlutterEngine engine) {
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "juliang.method");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("initSDK".equals(call.method)) {
            // 初始化sdk
            String appid = call.argument("appid");
            String appChannel = call.argument("appChannel");
            initSdk(appid, appChannel);
        } else if ("register".equals(call.method)) {
            // 注册
            e.b.a.r.a.b("wechat", true);
        } else if ("login".equals(call.method)) {
            //登录
            a.f(call.argument("uid"));
            // The same uid argument is read again and passed to a second call.
            e.b.a.r.a.a(call.argument("uid"), true);
        }

        // Reached by every branch, so the reply carries no result of the SDK calls.
        if (result == null) return;
        result.success(null);
    }


}
