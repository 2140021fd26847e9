// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.standin.StandIn;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.Map;

public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> localExtra;
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    /** Fails (posted) before ATSDK.init, otherwise fills with a placeholder ad (posted). */
    public void makeAdRequest() {
        StandIn.load("native " + placementId, error -> {
            if (listener != null) {
                listener.onNativeAdLoadFail(error);
            }
        }, () -> {
            nativeAd = new NativeAd(context, placementId, new CustomNativeAd());
            if (listener != null) {
                listener.onNativeAdLoaded();
            }
        });
    }

    /** The loaded ad, or null before a successful load. */
    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
