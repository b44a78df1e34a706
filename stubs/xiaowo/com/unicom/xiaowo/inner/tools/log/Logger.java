// Stand-in for the Xiaowo operator SDK's logger (com.unicom.xiaowo; not served): lines go to logcat.
package com.unicom.xiaowo.inner.tools.log;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
