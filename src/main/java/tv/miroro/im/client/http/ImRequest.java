/*
 * Builds every server request. It resolves a base URL once from the token in ClientConfig, appends
 * the path, adds client identity fields to a copy of the parameters and passes the result to the
 * configured request handler. get2 sends directly. post first calls get2 for a server timestamp
 * and then sends the POST from inside that callback with the time as _t, so each post costs two
 * requests in sequence.
 */
package tv.miroro.im.client.http;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.client.config.ClientConfig;

public final class ImRequest {

    /**
     * Set once in the static initializer; a later change to the configured token does not affect
     * it.
     */
    private static String baseUrl;

    // Resolves the server base URL; hosts other than the default one are reached on port 8834.
    static {
        if (ClientConfig.getToken().isEmpty()) {
            baseUrl = "https://imapi.imhost.example";
        } else {
            boolean match = ClientConfig.getToken().contains("imhost");
            String url;
            // A value that already contains http is used as the full URL; otherwise https is
            // prefixed. A trailing slash is then cut so that paths starting with / join cleanly.
            if (ClientConfig.getToken().contains("http")) {
                url = ClientConfig.getToken();
            } else {
                url = "https://" + ClientConfig.getToken();
            }
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            if (!match) {
                url += ":8834/im-server";
            }
            baseUrl = url;
        }
    }

    public static void get2(String path, Map<String, Object> params, ResponseCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        params = addClientParams(params);
        ClientConfig.getRequestHandler().get(baseUrl + path, params, callback);
    }

    // Fetches the server timestamp first and falls back to the local clock when it is unavailable.
    public static void post(String path, Map<String, Object> params, final ResponseCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        params = addClientParams(params);
        final Map<String, Object> paramsWithTime = params;
        get2("/api/timestamp/get.htm", null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                long clientTime;
                try {
                    // The timestamp body must be a bare number; a JSON envelope or any other text
                    // throws, and the local clock is used.
                    clientTime = Long.parseLong(response);
                } catch (NumberFormatException e) {
                    clientTime = System.currentTimeMillis();
                }
                paramsWithTime.put("_t", clientTime);
                ClientConfig.getRequestHandler().post(baseUrl + path, paramsWithTime, callback);
            }

            @Override
            public void onFailure(String error) {
                paramsWithTime.put("_t", System.currentTimeMillis());
                ClientConfig.getRequestHandler().post(baseUrl + path, paramsWithTime, callback);
            }
        });
    }

    /**
     * Caller keys are copied first, so the five client fields overwrite any caller entries with
     * the same names, and the caller's map is never modified.
     */
    private static Map<String, Object> addClientParams(Map<String, Object> params) {
        ClientInfo info = ClientConfig.getClientInfoFetcher().get();
        Map<String, Object> newParams = new HashMap<>(params);
        newParams.put("token", info.getToken());
        newParams.put("appKey", info.getAppKey());
        newParams.put("appSource", info.getAppSource());
        newParams.put("appVersion", info.getAppVersion());
        newParams.put("identify", info.getIdentify());

        return newParams;
    }
}
