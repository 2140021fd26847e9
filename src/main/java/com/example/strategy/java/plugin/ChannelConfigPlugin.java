/*
 * Reads a channel configuration JSON packaged inside the app's own APK and returns selected fields
 * to Flutter over "channel.method". loadChannelInfo opens the installed APK as a zip and reads
 * META-INF/channelconfig.json through readStream. It then copies four JSON fields into a cached
 * AdInfo. onMethodCall serialises three of them into a small JSON string. attachToEngine must be
 * called before Dart can reach the handler.
 */
package com.example.strategy.java.plugin;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.strategy.App;
import com.example.strategy.ad.data.AdInfo;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfigPlugin implements MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    /**
     * Lazily filled cache that is reused for every later call, even when the read or parse failed
     * and left it empty.
     */
    private AdInfo channelInfo;


    private AdInfo loadChannelInfo() {
        if (channelInfo == null) {
            channelInfo = new AdInfo();
            ZipFile zipFile = null;
            String result = null;
            // sourceDir is the path of the installed base APK, which can be opened as a ZipFile.
            String appPath = App.getInstance().getContext().getApplicationInfo().sourceDir;
            try {
                zipFile = new ZipFile(appPath);
                ZipEntry zipEntry = zipFile.getEntry("META-INF/channelconfig.json");
                // If the entry is absent or opening fails, the exception is swallowed and result
                // stays null, so nothing is parsed below.
                result = readStream(zipFile.getInputStream(zipEntry));
            } catch (Exception e) {

            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Parsing sits in finally, so it runs after the zip is closed; it is skipped when
                // the read failed or produced an empty string.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);

                        // getString throws on a missing key, so fields are set in order until the
                        // first missing one. For example, a file lacking user_id keeps site_id and
                        // soft_id but leaves the source and tag unset.
                        channelInfo.setAdId(object.getString("site_id"));
                        channelInfo.setAdScene(object.getString("soft_id"));
                        channelInfo.setAdSource(object.getString("user_id"));

                        channelInfo.setTag(object.getString("node_url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return channelInfo;
    }


    private String readStream(InputStream is) {
        // Returns "" rather than null on any failure, which the caller's isEmpty check treats the
        // same as no data.
        String result = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips terminators, so each line gets "\n" back; the text ends with a
                // newline whenever the input had at least one line.
                buffer.append(line + "\n");
            }
            result = buffer.toString();
            is.close();
            reader.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }


    public void attachToEngine(FlutterEngine engine) {
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "channel.method");
        channel.setMethodCallHandler(this);
    }


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("loadChanel".equals(call.method)) {
            if (result == null) return;
            AdInfo mChannelInfo = loadChannelInfo();

            // The ad source, read from user_id, is sent under the key "mid", and node_url is not
            // sent at all.
            String value = "{\"site_id\":\"" +
                    mChannelInfo.getAdId() + "\",\"soft_id\":\"" +
                    mChannelInfo.getAdScene() + "\",\"mid\":\"" +
                    mChannelInfo.getAdSource() + "\"}";
            result.success(value);
        } else {
            if (result == null) return;
            // Unknown method names reply with null.
            result.success(null);
        }
    }

}
