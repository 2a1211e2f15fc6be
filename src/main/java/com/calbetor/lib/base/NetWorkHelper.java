package com.calbetor.lib.base;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Posts params to a cloud URL. The request is built off the main thread by NetWorkHelper$1,
 * because the advertising ID lookup blocks.
 */
public class NetWorkHelper {
    static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * The listener is called on the main thread when flag is true, else on OkHttp's thread.
     */
    public static void post(Context context, JSONObject params, String url, NetWorkListener listener, boolean flag) {
        new Thread(new NetWorkHelper$1(context, params, url, listener, flag)).start();
    }

    /**
     * Encodes the request parameters for the "params" field: Base64 of the UTF-8 text.
     */
    static String log(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
