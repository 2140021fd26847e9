/*
 * Adds to the shared ad callbacks a notice carrying the interstitial once it is ready.
 */
package com.example.strategy.ad.callback;

import com.anythink.interstitial.api.ATInterstitial;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialReady(ATInterstitial ad);
}
