// Stand-in for the ad network's SDK: a rewarded ad. Its load answers on the main looper; show()
// opens it and then rewards the user.
package com.nornera.android.ads.rewarded;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.Ads;

import java.util.function.Consumer;

public class RewardedAd {
    private RewardedAdListener listener;
    private boolean loaded;

    public RewardedAd(Context context) {
    }

    public void setRewardedAdListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        Ads.answer(adUnitId, new Consumer<AdError>() {
            @Override
            public void accept(AdError error) {
                loaded = error == null;
                if (loaded) {
                    listener.onAdReady(RewardedAd.this);
                } else {
                    listener.onAdError(RewardedAd.this, error);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onAdOpened(this);
        listener.onRewarded(this, new Reward());
    }
}
