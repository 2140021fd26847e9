/*
 * Wraps the AnyThink ad SDK in a process-wide singleton that initializes it once and loads splash,
 * interstitial, rewarded video, banner and native ads, passing SDK events on to the app's own
 * listener interfaces. Splash, interstitial and rewarded video each keep one ad object and one
 * listener in fields, so a second load while one is pending only swaps the listener. That slot is
 * emptied on failure or close, so the next load creates a new ad. Banner and native loads each
 * create a fresh loader object that holds its own view or request and callback. Rewarded video
 * also feeds click and download events into ApkDownloadManager and AdManager, using a handler to
 * run a 20-second check after each click; load methods never read the initialized flag, which only
 * guards initSdk against a second call.
 */
package com.example.strategy.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.example.strategy.App;
import com.example.strategy.ad.callback.AdListener;
import com.example.strategy.ad.callback.InterstitialAdListener;
import com.example.strategy.ad.callback.NativeBannerAdListener;
import com.example.strategy.ad.callback.RewardVideoAdListener;
import com.example.strategy.ad.callback.SplashAdListener;
import com.example.strategy.util.AppUtils;
import com.example.strategy.util.Logger;

import java.util.HashMap;
import java.util.Map;

public final class TopOnAdManager {
    /**
     * Created lazily by getInstance and volatile, so a thread that reads a non-null value also
     * sees a fully constructed manager.
     */
    private static volatile TopOnAdManager instance = null;

    /**
     * Double-checked locking: the unlocked first check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static TopOnAdManager getInstance() {
        if (instance == null) {
            synchronized (TopOnAdManager.class) {
                if (instance == null) {
                    instance = new TopOnAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Turns an SDK error into an int by passing its code string to AppUtils.parseInt. A null error
     * yields 0, the same code this manager uses for its own validation errors.
     */
    private int toErrorCode(AdError adError) {
        if (adError == null) {
            return 0;
        }

        if (adError != null) {
            return AppUtils.getInstance().parseInt(adError.getCode());
        }
        return 0;
    }

    /**
     * 开屏回调
     */
    private SplashAdListener splashCallback;

    /**
     * 开屏回调
     */
    public void setSplashCallback(SplashAdListener splashCallback) {
        this.splashCallback = splashCallback;
    }

    /**
     * Set only after ATSDK.init returns in initSdk and never reset, so any later initSdk call in
     * the process is rejected.
     */
    private boolean initialized = false;

    /**
     * The SDK listener reads this field on every event instead of capturing it, so replacing it
     * redirects the events of an ad that is already loading.
     */
    private InterstitialAdListener interstitialCallback;

    /**
     * Read by the reward listener at event time. It is cleared after a failure or close, so events
     * that come later reach no caller.
     */
    private RewardVideoAdListener rewardCallback;

    /**
     * One ad per format. A non-null value means a load is pending or an ad is loaded and not yet
     * dismissed, and the matching load method then reuses it instead of starting another request.
     */
    private ATSplashAd splashAd;
    private ATInterstitial interstitialAd;
    private ATRewardVideoAd rewardVideoAd;

    public TopOnAdManager() {
    }

    public String getPlatformId() {
        return "0";
    }

    /**
     * Created lazily by getHandler; here it carries only the delayed download check posted after a
     * reward click, which cancelPendingCallbacks drops.
     */
    private Handler handler;

    /**
     * Binds to the looper of whichever thread calls it first. Later calls from any thread get the
     * same handler, so its tasks run on that first thread.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.myLooper());
        }
        return handler;
    }

    public ATSplashAd getSplashAd() {
        return splashAd;
    }

    /**
     * Validates the keys, then initializes the SDK once. Success is reported through onShow, and
     * each rejection through onError with code 0 and no tag.
     */
    public void initSdk(Context applicationContext, String appId, String appKey, String logId, boolean isDebug, AdListener adListener) {
        // A repeat call reports an error and leaves the existing SDK setup untouched.
        if (initialized == true) {
            if (adListener != null) {
                adListener.onError(0, "sdk repeat init", null);
            }
            return;
        }

        // TextUtils.isEmpty is true for both null and "", so either missing key stops here before
        // the SDK is touched.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            if (adListener != null) {
                adListener.onError(0, "appKey or appSecrecy is avail", null);
            }
            return;
        }

        ATSDK.init(applicationContext, appId, appKey);
        ATSDK.setAdLogoVisible(isDebug);
        ATSDK.setNetworkLogDebug(isDebug);

        // Set only after ATSDK.init returns, so if init throws, the flag stays false and a later
        // call can try again.
        initialized = true;
        if (adListener != null) {
            adListener.onShow();
        }
    }

    /**
     * Always passes isDebug as true, which turns on both the ad logo and network debug logging;
     * initWithAppContext lets the caller pass false.
     */
    public void init(String appId, String appKey, String logId, AdListener adListener) {
        initWithAppContext(appId, appKey, logId, true, adListener);
    }

    /**
     * Supplies the application context from App, so the caller needs no Context of its own.
     */
    public void initWithAppContext(String appId, String appKey, String logId, boolean isDebug, AdListener adListener) {
        initSdk(App.getInstance().getContext(), appId, appKey, logId, isDebug, adListener);
    }

    public void loadBanner(Context context,
                           String blockId,
                           float widthDp,
                           float heightDp,
                           NativeBannerAdListener bannerCallback) {
        // Error tags join a per-format prefix with the id: native 8_1_, interstitial 8_2_, banner
        // 8_3_, reward 8_4_, and 8_6_ for an empty splash id. A null blockId here gives the tag
        // 8_3_null, and an empty one gives 8_3_.
        if (TextUtils.isEmpty(blockId)) {
            if (bannerCallback != null) {
                bannerCallback.onError(0, "postid is empty", "8_3_" + blockId);
            }
            return;
        }

        // Each call gets its own loader, so concurrent banner loads never share a view or a
        // callback.
        new BannerAdLoader().load(context, blockId, widthDp, heightDp, bannerCallback);
    }

    public void loadInterstitial(Context context, String positionId, String uid, InterstitialAdListener interstitialAdListener) {
        if (TextUtils.isEmpty(positionId)) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onError(0, "postid is empty", "8_2_" + positionId);
            }
            return;
        }

        // Checked after the id, so a call with an empty id and a null context reports only the
        // empty id.
        if (context == null) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onError(0, "context is null", "8_2_" + positionId);
            }
            return;
        }

        // Stored before the reuse check, so the newest caller gets the events of any ad already in
        // the slot.
        interstitialCallback = interstitialAdListener;

        // An ad still loading reports to the new listener when it is ready.
        if (interstitialAd != null) {
            // A ready ad is handed over at once. A pending one is not reported here; it reports
            // later through onInterstitialAdLoaded to this listener.
            if (interstitialAdListener != null && interstitialAd.isAdReady()) {
                interstitialAdListener.onInterstitialReady(interstitialAd);
            }
            return;
        }

        // The listener below reads interstitialAd and interstitialCallback at event time, so the
        // ad it reports is whatever the slot holds when the event fires.
        interstitialAd = new ATInterstitial(context, positionId);
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                if (interstitialCallback != null) {
                    interstitialCallback.onInterstitialReady(interstitialAd);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (interstitialCallback != null) {
                    interstitialCallback.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_2_" + positionId);
                }
                // Emptied after notifying, so the next loadInterstitial builds a fresh ad instead
                // of waiting on the failed one.
                interstitialAd = null;
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo adInfo) {
                if (interstitialCallback != null) {
                    interstitialCallback.onClick();
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo adInfo) {
                if (interstitialCallback != null) {
                    interstitialCallback.onShow();
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo adInfo) {
                if (interstitialCallback != null) {
                    interstitialCallback.onClose();
                }
                // Emptying the slot on close keeps a shown interstitial from being handed to the
                // next caller.
                interstitialAd = null;
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if (interstitialCallback != null) {
                    // A video error reports getDesc rather than the full error info, then empties
                    // the slot like a load failure.
                    interstitialCallback.onError(toErrorCode(adError), adError.getDesc(), "8_2_" + positionId);
                }
                interstitialAd = null;
            }
        });
        interstitialAd.load();
    }

    /**
     * The splash ad is always built on the App context, never on an activity.
     */
    public void loadSplash(String positionId, String uid, SplashAdListener splashAdListener) {
        if (TextUtils.isEmpty(positionId)) {
            if (splashAdListener != null) {
                splashAdListener.onError(0, "postid is empty", "8_6_" + positionId);
            }
            return;
        }

        splashCallback = splashAdListener;

        // A splash ad still loading reports to the new listener when it is loaded.
        if (splashAd != null) {
            // As with interstitials, only a ready ad is reported at once; a pending one reports
            // through onAdLoaded to this listener.
            if (splashAdListener != null && splashAd.isAdReady()) {
                splashAdListener.onSplashLoaded(splashAd);
            }
            return;
        }

        splashAd = new ATSplashAd(App.getInstance().getContext(), positionId, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean b) {
                // The boolean from the SDK is ignored, and every load is reported the same way.
                if (splashCallback != null) {
                    splashCallback.onSplashLoaded(splashAd);
                }
            }

            @Override
            public void onNoAdError(AdError adError) {
                if (splashCallback != null) {
                    // The failure tag is the bare position id, without the 8_6_ prefix used for an
                    // empty id.
                    splashCallback.onError(toErrorCode(adError), adError.getFullErrorInfo(), "" + positionId);
                }

                // Clears both ad and listener after notifying, so later events reach no listener
                // and the next loadSplash starts a fresh request.
                clearSplashState();
            }

            @Override
            public void onAdShow(ATAdInfo adInfo) {
                if (splashCallback != null) {
                    splashCallback.onShow();
                }
            }

            @Override
            public void onAdClick(ATAdInfo adInfo) {
                if (splashCallback != null) {
                    splashCallback.onClick();
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo adInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                if (splashCallback != null) {
                    splashCallback.onClose();
                }
                clearSplashState();
            }

            @Override
            public void onAdLoadTimeout() {
                // A load timeout is reported as onSplashFinished instead of onError, then the slot
                // is cleared as after a failure.
                if (splashCallback != null) {
                    splashCallback.onSplashFinished();
                }
                clearSplashState();
            }
        }, null);

        // Sizes the splash request to the screen, passing AppUtils screen width and height under
        // the key_width and key_height local-extra keys.
        Map<String, Object> extra = new HashMap<>();
        extra.put("key_width", AppUtils.getInstance().getScreenWidth());
        extra.put("key_height", AppUtils.getInstance().getScreenHeight());
        splashAd.setLocalExtra(extra);
        splashAd.loadAd();
    }

    public void loadRewardVideo(String positionId, String uid, RewardVideoAdListener rewardVideoListener) {
        if (TextUtils.isEmpty(positionId)) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onError(0, "postid is empty", "8_4_" + positionId);
            }
            return;
        }

        // Stored before the reuse check, so the newest caller gets the events of an ad already in
        // the slot.
        rewardCallback = rewardVideoListener;

        // An ad still loading is kept and reports to the new callback, so its listener never
        // clears the state of a newer ad.
        if (rewardVideoAd != null) {
            // A ready ad is reported at once. A pending one reports later through
            // onRewardedVideoAdLoaded.
            if (rewardVideoAd.isAdReady()) {
                if (rewardCallback != null) {
                    rewardCallback.onRewardVideoLoaded(rewardVideoAd);
                }
            }
            return;
        }

        rewardVideoAd = new ATRewardVideoAd(App.getInstance().getContext(), positionId);

        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (rewardCallback != null) {
                    rewardCallback.onRewardVideoLoaded(rewardVideoAd);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                rewardVideoAd = null;
                if (rewardCallback != null) {
                    rewardCallback.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_4_" + positionId);
                }
                // Also drops the callback after it has been told of the failure, so no further
                // events reach this caller.
                clearRewardState();
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
                // Records the ad source for the network that started playing, converted by
                // ApkDownloadManager from the network firm id.
                AdManager.getInstance().setAdSource(ApkDownloadManager.getInstance().convertAdSource(adInfo.getNetworkFirmId()));

                if (rewardCallback != null) {
                    rewardCallback.onShow();
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                rewardVideoAd = null;
                if (rewardCallback != null) {
                    rewardCallback.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_4_" + positionId);
                }
                // A play failure is handled like a load failure: notify first, then empty the slot
                // and drop the callback.
                clearRewardState();
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                // Cancels the pending download check before anything else, so closing the ad
                // within 20 seconds of a click leaves the finished flag unset.
                cancelPendingCallbacks();

                rewardVideoAd = null;
                if (rewardCallback != null) {
                    rewardCallback.onClose();
                }
                // The callback is dropped only after onClose, so the caller still hears the close
                // itself.
                rewardCallback = null;
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
                // On a click, snapshots the sorted file listing of a per-network directory: firm
                // id 8 lists gdtExternalApkDir with tag "3", 28 lists ksDownloadDir with tag "5",
                // and any other id sets status -1 instead.
                if (8 == adInfo.getNetworkFirmId()) {
                    ApkDownloadManager.getInstance().setGdtApkFiles(ApkDownloadManager.getInstance().listSortedFiles(ApkDownloadManager.gdtExternalApkDir, "3"));
                } else if (28 == adInfo.getNetworkFirmId()) {
                    ApkDownloadManager.getInstance().setKsApkFiles(ApkDownloadManager.getInstance().listSortedFiles(ApkDownloadManager.ksDownloadDir, "5"));
                } else {
                    ApkDownloadManager.getInstance().setStatus(-1);
                }

                AdManager.getInstance().setAdSource(ApkDownloadManager.getInstance().convertAdSource(adInfo.getNetworkFirmId()));
                // Twenty seconds after the click, marks ApkDownloadManager finished if started is
                // still false. For example, a click at 0 s followed by onDownloadStart at 5 s sets
                // started first, so the check at 20 s does nothing.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ApkDownloadManager.getInstance().isStarted()) {
                            // 未调用下载
                            ApkDownloadManager.getInstance().setFinished(true);
                        }
                    }
                }, 20000L);

                if (rewardCallback != null) {
                    rewardCallback.onClick();
                }
            }

            @Override
            public void onReward(ATAdInfo adInfo) {
                if (rewardCallback != null) {
                    rewardCallback.onRewardVerify();
                }
            }
        });

        // Download events track progress in ApkDownloadManager. Every event except an install with
        // no file name sets started; start and finish record the file path; status becomes 1 on
        // start, pause or failure, 2 on finish, and 3 or 4 on install.
        rewardVideoAd.setAdDownloadListener(new ATAppDownloadListener() {
            @Override
            public void onDownloadStart(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Logger.debug("AdTopManager", "onDownloadStart:" + adInfo.toString() + "\n" +
                        "onDownloadStart: totalBytes: " + totalBytes + "\n" +
                        "currBytes:" + currBytes + "\n" +
                        "fileName:" + fileName + "\n" +
                        "appName:" + appName
                );
                ApkDownloadManager.getInstance().setStarted(true);
                ApkDownloadManager.getInstance().addFilePath(fileName);
                ApkDownloadManager.getInstance().setStatus(1);
            }

            @Override
            public void onDownloadUpdate(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Logger.debug("AdTopManager", "onDownloadUpdate:" + adInfo.toString() + "\n" +
                        "onDownloadUpdate: totalBytes: " + totalBytes + "\n" +
                        "currBytes:" + currBytes + "\n" +
                        "fileName:" + fileName + "\n" +
                        "appName:" + appName
                );
                ApkDownloadManager.getInstance().setStarted(true);
            }

            @Override
            public void onDownloadPause(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Logger.debug("AdTopManager", "onDownloadPause:" + adInfo.toString() + "\n" +
                        "onDownloadPause: totalBytes: " + totalBytes + "\n" +
                        "currBytes:" + currBytes + "\n" +
                        "fileName:" + fileName + "\n" +
                        "appName:" + appName
                );
                ApkDownloadManager.getInstance().setStarted(true);
                ApkDownloadManager.getInstance().setStatus(1);
            }

            @Override
            public void onDownloadFail(ATAdInfo adInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Logger.debug("AdTopManager", "onDownloadFail:" + adInfo.toString() + "\n" +
                        "onDownloadFail: totalBytes: " + totalBytes + "\n" +
                        "currBytes:" + currBytes + "\n" +
                        "fileName:" + fileName + "\n" +
                        "appName:" + appName
                );
                ApkDownloadManager.getInstance().setStarted(true);
                ApkDownloadManager.getInstance().setStatus(1);
            }

            @Override
            public void onDownloadFinish(ATAdInfo adInfo, long totalBytes, String fileName, String appName) {
                Logger.debug("AdTopManager", "onDownloadFinish:" + adInfo.toString() + "\n" +
                        "onDownloadFinish: totalBytes: " + totalBytes + "\n" +
                        "fileName:" + fileName + "\n" +
                        "appName:" + appName);
                ApkDownloadManager.getInstance().setStarted(true);
                ApkDownloadManager.getInstance().setStatus(2);
                ApkDownloadManager.getInstance().addFilePath(fileName);
            }

            @Override
            public void onInstalled(ATAdInfo adInfo, String fileName, String appName) {
                Logger.debug("AdTopManager", "onInstalled:" + adInfo.toString() + "\n" +
                        "onInstalled:" + "\n" +
                        "fileName:" + fileName + "\n" +
                        "appName:" + appName + "\n" +
                        "getAddInstallAppName : " + ApkDownloadManager.getInstance().getSourceTag()
                );
                // An empty file name is logged as a repeat install and does not set started.
                if (!TextUtils.isEmpty(fileName)) {
                    ApkDownloadManager.getInstance().setStarted(true);
                } else {
                    Logger.debug("AdTopManager", "loadRewardVideo-->重复安装");
                }

                // Status 3 needs both a file name and a non-empty source tag. If either is
                // missing, as with an empty fileName on a repeat install, the status is 4.
                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(ApkDownloadManager.getInstance().getSourceTag())) {
                    ApkDownloadManager.getInstance().setStatus(3);
                } else {
                    ApkDownloadManager.getInstance().setStatus(4);
                }
            }
        });

        // Both listeners are attached before the request starts, so load and download events have
        // a receiver from the first one.
        rewardVideoAd.load();
    }

    public void loadNativeAd(Activity activity, String blockId, int adCount, float expressWidthDp, NativeBannerAdListener callback) {
        if (TextUtils.isEmpty(blockId)) {
            if (callback != null) {
                callback.onError(0, "postid is empty", "8_1_" + blockId);
            }
            return;
        }

        // A null activity is tested first, so isFinishing is never called on null; a finishing
        // activity is rejected because the request is built on it.
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onError(0, "activity is destroy", "8_1_" + blockId);
            }
            return;
        }

        new NativeAdLoader().load(activity, blockId, adCount, expressWidthDp, callback);
    }

    /**
     * One instance per call. It holds the request and callback that its listener reads, so
     * parallel native loads stay separate.
     */
    private class NativeAdLoader {
        private ATNative nativeAd;
        private NativeBannerAdListener callback;

        public void load(Activity activity, String blockId, int adCount, float expressWidthDp, NativeBannerAdListener nativeBannerAdListener) {
            callback = nativeBannerAdListener;
            nativeAd = new ATNative(activity, blockId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    if (callback != null) {
                        // Hands over the ATNative request object itself, not a single ad.
                        callback.onNativeLoaded(nativeAd);
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    // Cleared after a failure, before the callback hears of it.
                    nativeAd = null;
                    if (callback != null) {
                        callback.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_1_" + blockId);
                    }
                }
            });

            Map<String, Object> localExtra = new HashMap<>();
            // The width goes to the SDK in pixels through dpToPx, while the height is passed as a
            // literal 0.
            localExtra.put("key_width", AppUtils.getInstance().dpToPx(expressWidthDp));
            localExtra.put("key_height", 0);
            nativeAd.setLocalExtra(localExtra);

            nativeAd.makeAdRequest();
        }
    }

    /**
     * One instance per banner load. It holds the view and callback that its listener reads.
     */
    private class BannerAdLoader {
        private ATBannerView bannerView;
        private NativeBannerAdListener callback;

        public void load(Context context, String blockId, float widthDp, float heightDp, NativeBannerAdListener nativeBannerAdListener) {
            callback = nativeBannerAdListener;
            bannerView = new ATBannerView(context);
            bannerView.setPlacementId(blockId);
            Map<String, Object> localExtra = new HashMap<>();
            // Both sizes go to the SDK in pixels through dpToPx, even when heightDp is 0.
            localExtra.put("key_width", AppUtils.getInstance().dpToPx(widthDp));
            localExtra.put("key_height", AppUtils.getInstance().dpToPx(heightDp));
            bannerView.setLocalExtra(localExtra);
            // The layout height falls back to WRAP_CONTENT when heightDp is 0 or less. For
            // example, 320 by 0 dp gives a layout dpToPx(320) wide and wrap-content tall, while
            // key_height above still gets dpToPx(0).
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(AppUtils.getInstance().dpToPx(widthDp), heightDp > 0 ? AppUtils.getInstance().dpToPx(heightDp) : FrameLayout.LayoutParams.WRAP_CONTENT));
            bannerView.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerLoaded() {
                    if (callback != null) {
                        callback.onBannerLoaded(bannerView);
                    }
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    if (callback != null) {
                        callback.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_3_" + blockId);
                    }
                    // The loader drops its view after a failure but keeps the callback; nothing
                    // here reloads.
                    bannerView = null;
                }

                @Override
                public void onBannerClicked(ATAdInfo entity) {

                }

                @Override
                public void onBannerShow(ATAdInfo entity) {

                }

                @Override
                public void onBannerClose(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onClose();
                    }
                    // After a close the view reference is dropped, so this loader cannot hand it
                    // out again.
                    bannerView = null;
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo entity) {

                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {

                }
            });
            bannerView.loadAd();
        }
    }

    /**
     * Empties the reward slot and drops its listener, so the next loadRewardVideo creates a new
     * ad. Pending handler tasks are left in place.
     */
    public void clearRewardState() {
        rewardVideoAd = null;
        rewardCallback = null;
    }

    /**
     * Called from splash failure, dismiss and timeout. It clears ad and listener together, so a
     * stale listener never gets a later ad.
     */
    public void clearSplashState() {
        splashAd = null;
        splashCallback = null;
    }

    /**
     * Removes every pending task and message on the handler, not only the download check. It does
     * nothing if getHandler was never called, since the handler is then still null.
     */
    public void cancelPendingCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
