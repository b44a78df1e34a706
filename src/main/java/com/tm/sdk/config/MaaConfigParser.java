/*
 * Applies a JSON configuration string onto an existing MaaConfig and reports whether the string
 * was usable. execute parses the text and sends the optimizationPolicy object through
 * parseOptimizePolicys to parseOptimization, once per network. It then decodes the two Base64 URL
 * regexes and copies scalar values, port lists and cache-host arrays into the config. Most scalar
 * keys fall back to the config's current value, so a partial JSON changes only what it names.
 */
package com.tm.sdk.config;

import android.text.TextUtils;
import android.util.Base64;

import com.tm.sdk.proxy.Agent;
import com.tm.sdk.utils.MatoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaaConfigParser {

    private static final String TAG = "MaaConfigParser";

    private static final String USETMHOST = "useTmHost";
    private static final String UDPDATAINTERVAL = "udpDataInterval";
    private static final String ACCESSKEY = "l11l11l11";
    private static final String ACCESSKEYTIMEOUT = "l1l1l1l1";
    private static final String AUTHKEY = "authKey";
    private static final String ENABLE_SDK = "enableSDK";
    private static final String ALLOWED_URL_REGEX = "allowedUrlRegex";
    private static final String FILTERED_URL_REGEX = "filteredUrlRegex";
    private static final String CACHE_PEER_PORT = "cachePeerPort";
    private static final String CACHE_UDPPEER_PORT = "cacheUDPPeerPort";
    private static final String USE_HOST_SUFFIX = "useHostSuffix";
    private static final String ALWAYS_BACK_SOURCE = "alwaysBackSource";
    private static final String ENABLE_DEBUGLOG = "enableDebugLog";
    private static final String AUTH_INTERVAL = "authInterval";

    /**
     * Key of the nested object that holds one sub-object per network: _2g, _3g and _4g go to
     * policies 2, 3 and 4, and wifi goes to policy 1.
     */
    private static final String OPTIMIZE_POLICY = "optimizationPolicy";
    private static final String OPTIMIZE_POLICY_2G = "_2g";
    private static final String OPTIMIZE_POLICY_3G = "_3g";
    private static final String OPTIMIZE_POLICY_4G = "_4g";
    private static final String OPTIMIZE_POLICY_WIFI = "wifi";

    /**
     * Protected constructor; every method of the class is static.
     */
    protected MaaConfigParser() {
    }

    /**
     * Returns false when the text is null or empty, after passing a null host array to
     * parserCachePeerHostPub. Also returns false, without touching the config, when the text is
     * not valid JSON. Otherwise it applies every section and returns true.
     */
    public static boolean execute(MaaConfig config, String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            MaaConfig.parserCachePeerHostPub(null, config);
            MatoLog.d(TAG, "configuration is empty");
            return false;
        }

        JSONObject jsonConfig = null;
        try {
            jsonConfig = new JSONObject(jsonString);
        } catch (JSONException e) {
            MatoLog.e(TAG, "failed to create JSONObject: " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        // 解析优化策略
        JSONObject optimizePolicys = jsonConfig.optJSONObject(OPTIMIZE_POLICY);
        // A missing or non-object optimizationPolicy value leaves every network policy as it was.
        if (optimizePolicys != null) {
            parseOptimizePolicys(config, optimizePolicys);
        }

        String allowedUrl = decodeFromBase64(jsonConfig.optString(ALLOWED_URL_REGEX));
        // optString never returns null, so this branch is taken only when Base64 decoding throws,
        // and the regex stays unchanged.
        if (allowedUrl != null) {
            config.setAllowedUrlRegex(allowedUrl);
        } else {
            MatoLog.e(TAG, "Field to base64 decode allowed url regex");
        }
        String filteredUrl = decodeFromBase64(jsonConfig.optString(FILTERED_URL_REGEX));
        if (filteredUrl != null) {
            config.setFilteredUrlRegex(filteredUrl);
        } else {
            MatoLog.e(TAG, "Field to base64 decode filtered url regex");
        }

        // Each optX call below defaults to the config's current value, so an absent or
        // non-convertible key keeps the existing setting; for example, {"authInterval":60} changes
        // only authInterval among these.
        String authKey = jsonConfig.optString(AUTHKEY, config.getAuthKey());
        config.setAuthKey(authKey);
        int useTmHost = jsonConfig.optInt(USETMHOST, config.getUseTmHost());
        config.setUseTmHost(useTmHost);
        int udpDataInterval = jsonConfig.optInt(UDPDATAINTERVAL, config.getUdpDataInterval());
        config.setUdpDataInterval(udpDataInterval);
        boolean enableSDK = jsonConfig.optBoolean(ENABLE_SDK, config.isEnableSDK());
        config.setEnableSDK(enableSDK);
        // Unlike the scalars, the ignored port lists are replaced on every call: a missing array
        // yields an empty int[] rather than keeping the old list.
        config.setIgnoredTcpPorts(MaaConfigParser.jsonArrayToIntArray(jsonConfig.optJSONArray("ignoredTcpPorts")));
        config.setIgnoredUdpPorts(MaaConfigParser.jsonArrayToIntArray(jsonConfig.optJSONArray("ignoredUdpPorts")));
        int authInterval = jsonConfig.optInt(AUTH_INTERVAL, config.getAuthInterval());
        config.setAuthInterval(authInterval);
        MaaConfig.parserCachePeerHostPub(jsonConfig.optJSONArray("cachePeerHostPub"), config); // add cache hosts
        MaaConfig.parseCacheUdpPeerHosts(jsonConfig.optJSONArray("cacheUDPPeerHostsPub"), config); // add cache hosts

        int enableDebugLog = jsonConfig.optInt(ENABLE_DEBUGLOG, config.getEnableDebugLog());
        config.setEnableDebugLog(enableDebugLog);
        // The value is read back from config after the set and pushed to the core service only
        // when one exists.
        if (Agent.getCoreService() != null) {
            Agent.getCoreService().setHookLogState(config.getEnableDebugLog());
        }

        return true;
    }
    /**
     * 解码
     *
     * @param string base64 文本
     * @return 解码结果，失败时为 null
     */
    private static String decodeFromBase64(String string) {
        // Yields null for null input or when decoding throws any Throwable; the decoded bytes
        // become a String in the platform default charset.
        String result = null;
        if (string != null) {
            try {
                byte[] decoded = Base64.decode(string, Base64.DEFAULT);
                result = new String(decoded);
            } catch (Throwable e) {
                MatoLog.e(TAG, "decode from base64 error: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Keeps element order, but an element that getString rejects is skipped, so the list can be
     * shorter than the array. The array must be non-null, since length() is called on it directly.
     */
    public static List<String> fromJSONArray(JSONArray array) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            String arrayObject = null;
            try {
                arrayObject = array.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            result.add(arrayObject);
        }
        return result;
    }

    /**
     * Null gives an empty array; otherwise the length matches the JSON array and an unconvertible
     * element stays 0, e.g. [80, "x", 443] gives {80, 0, 443}.
     */
    public static int[] jsonArrayToIntArray(JSONArray jsonArray) {
        int[] portArray;
        if (null == jsonArray) {
            portArray = new int[0];
        } else {
            portArray = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    portArray[i] = jsonArray.getInt(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return portArray;
    }

    /**
     * 解析优化策略配置
     *
     * @param config 配置
     * @param root   优化策略 JSON
     */
    private static void parseOptimizePolicys(MaaConfig config, JSONObject root) {
        // 2G
        parseOptimization(config.getOptimizationPolicy(2), root.optJSONObject(OPTIMIZE_POLICY_2G));

        // 3G
        parseOptimization(config.getOptimizationPolicy(3), root.optJSONObject(OPTIMIZE_POLICY_3G));

        // 4G
        parseOptimization(config.getOptimizationPolicy(4), root.optJSONObject(OPTIMIZE_POLICY_4G));

        // WIFI
        parseOptimization(config.getOptimizationPolicy(1), root.optJSONObject(OPTIMIZE_POLICY_WIFI));
    }

    /**
     * 解析针对某一网络的优化策略
     *
     * @param policy         目标策略
     * @param optimizeObject 该网络的策略 JSON
     */
    private static void parseOptimization(OptimizationPolicy policy, JSONObject optimizeObject) {
        // A missing sub-object only skips that one network; the caller still parses the others.
        if (null == policy || null == optimizeObject) {
            MatoLog.d(TAG, "IllegalArgument optimizeObject is null");
            return;
        }
        // Only these four fields come from JSON, and each absent key keeps the current value: with
        // defaults and {"cachePeerPort":8080}, the TCP port becomes 8080 while the UDP port stays
        // 39901.
        policy.setCachePeerPort(optimizeObject.optInt(CACHE_PEER_PORT, policy.getCachePeerPort()));
        policy.setCacheUDPPeerPort(optimizeObject.optInt(CACHE_UDPPEER_PORT, policy.getCacheUDPPeerPort()));
        policy.setUseHostSuffix(optimizeObject.optBoolean(USE_HOST_SUFFIX, policy.isUseHostSuffix()));
        policy.setAlwaysBackSource(optimizeObject.optBoolean(ALWAYS_BACK_SOURCE, policy.isAlwaysBackSource()));
    }
}
