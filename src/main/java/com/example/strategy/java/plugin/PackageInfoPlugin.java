/*
 * Answers the "packageInfo.plugin" method channel with app metadata as strings: the label read
 * through PackageManager, fixed version, version-code and package-name values, and the launcher
 * icon as a Base64 PNG. onMethodCall fills res for the matched method and sends it in one success
 * call at the end, so unknown methods receive an empty string.
 */
package com.example.strategy.java.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.example.strategy.App;
import com.example.strategy.image.BitmapBase64Encoder;
import com.example.strategy.image.MediaSaver;
import com.stalemate.basis.strategy.R;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PackageInfoPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * First tries the label of the ApplicationInfo looked up by package name. If that lookup
     * throws NameNotFoundException, appInfo stays null and the label resource of the context's own
     * ApplicationInfo is read instead. Any failure in that second step is swallowed and the empty
     * string is returned.
     */
    private String getAppName() {
        Context context = App.getInstance().getContext();

        String name = "";
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;

        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), 67108864);
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            name = appInfo != null
                    ? (String) pm.getApplicationLabel(appInfo)
                    : context.getResources().getString(
                    context.getApplicationInfo().labelRes);
        } catch (Throwable throwable) {
        }

        return name;
    }

    public void setupChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "packageInfo.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Stays the reply for method names not matched below.
        String res = "";
        // For appName and appIcon the work runs before the null check on result, so it is done
        // even when no reply can be sent.
        if ("appName".equals(call.method)) {
            res = getAppName();
            if (null == result) {
                return;
            }
        } else if ("version".equals(call.method)) {
            if (null == result) {
                return;
            }
            res = "4.00.13";
        } else if ("versionCode".equals(call.method)) {
            if (null == result) {
                return;
            }
            res = String.valueOf(40013);
        } else if ("packageName".equals(call.method)) {
            if (null == result) {
                return;
            }
            res = "com.stalemate.basis.strategy";
        } else if ("appIcon".equals(call.method)) {
            // MediaSaver turns the launcher drawable into a Bitmap, and BitmapBase64Encoder then
            // compresses it as PNG at quality 100 and encodes it in Base64.
            Drawable originIconDrawable = ContextCompat.getDrawable(App.getInstance().getContext(), R.drawable.ic_launcher);
            Bitmap originIconBitmap = MediaSaver.drawableToBitmap(originIconDrawable);
            res = BitmapBase64Encoder.encodeBitmap(originIconBitmap, Bitmap.CompressFormat.PNG, 100);
            if (null == result) {
                return;
            }
        } else {
            if (null == result) {
                return;
            }
        }
        result.success(res);
    }
}
