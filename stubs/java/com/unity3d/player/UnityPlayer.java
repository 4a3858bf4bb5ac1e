// Stand-in for the game engine's player class (the host that embeds the app's Android code).
// It holds the engine's activity and receives the messages sent to its scripts; here a message is
// only logged (tag "Unity"), which is all the engine's side does in this project.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs, unlike Unity, which calls the named GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
