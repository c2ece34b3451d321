package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player: the host sets the activity the game runs in.
 */
public class UnityPlayer {
    /**
     * Null here until the host sets it; Unity's player sets it to its activity itself.
     */
    public static Activity currentActivity;
}
