/*
 * Wraps one shared OkHttp client for asynchronous GETs. httpRequest rewrites the URL through
 * CloudDataUtils.serverURL and enqueues the call. OkHttp delivers its callbacks on a background
 * thread, so each result is reposted through a main-looper Handler, and the ApiCallback methods
 * can touch views.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.weixin;

import android.os.Handler;
import android.os.Looper;

import com.teltario.healthConnect.dataParser.CloudDataUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests of the WeChat sign-in flow. The reply text goes to onSuccess, an HTTP error to
 * onError and a failed connection to onFailure, all on the main thread.
 */
public class HttpHelper {

    public interface ApiCallback {
        <T> void onSuccess(T response);

        void onError(int errorCode, String errorMessage);

        void onFailure(IOException e);
    }

    /**
     * Static, so every HttpHelper shares one connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void httpRequest(String url, final ApiCallback callback) {
        Request request = new Request.Builder().url(CloudDataUtils.serverURL(url)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread because string() does blocking I/O
                // and consumes the stream. Only the finished text crosses to the main thread, and
                // a missing body becomes an empty string.
                String body = response.body() != null ? response.body().string() : "";
                int code = response.code();
                mHandler.post(() -> {
                    // Only exactly 200 counts as success. Other 2xx codes such as 204 go to
                    // onError along with their body.
                    if (code == 200) {
                        callback.onSuccess(body);
                    } else {
                        callback.onError(code, body);
                    }
                });
            }
        });
    }
}
