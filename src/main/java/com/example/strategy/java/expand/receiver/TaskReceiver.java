/*
 * Reacts only to package-added broadcasts that carry a package URI. For those it logs the
 * installed package name, stores it as the download manager's source tag, records a stop time on
 * App and sends event "11" through TaskPlugin. Every other action is only logged.
 */
package com.example.strategy.java.expand.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.example.strategy.App;
import com.example.strategy.ad.manager.ApkDownloadManager;
import com.example.strategy.util.Logger;
import com.example.strategy.java.plugin.TaskPlugin;

public class TaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            Logger.debug("Receiver", "onReceive-->action:" + action);
            if (intent.getData() != null) {
                // For a package: URI the scheme-specific part is the package name. An empty one
                // skips all handling.
                if (!TextUtils.isEmpty(intent.getData().getSchemeSpecificPart()) && action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    String schemeSpecificPart = intent.getData().getSchemeSpecificPart();
                    Logger.error("Receiver", "install:" + schemeSpecificPart);
                    ApkDownloadManager.getInstance().setSourceTag(schemeSpecificPart);
                    App.getInstance().markStopTime();
                    TaskPlugin.getInstance().sendEvent("11");
                }
            }
        }
    }
}
