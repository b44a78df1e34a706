// Stand-in for ByteDance's TeaAgent/AppLog analytics SDK (not served here): an analytics service
// is not rebuilt. Events are dropped; user properties are kept in memory, so the running
// currency total adds up as the SDK's does.
package com.ss.android.common.applog;

import android.content.Context;

import com.ss.android.common.AppContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AppLog {
    private static final Map<String, Object> userProperties = new HashMap<>();

    public static void init(Context context, AppContext appContext) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onEvent(Context context, String category, String tag, String label, long value, long extValue,
                               JSONObject extJson) {
    }

    public static synchronized void setUserProperties(HashMap<String, Object> properties) {
        userProperties.putAll(properties);
    }

    public static synchronized int getTotalCurrencyAmount() {
        Object total = userProperties.get("total_currency_amount");
        return total instanceof Number ? ((Number) total).intValue() : 0;
    }
}
