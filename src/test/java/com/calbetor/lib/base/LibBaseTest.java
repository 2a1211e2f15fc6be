/*
 * Robolectric tests for the notch helpers and the cloud POST path. The network tests start a local
 * HttpServer that records each request as its method, its v header and its body. They then post
 * through NetWorkHelper and pump the main looper with await until the Answer listener holds a
 * result. Finally they decode the Base64 params to check which fields PostRequest filled in or
 * kept.
 */
package com.calbetor.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.BridgeTestBase;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class LibBaseTest extends BridgeTestBase {

    @Test
    public void notchWithoutVendorClassesOrCutout() {
        NotchUtils.useNotch(activity, true);
        // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES and 2 is
        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER in WindowManager.LayoutParams.
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        NotchUtils.useNotch(activity, false);
        assertEquals(2, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        NotchUtils.setFullScreenWindowLayoutInDisplayCutout(activity);
        // With no cutout reported, all four sides of the margin string are 0.
        assertEquals("0/0/0/0", NotchUtils.getDisplayMargin(activity));
        assertFalse(NotchUtils.hasNotchAtEMUI(activity) || NotchUtils.hasNotchAtVIVO(activity)
                || NotchUtils.hasNotchAtMIUI(activity) || NotchUtils.hasNotchAtOPPO(activity));
        assertEquals(0, NotchUtils.getNotchSizeAtEMUI(activity).getTop());
        assertEquals(0, NotchUtils.getNotchSizeAtVIVO(activity).getTop());
        assertEquals(0, NotchUtils.getNotchSizeAtMIUI(activity).getTop());

        // Declaring this package-manager feature makes the OPPO size report a top of 80, while the
        // vendors checked above stay at 0.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(80, NotchUtils.getNotchSizeAtOPPO(activity).getTop());
    }

    /**
     * Records each callback and whether it ran on the main looper. results is a plain list, and
     * the test thread reads it only after await sees it non-empty.
     */
    private static class Answer implements NetWorkListener {
        final List<String> results = new ArrayList<>();
        volatile boolean onMainThread;

        @Override
        public void onSuccess(String response) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            results.add("ok " + response);
        }

        @Override
        public void onFailure(String error) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            results.add("failed " + error);
        }
    }

    private static HttpServer server(int status, List<String> seen) throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is stored as "METHOD v-header body", so the test can split on the first
            // two spaces and keep the JSON body whole.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("v") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            // The same body is returned for every status, so the failure text ends with it after
            // the status code.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cloud";
    }

    @Test
    public void cloudRequestPostsEncodedParamsAndHandsAnswerOnMainThread() throws Exception {
        // Gives ANDROID_ID a known value so that dId can be checked.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        List<String> seen = new ArrayList<>();
        HttpServer server = server(200, seen);
        Answer answer = new Answer();
        try {
            // uId is preset to show that caller keys are kept; idfa and mac are preset to show
            // that they are overwritten.
            JSONObject params = new JSONObject().put("level", 3).put("uId", "player-1").put("idfa", "x").put("mac", "y");
            // With flag true the listener runs only when await idles the main looper.
            NetWorkHelper.post(activity, params, url(server), answer, true);
            await(() -> !answer.results.isEmpty());
        } finally {
            server.stop(0);
        }
        assertEquals("ok {\"code\":0}", answer.results.get(0));
        assertTrue(answer.onMainThread);
        // The limit of 3 keeps any spaces inside the JSON body together.
        String[] request = seen.get(0).split(" ", 3);
        assertEquals("POST", request[0]);
        assertEquals("3", request[1]);
        String encoded = new JSONObject(request[2]).getString("params");
        JSONObject sent = new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals(3, sent.getInt("level"));
        assertEquals("player-1", sent.getString("uId"));
        // The caller's "x" was replaced by the cached advertising ID, which is still the "" the
        // base class set.
        assertEquals("", sent.getString("idfa"));
        assertEquals(Tools.getMacAddress(), sent.getString("mac"));
        // packageName, versionName and versionCode come from the test app's own package info.
        assertEquals("com.unity3d.player", sent.getString("packageName"));
        assertEquals("android", sent.getString("platform"));
        assertEquals(3, sent.getInt("_cloudApiVersion"));
        assertEquals("device-7", sent.getString("dId"));
        assertEquals("1.0.1", sent.getString("versionName"));
        assertEquals(2, sent.getInt("versionCode"));
    }

    @Test
    public void cloudRequestErrorStatusIsAFailureOffMainThread() throws Exception {
        // A 500 answer with null params checks the failure path and that PostRequest builds its
        // own JSONObject.
        HttpServer server = server(500, new ArrayList<>());
        Answer answer = new Answer();
        try {
            NetWorkHelper.post(activity, null, url(server), answer, false);
            await(() -> !answer.results.isEmpty());
        } finally {
            server.stop(0);
        }
        assertTrue(answer.results.get(0).startsWith("failed HTTP 500"));
        // flag false delivers on OkHttp's thread, so onMainThread stays false.
        assertFalse(answer.onMainThread);
    }
}
