package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AATKitActivityTest {
    static final String RULES = "{\"bundleId\":\"com.cyrebex.panstwa_miasta\",\"placements\":{"
            + "\"banner\":{\"network\":\"INLOCO\",\"adspot\":\"app:unit\"},"
            + "\"multi\":{\"network\":\"INLOCO\",\"adspot\":\"app:unit\"},"
            + "\"inter\":{\"network\":\"INLOCO\",\"adspot\":\"app:unit\",\"frequencyCap\":2},"
            + "\"reward\":{\"network\":\"INLOCO\",\"adspot\":\"RewardedVideo:app:unit\"},"
            + "\"bad\":{\"network\":\"INLOCO\",\"adspot\":\"no-colon\"},"
            + "\"empty\":{\"network\":\"INLOCO\",\"adspot\":\"app:\"}}}";

    private Activity activity;
    private AATKitActivity bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        bridge = AATKitActivity.instance();
    }

    @After
    public void tearDown() throws Exception {
        bridge.aatkitOnDestroy();
        idle();
        RuntimeEnvironment.getApplication().getSharedPreferences("AATKit", Context.MODE_PRIVATE).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Field instance = AATKitActivity.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void init(String settings) {
        bridge.aatkitInit("AATKit", "{\"InitialRules\":" + JSONObject.quote(RULES) + settings + "}");
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static int count(String message) {
        return Collections.frequency(messages(), "AATKit." + message);
    }

    private FrameLayout content() {
        return activity.findViewById(android.R.id.content);
    }

    private List<BannerPlacementLayout> layouts() {
        List<BannerPlacementLayout> layouts = new ArrayList<>();
        for (int i = 0; i < content().getChildCount(); i++) {
            if (content().getChildAt(i) instanceof BannerPlacementLayout) {
                layouts.add((BannerPlacementLayout) content().getChildAt(i));
            }
        }
        return layouts;
    }

    private static FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void initAppliesRulesCachesThemAndShowsSettingsInDebugInfo() {
        init(",\"ShouldCacheRules\":true,\"TestModeAccountId\":7,\"UseGeoLocation\":true,"
                + "\"ShouldReportUsingAlternativeBundleId\":true,\"Consent\":{\"Type\":1,\"NonIABConsent\":2}");
        assertEquals(Arrays.asList("AATKit.ObtainedAdRules(true)"), messages());
        String info = bridge.aatkitGetDebugInfo();
        assertTrue(info, info.contains("Test account: 7") && info.contains("Geo-location: true")
                && info.contains("consent: SimpleConsent(WITHHELD)") && info.contains("reporting with: com.cyrebex.panstwa_miasta"));

        bridge.aatkitOnDestroy();
        bridge.aatkitInit("AATKit", "{\"ShouldCacheRules\":true}");
        assertEquals("AATKit.ObtainedAdRules(false)", messages().get(1));
        bridge.aatkitCreatePlacement("banner", 0);
        bridge.aatkitReloadPlacement("banner");
        idle();
        assertEquals(1, count("OnHaveAd(banner)"));
    }

    @Test
    public void rulesForAnotherBundleIdGiveNoAds() {
        bridge.aatkitSetDebugEnabled();
        init(",\"AlternativeBundleId\":\"com.other.app\",\"ShouldReportUsingAlternativeBundleId\":true");
        assertTrue(ShadowLog.getLogsForTag("AATKitUnity").toString().contains("bundle ID was not recognized"));
        assertTrue(bridge.aatkitGetDebugInfo().contains("alternative: com.other.app, reporting with: com.other.app"));
        bridge.aatkitCreatePlacement("banner", 0);
        assertFalse(bridge.aatkitReloadPlacement("banner"));
        idle();
        assertEquals(Arrays.asList("AATKit.OnNoAd(banner)", "AATKit.OnShowingEmpty(banner)"), messages());
    }

    @Test
    public void deprecatedInitsInit() {
        bridge.aatkitInitWithRulesCaching("AATKit", false, RULES);
        assertEquals(Arrays.asList("AATKit.ObtainedAdRules(true)"), messages());
        bridge.aatkitOnDestroy();
        bridge.aatkitInitWithTestMode("AATKit", 42);
        assertTrue(bridge.aatkitGetDebugInfo().contains("Test account: 42"));
        bridge.aatkitOnDestroy();
        assertTrue(bridge.aatkitGetDebugInfo().contains("not initialized"));
        bridge.aatkitInit("AATKit");
        assertTrue(bridge.aatkitGetDebugInfo().contains("Test account: 0"));
    }

    @Test
    public void reconfigureChangesConsentAndGeoLocation() {
        init(",\"Consent\":{\"Type\":1}");
        assertTrue(bridge.aatkitGetDebugInfo().contains("Geo-location: false\nConsent required: true, consent: SimpleConsent(UNKNOWN)"));
        bridge.aatkitReconfigureUsingConfiguration("{\"UseGeoLocation\":true,\"ConsentRequired\":false,\"Consent\":{\"Type\":1,\"NonIABConsent\":0}}");
        assertTrue(bridge.aatkitGetDebugInfo().contains("Geo-location: true\nConsent required: false, consent: SimpleConsent(OBTAINED)"));
    }

    @Test
    public void pauseStopsAndResumeRestartsAutoReloadAndDestroyEnds() {
        init("");
        bridge.aatkitCreatePlacement("banner", 0);
        bridge.aatkitStartPlacementAutoReload("banner");
        idle();
        assertEquals(1, count("OnHaveAd(banner)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, count("OnHaveAd(banner)"));
        bridge.aatkitOnPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(2, count("OnHaveAd(banner)"));
        bridge.aatkitOnResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(4, count("OnHaveAd(banner)"));

        bridge.aatkitOnDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(4, count("OnHaveAd(banner)"));
        assertTrue(layouts().isEmpty());
        assertNull(bridge.aatkitCreatePlacement("banner", 0));
    }

    @Test
    public void createPlacementReturnsSizesAndShowsFixedBanners() {
        init("");
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(320 * density) + "x" + Math.round(53 * density), bridge.aatkitCreatePlacement("b0", 0));
        assertEquals(Math.round(768 * density) + "x" + Math.round(90 * density), bridge.aatkitCreatePlacement("b1", 1));
        assertEquals(Math.round(300 * density) + "x" + Math.round(250 * density), bridge.aatkitCreatePlacement("b2", 2));
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, bridge.aatkitCreatePlacement("full", 3));
        assertEquals("0x0", bridge.aatkitCreatePlacement("b4", 4));
        for (int code : new int[] {5, 6, 7}) {
            assertEquals("0x0", bridge.aatkitCreatePlacement("p" + code, code));
        }
        assertEquals(Math.round(320 * density) + "x" + Math.round(53 * density), bridge.aatkitCreatePlacement("auto", 10));
        assertEquals(5, layouts().size());

        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        float tabletDensity = UnityPlayer.currentActivity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(768 * tabletDensity) + "x" + Math.round(90 * tabletDensity), bridge.aatkitCreatePlacement("tablet", 10));
    }

    @Test
    public void reloadReportsAdsAndNoAdsAndAutoReloadsWithSeconds() {
        init("");
        for (String name : new String[] {"banner", "none", "bad", "empty"}) {
            bridge.aatkitCreatePlacement(name, 0);
        }
        assertTrue(bridge.aatkitReloadPlacement("banner"));
        assertFalse(bridge.aatkitReloadPlacement("banner"));
        assertTrue(bridge.aatkitReloadPlacementForced("banner", true));
        assertFalse(bridge.aatkitHasAdForPlacement("banner"));
        assertFalse(bridge.aatkitReloadPlacement("bad"));
        assertEquals(Arrays.asList("AATKit.ObtainedAdRules(true)", "AATKit.OnNoAd(bad)", "AATKit.OnShowingEmpty(bad)"), messages());
        bridge.aatkitRemovePlacementFromView("none");
        bridge.aatkitReloadPlacement("none");
        bridge.aatkitReloadPlacement("empty");
        idle();
        assertEquals(Arrays.asList("AATKit.ObtainedAdRules(true)", "AATKit.OnNoAd(bad)", "AATKit.OnShowingEmpty(bad)", "AATKit.OnNoAd(none)",
                "AATKit.OnHaveAd(banner)", "AATKit.OnNoAd(empty)", "AATKit.OnShowingEmpty(empty)"), messages());
        assertTrue(bridge.aatkitHasAdForPlacement("banner"));
        assertTrue(layouts().get(0).getChildAt(0) instanceof AdView);

        bridge.aatkitStartPlacementAutoReloadWithSeconds("banner", 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, count("OnHaveAd(banner)"));
    }

    @Test
    public void showFullscreenAndRewardedUpToTheFrequencyCap() {
        init("");
        bridge.aatkitCreatePlacement("inter", 3);
        bridge.aatkitCreatePlacement("reward", 7);
        assertFalse(bridge.aatkitShowPlacement("inter"));
        for (int show = 1; show <= 2; show++) {
            bridge.aatkitReloadPlacement("inter");
            idle();
            assertTrue(bridge.aatkitShowPlacement("inter"));
            assertFalse(bridge.aatkitHasAdForPlacement("inter"));
            assertEquals(show, count("OnPauseForAd(inter)"));
            bridge.aatkitOnResume();
            assertEquals(show, count("OnResumeAfterAd(inter)"));
        }
        assertTrue(bridge.aatkitIsFrequencyCapReachedForPlacement("inter"));
        bridge.aatkitReloadPlacement("inter");
        idle();
        assertFalse(bridge.aatkitShowPlacement("inter"));

        bridge.aatkitReloadPlacement("reward");
        idle();
        assertTrue(bridge.aatkitShowPlacement("reward"));
        assertFalse(bridge.aatkitIsFrequencyCapReachedForPlacement("reward"));
        List<String> messages = messages();
        assertEquals(Arrays.asList("AATKit.OnHaveAd(reward)", "AATKit.OnPauseForAd(reward)", "AATKit.OnUserEarnedIncentive(reward)"),
                messages.subList(messages.size() - 3, messages.size()));
    }

    @Test
    public void alignmentPositionGravityAndMultiSizeBanners() {
        init("");
        bridge.aatkitCreatePlacement("banner", 0);
        View banner = layouts().get(0);
        bridge.aatkitSetPlacementAlignment("banner", 5);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params(banner).gravity);
        bridge.aatkitSetPlacementAlignmentWithOffset("banner", 0, 10, -20);
        assertEquals(Gravity.TOP | Gravity.LEFT, params(banner).gravity);
        assertEquals(Arrays.asList(10, 20), Arrays.asList(params(banner).leftMargin, params(banner).bottomMargin));
        bridge.aatkitSetPlacementPosition("banner", 5, 6);
        assertEquals(Arrays.asList(5, 6), Arrays.asList(params(banner).leftMargin, params(banner).topMargin));
        bridge.aatkitReloadPlacement("banner");
        idle();
        bridge.aatkitSetPlacementContentGravity("banner", 1);
        assertEquals(Gravity.BOTTOM, params(((ViewGroup) banner).getChildAt(0)).gravity);

        bridge.aatkitCreatePlacement("multi", 6);
        bridge.aatkitSetMultiSizePosition("multi", 7, 8);
        bridge.aatkitReloadPlacement("multi");
        idle();
        assertEquals(1, count("OnHaveAdOnMultiSizeBanner(multi)"));
        BannerPlacementLayout first = layouts().get(1);
        assertEquals(Arrays.asList(7, 8), Arrays.asList(params(first).leftMargin, params(first).topMargin));
        bridge.aatkitReloadPlacement("multi");
        idle();
        assertEquals(2, layouts().size());
        assertNull(first.getParent());
        BannerPlacementLayout second = layouts().get(1);
        assertTrue(second != first && second.getChildAt(0) instanceof AdView);
        bridge.aatkitSetMultiSizeAlignmentWithOffset("multi", 4, 0, -3);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, params(second).gravity);
        assertEquals(3, params(second).bottomMargin);
    }

    @Test
    public void disabledNetworksAndKeywordTargeting() {
        init("");
        bridge.aatkitCreatePlacement("banner", 0);
        bridge.aatkitCreatePlacement("inter", 3);
        bridge.aatkitSetNetworkEnabled(31, false);
        assertFalse(bridge.aatkitIsNetworkEnabled(31));
        assertTrue(bridge.aatkitGetDebugInfo().contains("Disabled networks: [INLOCO]"));
        bridge.aatkitReloadPlacement("banner");
        assertEquals(Arrays.asList("AATKit.ObtainedAdRules(true)", "AATKit.OnNoAd(banner)", "AATKit.OnShowingEmpty(banner)"), messages());
        bridge.aatkitSetNetworkEnabled(31, true);
        assertTrue(bridge.aatkitIsNetworkEnabled(31));

        HashMap<String, List<String>> global = new HashMap<>();
        global.put("game", Arrays.asList("quiz"));
        HashMap<String, List<String>> own = new HashMap<>();
        own.put("level", Arrays.asList("3"));
        bridge.aatkitSetTargetingInfo(global);
        bridge.aatkitSetTargetingInfo("banner", own);
        bridge.aatkitAddAdNetworkForKeywordTargeting(2);
        bridge.aatkitReloadPlacement("banner");
        assertTrue(bridge.aatkitGetDebugInfo().contains("targeting {}"));
        bridge.aatkitAddAdNetworkForKeywordTargeting(31);
        bridge.aatkitReloadPlacementForced("banner", true);
        bridge.aatkitReloadPlacement("inter");
        String info = bridge.aatkitGetDebugInfo();
        assertTrue(info, info.contains("targeting {level=[3]}") && info.contains("targeting {game=[quiz]}"));
    }

    @Test
    public void versionDebugInfoDebugLogAndShake() {
        init("");
        bridge.aatkitCreatePlacement("banner", 0);
        assertEquals("2.17.3 (internal 2.17.3)", bridge.aatkitGetVersion());
        bridge.aatkitSetDebugEnabled();
        String info = bridge.aatkitGetDebugInfo();
        assertTrue(info, info.contains("Plugins: {Unity=2.17.3}") && info.contains("Bundle id: com.cyrebex.panstwa_miasta")
                && info.endsWith("Placements:\n  banner (Banner320x53): INLOCO app:unit, no ad, shows 0"));
        assertTrue(ShadowLog.getLogsForTag("AATKitUnity").toString().contains("getDebugInfo"));

        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        bridge.aatkitSetDebugShakeEnabled(true);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 9.8f}).build());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("banner (Banner320x53)"));
    }

    @Test
    public void managedConsentAsksForUiOnceAndReportsItsCompletion() throws Exception {
        HttpServer server = VendorlistServer.start(activity);
        try {
            String consent = ",\"Consent\":{\"Type\":0,\"ManagedConsentShouldOptOutOnDetails\":true,\"ManagedConsentLanguages\":[6,9,99]}";
            init(consent);
            assertEquals(1, count("OnManagedConsentNeedsUserInterface()"));
            assertTrue(bridge.aatkitGetDebugInfo().contains("consent: ManagedConsent(languages: [ENGLISH, GERMAN], opt out on details: true)"));
            assertTrue(bridge.aatkitShowConsentDialogIfNeeded());
            assertFalse(bridge.aatkitShowConsentDialogIfNeeded());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ConsentActivity.class.getName(), intent.getComponent().getClassName());
            View save = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get().findViewById(R.id.saveConsentSettingsButton);
            VendorlistServer.waitFor(() -> save.getVisibility() == View.VISIBLE);
            save.performClick();
            assertEquals(1, count("OnManagedConsentCompletion()"));

            bridge.aatkitOnDestroy();
            init(consent);
            assertEquals(1, count("OnManagedConsentNeedsUserInterface()"));
            assertFalse(bridge.aatkitShowConsentDialogIfNeeded());
            bridge.aatkitShowConsentDialog();
            assertEquals(ConsentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }
}
