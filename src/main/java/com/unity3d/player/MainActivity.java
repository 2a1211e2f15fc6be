/*
 * Each bridge is initialised from onCreate after relativeLayout exists, so a bridge can already
 * reach it through getRelativeLayout during its own init. The pay bridge is the only one torn down
 * in onDestroy.
 */
package com.unity3d.player;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The app's start. It hosts the Unity player, lays a RelativeLayout over it for the banner, and
 * initialises every bridge with itself. Answers to Unity go through send2Unity.
 */
public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = "wudi";
    // The Unity game object whose methods receive the bridges' answers.
    private static final String UNITY_GAME_OBJECT = "NativeCallbacks";

    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        relativeLayout = new RelativeLayout(this);
        // addContentView adds the layout on top of the existing content instead of replacing it.
        addContentView(relativeLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AnalyticsBridge.getInstance().init(this);
        RemoteBridge.getInstance().init(this);
        NativeBridge.getInstance().init(this);
        AdsBridge.getInstance().init(this);
        GooglePay3Bridge.getInstance().Init(this);
    }

    @Override
    protected void onDestroy() {
        // The pay bridge is released before super.onDestroy, while the activity is still intact.
        GooglePay3Bridge.getInstance().onDestroy();
        super.onDestroy();
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public void send2Unity(String method) {
        // The one-argument form sends an empty message.
        send2Unity(method, "");
    }

    public void send2Unity(String method, String message) {
        // Every answer goes to the same game object, and only the method name and message vary.
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, message);
    }

    public void LogMainActivity(String message) {
        Log.d(TAG, message);
    }
}
