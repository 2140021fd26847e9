/*
 * Adds splash-loaded and splash-finished notices to the shared ad callbacks.
 */
package com.example.strategy.ad.callback;

import com.anythink.splashad.api.ATSplashAd;

public interface SplashAdListener extends AdListener {
    void onSplashLoaded(ATSplashAd splashAd);

    void onSplashFinished();
}
