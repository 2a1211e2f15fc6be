/*
 * Drives AdsBridge through the launched MainActivity and checks its effects. These are the views
 * placed in the overlay layout, the messages sent to Unity, and readiness as set through
 * AdControler.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adControler.AdControler;
import com.calbetor.lib.base.Tools;
import com.plugin.analytics.AnalyticsControl;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsBridgeTest extends BridgeTestBase {

    @Test
    public void startPlacesBannerAndPassesRemoteConfigToUnity() {
        AdControler.setConfigConstant("{\"ad_interval\":30}");
        AdsBridge ads = AdsBridge.getInstance();
        assertFalse(ads.GetIsRecieveRemoteConfig());
        ads.Start();
        // Start adds exactly one view, the banner, to the overlay layout.
        assertEquals(1, activity.getRelativeLayout().getChildCount());
        assertEquals(Collections.singletonList("ConfigConstantCallBack({\"ad_interval\":30})"), unity());
        assertTrue(ads.GetIsRecieveRemoteConfig());
        assertEquals("{\"ad_interval\":30}", ads.GetRemoteConfig());
    }

    @Test
    public void rewardVideoCompletesOnlyWhenReady() {
        AdsBridge ads = AdsBridge.getInstance();
        ads.Start();
        ads.ShowRewardVideo("shop");
        AdControler.setAdsReady(true, false);
        assertTrue(ads.isRewardVideoReady());
        ads.ShowRewardVideo("null");
        // subList(1, 3) skips the config callback that Start sends first. The first show fails
        // because no video was ready, and the second completes.
        assertEquals(Arrays.asList("OnRewaredVideoFailed()", "OnRewaredVideoComplete()"), unity().subList(1, 3));
    }

    @Test
    public void interstitialShowsOnlyWhenReady() {
        AdsBridge ads = AdsBridge.getInstance();
        // Before any ad is ready, showing returns false at once.
        assertFalse(ads.ShowInterstitialADWithScene("level_end"));
        AdControler.setAdsReady(false, true);
        assertTrue(ads.isInterstitialReady());
        assertTrue(ads.ShowInterstitialADWithScene("level_end"));
    }

    @Test
    public void idfaComesFromAdvertisingIdLookup() throws Exception {
        assertEquals("", AdsBridge.getInstance().GetIdfa());
        Tools.advertisingId = "38400000-8cf0-11bd-b23e-10b96e40000d";
        // Launching another MainActivity runs every bridge's init again after the ID was cached,
        // and await waits until GetIdfa returns it.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> Tools.advertisingId.equals(AdsBridge.getInstance().GetIdfa()));
    }

    @Test
    public void campaignTypeFollowsAttribution() {
        AdsBridge ads = AdsBridge.getInstance();
        // The base class cleared the attribution, so the type starts at 0.
        assertEquals(0, ads.getCompaignType());
        AnalyticsControl.setAttributionStatus("Non-organic");
        assertEquals(1, ads.getCompaignType());
        AnalyticsControl.setAttributionStatus("Organic");
        assertEquals(0, ads.getCompaignType());
    }
}
