/*
 * Bridges Dart and the native ad layer. onMethodCall receives calls on the main channel and maps
 * them to ad-type codes ("6" splash, "2" interstitial, "4" reward video). Each show request
 * creates a handler object that opens its own per-type channel and forwards SDK callbacks to Dart
 * as JSON-string events, posted through the handler thread. init must run first: it stores the
 * activity and main channel in static fields and registers two platform-view factories. Until init
 * runs, sendToFlutter drops messages. Ad log records go back to Dart over the main channel.
 */
package com.example.strategy.bridge.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.anythink.interstitial.api.ATInterstitial;
import com.example.strategy.App;
import com.example.strategy.ad.data.AdConfig;
import com.example.strategy.ad.data.AdData;
import com.example.strategy.ad.data.AdInfo;
import com.example.strategy.ad.callback.InterstitialAdListener;
import com.example.strategy.ad.callback.RewardAdListener;
import com.example.strategy.ad.manager.TopOnAdManager;
import com.example.strategy.util.AppUtils;
import com.example.strategy.util.Logger;
import com.example.strategy.java.expand.widgets.AdContainerView;
import com.example.strategy.java.expand.widgets.AdPlatformView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class AdManager implements MethodChannel.MethodCallHandler {
    /**
     * volatile so that double-checked locking in getInstance sees a fully built object.
     */
    private static volatile AdManager instance;
    /**
     * Bound to the looper of the thread that first creates the singleton; sendEvent posts its work
     * there.
     */
    private Handler handler;
    /**
     * Static and replaced on every init call, so events go to the most recently configured engine.
     */
    private static MethodChannel channel;

    private static Activity activity;
    /**
     * Filled only by the "initAdpop" call; null before it arrives.
     */
    private static AdConfig adConfig;

    private AdManager() {
        this.handler = new Handler(Looper.myLooper());
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 when the key is absent or the value is not an Integer; for example, a Dart double
     * 2.0 arrives as a Double, the cast fails and is caught, giving 0.
     */
    private int getIntArgument(MethodCall call, String key) {
        int value = 0;
        try {
            value = call.hasArgument(key) ? (Integer) call.argument(key) : 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null when the key is absent or the value is not a String.
     */
    private String getStringArgument(MethodCall call, String key) {
        String value = null;
        try {
            value = call.hasArgument(key) ? (String) call.argument(key) : null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Dropped silently when init has not yet created the channel.
     */
    public void sendToFlutter(String method, Object arguments) {
        if (null != channel) {
            channel.invokeMethod(method, arguments);
        }
    }

    /**
     * The two factories get different view types, each remembering the adType code it passes to
     * every AdPlatformView it creates.
     */
    public void init(Activity activity, FlutterEngine flutterEngine) {
        this.activity = activity;
        new AdViewFactory().register(flutterEngine,"1","topon.native.view");//信息流原生广告
        new AdViewFactory().register(flutterEngine,"3","topon.banner.view");
        // All main-channel calls are routed to onMethodCall on this singleton.
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "topon.method");
        channel.setMethodCallHandler(this);
    }

    /**
     * @param adCode 广告位id
     */
    public void sendAdLogSimple(String adSource, String adPosition, String adType, String adCode) {
        // Fills in a fixed status "3", error code "0" and an empty event.
        sendAdLog(adSource, adPosition, adType, adCode, "3", "0", "");
    }

    /**
     * 广告日志上报
     *
     * @param adSource   广告来源
     * @param adPosition 广告触发位置
     * @param adType     广告类型
     * @param adCode     广告位ID
     * @param adStatus   广告展示状态
     * @param errorCode  错误码
     * @param event      事件
     */
    private void sendAdLog(String adSource, String adPosition, String adType, String adCode, String adStatus, String errorCode, String event) {
        // adCode and adStatus are required, or nothing is sent. A blank adPosition becomes "9".
        if (TextUtils.isEmpty(adCode) || TextUtils.isEmpty(adStatus)) {
            return;
        }
        if(TextUtils.isEmpty(adPosition)){
            adPosition = "9";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // site_id and soft_id are read from the channel config on every call.
            AdInfo channelConfig = AppUtils.getInstance().getChannelConfig();
            jsonObject.put("ad_source", adSource);
            jsonObject.put("ad_type", adType);
            jsonObject.put("ad_code", adCode);
            jsonObject.put("ad_position", adPosition);
            jsonObject.put("site_id", channelConfig.getAdId());
            jsonObject.put("soft_id", channelConfig.getAdScene());
            jsonObject.put("ad_status", adStatus);
            jsonObject.put("error_code", errorCode);
            jsonObject.put("event", event);
            jsonObject.put("package_name", "com.stalemate.basis.strategy");
            jsonObject.put("app_version", "40013");
            jsonObject.put("ad_log_type", "3");

            // Sent as a JSON string, not a map, so the Dart side must decode it.
            sendToFlutter("adLog", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always posts, even when already on the handler's thread, so the runnable runs after the
     * current call returns.
     */
    private void runOnMainThread(Runnable runnable) {
        if (this.handler == null) {
            this.handler = new Handler(Looper.myLooper());
        }
        this.handler.post(runnable);
    }

    private void showAd(String adType, String id, String scene) {
        dispatchShow(adType, id, scene, null, 0, 0);
    }

    /**
     * Ignores an empty type or id and any type other than the three codes. Only video uses tips,
     * gravity and delay, and showAd passes null and 0 for these.
     */
    private void dispatchShow(String adType, String id, String scene, String tips, int gravity, int delaySecond) {
        if (TextUtils.isEmpty(adType) || TextUtils.isEmpty(id)) {
            return;
        }
        if ("6".equals(adType)) {
            new SplashHandler().showSplash(id,scene);
        } else if ("4".equals(adType)) {
          new VideoHandler().showVideo(id,scene,tips,gravity,delaySecond);
        } else if ("2".equals(adType)) {
            new InterstitialHandler().showInterstitial(id, scene);
        }
    }

    private boolean isActivityAlive() {
        return null != activity && !activity.isFinishing();
    }

    /**
     * Preloads with a null scene and listener, so a cache request sends no events back to Dart.
     */
    private void preloadAd(String type, String id) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            return;
        }
        if ("6".equals(type)) {
            TopOnAdManager.getInstance().loadSplash(id, null, null);
        } else if ("2".equals(type)) {
            TopOnAdManager.getInstance().loadInterstitial(getActivity(),id, null, null);
        } else if ("4".equals(type)) {
            TopOnAdManager.getInstance().loadRewardVideo(id, null, null);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // initSDK 的密钥不写入日志
        Object loggedArguments = "initSDK".equals(call.method) ? "***" : call.arguments;
        Logger.debug("GMManager", "onMethodCall:call-->method:"+call.method+",arguments:"+loggedArguments);
        // Without a "key" argument the SDK is not initialised, but the call still answers true
        // below.
        if ("initSDK".equals(call.method)) {
            if (null != call.argument("key")) {
                new InitHandler().initSdk(call.argument("key"),call.argument("sec"),call.argument("appName"),call.argument("appChannel"));
            }
        } else if ("showSplash".equals(call.method)) {
            // These read arguments directly, without the catching helpers that showVideo uses.
            showAd("6",call.argument("id"),call.argument("scene"));
        } else if ("showModel".equals(call.method)) {
            showAd("2",call.argument("id"),call.argument("scene"));
        } else if ("showVideo".equals(call.method)) {
            dispatchShow("4",call.argument("id"),getStringArgument(call,"scene"),getStringArgument(call,"tips"),getIntArgument(call,"gravity"),getIntArgument(call,"delaySecond"));
        } else if ("cache".equals(call.method)) {
            preloadAd(call.argument("type"),call.argument("id"));
        } else if("initAdpop".equals(call.method) && call.arguments != null) {
            try {
                adConfig = new Gson().fromJson((String)call.arguments, new TypeToken<AdConfig>() {
                }.getType());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Every method, including unknown ones, answers true. This only acknowledges receipt;
        // outcomes arrive later as events on the per-type channels.
        if (result != null) {
            result.success(true);
        }
    }

    /**
     * Uses the no-argument base constructor, so it opens no channel and any sendEvent from it does
     * nothing.
     */
    private class InitHandler extends ChannelHandler {

        public InitHandler() {
        }

        public void initSdk(String key,String sec,String appName,String appChannel) {
            String channel = appChannel;
            // An empty channel name falls back to the ad id from the channel config.
            if (TextUtils.isEmpty(appChannel)) {
                channel = AppUtils.getInstance().getChannelConfig().getAdId();
            }
            TopOnAdManager.getInstance().init(key, sec, channel,null);
        }
    }

    /**
     * A new handler and channel are made for each request under the same name; events from older
     * handlers still reach Dart on that name.
     */
    private class SplashHandler extends ChannelHandler {

        public SplashHandler() {
            super("topon.splash.view");
        }

        public void showSplash(String id,String scene) {
            // Stored on this handler so that every callback reports the id of this request.
            adId = id;
            com.example.strategy.ad.manager.AdManager.getInstance().requestSplashAd(adId, scene, new RewardAdListener() {
                @Override
                public void onError(int errorCode, String message, String extra) {
                    // JSONObject.quote escapes and quotes message; for example, a message
                    // containing "x" becomes "\"x\"".
                    sendEvent("didError","{\"id\":\""+adId+"\",\"message\":"+JSONObject.quote(message)+"}");
                }

                @Override
                public void onAdSourceSelected(String sourceId) {
                    sendEvent("didShow","{\"id\":\""+adId+"\",\"scene\":\""+sourceId+"\"}");
                }

                @Override
                public void onTimeout(int timeoutType) {
                }

                @Override
                public void onFallback(String message) {
                    // A fallback is reported to Dart as a close, with no preceding show.
                    sendEvent("didClose","{\"id\":\""+adId+"\"}");
                }

                @Override
                public void onClick() {
                    sendEvent("didClick","{\"id\":\""+adId+"\"}");
                }

                @Override
                public void onRewardVerify() {
                    sendEvent("didRewardVerify","{\"id\":\""+adId+"\"}");
                }

                @Override
                public void onSuccess() {
                    sendEvent("didSuccess","{\"id\":\""+adId+"\"}");
                }
            }).subscribe(new Action1<AdData>() {
                @Override
                public void call(AdData adData) {
                    // Clears the listener held by ad.manager.AdManager before reporting the close.
                    com.example.strategy.ad.manager.AdManager.getInstance().setListener(null);
                    sendEvent("didClose","{\"id\":\""+adId+"\"}");
                }
            });
        }
    }

    private class VideoHandler extends ChannelHandler {

        public VideoHandler() {
            super("topon.method.video");
        }

        public void showVideo(String id,String scene,String tips,int gravity,int delaySecond) {
            Logger.debug("GMManager", "show-->id:"+id+",scene:"+scene+",tips:"+tips+",gravity:"+gravity+",delaySecond:"+delaySecond);
            adId = id;
            com.example.strategy.ad.manager.AdManager.getInstance().requestRewardAd(adId, scene, tips, gravity, delaySecond,new RewardAdListener() {
                @Override
                public void onError(int errorCode, String message, String extra) {
                    sendEvent("didError","{\"id\":\""+adId+"\",\"message\":"+JSONObject.quote(message)+"}");
                }

                @Override
                public void onAdSourceSelected(String sourceId) {
                    sendEvent("didShow","{\"id\":\""+adId+"\",\"scene\":\""+sourceId+"\"}");
                    // Also logs the show, with the selected source id as the ad position.
                    AdManager.getInstance().sendAdLogSimple("8", sourceId,
                            "4", adId);
                }

                @Override
                public void onTimeout(int timeoutType) {
                }

                @Override
                public void onFallback(String message) {
                    // The ecpm field carries the fallback message, or "0" when it is empty.
                    sendEvent("didClose","{\"id\":\""+adId+"\",\"ecpm\":\""+(TextUtils.isEmpty(message) ? "0" : message)+"\"}");
                }

                @Override
                public void onClick() {
                    sendEvent("didClick","{\"id\":\""+adId+"\"}");
                }

                @Override
                public void onRewardVerify() {
                    sendEvent("didRewardVerify","{\"id\":\""+adId+"\"}");
                }

                @Override
                public void onSuccess() {
                    sendEvent("didSuccess","{\"id\":\""+adId+"\"}");
                }
            }).subscribe(new Action1<AdData>() {
                @Override
                public void call(AdData adData) {
                    com.example.strategy.ad.manager.AdManager.getInstance().setListener(null);
                    // On a normal close, ecpm carries the ad data's source id, or "0" when none
                    // was emitted.
                    sendEvent("didClose","{\"id\":\""+adId+"\",\"ecpm\":\""+(adData != null ? adData.getSourceId() : "0")+"\"}");
                }
            });
        }

    }

    /**
     * Base class for the per-request handlers. Calls arriving from Dart on its channel are
     * accepted and ignored.
     */
    private class ChannelHandler implements MethodChannel.MethodCallHandler {
        protected MethodChannel channel;

        protected String channelName;

        protected String adId;

        public ChannelHandler() {
        }

        public ChannelHandler(String channelName) {
            this.channelName = channelName;
            // Requires App to hold the engine already; MainActivity sets it before initialising
            // AdManager.
            channel = new MethodChannel(App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger(), this.channelName);
            channel.setMethodCallHandler(this);
        }

        @Override
        public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

        }

        /**
         * channel is checked both before posting and when the runnable runs. Any exception from
         * posting is caught and printed.
         */
        protected void sendEvent(String method,Object arguments) {
            try {
                if (channel != null) {
                    // Flutter channels must be invoked on the platform thread, so the call is
                    // posted through the handler.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (channel != null) {
                                channel.invokeMethod(method,arguments);
                            }
                        }
                    });

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private class InterstitialHandler extends ChannelHandler {

        public InterstitialHandler() {
            super("topon.method.model");
        }

        public void showInterstitial(String id,String scene) {
            adId = id;
            // Loads with the scene and shows the ad from the ready callback, rather than showing a
            // preloaded one.
            TopOnAdManager.getInstance().loadInterstitial(getActivity(),id, scene, new InterstitialAdListener() {
                @Override
                public void onError(int errorCode, String message, String extra) {
                    sendEvent("didError","{\"id\":\""+adId+"\",\"message\":"+JSONObject.quote(message)+"}");
                }

                @Override
                public void onInterstitialReady(ATInterstitial interstitial) {
                    // Shows only if the activity is alive; otherwise Dart gets didError with a
                    // fixed message.
                    if (isActivityAlive() && interstitial != null) {
                        interstitial.show(activity);
                        // didSuccess is sent right after show is called, before onShow reports
                        // didShow.
                        sendEvent("didSuccess","{\"id\":\""+adId+"\"}");
                    } else {
                        sendEvent("didError","{\"id\":\""+adId+"\",\"message\":\"activity is finish or ad not exist!\"}");
                    }
                }

                @Override
                public void onClick() {
                    sendEvent("didClick","{\"id\":\""+adId+"\"}");
                }

                @Override
                public void onClose() {
                    sendEvent("didClose","{\"id\":\""+adId+"\"}");
                }

                @Override
                public void onShow() {
                    sendEvent("didShow","{\"id\":\""+adId+"\"}");
                }
            });
        }

    }

    /**
     * One instance per view type; adType and messenger are kept for create.
     */
    private class AdViewFactory extends PlatformViewFactory {
        private BinaryMessenger messenger;
        private String adType;

        public AdViewFactory() {
            super(new StandardMessageCodec());
        }

        public void register(FlutterEngine flutterEngine,String adType,String viewType) {
            if (flutterEngine == null) {
                return;
            }
            this.adType = adType;
            ShimPluginRegistry registry = new ShimPluginRegistry(flutterEngine);
            // Registration is skipped when the registry already reports viewType as a plugin.
            if(registry.hasPlugin(viewType)){
                return;
            }
            // Set only when registration goes ahead; a factory that returned early is never
            // registered, so create never runs on it.
            this.messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
            flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(viewType, this);
        }

        @Override
        public PlatformView create(Context context, int id, Object args) {
            // Arguments that are not a Map reach the view as null.
            return new AdPlatformView(new AdContainerView(context), messenger, id, ( null != args && args instanceof Map) ? (Map<String, Object>) args : null,adType);
        }

    }
}
