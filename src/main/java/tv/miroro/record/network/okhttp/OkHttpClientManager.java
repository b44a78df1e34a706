/*
 * Sends HTTP requests asynchronously through one shared OkHttpClient. The client is either
 * injected with `setClient` or built lazily with 5 s connect and 10 s read timeouts on the first
 * request. `get` appends a URL-encoded query string built from a map. `post` sends the given body
 * and logs a query-style rendering of form fields. Both set a User-Agent header from
 * `ApiActionImpl` and enqueue the call, so the callback runs later and off the caller's thread.
 */
package tv.miroro.record.network.okhttp;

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

import tv.miroro.record.network.ApiActionImpl;
import tv.miroro.record.utils.LogUtils;

public class OkHttpClientManager {

    private final String TAG = "OkHttpClientManager";
    private final String ENCODING = "UTF-8";

    private static OkHttpClientManager instance = new OkHttpClientManager();
    private OkHttpClient client;

    private OkHttpClientManager() {

    }

    public static OkHttpClientManager getInstance() {
        return instance;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    // 构建HTTP请求的Query String
    public String buildQueryString(Map<String, String> params) {
        String str = "";
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            final Set<Map.Entry<String, String>> set = params.entrySet();
            sb.append("?");
            for (Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && value != null) {
                    sb.append(key).append("=");
                    try {
                        sb.append(URLEncoder.encode(value, ENCODING));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sb.append("&");
                }
            }
            sb.deleteCharAt(sb.length() - 1);
            str = sb.toString();
        }
        return str;
    }

    /**
     * Not synchronized; a client passed to setClient after the first request replaces the lazily
     * built one.
     */
    private void ensureClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    public void get(String url, Map<String, String> params, Callback callback) {
        ensureClient();
        // The query string is appended directly, starting with "?".
        url += buildQueryString(params);
        LogUtils.debug(TAG, "get : " + url);
        String agent = ApiActionImpl.getInstance().getUserAgent();
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", agent)
                .build();

        // enqueue returns at once; OkHttp invokes the callback on its dispatcher thread, not the
        // UI thread.
        client.newCall(request).enqueue(callback);
    }

    public void post(String url, RequestBody params, Callback callback) {

        ensureClient();
        // This string is used only for the debug log. The request itself goes to the unchanged url
        // with the body, and form values appear in the log unencoded.
        StringBuilder query = new StringBuilder(url);
        if (params instanceof FormBody) {
            query.append("?");
            FormBody form = (FormBody)params;
            int size = form.size();
            for (int i = 0; i < size; i++) {
                String key = form.name(i);
                String value = form.value(i);
                query.append(key).append("=").append(value).append("&");
            }
        }
        LogUtils.debug(TAG, "post : " + query.toString());
        String agent = ApiActionImpl.getInstance().getUserAgent();
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", agent)
                .post(params)
                .build();

        // Runs asynchronously like get, with the callback on OkHttp's dispatcher thread.
        client.newCall(request).enqueue(callback);
    }

}
