/*
 * Defines the adapter contract. A Placement sets itself as listener and calls load, and the
 * adapter later reports through the protected notify methods. Each notify method forwards only
 * while a listener is set. unload clears the listener before unloadInternal, so an unloaded ad
 * stays silent even if its network still calls back.
 */
package com.taltator.addapptr.ad;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.module.TargetingInformation;

/**
 * Base of the network adapters: an adapter loads one ad and reports what happens to it through the
 * notify methods, which reach the placement that loads it.
 */
public abstract class Ad {

    /**
     * The events of an ad, as the placement that loads it receives them.
     */
    public interface Listener {
        void onAdLoaded(Ad ad);

        void onAdFailedToLoad(Ad ad, String reason);

        void onPauseForAd(Ad ad);

        void onAdShown(Ad ad);

        void onAdClicked(Ad ad);

        void onUserEarnedIncentive(Ad ad);
    }

    /**
     * One listener per ad: setListener replaces it and unload clears it, and every notify method
     * checks it first.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts loading the ad of the adspot; the result comes later through the notify methods.
     * Returns false when the load could not be started.
     */
    public boolean load(Activity activity, String adspotName, BannerSize bannerSize, TargetingInformation targetingInformation) {
        Log.d("AATKit", getClass().getSimpleName() + " loads " + adspotName + ", targeting " + targetingInformation);
        // Only logs and returns true; any actual loading is left to subclasses that override it.
        return true;
    }

    /**
     * Drops the ad; it reports nothing more.
     */
    public void unload() {
        // Cleared first, so any callback raised during or after unloadInternal is dropped.
        listener = null;
        unloadInternal();
    }

    /**
     * Releases the adapter's resources; in the code here it is called only from unload, after the
     * listener is gone.
     */
    protected abstract void unloadInternal();

    protected void notifyListenerThatAdWasLoaded() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    protected void notifyListenerThatAdFailedToLoad(String reason) {
        if (listener != null) {
            listener.onAdFailedToLoad(this, reason);
        }
    }

    protected void notifyListenerPauseForAd() {
        if (listener != null) {
            listener.onPauseForAd(this);
        }
    }

    protected void notifyListenerThatAdIsShown() {
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    protected void notifyListenerThatAdWasClicked() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    protected void notifyListenerThatUserEarnedIncentive() {
        if (listener != null) {
            listener.onUserEarnedIncentive(this);
        }
    }
}
