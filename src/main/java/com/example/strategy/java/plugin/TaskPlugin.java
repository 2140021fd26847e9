/*
 * Drives a reward-ad task for Dart over the "task.method" channel, as a single shared instance.
 * Dart sends queryStatus with an event number: 0 resets the state, 1 polls for a status code, and
 * 2 acts on a tap. computeStatus derives a code from ApkDownloadManager state, the ad source in
 * adId and the time the app has spent in the background. checkStatus adds the stopped and finished
 * flags on top and, for taps, launches an installed app, installs a cached APK or loads a new
 * reward ad. Progress goes back to Dart as "event_type" invocations.
 */
package com.example.strategy.java.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.example.strategy.App;
import com.example.strategy.ad.callback.RewardAdListener;
import com.example.strategy.ad.data.AdData;
import com.example.strategy.ad.manager.AdManager;
import com.example.strategy.ad.manager.ApkDownloadManager;
import com.example.strategy.ad.manager.TopOnAdManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import rx.functions.Action1;

import java.io.File;

public class TaskPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    /**
     * Background time in seconds after which an active task with a source tag counts as status 3;
     * for example, 25 s in the background gives 3 and 12 s gives 2.
     */
    private int timeoutSeconds = 20;
    /**
     * Source name of the last loaded ad; while it is null or empty, both computeStatus and a poll
     * in checkStatus report 0.
     */
    private String adId;
    /**
     * Refreshed from ApkDownloadManager.getSourceTag() on every computeStatus call, then passed to
     * isAppInstalled and launchApp.
     */
    private String adToken;
    /**
     * When true, checkStatus returns 5 before applying any other rule.
     */
    private boolean stopped;
    /**
     * Once set, checkStatus keeps answering 3 until reset(), even if computeStatus later returns
     * something else.
     */
    private boolean finished;
    /**
     * Set when a tap launches the installed app; with adId "1", computeStatus then applies the
     * background-timeout rule.
     */
    private boolean hasShownAd;
    /**
     * Set when a tap starts installing a cached APK; with adId "1" and a non-empty adToken,
     * computeStatus marks the manager status 3.
     */
    private boolean hasCachedAd;

    /**
     * volatile together with the double-checked lock in getInstance, so every caller and every ad
     * callback share one instance.
     */
    private static volatile TaskPlugin instance;
    private TaskPlugin() {}

    public static TaskPlugin getInstance() {
        if (null == instance) {
            synchronized (TaskPlugin.class) {
                if (null == instance) {
                    instance = new TaskPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * Requests a reward ad from AdManager. Of the listener callbacks only the click does anything:
     * it sends event "9" to Dart. When the returned observable emits, adId takes the chosen source
     * name; if the data is missing or unnamed, adId is cleared and the download's finished flag is
     * reset. TopOnAdManager's reward state is cleared in both cases.
     */
    private class AdLoader {
        public void load(String id, String scene, String tips) {
            AdManager.getInstance()
                    .requestRewardAd(id, scene, tips, new RewardAdListener() {
                        @Override
                        public void onError(int errorCode, String message, String extra) {
                        }

                        @Override
                        public void onAdSourceSelected(String adSourceName) {

                        }

                        @Override
                        public void onTimeout(int timeoutType) {

                        }

                        @Override
                        public void onFallback(String sourceName) {

                        }

                        @Override
                        public void onClick() {
                            sendEvent("9");
                        }

                        @Override
                        public void onRewardVerify() {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    })
                    .subscribe(new Action1<AdData>() {
                        @Override
                        public void call(AdData adData) {
                            if (null == adData
                                    || TextUtils.isEmpty(adData.getSourceName())) {
                                adId = null;
                                ApkDownloadManager.getInstance().setFinished(false);
                            } else {
                                adId = adData.getSourceName();
                            }
                            TopOnAdManager.getInstance().clearRewardState();
                        }
                    });
        }
    }

    /**
     * The order matters: stopped wins, then a finished task stays 3. A tap tries, in turn, to
     * launch the installed app when status is 2, to install an already downloaded APK when status
     * is 1, and otherwise loads a new ad and returns the raw status. A poll never acts; for
     * example, status 2 with the app not installed but the APK file present is reported as 1.
     */
    private int checkStatus(boolean click, String id, String scene, String tips) {
        // Must come first because computeStatus also refreshes adToken, which the install checks
        // below read.
        int status = computeStatus();
        if (stopped) {
            return 5;
        }
        if (3 == status) {
            finished = true;
        }

        if (finished
                || 3 == status) {
            return 3;
        }

        if (click) {
            if (2 == status
                    && ApkDownloadManager.getInstance().isAppInstalled(getContext(), adToken)) {
                hasShownAd = true;
                sendEvent("12");
                ApkDownloadManager.getInstance().launchApp(getContext(), adToken);
                return 2;
            }
            File file = ApkDownloadManager.getInstance().findExistingApkFile(adId);
            if (1 == status
                    && null != file) {
                hasCachedAd = true;
                sendEvent("10");
                ApkDownloadManager.getInstance().installApk(getContext(), file);
                return 1;
            }
            // After starting the load, execution falls through to return the current status.
            loadAd(id, scene, tips);
        } else {
            if (TextUtils.isEmpty(adId)) {
                return 0;
            }
            if (2 == status
                    && ApkDownloadManager.getInstance().isAppInstalled(getContext(), adToken)) {
                return 2;
            }

            File file = ApkDownloadManager.getInstance().findExistingApkFile(adId);
            if ((1 == status
                || 2 == status)
                && null != file) {
                return 1;
            }

            if (4 == status) {
                return 4;
            }
        }
        return status;
    }

    private void notifyFlutter(String method, Object arguments) {
        if (channel != null) {
            channel.invokeMethod(method, arguments);
        }
    }

    /**
     * Clearing the finished flag means computeStatus no longer sees the previous download as
     * complete. An empty id skips the request but still clears both flags.
     */
    private void loadAd(String id, String scene, String tips) {
        ApkDownloadManager.getInstance().setFinished(false);
        ApkDownloadManager.getInstance().setStarted(false);

        if (!TextUtils.isEmpty(id)) {
            new AdLoader().load(id, scene, tips);
        }
    }

    private Context getContext() {
        return App.getInstance().getContext();
    }

    /**
     * Produces 0 when there is no ad source, 1 while waiting, 2 while active but under the
     * background timeout, and 3 when done. Done means either adId "1" with a finished download and
     * no source tag, or any finished download with no file found for tag "5" or tag "3". For adId
     * "1" with manager status 3 and a tag, 19 s in the background gives 2 and 20 s gives 3.
     */
    private int computeStatus() {
        boolean apkDownloadComplete = ApkDownloadManager.getInstance().isFinished();
        adToken = ApkDownloadManager.getInstance().getSourceTag();

        if (TextUtils.isEmpty(adId)) {
            return 0;
        }

        File ksApkFile = ApkDownloadManager.getInstance().findDownloadFile("5");
        File gdtApkFile = ApkDownloadManager.getInstance().findDownloadFile("3");

        if (("1".equals(adId) && apkDownloadComplete && TextUtils.isEmpty(adToken))
                || (apkDownloadComplete && null == ksApkFile && null == gdtApkFile)) {
            return 3;
        }

        // getBackgroundDuration() is in milliseconds and integer division truncates, so 19999 ms
        // counts as 19 s.
        int seconds = (int) (App.getInstance().getBackgroundDuration() / 1000L);

        if ("1".equals(adId)) {
            if (3 == ApkDownloadManager.getInstance().getStatus()
                && !TextUtils.isEmpty(adToken)) {
                return seconds >= timeoutSeconds
                        ? 3
                        : 2;
            }
            if (!TextUtils.isEmpty(adToken) && hasCachedAd) {
                // Records the install in the manager status so that later calls take the first
                // branch above.
                ApkDownloadManager.getInstance().setStatus(3);
                return seconds >= timeoutSeconds
                        ? 3
                        : 2;
            }
            if (hasShownAd) {
                return seconds >= timeoutSeconds
                        ? 3
                        : 2;
            }
            if (4
                    == ApkDownloadManager.getInstance().getStatus()) {
                return 3;
            }
            return 1;
        }
        if (!TextUtils.isEmpty(adToken)) {
            return seconds >= timeoutSeconds
                    ? 3
                    : 2;
        }
        return 1;
    }

    /**
     * Returns the task to its initial state for event 0; clearing adId alone already makes
     * computeStatus return 0.
     */
    private void reset() {
        adId = null;
        ApkDownloadManager.getInstance().reset();
        ApkDownloadManager.getInstance().setStarted(false);
        finished = false;
        hasShownAd = false;
        hasCachedAd = false;
        stopped = false;
    }

    public void setupChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "task.method");
        channel.setMethodCallHandler(this);
    }

    /**
     * Events are strings: "9" on an ad click, "10" when a cached APK install starts, "12" when the
     * installed app is launched.
     */
    public void sendEvent(String event) {
        notifyFlutter("event_type", event);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("queryStatus".equals(call.method)) {
            // Replies are JSON strings such as {"status":"2"}; event 2 sends no reply, so a tap
            // gets nothing back on the Result.
            int event = call.argument("event");
            switch (event) {
                case 0:
                    reset();
                    if (null != result) {
                        result.success("{\"status\":\"0\"}");
                    }
                    break;
                case 1:
                    String tips = call.argument("tips");
                    if (null != result) {
                        // A poll passes no id, and with click false checkStatus never loads an ad.
                        result.success("{\"status\":\"" + checkStatus(false, null, null, tips) + "\"}");
                    }
                    break;
                case 2:
                    tips = call.argument("tips");
                    String id = call.argument("id");
                    String scene = call.argument("scene");
                    checkStatus(true, id, scene, tips);
                    break;
                default:
                    if (null != result) {
                        result.error("0", "unknown 'event'", null);
                    }
                    break;
            }
        }
    }
}
