package com.taltator.addapptr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.taltator.addapptr.ad.VASTAdData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ad-mediation SDK's facade. All calls are made on the main thread; placements are addressed
 * by the ids createPlacement returns.
 */
public final class AATKit {

    /**
     * Receives AATKit's events.
     */
    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitHaveVASTAd(int placementId, VASTAdData vastAdData);

        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerPlacementLayout);

        void aatkitNoAd(int placementId);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitShowingEmpty(int placementId);

        void aatkitUserEarnedIncentive(int placementId);

        void aatkitObtainedAdRules(boolean haveNewAdRules);

        void aatkitUnknownBundleId();
    }

    private static final String TAG = "AATKit";
    private static final String VERSION = "2.17.3";
    private static final String PREFERENCES = "AATKit";
    private static final String CACHED_RULES = "rules";
    private static final int DEFAULT_AUTO_RELOAD_SECONDS = 30;
    private static final double SHAKE_G_FORCE = 2.5;

    static Context context;
    static Delegate delegate;
    static Handler handler;
    static Activity activity;
    static JSONObject rules;
    static Map<String, List<String>> targetingInfo;
    static final Set<AdNetwork> keywordNetworks = new HashSet<>();
    private static final Set<AdNetwork> disabledNetworks = new HashSet<>();
    /** By id; ids are not reused after destroy, so a caller's old id never names a new placement. */
    private static final Map<Integer, Placement> placements = new LinkedHashMap<>();
    private static int nextPlacementId;
    private static AATKitConfiguration configuration;
    private static AATKitRuntimeConfiguration runtimeConfiguration;
    private static boolean debugScreen;
    private static AlertDialog debugDialog;

    private static final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] v = event.values;
            double gForce = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) / SensorManager.GRAVITY_EARTH;
            if (gForce > SHAKE_G_FORCE && activity != null && (debugDialog == null || !debugDialog.isShowing())) {
                debugDialog = new AlertDialog.Builder(activity).setTitle("AATKit debug info").setMessage(getDebugInfo())
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private AATKit() {
    }

    public static void init(AATKitConfiguration configuration) {
        AATKit.configuration = configuration;
        context = configuration.application;
        delegate = configuration.delegate;
        handler = new Handler(Looper.getMainLooper());
        debugScreen = configuration.useDebugShake;
        reconfigure(configuration);
        loadRules();
    }

    public static boolean isInitialized() {
        return configuration != null;
    }

    /**
     * Applies the runtime settings; a consent is told that it is now in force.
     */
    public static void reconfigure(AATKitRuntimeConfiguration runtimeConfiguration) {
        AATKit.runtimeConfiguration = runtimeConfiguration;
        if (runtimeConfiguration.consent != null) {
            runtimeConfiguration.consent.onConfigured(context);
        }
    }

    private static String bundleId() {
        return configuration.alternativeBundleId != null ? configuration.alternativeBundleId : context.getPackageName();
    }

    /**
     * The initial rules, else (with caching) the cached ones; rules for another app give no ads.
     */
    private static void loadRules() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String json = configuration.initialRules;
        boolean isNew = json != null;
        if (!isNew && configuration.shouldCacheRules) {
            json = preferences.getString(CACHED_RULES, null);
        }
        if (json == null) {
            return;
        }
        try {
            JSONObject adRules = new JSONObject(json);
            if (!bundleId().equals(adRules.optString("bundleId"))) {
                delegate.aatkitUnknownBundleId();
                return;
            }
            rules = adRules.getJSONObject("placements");
            if (isNew && configuration.shouldCacheRules) {
                preferences.edit().putString(CACHED_RULES, json).apply();
            }
            delegate.aatkitObtainedAdRules(isNew);
        } catch (JSONException e) {
            Log.e(TAG, "Malformed ad rules", e);
        }
    }

    /**
     * Unloads everything and ends the SDK; init starts it again.
     */
    public static void destroy() {
        for (Placement placement : placements.values()) {
            placement.destroy();
        }
        placements.clear();
        listenForShake(false);
        configuration = null;
        runtimeConfiguration = null;
        activity = null;
        rules = null;
        targetingInfo = null;
        keywordNetworks.clear();
        disabledNetworks.clear();
        debugScreen = false;
    }

    public static void onActivityResume(Activity activity) {
        AATKit.activity = activity;
        for (Placement placement : placements.values()) {
            placement.resume();
        }
        listenForShake(debugScreen);
    }

    public static void onActivityPause(Activity activity) {
        for (Placement placement : placements.values()) {
            placement.pause();
        }
        listenForShake(false);
    }

    public static int createPlacement(String name, PlacementSize size) {
        int placementId = nextPlacementId++;
        placements.put(placementId, new Placement(placementId, name, size));
        return placementId;
    }

    public static int createRewardedVideoPlacement(String name) {
        return createPlacement(name, PlacementSize.Fullscreen);
    }

    /**
     * The layout a banner placement shows its ad in; null for other placements.
     */
    public static View getPlacementView(int placementId) {
        return placements.get(placementId).view;
    }

    public static boolean reloadPlacement(int placementId) {
        return reloadPlacement(placementId, false);
    }

    /**
     * Loads a new ad; unless forced, nothing happens while a load runs.
     */
    public static boolean reloadPlacement(int placementId, boolean forceLoad) {
        return placements.get(placementId).reload(forceLoad);
    }

    public static boolean hasAdForPlacement(int placementId) {
        return placements.get(placementId).hasAd();
    }

    public static void startPlacementAutoReload(int placementId) {
        startPlacementAutoReload(placementId, DEFAULT_AUTO_RELOAD_SECONDS);
    }

    public static void startPlacementAutoReload(int placementId, int seconds) {
        placements.get(placementId).startAutoReload(seconds);
    }

    public static void stopPlacementAutoReload(int placementId) {
        placements.get(placementId).stopAutoReload();
    }

    public static boolean showPlacement(int placementId) {
        return placements.get(placementId).show();
    }

    public static boolean isFrequencyCapReachedForPlacement(int placementId) {
        return placements.get(placementId).isFrequencyCapReached();
    }

    public static void setPlacementContentGravity(int placementId, int gravity) {
        placements.get(placementId).setContentGravity(gravity);
    }

    public static void setTargetingInfo(Map<String, List<String>> info) {
        targetingInfo = info;
    }

    public static void setTargetingInfo(int placementId, Map<String, List<String>> info) {
        placements.get(placementId).targeting = info;
    }

    /**
     * Keywords go only to the networks added here, or to all when none are.
     */
    public static void addAdNetworkForKeywordTargeting(AdNetwork network) {
        keywordNetworks.add(network);
    }

    public static void removeAdNetworkForKeywordTargeting(AdNetwork network) {
        keywordNetworks.remove(network);
    }

    public static boolean isNetworkEnabled(AdNetwork network) {
        return !disabledNetworks.contains(network);
    }

    public static void setNetworkEnabled(AdNetwork network, boolean enabled) {
        if (enabled) {
            disabledNetworks.remove(network);
        } else {
            disabledNetworks.add(network);
        }
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static PlacementSize maximumBannerSizePortrait(Context context) {
        return maximumBannerSize(context, false);
    }

    public static PlacementSize maximumBannerSizeLandscape(Context context) {
        return maximumBannerSize(context, true);
    }

    /**
     * The widest banner that fits the screen's width in that orientation.
     */
    private static PlacementSize maximumBannerSize(Context context, boolean landscape) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = landscape ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        return width / metrics.density >= 768 ? PlacementSize.Banner768x90 : PlacementSize.Banner320x53;
    }

    /**
     * From now on a shake of the device shows the debug info.
     */
    public static void enableDebugScreen() {
        debugScreen = true;
        listenForShake(true);
    }

    public static void disableDebugScreen() {
        debugScreen = false;
        listenForShake(false);
    }

    private static void listenForShake(boolean listen) {
        if (context == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(shakeListener);
        if (listen) {
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getDebugInfo() {
        if (!isInitialized()) {
            return "AATKit is not initialized.";
        }
        StringBuilder info = new StringBuilder("AATKit ").append(VERSION)
                .append("\nPlugins: ").append(PluginVersioningTool.plugins)
                .append("\nBundle id: ").append(context.getPackageName())
                .append(", alternative: ").append(configuration.alternativeBundleId)
                .append(", reporting with: ").append(configuration.shouldReportUsingAlternativeBundleId ? bundleId() : context.getPackageName())
                .append("\nTest account: ").append(configuration.testModeAccountId)
                .append("\nGeo-location: ").append(runtimeConfiguration.useGeoLocation)
                .append("\nConsent required: ").append(runtimeConfiguration.consentRequired)
                .append(", consent: ").append(runtimeConfiguration.consent)
                .append("\nDisabled networks: ").append(disabledNetworks)
                .append("\nPlacements:");
        for (Placement placement : placements.values()) {
            info.append("\n  ").append(placement);
        }
        return info.toString();
    }
}
