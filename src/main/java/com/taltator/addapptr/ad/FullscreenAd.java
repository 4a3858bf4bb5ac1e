/*
 * Fullscreen adapter contract: show forwards to showInternal, and removeRewardedVideoPrefix strips
 * the rewarded marker from an adspot before it goes to the network.
 */
package com.taltator.addapptr.ad;

/**
 * Base of the fullscreen adapters (interstitials and rewarded ads).
 */
public abstract class FullscreenAd extends Ad {

    private static final String REWARDED_VIDEO_PREFIX = "RewardedVideo:";

    /**
     * Shows the loaded ad; false when none was ready.
     */
    public boolean show() {
        return showInternal();
    }

    protected abstract boolean showInternal();

    /**
     * A rewarded placement's adspot starts with "RewardedVideo:"; the network knows it without.
     */
    protected String removeRewardedVideoPrefix(String adspotName) {
        // Example: "RewardedVideo:abc" becomes "abc"; the check is case-sensitive and the prefix
        // is removed only once.
        if (adspotName.startsWith(REWARDED_VIDEO_PREFIX)) {
            return adspotName.substring(REWARDED_VIDEO_PREFIX.length());
        }
        return adspotName;
    }
}
