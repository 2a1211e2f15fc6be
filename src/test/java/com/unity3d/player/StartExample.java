/*
 * Runs the start-up path once and prints its log to the console; it asserts nothing, so it only
 * shows the order and content of the calls.
 */
package com.unity3d.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: Android (Robolectric here) launches MainActivity, then Unity's
 * scripts make their first calls. The log shows what reaches Unity (tag "Unity") and the
 * stand-ins. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        // The stream must be set before setup, or the start-up log lines are not printed.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(MainActivity.class).setup();
        AdsBridge.getInstance().Start();
        GooglePay3Bridge.getInstance().InitPaySDK();
    }
}
