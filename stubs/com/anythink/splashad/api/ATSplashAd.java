// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.standin.StandIn;

import java.util.Map;

public class ATSplashAd {
    /** How long a shown splash stays before onAdDismiss. */
    public static final long SHOW_MILLIS = 5000L;

    private final String placementId;
    private final ATSplashAdListener listener;
    private final ATAdInfo info;
    private Map<String, Object> localExtra;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, String extra) {
        this.placementId = placementId;
        this.listener = listener;
        this.info = new ATAdInfo(placementId);
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    /** Fails (posted) before ATSDK.init, otherwise fills with a placeholder ad (posted). */
    public void loadAd() {
        StandIn.load("splash " + placementId, error -> {
            if (listener != null) {
                listener.onNoAdError(error);
            }
        }, () -> {
            ready = true;
            if (listener != null) {
                // Always false here, where the SDK passes true when the load ran past its timeout.
                listener.onAdLoaded(false);
            }
        });
    }

    /** True after a successful load until shown. */
    public boolean isAdReady() {
        return ready;
    }

    /**
     * Adds a placeholder (tag "ad", a tap reports onAdClick) to the container, reports onAdShow,
     * and reports onAdDismiss once after SHOW_MILLIS. Without a loaded ad reports onNoAdError.
     */
    public void show(Activity activity, ViewGroup container) {
        if (!ready || activity == null || container == null) {
            StandIn.log("splash " + placementId + " show without a ready ad or a container");
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onNoAdError(StandIn.notReady());
                    }
                }
            });
            return;
        }
        ready = false;
        View view = StandIn.placeholder(activity, "Ad", StandIn.COLOUR_SPLASH);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandIn.log("splash " + placementId + " clicked");
                if (listener != null) {
                    listener.onAdClick(info);
                }
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        StandIn.log("splash " + placementId + " show");
        if (listener != null) {
            listener.onAdShow(info);
        }
        StandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                StandIn.log("splash " + placementId + " dismissed");
                if (listener != null) {
                    listener.onAdDismiss(info, new ATSplashAdExtraInfo());
                }
            }
        }, SHOW_MILLIS);
    }
}
