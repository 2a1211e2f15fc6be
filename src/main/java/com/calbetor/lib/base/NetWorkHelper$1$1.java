package com.calbetor.lib.base;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands a 2xx answer's body to the listener, and any other answer or a failure as a failure.
 * When the request's flag is true the listener is called on the main thread.
 */
final class NetWorkHelper$1$1 implements Callback {
    final /* synthetic */ NetWorkHelper$1 request;

    NetWorkHelper$1$1(NetWorkHelper$1 request) {
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(false, String.valueOf(e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (Response r = response) {
            String body = r.body() == null ? "" : r.body().string();
            deliver(r.isSuccessful(), r.isSuccessful() ? body : "HTTP " + r.code() + " " + body);
        }
    }

    private void deliver(boolean success, String text) {
        final NetWorkListener listener = this.request.listener;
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
        if (this.request.flag) {
            new Handler(Looper.getMainLooper()).post(call);
        } else {
            call.run();
        }
    }
}
