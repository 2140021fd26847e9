/*
 * Answers Dart on the "location.plugin" channel. setupChannel must run first to register this
 * object as the handler; onMethodCall then builds a string reply and sends it through
 * result.success.
 */
package com.example.strategy.java.plugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.example.strategy.App;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handles "location.plugin". "getLocation" replies with the last known location as a JSON string,
 * or "" without a location permission or a known location. Every other method replies "".
 */
public class LocationPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    private String getLocation() {
        Context context = App.getInstance().getContext();
        // Either fine or coarse location is enough; the reply is empty only when both are denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked, in the order the manager lists them. The first with a
        // last known fix wins, and the fix's age is not checked.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                // Built by concatenation, e.g. {"latitude":1.5,"longitude":2.5}; Double's toString
                // decides the digits.
                return "{\"latitude\":" + location.getLatitude() + ",\"longitude\":" + location.getLongitude() + "}";
            }
        }
        return "";
    }

    public void setupChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "location.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String res = "";
        if ("getLocation".equals(call.method)) {
            res = getLocation();
        }
        // With a null result the location is still read, but no reply is sent.
        if (null == result) {
            return;
        }
        result.success(res);
    }
}
