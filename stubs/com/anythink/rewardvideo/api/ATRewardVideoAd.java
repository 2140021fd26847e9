// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.standin.StandIn;

public class ATRewardVideoAd {
    private final String placementId;
    private final ATAdInfo info;
    private ATRewardVideoListener listener;
    private ATAppDownloadListener downloadListener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
        this.info = new ATAdInfo(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** Kept only: the placeholder ad downloads nothing, so it is never called. */
    public void setAdDownloadListener(ATAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /** Fails (posted) before ATSDK.init, otherwise fills with a placeholder ad (posted). */
    public void load() {
        StandIn.load("reward video " + placementId, error -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailed(error);
            }
        }, () -> {
            ready = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /** True after a successful load until shown. */
    public boolean isAdReady() {
        return ready;
    }

    /** Opens ADActivity from the activity; without a loaded ad reports onRewardedVideoAdPlayFailed. */
    public void show(Activity activity) {
        if (!ready || activity == null) {
            StandIn.log("reward video " + placementId + " show without a ready ad");
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdPlayFailed(StandIn.notReady(), info);
                    }
                }
            });
            return;
        }
        ready = false;
        StandIn.log("reward video " + placementId + " show");
        StandIn.showFullScreen(activity, new StandIn.FullScreenAd() {
            @Override
            public int colour() {
                return StandIn.COLOUR_REWARD_VIDEO;
            }

            @Override
            public void onShown() {
                if (listener != null) {
                    // onReward follows play start at once here, and onRewardedVideoAdPlayEnd is
                    // never reported; the SDK reports play end when the video finishes.
                    listener.onRewardedVideoAdPlayStart(info);
                }
                StandIn.log("reward video " + placementId + " rewarded");
                if (listener != null) {
                    listener.onReward(info);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayClicked(info);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed(info);
                }
            }
        });
    }
}
