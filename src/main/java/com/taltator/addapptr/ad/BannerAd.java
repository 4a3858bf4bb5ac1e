/*
 * Banner adapter contract: the placement adds getBannerView's view to its layout and forwards
 * activity pause and resume, and both hooks do nothing unless overridden.
 */
package com.taltator.addapptr.ad;

import android.app.Activity;
import android.view.View;

/**
 * Base of the banner adapters: the loaded ad is a view, which the placement shows in its layout.
 */
public abstract class BannerAd extends Ad {

    public abstract View getBannerView();

    /**
     * Called when the app's activity pauses; adapters pause their view here.
     */
    public void pause() {
    }

    /**
     * Called when the app's activity resumes; adapters resume their view here.
     */
    public void resume(Activity activity) {
    }
}
