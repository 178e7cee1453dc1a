/*
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), which can't be had here:
 * it hands out the one shared rewarded video object of the old rewarded-video API.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * The real MobileAds also has initialize; only this accessor is offered here.
 */
public final class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new PlaceholderRewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
