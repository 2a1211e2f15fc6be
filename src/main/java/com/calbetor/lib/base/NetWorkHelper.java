/*
 * Sends a JSON POST to a cloud endpoint in two hops. post starts a plain thread that runs
 * PostRequest, which fills in device and app fields, Base64-wraps them and enqueues the call on
 * the shared OkHttp client. ResponseCallback then runs on an OkHttp thread and routes the outcome
 * to the NetWorkListener. The advertising ID lives in the static Tools.advertisingId, which both
 * this class and Tools read and fill without locking. The caller's flag travels inside PostRequest
 * until delivery, where it picks the listener's thread.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts params to a cloud URL. The request is built off the main thread by PostRequest,
 * because the advertising ID lookup blocks.
 */
public class NetWorkHelper {
    /**
     * Parsed once and shared by every request body.
     */
    static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves all requests, so they share its connection pool and dispatcher threads.
     */
    static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * The listener is called on the main thread when flag is true, else on OkHttp's thread.
     */
    public static void post(Context context, JSONObject params, String url, NetWorkListener listener, boolean flag) {
        // Each call gets a new thread, never a pool. post returns at once, and the listener is the
        // only way to learn the result.
        new Thread(new PostRequest(context, params, url, listener, flag)).start();
    }

    /**
     * Encodes the request parameters for the "params" field: Base64 of the UTF-8 text.
     */
    static String encode(String text) {
        // NO_WRAP keeps the output on one line with no trailing newline, so it fits inside a JSON
        // string as is; for example "{}" becomes "e30=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Fetches the advertising ID and package info, which can block, then enqueues a POST.
     * ResponseCallback handles the response.
     */
    static final class PostRequest implements Runnable {
        final Context context;
        final boolean flag;
        final NetWorkListener listener;
        final JSONObject params;
        final String url;

        PostRequest(Context context, JSONObject params, String url, NetWorkListener listener, boolean flag) {
            this.context = context;
            this.params = params;
            this.url = url;
            this.listener = listener;
            this.flag = flag;
        }

        @Override
        public void run() {
            // The ID is cached in Tools.advertisingId, so the lookup only runs while it is empty. A
            // failed lookup leaves it empty, and the next run tries again.
            if (TextUtils.isEmpty(Tools.advertisingId)) {
                try {
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                    // A null Info stores null rather than "", which TextUtils.isEmpty still treats
                    // as empty, so the lookup runs again next time.
                    Tools.advertisingId = advertisingIdInfo == null ? null : advertisingIdInfo.getId();
                } catch (Exception e) {
                }
            }
            PackageInfo packageInfo = null;
            // A caller-supplied params object is modified in place. Keys the caller already set, from
            // packageName to dId, are kept, but idfa and mac are always overwritten.
            JSONObject data = this.params == null ? new JSONObject() : this.params;
            try {
                // Flag 0 asks for no extra package data; only versionName and versionCode are read
                // from the result.
                packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            } catch (Exception e) {
            }
            // If one put throws, the remaining fields are skipped, but the request is still sent with
            // whatever was added.
            try {
                if (!data.has("packageName")) {
                    data.put("packageName", this.context.getPackageName());
                }
                if (!data.has("platform")) {
                    data.put("platform", "android");
                }
                if (!data.has("_cloudApiVersion")) {
                    data.put("_cloudApiVersion", 3);
                }
                if (!data.has("uId")) {
                    data.put("uId", Tools.getUserId(this.context));
                }
                if (!data.has("dId")) {
                    data.put("dId", Tools.getDeviceId(this.context));
                }
                data.put("idfa", Tools.advertisingId);
                data.put("mac", Tools.getMacAddress());
                // versionName and versionCode are left out when the package lookup failed.
                if (packageInfo != null) {
                    data.put("versionName", packageInfo.versionName);
                    data.put("versionCode", packageInfo.versionCode);
                }
            } catch (Exception e) {
            }
            // Wrap the encoded parameters; fall back to the plain parameters on failure
            JSONObject wrapped;
            try {
                // The server gets only {"params": <Base64 of the full JSON text>}; the test
                // decodes it back the same way.
                wrapped = new JSONObject();
                wrapped.put("params", NetWorkHelper.encode(data.toString()));
            } catch (Exception e) {
                // The unencoded object goes out as the body only when building the wrapper throws.
                wrapped = data;
            }
            // The charset in mediaType makes OkHttp send the text as UTF-8, the same encoding used
            // inside encode.
            RequestBody body = RequestBody.create(NetWorkHelper.mediaType, wrapped.toString());
            // Header "v" carries the same 3 as the default _cloudApiVersion in the body.
            NetWorkHelper.httpClient.newCall(new Request.Builder().addHeader("v", "3").url(this.url).post(body).build()).enqueue(new ResponseCallback(this));
        }
    }

    /**
     * Hands a 2xx answer's body to the listener, and any other answer or a failure as a failure.
     * When the request's flag is true the listener is called on the main thread.
     */
    static final class ResponseCallback implements Callback {
        /**
         * The whole request is kept, so the callback can read its listener and flag when the
         * answer arrives.
         */
        final PostRequest request;

        ResponseCallback(PostRequest request) {
            this.request = request;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Failures below HTTP, such as no connection or a timeout, arrive here, and the
            // listener gets the exception's text.
            deliver(false, String.valueOf(e));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // try-with-resources closes the response and frees its connection, even if reading the
            // body throws.
            try (Response r = response) {
                String body = r.body() == null ? "" : r.body().string();
                // A 2xx passes the bare body. Any other status is a failure prefixed with the
                // code: a 500 with body {"code":0} gives "HTTP 500 {"code":0}", which the
                // error-status test checks.
                deliver(r.isSuccessful(), r.isSuccessful() ? body : "HTTP " + r.code() + " " + body);
            }
        }

        private void deliver(boolean success, String text) {
            final NetWorkListener listener = this.request.listener;
            // With a null listener the response is still read and closed, but nothing is reported.
            if (listener == null) {
                return;
            }
            Runnable call = () -> {
                if (success) {
                    listener.onSuccess(text);
                } else {
                    listener.onFailure(text);
                }
            };
            // With flag true the call is posted to the main looper and runs after this OkHttp
            // thread returns. With flag false it runs synchronously on the OkHttp dispatcher
            // thread.
            if (this.request.flag) {
                new Handler(Looper.getMainLooper()).post(call);
            } else {
                call.run();
            }
        }
    }
}
