package tv.miroro.record.common.utils;

import android.util.Log;

/**
 * Log lines of the record common module.
 */
public class ILog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
