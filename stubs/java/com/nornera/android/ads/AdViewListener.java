// Stand-in for the ad network's SDK: the banner view's listener.
package com.nornera.android.ads;

public interface AdViewListener {
    void onAdViewReady(AdView adView);

    void onAdError(AdView adView, AdError adError);

    void onAdLeftApplication(AdView adView);
}
