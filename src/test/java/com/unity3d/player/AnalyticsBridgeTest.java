/*
 * Checks how AnalyticsBridge turns JSON text from Unity into events for each back end, reading the
 * lines that BridgeTestBase collects from the analytics log. The last test calls the two private
 * JSON-to-Bundle converters by reflection to pin down how each JSON type is stored.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AnalyticsBridgeTest extends BridgeTestBase {

    @Test
    public void eventPointGoesToFirebaseOnlyWithData() {
        AnalyticsBridge.getInstance().sendEventPoint("level_up", "{\"level\":3}");
        // An empty data string still gives a ThinkingData event with an empty Bundle, but it gives
        // no Firebase event.
        AnalyticsBridge.getInstance().sendEventPoint("app_open", "");
        assertEquals(Arrays.asList("ThinkingData level_up Bundle[{level=3}] ", "ThinkingData app_open Bundle[{}] "),
                analytics("ThinkingData"));
        assertEquals(Collections.singletonList("Firebase level_up Bundle[{level=3}]"), analytics("Firebase"));
    }

    @Test
    public void aeoEventReachesAllFourBackEnds() {
        AnalyticsBridge.getInstance().sendAeoEvent("tutorial_done", "{\"step\":5}");
        for (String backEnd : new String[]{"ThinkingData", "Firebase", "Facebook", "AppsFlyer"}) {
            assertEquals(1, analytics(backEnd + " tutorial_done").size());
        }
        assertEquals("AppsFlyer tutorial_done {\"step\":5}", analytics("AppsFlyer").get(0));
    }

    @Test
    public void userPropertyIgnoresTextThatIsNoJson() {
        AnalyticsBridge.getInstance().setUserProperty("{\"vip\":true}");
        // Text that does not parse as JSON is dropped, so only the first call logs.
        AnalyticsBridge.getInstance().setUserProperty("vip=true");
        assertEquals(Collections.singletonList("ThinkingData user_set {\"vip\":true}"), analytics("ThinkingData"));
    }

    @Test
    public void publicEventPropertiesJoinLaterEvents() {
        // Setting new public properties replaces the old ones rather than merging with them, as
        // event b carries only the store channel.
        AdsBridge.getInstance().SetTDPublicEventProperties("{\"channel\":\"ads\"}");
        AnalyticsBridge.getInstance().sendThinkingDataEvent("a", "{}");
        AnalyticsBridge.getInstance().SetTDPublicEventProperties("{\"channel\":\"store\"}");
        AnalyticsBridge.getInstance().sendThinkingDataEvent("b", "{}");
        assertEquals(Arrays.asList("ThinkingData a Bundle[{}] {\"channel\":\"ads\"}",
                "ThinkingData b Bundle[{}] {\"channel\":\"store\"}"), analytics("ThinkingData"));
    }

    @Test
    public void purchaseEventCarriesPriceAndCurrency() {
        AnalyticsBridge.getInstance().SendPurchaseEvent("4.99", "USD");
        // Price and currency reach AppsFlyer as the same text that was passed in.
        assertEquals(Collections.singletonList("AppsFlyer af_purchase 4.99 USD null"), analytics("AppsFlyer"));
    }

    private static Bundle convert(String method, String data) throws Exception {
        // getDeclaredMethod finds the private converter by name, and setAccessible lets the test
        // call it.
        Method m = AnalyticsBridge.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return (Bundle) m.invoke(AnalyticsBridge.getInstance(), data);
    }

    @Test
    public void eventBundleTypes() throws Exception {
        // 10000000000 is above Integer.MAX_VALUE, so it checks that large whole numbers are kept
        // as Long.
        String data = "{\"i\":3,\"l\":10000000000,\"d\":1.5,\"s\":\"x\",\"b\":true,\"n\":null}";
        Bundle event = convert("getEventBundle", data);
        assertEquals(Integer.valueOf(3), event.get("i"));
        assertEquals(Long.valueOf(10000000000L), event.get("l"));
        assertEquals(Double.valueOf(1.5), event.get("d"));
        // getEventBundle keeps numbers typed but stores booleans and JSON null as their text.
        assertEquals("true", event.get("b"));
        assertEquals("null", event.get("n"));
        assertTrue(convert("getEventBundle", "not json").isEmpty());

        Bundle firebase = convert("jsonString2Bundle", data);
        assertEquals(Integer.valueOf(3), firebase.get("i"));
        assertEquals(Long.valueOf(10000000000L), firebase.get("l"));
        // jsonString2Bundle differs from getEventBundle: doubles become text and null keys are
        // left out, while ints and longs keep their types.
        assertEquals("1.5", firebase.get("d"));
        assertEquals("x", firebase.get("s"));
        assertEquals("true", firebase.get("b"));
        assertTrue(!firebase.containsKey("n"));
        assertTrue(convert("jsonString2Bundle", "not json").isEmpty());
        // Text that does not parse gives an empty Bundle, but null input gives null.
        assertNull(convert("jsonString2Bundle", null));
    }
}
