package com.tm.sdk.utils;

import android.util.Log;

/**
 * SDK日志：调试模式（MatoConstant.DEBUG）下才输出 d/i，w/e 总是输出
 */
public class MatoLog {

	public static void d(String tag, String msg) {
		if (MatoConstant.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (MatoConstant.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static String getStackTraceString(Throwable tr, String tag) {
		String trace = Log.getStackTraceString(tr);
		Log.e(tag, trace);
		return trace;
	}
}
