/*
 * Sends named events to AppLog under the fixed category "event_v3" and marks each payload with an
 * _event_v3 flag of 1; a null or empty event name sends nothing.
 */
package com.ss.android.common.lib;

import android.os.Bundle;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogNewUtils {

    public static void logEventV3(String eventName, JSONObject json) {
        if (!StringUtils.isEmpty(eventName)) {
            if (json == null) {
                json = new JSONObject();
            }
            try {
                // The flag is written into the caller's own object, so a passed-in JSONObject is
                // changed by this call.
                json.put("_event_v3", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.onEvent(null, "event_v3", eventName, null, 0, 0, json);
        }
    }

    public static void logEventV3WithBundle(String eventName, Bundle extra) {
        if (!StringUtils.isEmpty(eventName)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_event_v3", 1);
                if (extra != null) {
                    for (String key : extra.keySet()) {
                        // If a put throws, the remaining keys are skipped, but the event is still
                        // sent with the keys copied so far.
                        jsonObject.put(key, extra.get(key));
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            AppLog.onEvent(null, "event_v3", eventName, null, 0, 0, jsonObject);
        }
    }
}
