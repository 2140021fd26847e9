// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.banner.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.standin.StandIn;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private Map<String, Object> localExtra;
    private ATBannerListener listener;
    private ATAdInfo info;
    private boolean loaded;
    private boolean showReported;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /** "key_width" and "key_height" (ints, px) size the placeholder. */
    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Before ATSDK.init reports onBannerFailed (posted). Otherwise fills itself with a placeholder
     * (tag "ad", a tap reports onBannerClicked) and reports onBannerLoaded (posted).
     */
    public void loadAd() {
        info = new ATAdInfo(placementId);
        loaded = false;
        // Only a placeholder is ever served here, and it stays until the next loadAd. The SDK's
        // banner may reload itself on the placement's refresh interval and report
        // onBannerAutoRefreshed, which this stub never does.
        StandIn.load("banner " + placementId, error -> {
            if (listener != null) {
                listener.onBannerFailed(error);
            }
        }, () -> {
            removeAllViews();
            View placeholder = StandIn.placeholder(getContext(), "Ad", StandIn.COLOUR_BANNER);
            placeholder.setOnClickListener(v -> {
                StandIn.log("banner " + placementId + " clicked");
                if (listener != null) {
                    listener.onBannerClicked(info);
                }
            });
            int width = extraPx("key_width", ViewGroup.LayoutParams.MATCH_PARENT);
            int height = extraPx("key_height", ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(placeholder, new FrameLayout.LayoutParams(width, height));
            loaded = true;
            showReported = false;
            if (listener != null) {
                listener.onBannerLoaded();
            }
            reportShowIfAttached();
        });
    }

    /** Removes the placeholder and drops the listener. */
    public void destroy() {
        StandIn.log("banner " + placementId + " destroyed");
        removeAllViews();
        listener = null;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShowIfAttached();
    }

    private void reportShowIfAttached() {
        if (loaded && !showReported && isAttachedToWindow()) {
            showReported = true;
            StandIn.log("banner " + placementId + " show");
            if (listener != null) {
                listener.onBannerShow(info);
            }
        }
    }

    private int extraPx(String key, int fallback) {
        Object value = localExtra != null ? localExtra.get(key) : null;
        if (value instanceof Number && ((Number) value).intValue() > 0) {
            return ((Number) value).intValue();
        }
        return fallback;
    }
}
