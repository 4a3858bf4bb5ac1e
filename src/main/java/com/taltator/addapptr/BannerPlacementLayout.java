/*
 * Frame that holds at most one banner view. setAd unloads the ad it held before adding the new
 * one, and destroy unloads it and detaches the frame from its parent.
 */
package com.taltator.addapptr;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltator.addapptr.ad.BannerAd;

/**
 * The view a banner placement shows its ad in.
 */
public class BannerPlacementLayout extends FrameLayout {

    private BannerAd ad;

    public BannerPlacementLayout(Context context) {
        super(context);
    }

    /**
     * Shows this banner in place of the one before, which is unloaded.
     */
    void setAd(BannerAd bannerAd, int contentGravity) {
        unloadAd();
        ad = bannerAd;
        // Wrap-content size with the given gravity positions the banner inside the frame, e.g.
        // centred for Gravity.CENTER.
        addView(bannerAd.getBannerView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, contentGravity));
    }

    /**
     * Places the banner in this layout.
     */
    void setContentGravity(int contentGravity) {
        // Only the current banner is moved; the next setAd uses the gravity passed with it.
        if (getChildCount() > 0) {
            getChildAt(0).setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, contentGravity));
        }
    }

    private void unloadAd() {
        removeAllViews();
        if (ad != null) {
            ad.unload();
            ad = null;
        }
    }

    /**
     * Unloads the banner and takes this layout off the screen.
     */
    public void destroy() {
        unloadAd();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
