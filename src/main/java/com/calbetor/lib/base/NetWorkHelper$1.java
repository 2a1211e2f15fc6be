package com.calbetor.lib.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Fetches the advertising ID and package info, which can block, then enqueues a POST.
 * NetWorkHelper$1$1 handles the response.
 */
final class NetWorkHelper$1 implements Runnable {
    final /* synthetic */ Context context;
    final /* synthetic */ boolean flag;
    final /* synthetic */ NetWorkListener listener;
    final /* synthetic */ JSONObject params;
    final /* synthetic */ String url;

    NetWorkHelper$1(Context context, JSONObject params, String url, NetWorkListener listener, boolean flag) {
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
                Tools.advertisingId = advertisingIdInfo == null ? null : advertisingIdInfo.getId();
            } catch (Exception e) {
            }
        }
        PackageInfo packageInfo = null;
        // A caller-supplied params object is modified in place. Keys the caller already set, from
        // packageName to dId, are kept, but idfa and mac are always overwritten.
        JSONObject data = this.params == null ? new JSONObject() : this.params;
        try {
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
            wrapped = new JSONObject();
            wrapped.put("params", NetWorkHelper.log(data.toString()));
        } catch (Exception e) {
            wrapped = data;
        }
        RequestBody create = RequestBody.create(NetWorkHelper.mediaType, wrapped.toString());
        // Header "v" carries the same 3 as the default _cloudApiVersion in the body.
        NetWorkHelper.httpClient.newCall(new Request.Builder().addHeader("v", "3").url(this.url).post(create).build()).enqueue(new NetWorkHelper$1$1(this));
    }
}
