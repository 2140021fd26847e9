/*
 * Adds to the shared ad callbacks a load notice carrying the reward video ad, and a
 * reward-verified notice.
 */
package com.example.strategy.ad.callback;

import com.anythink.rewardvideo.api.ATRewardVideoAd;

public interface RewardVideoAdListener extends AdListener {
    void onRewardVideoLoaded(ATRewardVideoAd ad);

    void onRewardVerify();
}
