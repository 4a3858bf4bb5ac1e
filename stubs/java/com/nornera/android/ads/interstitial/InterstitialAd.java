// Stand-in for the ad network's SDK: an interstitial. Its load answers on the main looper; show()
// opens it.
package com.nornera.android.ads.interstitial;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.Ads;

import java.util.function.Consumer;

public class InterstitialAd {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Ads.answer(request.getAdUnitId(), new Consumer<AdError>() {
            @Override
            public void accept(AdError error) {
                loaded = error == null;
                if (loaded) {
                    listener.onAdReady(InterstitialAd.this);
                } else {
                    listener.onAdError(InterstitialAd.this, error);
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
    }
}
