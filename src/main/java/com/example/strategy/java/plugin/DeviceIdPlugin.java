/*
 * Exposes two device identifiers to Flutter over "deviceId.plugin". One is the IMEI, gated on the
 * READ_PHONE_STATE permission; the other is the Settings.Secure ANDROID_ID. Both are read through
 * the App singleton's context at call time, with no caching. attachToEngine must run before calls
 * can arrive.
 */
package com.example.strategy.java.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.example.strategy.App;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DeviceIdPlugin implements MethodChannel.MethodCallHandler {

    private MethodChannel channel;

    private String getAndroidId() {
        return Settings.Secure.getString(App.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取IMEI（国际移动设备标识码）
     *
     * @return IMEI，没有 read phone state 权限或出错时返回 null
     */
    @SuppressLint("HardwareIds")
    public String getImei(Context mContext) {
        String IMEI = null;
        TelephonyManager tm = null;
        try {
            tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The permission is checked before any read; without the grant the method returns null
            // instead of calling getDeviceId.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            IMEI = tm.getDeviceId();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return IMEI;

    }


    public void attachToEngine(FlutterEngine engine) {
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "deviceId.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Default reply: unrecognised method names receive this empty string, while getImei may
        // reply null.
        String value = "";
        if ("getImei".equals(call.method)) {
            // The IMEI is looked up before the null-result check, so the work is done even when no
            // reply can be sent.
            value = getImei(App.getInstance().getContext());
            if (result == null) return;
            result.success(value);
        } else if ("getAndroidId".equals(call.method)) {
            value = getAndroidId();
            if (result == null) return;
            result.success(value);
        } else {
            if (result == null) return;
            result.success(value);
        }

    }


}
