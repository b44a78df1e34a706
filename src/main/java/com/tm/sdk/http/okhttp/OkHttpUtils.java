package com.tm.sdk.http.okhttp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 带超时的 OkHttpClient，异步执行请求
 */
public class OkHttpUtils {
    private final OkHttpClient client;
    private final long timeout;

    public OkHttpUtils(long timeout) {
        this.timeout = timeout;
        client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public static Request.Builder getRequestBuilder() {
        return new Request.Builder();
    }

    public int getTimeOut() {
        return (int) timeout;
    }

    public void execute(Request request, final Callback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(call, e, -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        callback.onResponse(response);
                    } else {
                        callback.onError(call, new IOException("request failed, response's code is : " + response.code()), response.code());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
