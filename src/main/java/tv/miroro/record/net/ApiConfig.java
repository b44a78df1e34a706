package tv.miroro.record.net;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import tv.miroro.record.utils.MD5Digest;

/**
 * Hosts of the record API and its chat server, and the request signature "_sign". The hosts start
 * at the app's API base (system property "miroro.api.base") until RecordManager sets them.
 */
public class ApiConfig {

    public static String apiHost = com.jalvebex.miroro.parser.ApiClient.baseUrl;
    public static String chatHost = com.jalvebex.miroro.parser.ApiClient.baseUrl;

    /** The signing key: the system property "miroro.sign.salt". */
    static final String SIGN_KEY = System.getProperty("miroro.sign.salt", "YOUR_SIGN_SALT");

    public static String sign(Map<String, String> params) {
        return signWithKey(SIGN_KEY, params);
    }

    /**
     * MD5 (hex) of the parameters sorted by name as "k=v&" pairs, without "_sign" and null or
     * empty values, followed by the key.
     */
    public static String signWithKey(String key, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
                if (!"_sign".equals(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
                }
            }
        }
        sb.append(key);
        return MD5Digest.md5Hex(sb.toString());
    }
}
