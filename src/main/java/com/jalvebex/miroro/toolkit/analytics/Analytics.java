package com.jalvebex.miroro.toolkit.analytics;

import org.json.JSONObject;

/** Click and page statistics ({"_clickPos": .., ...}), recorded through EventTracker. */
public class Analytics {
    public static void report(JSONObject params) {
        EventTracker.onEvent(null, "report", params == null ? null : params.toString());
    }

    /** A report from key, value, key, value ... or from one JSON text. */
    public static void report(String... keyValues) {
        if (keyValues != null && keyValues.length == 1) {
            EventTracker.onEvent(null, "report", keyValues[0]);
        } else {
            EventTracker.onEvent(null, "report", null, (Object[]) keyValues);
        }
    }

    public static void onEvent(String eventId) {
        EventTracker.onEvent(null, eventId);
    }

    public static void onPageShow(String page) {
        EventTracker.onPageShow(null, page);
    }
}
