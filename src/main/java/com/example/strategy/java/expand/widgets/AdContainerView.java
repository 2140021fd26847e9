/*
 * Hosts one ad slot. loadAd reads the type, source, placement and size fields that the setters
 * filled, then starts either a native or a banner request. The shared listener field receives the
 * SDK results and places the loaded ad inside the inner ad_container view. Outcomes go to the
 * RewardAdListener given to setAdvListener, and after placement the container's measured height is
 * reported once through onTimeout. The setters must run before loadAd, because it reads the fields
 * only when called. The error, close, dislike and destroy paths empty the container and set its
 * layout height to 0, which collapses the slot.
 */
package com.example.strategy.java.expand.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.NativeAd;
import com.example.strategy.bridge.ad.AdManager;
import com.example.strategy.ad.callback.NativeBannerAdListener;
import com.example.strategy.ad.callback.RewardAdListener;
import com.example.strategy.ad.manager.TopOnAdManager;
import com.example.strategy.util.AppUtils;
import com.stalemate.basis.strategy.R;

public class AdContainerView extends FrameLayout {

    /**
     * Selects the request in loadAd: "1" loads a native ad, "3" loads a banner, and any other
     * value loads nothing.
     */
    private String adType;
    /**
     * Only "8" leads to a request; with any other value loadAd does nothing for either type.
     */
    private String adSource;
    /**
     * Sizes are in dp. A width of 0 or less becomes the screen width in loadAd, and a height of 0
     * or less is derived from the width in loadBanner.
     */
    private float adWidth,adHeight;
    private String placementId;
    /**
     * Looked up only inside loadAd, so it stays null until the first loadAd call; every callback
     * checks it before touching views.
     */
    private FrameLayout container;
    /**
     * Kept so that a later native load or destroy can release the previous native ad.
     */
    private NativeAd nativeAd;
    /**
     * Kept so that a later banner load or destroy can release the previous banner.
     */
    private ATBannerView bannerView;
    /**
     * Receives every outcome; each call is null-checked, so without a listener the events are
     * dropped.
     */
    private RewardAdListener advListener;

    public AdContainerView(@NonNull Context context) {
        this(context, null);
    }

    public AdContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates view_expand into this view itself; that layout must contain the ad_container
        // view that loadAd looks up.
        inflate(context, R.layout.view_expand, this);
    }

    /**
     * One listener serves both load paths; the manager calls onNativeLoaded or onBannerLoaded
     * depending on which request was made.
     */
    private NativeBannerAdListener listener = new NativeBannerAdListener() {
        @Override
        public void onError(int code, String msg, String placementId) {
            // 获取广告失败/播放失败
            if (container != null) {
                // Removing the views and setting the layout height to 0 collapses the slot after a
                // failed load or play.
                container.removeAllViews();
                container.getLayoutParams().height = 0;
            }
            if (advListener != null) {
                advListener.onError(code, msg, placementId);
            }
        }

        @Override
        public void onNativeLoaded(ATNative atNative) {
            NativeAd loadedNativeAd = atNative.getNativeAd();
            if (container != null && atNative != null && loadedNativeAd != null) {
                // An ad from an earlier load is released before it is replaced.
                if (nativeAd != null) {
                    nativeAd.destory();
                }
                nativeAd = loadedNativeAd;

                // The ad's close button collapses the slot like an error, but reports
                // onFallback(null) instead of onError.
                nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                    @Override
                    public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                        if (container != null) {
                            container.removeAllViews();
                            container.getLayoutParams().height = 0;
                        }
                        if (advListener != null) {
                            advListener.onFallback(null);
                        }
                    }
                });

                // All event callbacks are empty, so native impressions, clicks and video events
                // are not forwarded from here.
                nativeAd.setNativeEventListener(new ATNativeEventListener() {
                    @Override
                    public void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo) {
                    }

                    @Override
                    public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {
                    }

                    @Override
                    public void onAdVideoStart(ATNativeAdView view) {

                    }

                    @Override
                    public void onAdVideoEnd(ATNativeAdView view) {

                    }

                    @Override
                    public void onAdVideoProgress(ATNativeAdView view, int i) {

                    }
                });
                nativeAd.manualImpressionTrack();
                // A fresh ATNativeAdView replaces whatever the container held before.
                ATNativeAdView atNativeAdView = new ATNativeAdView(container.getContext());
                container.removeAllViews();
                container.addView(atNativeAdView);
                // Width is set from adWidth through dpToPx, and height wraps content so the
                // rendered ad decides it.
                container.getLayoutParams().width = AppUtils.getInstance().dpToPx(adWidth);
                container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Fires on a later layout pass and removes itself, so it runs once and reports the
                // container's measured height through onTimeout.
                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (container!= null) {
                            int height = container.getMeasuredHeight();
                            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (advListener != null) {
                                advListener.onTimeout(height);
                            }
                        }
                    }
                });
                // renderAdView fills the renderer's click view list, and prepare then registers
                // that list for click handling, so this order is needed.
                NativeAdViewRenderer nativeAdViewRenderer = new NativeAdViewRenderer(getContext());
                nativeAd.renderAdView(atNativeAdView, nativeAdViewRenderer);
                nativeAd.prepare(atNativeAdView, nativeAdViewRenderer.getClickViews(), null);

                // onSuccess is sent right after preparing; the height arrives later through
                // onTimeout.
                if (advListener != null) {
                    advListener.onSuccess();
                }

            } else {
                if (advListener != null) {
                    advListener.onError(0, "native is avil", placementId);
                }
            }
        }

        @Override
        public void onBannerLoaded(ATBannerView atBannerViewParam) {
            if (container != null && atBannerViewParam != null) {
                // A banner from an earlier load is destroyed before the new one is kept.
                if (bannerView != null) {
                    bannerView.destroy();
                }
                bannerView = atBannerViewParam;
                bannerView.setBannerAdListener(new ATBannerListener() {
                    @Override
                    public void onBannerLoaded() {

                    }

                    @Override
                    public void onBannerFailed(AdError adError) {
                        if (advListener != null) {
                            // The SDK error code is turned into an int by parseInt before it is
                            // forwarded along with the description.
                            advListener.onError(AppUtils.getInstance().parseInt(adError.getCode()), adError.getDesc(), placementId);
                        }
                    }

                    @Override
                    public void onBannerClicked(ATAdInfo entity) {
                        if (advListener != null) {
                            advListener.onClick();
                        }
                    }

                    @Override
                    public void onBannerShow(ATAdInfo entity) {
                        if (advListener != null) {
                            advListener.onAdSourceSelected("9");
                        }
                    }

                    @Override
                    public void onBannerClose(ATAdInfo entity) {
                        // Closing the banner collapses the slot and reports onFallback(null), the
                        // same as the native dislike path.
                        if (container != null) {
                            container.removeAllViews();
                            container.getLayoutParams().height = 0;
                        }
                        if (advListener != null) {
                            advListener.onFallback(null);
                        }
                    }

                    @Override
                    public void onBannerAutoRefreshed(ATAdInfo entity) {

                    }

                    @Override
                    public void onBannerAutoRefreshFail(AdError adError) {

                    }
                });

                // Same layout steps as the native path: clear the container, set the width from
                // adWidth, wrap the height, and attach a one-shot height listener.
                container.removeAllViews();
                container.getLayoutParams().width = AppUtils.getInstance().dpToPx(adWidth);
                container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (container != null) {
                            int height = container.getMeasuredHeight();
                            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (advListener != null) {
                                advListener.onTimeout(height);
                            }
                        }
                    }
                });
                container.addView(bannerView);
                if (advListener != null) {
                    advListener.onSuccess();
                }

            } else {
                if (advListener != null) {
                    advListener.onError(0, "ViewGroup is avil", placementId);
                }
            }

        }

        @Override
        public void onClose() {
            if (container != null) {
                container.removeAllViews();
                container.getLayoutParams().height = 0;
            }
            if (advListener != null) {
                advListener.onFallback(null);
            }
        }

        @Override
        public void onShow() {
            if (advListener != null) {
                advListener.onAdSourceSelected("9");
            }
        }

        @Override
        public void onClick() {
            if (advListener != null) {
                advListener.onClick();
            }
        }
    };

    private void loadBanner() {
        // A missing height keeps a 600:90 ratio; for example, adWidth 360 gives adHeight 360 * 90
        // / 600 = 54.
        if (adHeight <= 0) {
            adHeight = adWidth * 90.0F / 600.0F;
        }
        TopOnAdManager.getInstance().loadBanner(AdManager.getInstance().getActivity(), placementId, adWidth, adHeight, listener);
    }

    private void loadNative() {
        // Requests one native ad (count 1) at adWidth; adHeight plays no part in native loads.
        if (adWidth <= 0) {
            adWidth = AppUtils.getInstance().getScreenWidthDp();
        }
        TopOnAdManager.getInstance().loadNativeAd(AdManager.getInstance().getActivity(), placementId, 1, adWidth, listener);
    }

    public void loadAd() {
        // Does nothing unless source, type and placement are all non-empty; otherwise a missing
        // width first defaults to the screen width in dp.
        if (!TextUtils.isEmpty(adSource) && !TextUtils.isEmpty(adType) && !TextUtils.isEmpty(placementId)) {
            if (adWidth <= 0) {
                adWidth = AppUtils.getInstance().getScreenWidthDp();
            }
            // The container is resolved here rather than in the constructor, so callbacks see null
            // and skip view work until loadAd has run.
            container = findViewById(R.id.ad_container);
            if("1".equals(adType)) { //如果是原生
                if ("8".equals(adSource)) {
                    loadNative();
                }
            } else if ("3".equals(adType)) { //如果是banner
                if ("8".equals(adSource)) {
                    loadBanner();
                }
            }
        }
    }

    public void destroy() {
        // Releases both ad objects and clears the fields, so a repeated call skips the release and
        // only collapses the container again.
        if (nativeAd != null) {
            nativeAd.destory();
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
        nativeAd = null;
        bannerView = null;
        if (container != null) {
            container.removeAllViews();
            container.getLayoutParams().height = 0;
        }
    }

    public void setAdHeight(float adHeight) {
        this.adHeight = adHeight;
    }

    /**
     * Sets the placement id that both load paths pass to the SDK manager.
     */
    public void setAdPost(String placementId) {
        this.placementId = placementId;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdvListener(RewardAdListener advListener) {
        this.advListener = advListener;
    }

    public void setAdWidth(float adWidth) {
        this.adWidth = adWidth;
    }
}
