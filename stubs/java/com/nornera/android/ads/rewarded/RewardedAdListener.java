// Stand-in for the ad network's SDK: the rewarded ad's listener.
package com.nornera.android.ads.rewarded;

import com.nornera.android.ads.AdError;

public interface RewardedAdListener {
    void onAdReady(RewardedAd rewardedAd);

    void onAdError(RewardedAd rewardedAd, AdError adError);

    void onAdOpened(RewardedAd rewardedAd);

    void onAdLeftApplication(RewardedAd rewardedAd);

    void onRewarded(RewardedAd rewardedAd, Reward reward);
}
