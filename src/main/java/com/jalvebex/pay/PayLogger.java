package com.jalvebex.pay;

import android.util.Log;

/** The pay module's log; log() writes only in debug, error() always. */
public class PayLogger {
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
