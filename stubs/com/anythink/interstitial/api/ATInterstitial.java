// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.standin.StandIn;

public class ATInterstitial {
    private final String placementId;
    private final ATAdInfo info;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
        this.info = new ATAdInfo(placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    /** Fails (posted) before ATSDK.init, otherwise fills with a placeholder ad (posted). */
    public void load() {
        StandIn.load("interstitial " + placementId, error -> {
            if (listener != null) {
                listener.onInterstitialAdLoadFail(error);
            }
        }, () -> {
            ready = true;
            if (listener != null) {
                listener.onInterstitialAdLoaded();
            }
        });
    }

    /** True after a successful load until shown. */
    public boolean isAdReady() {
        return ready;
    }

    /** Opens ADActivity from the activity; without a loaded ad reports onInterstitialAdVideoError. */
    public void show(Activity activity) {
        if (!ready || activity == null) {
            StandIn.log("interstitial " + placementId + " show without a ready ad");
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInterstitialAdVideoError(StandIn.notReady());
                    }
                }
            });
            return;
        }
        ready = false;
        StandIn.log("interstitial " + placementId + " show");
        StandIn.showFullScreen(activity, new StandIn.FullScreenAd() {
            @Override
            public int colour() {
                return StandIn.COLOUR_INTERSTITIAL;
            }

            @Override
            public void onShown() {
                if (listener != null) {
                    // onInterstitialAdVideoStart and onInterstitialAdVideoEnd are never reported
                    // here, because the placeholder is not a video; the SDK reports them for video
                    // ads.
                    listener.onInterstitialAdShow(info);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onInterstitialAdClicked(info);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onInterstitialAdClose(info);
                }
            }
        });
    }
}
