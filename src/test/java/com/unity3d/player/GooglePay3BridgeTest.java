/*
 * Tests the Google Play pay bridge against the pay library's settable state: a server config in
 * the shop-item format, a paid switch and the owned-products list. Results are read from the
 * messages sent to Unity, where sent returns the payload of the latest call to a method. They are
 * also read from the ThinkingData pay-flow lines in the analytics log.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.framework.pay.GooglePay;
import com.framework.pay.OnPayListener;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GooglePay3BridgeTest extends BridgeTestBase {
    /**
     * Two items in the server format: a consumable, and a non-consumable whose payId contains
     * auto_sub, which the owned-products test treats as the subscription.
     */
    private static final String CONFIG = "{\"inAppProductInfo\":["
            + "{\"shopItemId\":\"gems_100\",\"name\":\"100 Gems\",\"price\":0.99,\"payId\":\"com.game.gems100\",\"consumable\":\"1\"},"
            + "{\"shopItemId\":\"vip\",\"name\":\"VIP\",\"price\":4.99,\"payId\":\"com.game.auto_sub_vip\",\"consumable\":\"0\"}]}";
    private GooglePay3Bridge bridge;

    @Before
    public void bridge() {
        bridge = GooglePay3Bridge.getInstance();
    }

    private void initWithServerConfig(String config) {
        GooglePay.setServerConfig(config);
        bridge.InitPaySDK();
    }

    private static String sent(String method) {
        List<String> sent = unity();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).startsWith(method + "(")) {
                // Strips "method(" and the closing parenthesis, so "PaySuc({...})" gives "{...}";
                // null means the method was never called.
                return sent.get(i).substring(method.length() + 1, sent.get(i).length() - 1);
            }
        }
        return null;
    }

    private static long productRequests() {
        // Counts product requests by the requestproducts step in the init-flow lines.
        return analytics("ThinkingData g_pay_init_flow").stream()
                .filter(line -> line.contains("g_pay_init_step=requestproducts")).count();
    }

    @Test
    public void serverConfigAsksStoreAndLocalConfigReachesUnity() throws Exception {
        initWithServerConfig(CONFIG);
        assertEquals("OnPlaydayyServerConfigCallback(" + CONFIG + ")", unity().get(0));
        assertTrue(unity().get(1).startsWith("OnGoogleLocalConfigCallback("));
        JSONArray local = new JSONObject(sent("OnGoogleLocalConfigCallback")).getJSONArray("localConfig");
        assertEquals(2, local.length());
        assertEquals("com.game.auto_sub_vip", local.getJSONObject(1).getString("productId"));
        assertEquals(4.99, local.getJSONObject(1).getDouble("price"), 0);
    }

    @Test
    public void emptyStoreAnswerIsRetriedAtMostFiveTimes() throws Exception {
        // A 1 ms retry delay lets all the retries finish within await's limit.
        setField(GooglePay3Bridge.class, null, "retryTimeMilsec", 1);
        initWithServerConfig("{\"inAppProductInfo\":[]}");
        // Six requests are the first one plus five retries after each empty answer.
        await(() -> productRequests() == 6);
        // The pause gives a seventh request time to show up, so the next check proves there is
        // none.
        Thread.sleep(200);
        assertEquals(6, productRequests());
        // With no products, the local config is never sent to Unity.
        assertEquals(null, sent("OnGoogleLocalConfigCallback"));
    }

    @Test
    public void localConfigTakesStringPricesAndKeepsEntriesBeforeAJsonError() throws Exception {
        bridge.InitPaySDK();
        // String prices are parsed to numbers. The second entry has no payId, so reading it fails
        // and only the entry before it survives.
        bridge.SetExcelInfoToInitGooglePay("{\"inAppProductInfo\":["
                + "{\"shopItemId\":\"gems_100\",\"name\":\"100 Gems\",\"price\":\"0.99\",\"payId\":\"com.game.gems100\",\"consumable\":\"1\"},"
                + "{\"shopItemId\":\"broken\",\"name\":\"No payId\",\"price\":\"1.99\",\"consumable\":\"1\"}]}");
        // Setting the local config alone sends nothing; RetryLoadAllPayConfig later sends it.
        assertEquals(null, sent("OnGoogleLocalConfigCallback"));

        bridge.RetryLoadAllPayConfig();
        JSONArray local = new JSONObject(sent("OnGoogleLocalConfigCallback")).getJSONArray("localConfig");
        assertEquals(1, local.length());
        assertEquals(0.99, local.getJSONObject(0).getDouble("price"), 0);
    }

    @Test
    public void payFailsUnpaidAndRetryBuysPendingItemOnceProductsReturn() throws Exception {
        initWithServerConfig(CONFIG);
        ShadowLog.clear();
        bridge.PayForProduct("gems_100", "shop");
        // With the paid switch off, buying fails with the reason "unpaid".
        assertEquals(Collections.singletonList("PayFailed(unpaid)"), unity());

        GooglePay.setPaid(true);
        bridge.RetryLoadAllPayConfig();
        // The retry right after init is ignored, so no new Unity message appears; lastInitTime is
        // then set back to 0 so the next retry goes through.
        assertEquals(1, unity().size());
        setField(GooglePay3Bridge.class, bridge, "lastInitTime", 0L);
        bridge.RetryLoadAllPayConfig();
        // That retry reports RetryRequestProductCallback and buys the item whose purchase failed
        // earlier, which is answered with PaySuc.
        assertEquals("RetryRequestProductCallback()", unity().get(2));
        assertEquals("com.game.gems100", new JSONObject(sent("PaySuc")).getString("productId"));
    }

    @Test
    public void emptyPurchaseDataNeverReachesUnity() throws Exception {
        bridge.InitPaySDK();
        ShadowLog.clear();
        Field listener = GooglePay.class.getDeclaredField("payListener");
        listener.setAccessible(true);
        ((OnPayListener) listener.get(null)).onPaySuccess("");
        assertTrue(unity().isEmpty());
        // Empty data is logged as a failed pay flow and is not forwarded to Unity.
        assertTrue(analytics("ThinkingData g_pay_flow").get(0).contains("g_pay_ret=fail"));
    }

    @Test
    public void ownedProductsAreTheAutoSubOnes() throws Exception {
        initWithServerConfig(CONFIG);
        GooglePay.setPaid(true);
        // The consumable is bought too, to check that it is left out of the owned list.
        bridge.PayForProduct("gems_100", "shop");
        bridge.PayForProduct("vip", "shop");
        JSONObject vip = new JSONObject(sent("PaySuc"));
        bridge.GetOwnedProducts();
        // The owned-products answer arrives later, so the test waits for it.
        await(() -> sent("OnQuerySubsProduct") != null);
        JSONArray owned = new JSONArray(sent("OnQuerySubsProduct"));
        assertEquals(1, owned.length());
        JSONObject sub = owned.getJSONObject(0);
        // The owned entry has exactly these four keys, and each matches the PaySuc data for the
        // same purchase.
        assertEquals(4, sub.length());
        for (String key : Arrays.asList("productId", "orderId", "purchaseTime", "autoRenewing")) {
            assertEquals(vip.getString(key), sub.getString(key));
        }
    }

    @Test
    public void consumedPurchaseIsNoLongerOwned() throws Exception {
        initWithServerConfig(CONFIG);
        GooglePay.setPaid(true);
        bridge.PayForProduct("vip", "shop");
        // The PaySuc payload is passed back unchanged to consume the purchase.
        bridge.ConsumePurchase(sent("PaySuc"));
        bridge.GetOwnedProducts();
        await(() -> sent("OnQuerySubsProduct") != null);
        // Once consumed, the subscription is gone and the owned list is an empty JSON array.
        assertEquals("[]", sent("OnQuerySubsProduct"));
    }
}
