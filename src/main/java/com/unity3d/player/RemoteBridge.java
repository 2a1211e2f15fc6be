/*
 * Keeps the activity from init and passes it to the analytics layer when asked for the Firebase
 * user ID.
 */
package com.unity3d.player;

import android.app.Activity;

import com.plugin.analytics.AnalyticsControl;

/**
 * The Firebase side of the analytics layer. init must be called before getFireBaseUserId.
 */
public class RemoteBridge {
    private static RemoteBridge mInstance;
    /**
     * Null until init, and getFireBaseUserId passes it on unchecked.
     */
    private Activity app;

    public static RemoteBridge getInstance() {
        if (mInstance == null) {
            mInstance = new RemoteBridge();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        this.app = activity;
    }

    public String getFireBaseUserId() {
        return AnalyticsControl.getFirebaseUserId(app);
    }
}
