package com.talnobex.allmodules.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.talnobex.allmodules.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 广告模块的 okhttp-utils：链式组装一个 GET 或字符串 POST，在 OkHttp 上执行，结果在主线程交给回调
 */
public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static RequestCall get() {
        return new RequestCall(null);
    }

    public static RequestCall postString() {
        return new RequestCall("");
    }

    /**
     * 一次请求：地址、请求头、POST 的内容（原样发送，类型取自请求头 Content-type），可设连接超时
     */
    public static class RequestCall {
        private final Request.Builder request = new Request.Builder();
        private String content;
        private long connTimeOut;

        RequestCall(String content) {
            this.content = content;
        }

        public RequestCall url(String url) {
            request.url(url);
            return this;
        }

        public RequestCall addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public RequestCall content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            return this;
        }

        public RequestCall connTimeOut(long millis) {
            connTimeOut = millis;
            return this;
        }

        public <T> void execute(final Callback<T> callback) {
            if (content != null) {
                request.post(RequestBody.create(null, content));
            }
            OkHttpClient c = connTimeOut > 0 ? client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build() : client;
            c.newCall(request.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            response.body().close();
                            throw new IOException("request failed, response's code is: " + response.code());
                        }
                        final T result = callback.parseNetworkResponse(response.body().string());
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, 0);
                            }
                        });
                    } catch (Exception e) {
                        fail(call, e);
                    }
                }

                private void fail(final Call call, final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                }
            });
        }
    }
}
