/*
 * Answers Flutter queries on "deviceInfo.plugin" with values from android.os.Build: brand, model,
 * API level and a combined brand/model/release label. Every branch replies with a String, and
 * unknown method names get "".
 */
package com.example.strategy.java.plugin;

import android.os.Build;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DeviceInfoPlugin implements MethodChannel.MethodCallHandler {

    private MethodChannel channel;

    public void attachToEngine(FlutterEngine engine) {
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "deviceInfo.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        String value = "";
        if ("brand".equals(call.method)) {
            // 设备品牌
            value = Build.BRAND;
            if (result == null) return;
            result.success(value);
        } else if ("model".equals(call.method)) {
            // 设备名
            value = Build.MODEL;
            if (result == null) return;
            result.success(value);
        } else if ("osVersion".equals(call.method)) {
            // SDK_INT is converted to text, so for example 30 becomes "30" and Dart always
            // receives a String.
            value = String.valueOf(Build.VERSION.SDK_INT);
            if (result == null) return;
            result.success(value);
        } else if ("sys_version".equals(call.method)) {
            //系统版本
            String brand = Build.BRAND;
            String model = Build.MODEL;
            String version = Build.VERSION.RELEASE;

            // Avoids repeating the brand when the model already contains it, with a case-sensitive
            // match. Brand "Abc", model "Abc 5" and release "11" give "Abc 5 11". Model "X5" with
            // the same brand and release gives "Abc X5 11".
            if (model.contains(brand)) {
                value = model + " " + version;
            } else {
                value = brand + " " + model + " " + version;
            }

            if (result == null) return;
            result.success(value);
        } else {
            if (result == null) return;
            result.success(value);
        }

    }

}
