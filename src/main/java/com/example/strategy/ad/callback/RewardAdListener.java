/*
 * Reward ad callbacks, separate from AdListener. They also report timeout, fallback and which ad
 * source was chosen.
 */
package com.example.strategy.ad.callback;

public interface RewardAdListener {

    void onSuccess();

    void onRewardVerify();

    void onClick();

    void onTimeout(int timeout);

    void onError(int errCode, String message, String adNetworkErr);

    void onFallback(String adSource);

    void onAdSourceSelected(String adSource);
}
