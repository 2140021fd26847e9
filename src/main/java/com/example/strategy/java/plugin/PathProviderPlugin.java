/*
 * Replies on the "path.provider.plugin" channel with directory paths from the application context:
 * the cache directory, the external cache directories as a list, and a private "flutter" directory
 * used as the documents location. The helpers choose an API branch by SDK level. onMethodCall
 * stores the value in res and replies once, with an empty string for unknown methods.
 */
package com.example.strategy.java.plugin;

import android.content.Context;
import android.os.Build;

import com.example.strategy.App;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathProviderPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * From API 24 (N) the path comes from Context.getDataDir(); earlier versions read
     * ApplicationInfo.dataDir.
     */
    private static String getDataDirPath(Context context) {
        String dataDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dataDir = context.getDataDir().getPath();
        } else {
            dataDir = context.getApplicationInfo().dataDir;
        }
        return dataDir;
    }

    /**
     * getDir creates the directory if needed and prefixes its name with "app_", so the fallback
     * builds the same "app_flutter" path under the data directory when getDir returns null.
     */
    private String getDocumentsDirPath(Context context) {
        File dir = context.getDir("flutter", Context.MODE_PRIVATE);
        if (dir == null) {
            final File dataDir = new File(getDataDirPath(context));
            dir = new File(dataDir, "app_flutter");
        }
        return dir.getPath();
    }

    /**
     * From API 19 every external cache volume is listed, skipping null entries for volumes that
     * are not available; earlier versions give at most the primary directory. The list can be
     * empty but is never null.
     */
    private List<String> getExternalCacheDirPaths(Context context) {
        List<String> paths = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (File file : context.getExternalCacheDirs()) {
                if (file != null) {
                    paths.add(file.getAbsolutePath());
                }
            }
        } else {
            File file = context.getExternalCacheDir();

            if (file != null) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    private String getCacheDirPath() {
        return App.getInstance().getContext().getCacheDir().getPath();
    }

    public void setupChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "path.provider.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Declared as Object because one branch replies with a List of paths and the others reply
        // with Strings.
        Object res = "";
        if ("getTemporaryDirectory".equals(call.method)) {
            if (null == result) {
                return;
            }
            res = getCacheDirPath();

        } else if ("getExternalCacheDirectories".equals(call.method)) {
            if (null == result) {
                return;
            }
            res = getExternalCacheDirPaths(App.getInstance().getContext());
        } else if ("getApplicationDocumentsDirectory".equals(call.method)) {
            if (null == result) {
                return;
            }
            res = getDocumentsDirPath(App.getInstance().getContext());
        } else {
            if (null == result) {
                return;
            }
        }
        result.success(res);
    }
}
