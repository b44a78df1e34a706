package com.jalvebex.miroro.utils;

import android.util.Log;

import org.json.JSONObject;

/** The app's log: android.util.Log under the caller's tag. */
public class KasLog {
    private static boolean enabled = true;

    public static boolean isLogEnabled() {
        return enabled;
    }

    public static void verbose(String tag, String msg) {
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    /** Logs a request: its name, parameters and reply. */
    public static void debug(String tag, String name, String params, JSONObject reply) {
        debug(tag, name + " " + params + " -> " + reply);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
