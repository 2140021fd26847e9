/*
 * Serves the Flutter method channel "native.tools.plugin" with four native helpers: opening a URL
 * in an external app, checking whether any app can open it, formatting a timestamp, and decoding
 * image bytes and saving them through MediaSaver. setupChannel registers this object as the
 * handler, so it must run before Dart calls arrive. Each helper gets the application context from
 * App and answers through the call's Result. Unrecognised method names get an empty-string
 * success.
 */
package com.example.strategy.java.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.example.strategy.App;
import com.example.strategy.image.MediaSaver;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;

public class NativeToolsPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * Returns false without starting anything when App has no context or no activity resolves the
     * VIEW intent; otherwise it starts that activity and returns true. FLAG_ACTIVITY_NEW_TASK is
     * needed because the start comes from the application context rather than from an activity.
     */
    private boolean openUrl(String targetUrl) {
        Context context = App.getInstance().getContext();
        if (null == context) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(targetUrl));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Runs the same resolution check as openUrl but never starts the activity, so the reply only
     * says whether some installed app handles the URL.
     */
    private boolean canOpenUrl(String targetUrl) {
        Context context = App.getInstance().getContext();
        if (null == context) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(targetUrl));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        return true;
    }

    /**
     * Parses time as epoch milliseconds and formats it with the SimpleDateFormat pattern in
     * format. A null, empty or unparsable string leaves sTime at 0, and a parsed 0 ends the same
     * way: both fall back to the current time.
     */
    private String formatTime(String time, String format) {
        long sTime = 0;
        if (!TextUtils.isEmpty(time)) {
            try {
                sTime = Long.parseLong(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // A 10-digit value is taken as seconds
        if (time != null && 10 == time.length()) {
            sTime *= 1000;
        }
        if (0 == sTime) {
            sTime = System.currentTimeMillis();
        }
        // A new formatter is built on every call; it uses the default locale and formats in the
        // default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(sTime);
    }

    public void setupChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "native.tools.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // In each branch the arguments are read first and the null check on result comes next, so
        // a null result returns before openUrl, canOpenUrl or formatTime runs.
        if ("browserLaunch".equals(call.method)) {
            String url = call.argument("url");
            if (null == result) {
                return;
            }
            result.success(openUrl(url));
        } else if ("canLaunchUrl".equals(call.method)) {
            String url = call.argument("url");
            if (null == result) {
                return;
            }
            result.success(canOpenUrl(url));
        } else if ("timeFormat".equals(call.method)) {
            String time = call.argument("time");
            String format = call.argument("format");
            if (null == result) {
                return;
            }
            result.success(formatTime(time, format));
        } else if ("saveImageToGallery".equals(call.method)) {
            byte[] imgBytes = call.argument("imageBytes");
            int quality = call.argument("quality");
            String name = call.argument("name");
            // Missing bytes and bytes that BitmapFactory cannot decode each reply with error code
            // "-1" and return before anything is saved.
            if (null == imgBytes) {
                if (null != result) {
                    result.error("-1", "图片为空", "");
                }
                return;
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            if (null == bitmap) {
                if (null != result) {
                    result.error("-1", "图片无法解码", "");
                }
                return;
            }
            // The save runs even when result is null; only the empty-string success reply depends
            // on it.
            MediaSaver.saveBitmap(bitmap, quality, name);
            if (null == result) {
                return;
            }
            result.success("");
        } else {
            if (null == result) {
                return;
            }
            result.success("");
        }
    }

}
