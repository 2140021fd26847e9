/*
 * Builds and fills the native ad's view for the ad SDK. createView inflates view_native and
 * records the network type, then renderAdView fills the title, description, icon, media and
 * call-to-action from the CustomNativeAd. While rendering it collects the views that should react
 * to clicks in clickViews, which AdContainerView reads through getClickViews and passes to
 * prepare. Express ads show only the SDK's media view, with every self-rendered part hidden.
 */
package com.example.strategy.java.expand.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.stalemate.basis.strategy.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdViewRenderer implements ATNativeAdRenderer<CustomNativeAd> {

    /**
     * Cleared and rebuilt on every renderAdView; holds the views registered for ad clicks.
     */
    List<View> clickViews = new ArrayList<>();
    /**
     * Holds the call-to-action view instead of clickViews when the network type is 8.
     */
    List<View> extraViews = new ArrayList<>();
    /* The extra views close Button*/
    View closeView;

    View rootView;
    Context context;
    /**
     * Network type recorded by createView; renderAdView branches on it, so createView must run
     * first.
     */
    int adType;
    /**
     * The version link is shown only when this is true and adType is 8.
     */
    boolean showVersion;

    public NativeAdViewRenderer(Context context) {
        this.context = context;
    }


    private View createVideoView(Context context, String videoUrl) {
        // Plays the URL in a VideoView, and start is called before the view is attached to any
        // container.
        VideoView videoView = new VideoView(context);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
        videoView.start();
        return videoView;
    }

    public List<View> getClickViews() {
        return clickViews;
    }

    @Override
    public View createView(Context context, int networkType) {


        rootView = LayoutInflater.from(context).inflate(R.layout.view_native, null);
        adType = networkType;
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        // customViews go to the SDK as extra info, while clickViews is cleared so views from an
        // earlier render are not registered again.
        List<View> customViews = new ArrayList<>();
        clickViews.clear();

        TextView titleView = view.findViewById(R.id.native_ad_title);
        TextView descView = view.findViewById(R.id.native_ad_desc);
        TextView ctaView = view.findViewById(R.id.native_ad_install_btn);

        TextView sourceView = view.findViewById(R.id.native_ad_from);
        FrameLayout videoContainer = view.findViewById(R.id.native_ad_content_image_area);
        FrameLayout iconContainer = view.findViewById(R.id.native_ad_image);
        ATNativeImageView logoView = view.findViewById(R.id.native_ad_logo);
        View adChoiceRl = view.findViewById(R.id.native_ad_version_area);

        TextView versionView = view.findViewById(R.id.native_ad_version);
        versionView.setText(Html.fromHtml("<u>" + "版本" + "</u>"));


        if (adType == 8 && showVersion) {
            customViews.add(versionView);
            versionView.setVisibility(View.VISIBLE);
        } else {
            versionView.setVisibility(View.GONE);
        }
        customViews.add(ctaView);
        // The close view (when set) and the custom views are handed to the SDK before the ad view
        // is filled.
        CustomNativeAd.ExtraInfo.Builder builder = new CustomNativeAd.ExtraInfo.Builder();
        CustomNativeAd.ExtraInfo extraInfo = builder.setCloseView(closeView).setCustomViewList(customViews).build();
        ad.setExtraInfo(extraInfo);

        ad.getAdAppInfo();
        // The call-to-action goes to extraViews for type 8 and to clickViews for any other type.
        extraViews = new ArrayList<>();
        List<View> views = extraViews;
        if (adType != 8) {
            views = clickViews;
        }
        views.add(ctaView);

        // Texts, icon, logo and media area are cleared first so a reused view keeps nothing from
        // the previous ad.
        titleView.setText("");
        descView.setText("");
        ctaView.setText("");
        sourceView.setText("");
        titleView.setText("");

        videoContainer.removeAllViews();

        iconContainer.removeAllViews();
        logoView.setImageDrawable(null);

        // The media view is requested with the container's current width, which is 0 if the
        // container has not been laid out yet.
        View mediaView = ad.getAdMediaView(videoContainer, videoContainer.getWidth());
        ad.getAdType().hashCode();
        ad.getNativeType();

        // Express ads are drawn by the SDK: every self-rendered part is hidden, and only the media
        // view is added with a wrap_content height. In this case clickViews holds at most the
        // call-to-action.
        if (ad.isNativeExpress()) {
            titleView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            ctaView.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            iconContainer.setVisibility(View.GONE);
            if (closeView != null) {
                closeView.setVisibility(View.GONE);
            }

            adChoiceRl.setVisibility(View.GONE);
            // The SDK may give no media view; the container then stays empty.
            if (mediaView != null) {
                if (mediaView.getParent() != null) {
                    ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                }
                videoContainer.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            return;
        }

        titleView.setVisibility(View.VISIBLE);
        descView.setVisibility(View.VISIBLE);
        ctaView.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        iconContainer.setVisibility(View.VISIBLE);

        adChoiceRl.setVisibility(View.VISIBLE);

        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }

        //设置icon布局
        View iconView = ad.getAdIconView();
        // The SDK's icon view is used when one is given; otherwise the new image view loads the
        // icon URL.
        ATNativeImageView iconSrc = new ATNativeImageView(context);
        if (iconView == null) {
            iconContainer.addView(iconSrc);
            iconSrc.setImage(ad.getIconImageUrl());
            //原生渲染返回Icon图片要放到clickViews里面让topon sdk检测点击事件
            clickViews.add(iconSrc);
        } else {
            iconContainer.addView(iconView);
        }

        if (!TextUtils.isEmpty(ad.getAdChoiceIconUrl())) {
            logoView.setImage(ad.getAdChoiceIconUrl());
        }

        // Media fallback order is the SDK media view, then the main image when there is no video
        // URL, else a local VideoView; only the main image joins clickViews.
        if (mediaView != null) {
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams mainImageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoContainer.addView(mediaView, mainImageLayoutParams);
        } else {
            if (TextUtils.isEmpty(ad.getVideoUrl())) {
                ATNativeImageView mainImage = new ATNativeImageView(context);
                mainImage.setImage(ad.getMainImageUrl());
                FrameLayout.LayoutParams mainImageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mainImage.setLayoutParams(mainImageLayoutParams);
                videoContainer.addView(mainImage, mainImageLayoutParams);
                clickViews.add(mainImage);
            } else {
                View videoView = createVideoView(context, ad.getVideoUrl());
                FrameLayout.LayoutParams mainImageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mainImageLayoutParams.gravity = Gravity.CENTER;
                videoView.setLayoutParams(mainImageLayoutParams);
                videoContainer.addView(videoView, mainImageLayoutParams);
            }
        }

        titleView.setText(ad.getTitle());

        descView.setText(ad.getDescriptionText());

        // An empty call-to-action text hides the button even though it was made visible above.
        if (!TextUtils.isEmpty(ad.getCallToActionText())) {
            ctaView.setVisibility(View.VISIBLE);
            ctaView.setText(ad.getCallToActionText());
        } else {
            ctaView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(ad.getAdFrom())) {
            sourceView.setText(ad.getAdFrom() == null ? "" : ad.getAdFrom());
            sourceView.setVisibility(View.VISIBLE);
        } else {
            sourceView.setVisibility(View.GONE);
        }

        // Title and description always end the click list. For example, a non-express ad of a type
        // other than 8, with no icon view and a main image, ends with [cta, icon, main image,
        // title, description].
        clickViews.add(titleView);
        clickViews.add(descView);
    }
}
