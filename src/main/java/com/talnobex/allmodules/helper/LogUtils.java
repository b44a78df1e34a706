/*
 * Writes a debug message to the Android log under the given tag.
 */
package com.talnobex.allmodules.helper;

import android.util.Log;

/**
 * 广告模块日志
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
