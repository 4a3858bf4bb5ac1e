/*
 * Loads an interstitial or rewarded ad, depending on the adspot name, and relays its events to the
 * FullscreenAd listener notifications. load strips the rewarded prefix, gets an ad unit from
 * InLocoHelper and builds the matching ad with its own listener. showInternal shows whichever ad
 * has finished loading, and unloadInternal drops both references.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.rewarded.RewardedAd;
import com.nornera.android.ads.rewarded.RewardedAdListener;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.InLocoHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class InLocoFullscreen extends FullscreenAd {

    private InterstitialAd interstitial;
    private RewardedAd rewarded;

    @Override
    public boolean load(Activity activity, String adspotName, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, adspotName, bannerSize, targetingInformation);

        // The prefix decides the ad kind: "RewardedVideo" at the start gives a rewarded ad, any
        // other name an interstitial. The name is checked before the prefix is removed.
        final boolean isRewardedVideo = adspotName.startsWith("RewardedVideo");
        adspotName = removeRewardedVideoPrefix(adspotName);
        String adUnit;

        try {
            // A setup exception is reported as a load failure and load returns false before any ad
            // is created.
            adUnit = InLocoHelper.initAndExtractAdUnit(adspotName, activity.getApplication());
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        AdRequest adRequest = new AdRequest();
        adRequest.setAdUnitId(adUnit);

        if (isRewardedVideo) {
            rewarded = new RewardedAd(activity);
            rewarded.setRewardedAdListener(createRewardedListener());
            // The rewarded ad receives the ad unit both as an argument and inside the request.
            rewarded.loadAd(adUnit, adRequest);
        } else {
            interstitial = new InterstitialAd(activity);
            interstitial.setInterstitialAdListener(createInterstitialListener());
            interstitial.loadAd(adRequest);
        }

        // True means loading has started; readiness is reported later through onAdReady.
        return true;
    }

    private RewardedAdListener createRewardedListener() {
        return new RewardedAdListener() {
            @Override
            public void onAdReady(RewardedAd rewardedAd) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdError(RewardedAd rewardedAd, AdError adError) {
                notifyListenerThatAdFailedToLoad(adError.toString());
            }

            @Override
            public void onAdOpened(RewardedAd rewardedAd) {
                // Opening the ad both pauses the app and marks the ad as shown.
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onAdLeftApplication(RewardedAd rewardedAd) {
                // Leaving the app from the ad is reported as a click.
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onRewarded(RewardedAd rewardedAd, Reward reward) {
                // Only the rewarded listener reports an earned incentive.
                notifyListenerThatUserEarnedIncentive();
            }
        };
    }

    private InterstitialAdListener createInterstitialListener() {
        return new InterstitialAdListener() {
            @Override
            public void onAdReady(InterstitialAd interstitialAd) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdError(InterstitialAd interstitialAd, AdError adError) {
                notifyListenerThatAdFailedToLoad(adError.toString());
            }

            @Override
            public void onAdOpened(InterstitialAd interstitialAd) {
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onAdLeftApplication(InterstitialAd interstitialAd) {
                notifyListenerThatAdWasClicked();
            }
        };
    }

    @Override
    protected boolean showInternal() {
        // Only one of the two fields is set per load; if neither ad has finished loading, nothing
        // is shown and false is returned.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }

        if (rewarded != null && rewarded.isLoaded()) {
            rewarded.show();
            return true;
        }

        return false;
    }

    @Override
    protected void unloadInternal() {
        // The references are dropped without calling the ads themselves, so a later show finds
        // nothing to display.
        interstitial = null;
        rewarded = null;
    }
}
