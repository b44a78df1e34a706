package tv.miroro.record.network;

import java.util.Map;

import tv.miroro.record.net.ApiConfig;

/**
 * Base URLs of the record API, its chat server and their root, and the request signature; they
 * start at the record API's hosts (net.ApiConfig) until MiroRoLuServerClient sets them.
 */
public class MiroRoLuApiParams {

    public static String apiBaseUrl = ApiConfig.apiHost;
    public static String chatBaseUrl = ApiConfig.chatHost;
    public static String rootUrl = ApiConfig.apiHost;

    public static String sign(Map<String, String> params) {
        return ApiConfig.sign(params);
    }

    public static String signWithKey(String key, Map<String, String> params) {
        return ApiConfig.signWithKey(key, params);
    }
}
