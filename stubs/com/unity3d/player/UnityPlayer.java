package com.unity3d.player;

import android.util.Log;

/** Stand-in for the Unity engine's UnityPlayer: each message to a game object is written to the log (tag "Unity"). */
public class UnityPlayer {

    /**
     * Nothing reaches the game, unlike Unity, which calls the named method on the named GameObject
     * with the message.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
