// Stand-in for the Unity engine's UnityPlayer: it holds the player activity and delivers each message by logging it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The tag under which every delivered message is logged, as "object<TAB>method<TAB>message". */
    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    /**
     * Only logs, whereas Unity calls the named method on that object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "\t" + method + "\t" + message);
    }
}
