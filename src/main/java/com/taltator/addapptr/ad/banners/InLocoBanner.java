/*
 * Loads a banner from the ad network and relays its events to the BannerAd listener notifications.
 * load gets an ad unit from InLocoHelper using the adspot name, makes an AdView whose type follows
 * the requested size, and starts a request with that unit. pause, resume and unloadInternal
 * forward to the view once it exists.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.InLocoHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class InLocoBanner extends BannerAd {

    private AdView banner;

    @Override
    public boolean load(Activity activity, String adspotName, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, adspotName, bannerSize, targetingInformation);

        String adUnit;

        try {
            // Any exception during setup is reported as a load failure, and load returns false
            // without creating a view.
            adUnit = InLocoHelper.initAndExtractAdUnit(adspotName, activity.getApplication());
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        banner = new AdView(activity);

        // Only Banner300x250 maps to a medium rectangle; every other size requests the small
        // banner type.
        if (bannerSize == BannerSize.Banner300x250) {
            banner.setType(AdType.DISPLAY_BANNER_MEDIUM_RECTANGLE);
        } else {
            banner.setType(AdType.DISPLAY_BANNER_SMALL);
        }

        AdRequest request = new AdRequest();
        request.setAdUnitId(adUnit);

        banner.setAdListener(createListener());
        banner.loadAd(request);

        // True only means the request was sent; success or failure comes later through the
        // listener.
        return true;
    }

    private AdViewListener createListener() {
        return new AdViewListener() {
            @Override
            public void onAdViewReady(AdView adView) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdError(AdView adView, AdError adError) {
                notifyListenerThatAdFailedToLoad(adError.toString());
            }

            @Override
            public void onAdLeftApplication(AdView adView) {
                // Leaving the app for the ad counts both as a pause and as a click.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }
        };
    }

    @Override
    public void pause() {
        if (banner != null) {
            banner.pause(false);
        }

        // The view is paused before the parent pause and resumed after the parent resume, so the
        // two steps run in reverse order.
        super.pause();
    }

    @Override
    public void resume(Activity activity) {
        super.resume(activity);

        if (banner != null) {
            banner.resume();
        }
    }

    @Override
    public View getBannerView() {
        // Null before a successful load starts, for example when the ad unit could not be
        // obtained.
        return banner;
    }

    @Override
    protected void unloadInternal() {
        if (banner != null) {
            banner.destroy();
        }
    }
}
