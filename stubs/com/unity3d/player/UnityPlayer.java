// Stand-in for Unity's player view and its message call (the Unity engine is not rebuilt here).
// The view draws nothing; UnitySendMessage only logs what would reach the game, under tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity delivers such a message to the game asynchronously; this stub logs it at once, on
        // the caller's thread.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
