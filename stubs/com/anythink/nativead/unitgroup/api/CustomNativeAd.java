// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.nativead.unitgroup.api;

import android.view.View;

import java.util.List;

/** A self-rendered placeholder ad: texts set, no media view, not express, no video. */
public class CustomNativeAd {
    private ExtraInfo extraInfo;

    /** No app info for the placeholder ad. */
    public Object getAdAppInfo() {
        return null;
    }

    /** No media view: the host shows getMainImageUrl instead. */
    public View getAdMediaView(Object... args) {
        return null;
    }

    public String getAdType() {
        return "image";
    }

    /** 1: self-rendered. */
    public int getNativeType() {
        return 1;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public View getAdIconView() {
        return null;
    }

    public String getIconImageUrl() {
        return "placeholder://icon";
    }

    public String getAdChoiceIconUrl() {
        return "placeholder://ad-choice";
    }

    public String getVideoUrl() {
        return "";
    }

    public String getMainImageUrl() {
        return "placeholder://main-image";
    }

    /**
     * Every getter returns the same fixed text or url for every ad here, where the SDK's
     * CustomNativeAd returns the assets of the ad that filled.
     */
    public String getTitle() {
        return "Sample ad";
    }

    public String getDescriptionText() {
        return "A placeholder ad from the stand-in ad service.";
    }

    public String getCallToActionText() {
        return "Open";
    }

    public String getAdFrom() {
        return "Stand-in ads";
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public static class ExtraInfo {
        private final View closeView;
        private final List<View> customViewList;

        private ExtraInfo(Builder builder) {
            this.closeView = builder.closeView;
            this.customViewList = builder.customViewList;
        }

        public static class Builder {
            private View closeView;
            private List<View> customViewList;

            public Builder setCloseView(View closeView) {
                this.closeView = closeView;
                return this;
            }

            public Builder setCustomViewList(List<View> customViewList) {
                this.customViewList = customViewList;
                return this;
            }

            public ExtraInfo build() {
                return new ExtraInfo(this);
            }
        }
    }
}
