/*
 * Takes one placement through its ads. reload looks up the placement's rule in AATKit.rules by
 * name, picks the network and starts an adapter's load. The adapter's events return through the
 * Ad.Listener methods, which move the ad from loadingAd to ad and report to AATKit.delegate. At
 * most one load runs and one loaded ad is kept at a time. Fullscreen ads are shown by show and
 * counted against the rule's frequencyCap, and auto-reload repeats reload on AATKit.handler until
 * it is stopped or the placement is destroyed.
 */
package com.taltator.addapptr;

import android.util.Log;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.banners.InLocoBanner;
import com.taltator.addapptr.ad.fullscreens.InLocoFullscreen;
import com.taltator.addapptr.module.TargetingInformation;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One placement of AATKit: loads its ads through the adapter of its rule's network and reports
 * their events to the delegate.
 */
final class Placement implements Ad.Listener {
    private static final String TAG = "AATKit";

    private final int id;
    private final String name;
    private final PlacementSize size;
    /** Fixed banners: their layout; multi-size banners: the layout of their last ad. */
    BannerPlacementLayout view;
    /**
     * Keywords for this placement only; when null, reload falls back to AATKit.targetingInfo.
     */
    Map<String, List<String>> targeting;
    private int contentGravity;
    private Ad loadingAd;
    private Ad ad;
    /**
     * Set by the adapter's onAdShown and cleared for each loaded ad; once an ad is shown, hasAd
     * and show no longer count it.
     */
    private boolean shown;
    private boolean pausedForAd;
    /**
     * Counts successful shows over this object's whole life and is never reset, so the frequency
     * cap counts across all its ads.
     */
    private int shows;
    private int autoReloadSeconds;
    private TargetingInformation lastTargeting;

    /**
     * Reloads without force, so a running load is not interrupted, then posts itself again; e.g.
     * 30 seconds reposts after 30000 ms until the callbacks are removed.
     */
    private final Runnable autoReload = new Runnable() {
        @Override
        public void run() {
            reload(false);
            AATKit.handler.postDelayed(this, autoReloadSeconds * 1000L);
        }
    };

    Placement(int id, String name, PlacementSize size) {
        this.id = id;
        this.name = name;
        this.size = size;
        // Only fixed-size banners get their layout now; multi-size banners get a new layout per
        // loaded ad, and fullscreen and native placements have none.
        if (size.bannerSize != null) {
            view = new BannerPlacementLayout(AATKit.context);
        }
    }

    private JSONObject rule() {
        return AATKit.rules == null ? null : AATKit.rules.optJSONObject(name);
    }

    private static AdNetwork network(JSONObject rule) {
        for (AdNetwork network : AdNetwork.values()) {
            // Exact, case-sensitive match on the constant name; a missing or unknown network
            // yields null.
            if (network.name().equals(rule.optString("network"))) {
                return network;
            }
        }
        return null;
    }

    private Ad createAd(AdNetwork network) {
        // Only INLOCO has an adapter here. It serves fullscreen placements and every banner kind,
        // multi-size included, but no native placement.
        if (network != AdNetwork.INLOCO || size == PlacementSize.Native) {
            return null;
        }
        return size == PlacementSize.Fullscreen ? new InLocoFullscreen() : new InLocoBanner();
    }

    /**
     * Starts a load unless one runs (a forced reload drops it). Returns whether a load started.
     */
    boolean reload(boolean force) {
        if (loadingAd != null) {
            if (!force) {
                return false;
            }
            // A forced reload unloads the running ad first, which clears its listener so a late
            // result from it is ignored.
            loadingAd.unload();
            loadingAd = null;
        }
        JSONObject rule = rule();
        AdNetwork network = rule == null ? null : network(rule);
        Ad newAd = network == null || !AATKit.isNetworkEnabled(network) ? null : createAd(network);
        // Reported like a network failure, so the delegate still gets aatkitNoAd.
        if (newAd == null || AATKit.activity == null) {
            onAdFailedToLoad(null, "no rule, adapter or activity");
            return false;
        }
        Map<String, List<String>> keywords = targeting != null ? targeting : AATKit.targetingInfo;
        // Keywords reach the network only when keywordNetworks is empty or lists that network;
        // otherwise, or when no keywords are set, an empty map is sent.
        if (keywords == null || !AATKit.keywordNetworks.isEmpty() && !AATKit.keywordNetworks.contains(network)) {
            keywords = Collections.emptyMap();
        }
        lastTargeting = new TargetingInformation(keywords);
        loadingAd = newAd;
        // Listener and loadingAd are set before load, so an adapter that reports at once already
        // finds them.
        newAd.setListener(this);
        return newAd.load(AATKit.activity, rule.optString("adspot"), size.bannerSize, lastTargeting);
    }

    @Override
    public void onAdLoaded(Ad loaded) {
        loadingAd = null;
        // For a banner, setAd unloads the banner the layout held before; for other ads, the
        // previous ad is unloaded here.
        if (loaded instanceof BannerAd) {
            if (size == PlacementSize.MultiSizeBanner) {
                view = new BannerPlacementLayout(AATKit.context);
            }
            view.setAd((BannerAd) loaded, contentGravity);
        } else if (ad != null) {
            ad.unload();
        }
        ad = loaded;
        shown = false;
        if (size == PlacementSize.MultiSizeBanner) {
            AATKit.delegate.aatkitHaveAdForPlacementWithBannerView(id, view);
        } else {
            AATKit.delegate.aatkitHaveAd(id);
        }
    }

    @Override
    public void onAdFailedToLoad(Ad failed, String reason) {
        Log.d(TAG, name + ": no ad, " + reason);
        if (failed != null) {
            failed.unload();
        }
        loadingAd = null;
        AATKit.delegate.aatkitNoAd(id);
        // Reports showing empty only when the layout holds no banner and is on screen, that is,
        // attached with all its ancestors visible.
        if (view != null && view.getChildCount() == 0 && view.isShown()) {
            AATKit.delegate.aatkitShowingEmpty(id);
        }
    }

    @Override
    public void onPauseForAd(Ad paused) {
        pausedForAd = true;
        AATKit.delegate.aatkitPauseForAd(id);
    }

    @Override
    public void onAdShown(Ad ad) {
        shown = true;
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d(TAG, name + ": ad clicked");
    }

    @Override
    public void onUserEarnedIncentive(Ad ad) {
        AATKit.delegate.aatkitUserEarnedIncentive(id);
    }

    boolean hasAd() {
        return ad != null && !shown;
    }

    private int frequencyCap() {
        JSONObject rule = rule();
        // A missing rule or key gives 0, meaning no cap; the rule is read anew on each call, so
        // new rules apply at once.
        return rule == null ? 0 : rule.optInt("frequencyCap");
    }

    boolean isFrequencyCapReached() {
        // Example: a cap of 3 is reached after 3 successful shows; a cap of 0 is never reached.
        return frequencyCap() > 0 && shows >= frequencyCap();
    }

    /**
     * Shows a loaded fullscreen ad; each show counts against the rule's frequency cap.
     */
    boolean show() {
        // Fails unless a fullscreen ad is loaded and not yet shown, the cap is not reached, and
        // the adapter reports that it showed; only a success is counted.
        if (!(ad instanceof FullscreenAd) || shown || isFrequencyCapReached() || !((FullscreenAd) ad).show()) {
            return false;
        }
        shows++;
        return true;
    }

    void setContentGravity(int gravity) {
        contentGravity = gravity;
        if (view != null) {
            view.setContentGravity(gravity);
        }
    }

    void startAutoReload(int seconds) {
        // Removed first so two loops never run; the first reload happens now and the next one
        // after the given seconds.
        AATKit.handler.removeCallbacks(autoReload);
        autoReloadSeconds = seconds;
        autoReload.run();
    }

    void stopAutoReload() {
        AATKit.handler.removeCallbacks(autoReload);
        autoReloadSeconds = 0;
    }

    void pause() {
        if (ad instanceof BannerAd) {
            ((BannerAd) ad).pause();
        }
    }

    /**
     * Resumes the banner; after an ad paused the app, reports that the app resumes.
     */
    void resume() {
        if (ad instanceof BannerAd) {
            ((BannerAd) ad).resume(AATKit.activity);
        }
        if (pausedForAd) {
            pausedForAd = false;
            AATKit.delegate.aatkitResumeAfterAd(id);
        }
    }

    void destroy() {
        // Stops the loop first so no reload starts on a destroyed placement; a banner is unloaded
        // through its layout, which also detaches the layout.
        stopAutoReload();
        if (loadingAd != null) {
            loadingAd.unload();
        }
        if (view != null) {
            view.destroy();
        } else if (ad != null) {
            ad.unload();
        }
    }

    @Override
    public String toString() {
        JSONObject rule = rule();
        int cap = frequencyCap();
        // Example for a placement without a rule that never loaded: "inter (Fullscreen): no rule,
        // no ad, shows 0".
        return name + " (" + size + "): " + (rule == null ? "no rule" : rule.optString("network") + " " + rule.optString("adspot"))
                + (loadingAd != null ? ", loading" : "") + (hasAd() ? ", has ad" : ", no ad")
                + ", shows " + shows + (cap > 0 ? " of " + cap : "")
                + (autoReloadSeconds > 0 ? ", auto-reload " + autoReloadSeconds + " s" : "")
                + (lastTargeting != null ? ", targeting " + lastTargeting : "");
    }
}
