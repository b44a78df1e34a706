/*
 * Holds one shared OkHttpClient and sends asynchronous GET and POST requests with it, each
 * carrying RecordApi's User-Agent. The client is built lazily on the first request with a 5 s
 * connect and 10 s read timeout, unless setClient supplied one first. GET parameters go through
 * buildQueryString onto the URL. POST sends the given body unchanged and only logs its form
 * fields.
 */
package tv.miroro.record.net.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import tv.miroro.record.net.RecordApi;
import tv.miroro.record.utils.LogUtils;

public class OkHttpClientManager {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static OkHttpClientManager instance = new OkHttpClientManager();
    private final String tag = "OkHttpClientManager";
    private final String charset = "UTF-8";
    private OkHttpClientManager() {}

    public static OkHttpClientManager getInstance() {
        return instance;
    }

    private OkHttpClient client;

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Builds ?k=v&k=v in the map's iteration order, URL-encoding only the values. Entries with an
     * empty or null key or a null value are dropped, so {a: "1 2", b: null} gives "?a=1+2". A null
     * or empty map gives an empty string.
     */
    public String buildQueryString(Map<String, String> params) {
        String queryStr;
        if (null != params && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            builder.append("?");
            for (Map.Entry<String, String> entry : entrySet) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && value != null) {
                    builder.append(key);
                    builder.append("=");
                    try {
                        builder.append(URLEncoder.encode(value, charset));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    builder.append("&");
                }
            }
            // Drops the trailing '&'. When every entry was skipped it drops the leading '?'
            // instead, leaving an empty string.
            builder.deleteCharAt(builder.length() - 1);
            queryStr = builder.toString();
        } else {
            queryStr = "";
        }
        return queryStr;
    }

    private void initClient() {
        // A client passed to setClient is kept; otherwise one is built once here and reused.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * 封装的okhttp的get请求
     *
     * @param url      需要请求的url
     * @param params   请求参数
     * @param callback 请求回调
     */
    public void get(String url, Map<String, String> params, Callback callback) {
        initClient();
        String fullUrl = url + buildQueryString(params);
        LogUtils.debug(tag, "get : " + fullUrl);
        Request request = new Request.Builder().url(fullUrl)
                .header("User-Agent", RecordApi.getInstance().getUserAgent())
                .build();
        // enqueue returns at once, and the callback runs on an OkHttp worker thread rather than
        // the caller's.
        client.newCall(request).enqueue(callback);
    }

    /**
     * 封装的okhttp的post请求
     *
     * @param url      需要请求的url
     * @param body     请求的body
     * @param callback 请求回调
     */
    public void post(String url, RequestBody body, Callback callback) {
        initClient();
        StringBuilder log = new StringBuilder(url);
        // Form fields are appended, unencoded, only to the log text; the request itself uses url
        // as given.
        if (body instanceof FormBody) {
            log.append("?");
            FormBody formBody = (FormBody) body;
            int size = formBody.size();
            for (int i = 0; i < size; i++) {
                String key = formBody.name(i);
                String value = formBody.value(i);
                log.append(key).append("=").append(value).append("&");
            }
        }
        LogUtils.debug(tag, "post : " + log.toString());
        Request request = new Request.Builder().url(url)
                .header("User-Agent", RecordApi.getInstance().getUserAgent())
                .post(body)
                .build();
        client.newCall(request).enqueue(callback);
    }
}
