/*
 * Shows an AdContainerView in Flutter as a platform view and connects it to a MethodChannel for
 * each view. The constructor reads id, w and h from the creation params, configures the container
 * and starts loading immediately. Each container callback becomes a channel call carrying a small
 * JSON string with the ad id. Flutter can send "remove" to detach the view, and dispose destroys
 * the ad and unhooks the handler.
 */
package com.example.strategy.java.expand.widgets;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.example.strategy.ad.callback.RewardAdListener;
import com.example.strategy.util.AppUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import org.json.JSONObject;

public class AdPlatformView implements PlatformView, MethodChannel.MethodCallHandler {
    private AdContainerView adView;
    private BinaryMessenger messenger;
    private MethodChannel channel;
    private String adId;

    public AdPlatformView(AdContainerView adContainerView, BinaryMessenger messenger, int viewId, Map<String,Object> paramsMap, String adType) {
        this.adView = adContainerView;
        this.messenger = messenger;
        // The channel name joins the ad type's prefix with the view id; for example, type "3" with
        // view id 5 gives topon.banner.view_5.
        if("3".equals(adType)) {
            channel = new MethodChannel(this.messenger, "topon.banner.view_" + viewId);
        } else {
            channel = new MethodChannel(this.messenger, "topon.native.view_" + viewId);
        }
        channel.setMethodCallHandler(this);
        if(adView != null && paramsMap != null) {
            // Defaults are the screen width in dp and a height of 0; the container later derives a
            // banner height from the width.
            double w = AppUtils.getInstance().getScreenWidthDp();
            double h = 0;
            // The casts need a String id and Double sizes. An Integer width, for example, throws
            // here, is caught, and leaves the default width in place.
            try{
                adId = (String) paramsMap.get("id");
                Object widthArg = paramsMap.get("w");
                Object heightArg = paramsMap.get("h");
                if (widthArg != null) {
                    w = (Double) widthArg;
                }
                if (heightArg != null) {
                    h = (Double) heightArg;
                }

            } catch (Throwable e) {
                e.printStackTrace();

            } finally {
                // The finally block runs even after a failed cast, so the ad still loads whenever
                // an id was read before the failure.
                if(!TextUtils.isEmpty(adId)) {
                    adView.setAdWidth((float) w);
                    adView.setAdHeight((float) h);
                    adView.setAdSource("8");
                    adView.setAdType(adType);
                    adView.setAdPost(adId);
                    // Each callback becomes one channel event. Message and scene go through
                    // JSONObject.quote, and onTimeout is sent as didHeight with the height written
                    // as a quoted string.
                    adView.setAdvListener(new RewardAdListener() {
                        @Override
                        public void onError(int code, String message,String adId) {
                            sendEvent("didError", "{\"id\":\""+ AdPlatformView.this.adId +"\",\"message\":"+JSONObject.quote(message)+"}");
                        }

                        @Override
                        public void onAdSourceSelected(String adSource) {
                            sendEvent("didShow", "{\"id\":\""+ AdPlatformView.this.adId +"\",\"scene\":"+JSONObject.quote(adSource)+"}");
                        }

                        @Override
                        public void onTimeout(int height) {
                            sendEvent("didHeight", "{\"id\":\""+ AdPlatformView.this.adId +"\",\"height\":\""+height+"\"}");
                        }

                        @Override
                        public void onFallback(String adSource) {
                            sendEvent("didDislike", "{\"id\":\""+ AdPlatformView.this.adId +"\"}");
                        }

                        @Override
                        public void onClick() {
                            sendEvent("didClick", "{\"id\":\""+ AdPlatformView.this.adId +"\"}");
                        }

                        @Override
                        public void onRewardVerify() {
                            sendEvent("didRewardVerify", "{\"id\":\""+ AdPlatformView.this.adId +"\"}");
                        }

                        @Override
                        public void onSuccess() {
                            sendEvent("didSuccess", "{\"id\":\""+ AdPlatformView.this.adId +"\"}");
                        }
                    });
                    adView.loadAd();
                } else {
                    sendEvent("didError", "{\"id\":\""+adId+"\",\"message\":\"广告位ID错误\"}");
                }
            }
        }
    }

    /**
     * A null channel drops the event instead of sending it.
     */
    private void sendEvent(String eventKey, String param) {
        if (channel != null) {
            channel.invokeMethod(eventKey, param);
        }
    }

    @Override
    public void dispose() {
        if (adView != null) {
            adView.destroy();
        }
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // Only "remove" has an effect, but every method call, known or not, is answered with
        // success(null).
        if ("remove".equals(methodCall.method)) {
            if(adView != null) {
                AppUtils.getInstance().removeFromParent(adView);
            }
            sendEvent("didRemove", "");
        }
        if (result != null) {
            result.success(null);
        }
    }

}
