// Stand-in for the Unity engine, which is not served: it only logs what the game would hear.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The game's activity, as Unity scripts reach it. */
    public static Activity currentActivity;

    /** Writes one info line, tag "Unity": object.method(message). */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
