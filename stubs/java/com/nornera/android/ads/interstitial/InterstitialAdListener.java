// Stand-in for the ad network's SDK: the interstitial's listener.
package com.nornera.android.ads.interstitial;

import com.nornera.android.ads.AdError;

public interface InterstitialAdListener {
    void onAdReady(InterstitialAd interstitialAd);

    void onAdError(InterstitialAd interstitialAd, AdError adError);

    void onAdOpened(InterstitialAd interstitialAd);

    void onAdLeftApplication(InterstitialAd interstitialAd);
}
