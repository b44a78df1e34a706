/*
 * Checks connectivity through the active network. It also appends an app key and the stored token
 * as query parameters to URLs whose host is in a fixed set, returning other URLs unchanged.
 */
package tv.miroro.record.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.miroro.record.RecordManager;
import tv.miroro.record.net.http.OkHttpClientManager;

/**
 * 网络相关工具类
 */
public class NetworkUtils {

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkAvailable() {
        // Returns false when RecordManager has no Application, instead of throwing.
        Application context = RecordManager.getInstance().getApplication();
        if (context == null) {
            return false;
        }
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static String signUrl(String url) {
        StringBuilder newUrl = new StringBuilder(url);
        String host = getHost(url);
        // This host set is narrower than the one in CommonUtils.isOwnHostUrl. It matches
        // mainsite.example and its subdomains, one fixed address, and any host starting with
        // 192.168.
        if (host != null && (isHostOrSubdomain(host, "mainsite.example") || host.equals("203.0.113.10")
                || host.startsWith("192.168."))) {
            Map<String, String> params = new HashMap<>();
            params.put("_appkey", "YOUR_APP_KEY");
            String token = ShaPreUtil.getInstance().getToken();
            // The token parameter is left out when no token is stored.
            if (token != null) {
                params.put("token", token);
            }
            String queryString = OkHttpClientManager.getInstance().buildQueryString(params);
            // When the URL already has a query, the first character of the built query string is
            // dropped and the pairs are joined with &. Otherwise the whole string is appended as
            // built.
            if (url.toString().contains("?")) {
                newUrl.append("&");
                newUrl.append(queryString.substring(1));
            } else {
                newUrl.append(queryString);
            }
        }
        return newUrl.toString();
    }

    private static String getHost(String url) {
        if (url == null) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        // The host is lower-cased so the matching in signUrl ignores case; a URL without a host
        // gives null.
        return host == null ? null : host.toLowerCase(Locale.US);
    }

    private static boolean isHostOrSubdomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

}
