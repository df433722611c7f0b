package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player class (the engine is the host and is not rebuilt). It
 * holds the activity Unity runs in and logs each message that the game's C# objects would get.
 */
public class UnityPlayer {
    /**
     * Nothing here sets this field, so it stays null until a caller assigns it, whereas Unity's
     * player sets it itself.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
