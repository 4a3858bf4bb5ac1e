/*
 * Drives the bridge through one session and only prints what happens; nothing is asserted. A
 * set-up Robolectric activity is made the engine's current activity before the bridge is fetched.
 * The bridge is initialised with placement rules and consent, then three placements are created
 * and loaded. The main looper is drained before the two fullscreen placements are shown. Finally
 * every message logged under the "Unity" tag is printed.
 */
package com.taltator.addapptr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the engine's scripts against the bridge and prints the messages they get back. Not part
 * of the test run; run it with
 * mvn -B test -Dtest=BridgeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    @Test
    public void play() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AATKitActivity bridge = AATKitActivity.instance();
        // The rules are a JSON document of their own, embedded below as the string value of
        // InitialRules, so JSONObject.quote escapes their quotes. The Interstitial's frequencyCap
        // of 1 is what the cap query near the end reports on after its single show.
        String rules = "{\"bundleId\":\"com.cyrebex.panstwa_miasta\",\"placements\":{"
                + "\"Banner\":{\"network\":\"INLOCO\",\"adspot\":\"app:banner\"},"
                + "\"Interstitial\":{\"network\":\"INLOCO\",\"adspot\":\"app:interstitial\",\"frequencyCap\":1},"
                + "\"Rewarded\":{\"network\":\"INLOCO\",\"adspot\":\"RewardedVideo:app:rewarded\"}}}";
        bridge.aatkitInit("AATKitObject", "{\"InitialRules\":" + JSONObject.quote(rules)
                + ",\"Consent\":{\"Type\":1,\"NonIABConsent\":0}}");
        print("version " + bridge.aatkitGetVersion());
        print("Banner size " + bridge.aatkitCreatePlacement("Banner", 0));
        print("Interstitial size " + bridge.aatkitCreatePlacement("Interstitial", 3));
        print("Rewarded size " + bridge.aatkitCreatePlacement("Rewarded", 7));
        bridge.aatkitSetPlacementAlignment("Banner", 4);
        bridge.aatkitStartPlacementAutoReload("Banner");
        bridge.aatkitReloadPlacement("Interstitial");
        bridge.aatkitReloadPlacement("Rewarded");
        // Runs everything posted to the main looper, where the stubbed SDK answers loads, so the
        // reloads above have been answered before anything is shown.
        shadowOf(Looper.getMainLooper()).idle();
        print("show Interstitial: " + bridge.aatkitShowPlacement("Interstitial"));
        bridge.aatkitOnResume();
        print("show Rewarded: " + bridge.aatkitShowPlacement("Rewarded"));
        bridge.aatkitOnResume();
        print("Interstitial frequency cap reached: " + bridge.aatkitIsFrequencyCapReachedForPlacement("Interstitial"));
        print(bridge.aatkitGetDebugInfo());
        bridge.aatkitOnDestroy();
        // Read only after destroy, so the list holds every message the whole session produced, in
        // order.
        for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("Unity")) {
            print("message " + message.msg);
        }
    }

    /**
     * The prefix lets these lines be picked out of the surefire output.
     */
    private static void print(String line) {
        System.out.println("[BridgeExample] " + line);
    }
}
