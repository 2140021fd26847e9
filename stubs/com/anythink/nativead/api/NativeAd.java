// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.standin.StandIn;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    /** Tag of the close control that prepare adds. */
    public static final String CLOSE_TAG = "ad_close";

    private final Context context;
    private final String placementId;
    private final CustomNativeAd customAd;
    private final ATAdInfo info;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeEventListener eventListener;
    private ATNativeAdView adView;
    private TextView closeView;
    private final List<View> clickViews = new ArrayList<View>();

    NativeAd(Context context, String placementId, CustomNativeAd customAd) {
        this.context = context;
        this.placementId = placementId;
        this.customAd = customAd;
        this.info = new ATAdInfo(placementId);
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    /** Reports onAdImpressed with the rendered view (null if not rendered yet). */
    public void manualImpressionTrack() {
        StandIn.log("native " + placementId + " impression");
        if (eventListener != null) {
            eventListener.onAdImpressed(adView, info);
        }
    }

    /** Puts renderer.createView(context, 8) into the view and lets the renderer fill it. */
    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer<CustomNativeAd> renderer) {
        adView = view;
        // The renderer always gets NETWORK_FIRM_ID here, where the SDK passes the id of the
        // network that filled.
        View content = renderer.createView(view.getContext(), ATAdInfo.NETWORK_FIRM_ID);
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        view.removeAllViews();
        view.addView(content);
        renderer.renderAdView(content, customAd);
        StandIn.log("native " + placementId + " rendered");
    }

    /**
     * A tap on any of the click views reports onAdClicked. Adds a close control (TextView "×",
     * tag "ad_close", top end unless layoutParams is given) whose tap reports onAdCloseButtonClick.
     */
    public void prepare(ATNativeAdView view, List<View> views, FrameLayout.LayoutParams layoutParams) {
        adView = view;
        final ATNativeAdView shown = view;
        clickViews.clear();
        if (views != null) {
            for (View clickView : views) {
                if (clickView == null) {
                    continue;
                }
                clickViews.add(clickView);
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StandIn.log("native " + placementId + " clicked");
                        if (eventListener != null) {
                            eventListener.onAdClicked(shown, info);
                        }
                    }
                });
            }
        }
        if (closeView != null && closeView.getParent() != null) {
            ((ViewGroup) closeView.getParent()).removeView(closeView);
        }
        closeView = new TextView(view.getContext());
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(18);
        closeView.setGravity(Gravity.CENTER);
        closeView.setPadding(16, 0, 16, 0);
        closeView.setBackgroundColor(StandIn.COLOUR_NATIVE_CLOSE);
        closeView.setTag(CLOSE_TAG);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandIn.log("native " + placementId + " close tapped");
                if (dislikeListener != null) {
                    dislikeListener.onAdCloseButtonClick(shown, info);
                }
            }
        });
        FrameLayout.LayoutParams params = layoutParams;
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        }
        view.addView(closeView, params);
    }

    /** Unhooks the click views and close control and drops the listeners. */
    public void destory() {
        StandIn.log("native " + placementId + " destroyed");
        for (View clickView : clickViews) {
            clickView.setOnClickListener(null);
        }
        clickViews.clear();
        if (closeView != null && closeView.getParent() != null) {
            ((ViewGroup) closeView.getParent()).removeView(closeView);
        }
        closeView = null;
        dislikeListener = null;
        eventListener = null;
        adView = null;
    }
}
