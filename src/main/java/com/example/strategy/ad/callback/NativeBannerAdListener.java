/*
 * Adds two load notices to the shared ad callbacks. One passes a loaded native ad, the other a
 * loaded banner view.
 */
package com.example.strategy.ad.callback;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNative;

public interface NativeBannerAdListener extends AdListener {
    void onNativeLoaded(ATNative nativeAd);

    void onBannerLoaded(ATBannerView bannerView);
}
