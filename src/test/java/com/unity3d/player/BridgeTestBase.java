/*
 * Shared setup for the bridge tests. Before each test it clears every bridge singleton and resets
 * the shared static state, so nothing carries over from an earlier test. It then launches
 * MainActivity, which initialises the bridges afresh. The helpers read results back from
 * Robolectric's log, and await lets answers posted from background threads run on the main looper.
 */
package com.unity3d.player;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.adControler.AdControler;
import com.calbetor.lib.base.Tools;
import com.framework.pay.GooglePay;
import com.plugin.analytics.AnalyticsControl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Launches MainActivity as Android does, with fresh bridges and stand-ins, and reads what reaches
 * Unity and the analytics back ends from the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() throws Exception {
        for (Class<?> bridge : new Class<?>[]{AdsBridge.class, NativeBridge.class, AnalyticsBridge.class,
                GooglePay3Bridge.class, AttributionBridge.class, RemoteBridge.class}) {
            // mInstance is static, so nulling it makes the next getInstance build a new bridge,
            // which MainActivity's onCreate then initialises.
            setField(bridge, null, "mInstance", null);
        }
        // The retry delay goes back to 10000 ms because one test shortens it to 1.
        setField(GooglePay3Bridge.class, null, "retryTimeMilsec", 10000);
        // Cleared so that tests see "" until they set an ID themselves.
        Tools.advertisingId = "";
        AdControler.setConfigConstant("{}");
        AdControler.setAdsReady(false, false);
        AnalyticsControl.setAttributionStatus(null);
        AnalyticsControl.setTDPublicEventProperties(null, "");
        GooglePay.setServerConfig(null);
        GooglePay.setPaid(false);
        // Consuming every owned purchase empties the owned list, because earlier tests may have
        // bought the subscription.
        for (String purchase : GooglePay.getOwnedProducts()) {
            GooglePay.consumePurchase(purchase);
        }
        // setup runs create, start and resume, so onCreate and every bridge init have run before
        // activity is read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Clearing the log after launch hides startup messages, so unity() and analytics() show
        // only what the test itself caused.
        ShadowLog.clear();
    }

    protected static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** What reached Unity, as "method(message)". */
    protected static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream()
                .map(item -> item.msg.substring(item.msg.indexOf('.') + 1)).collect(Collectors.toList());
    }

    /** The analytics stand-in's lines, "<back end> <event> <parameters>". */
    protected static List<String> analytics(String prefix) {
        return ShadowLog.getLogsForTag("AnalyticsControl").stream()
                .map(item -> item.msg).filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
    }

    /** Runs the main looper until condition holds, for answers from other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms each, so a condition that never holds fails after about five
        // seconds instead of hanging.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Idling runs whatever was posted to the main looper, such as NetWorkHelper listener
            // calls made with flag true.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
