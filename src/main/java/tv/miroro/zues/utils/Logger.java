package tv.miroro.zues.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The app's log: android.util.Log with a tag, on while the app is debuggable (decided in
 * {@link #init(Context)}, which StringUtils.init calls). Errors and warnings are always written.
 */
public class Logger {

    private static boolean debug = true;

    static void init(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        debug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void verbose(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (debug) Log.d(tag, String.valueOf(msg), t);
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    /** Debug log of String.format(format, args). */
    public static void log(String tag, String format, Object... args) {
        if (debug) Log.d(tag, format(format, args));
    }

    public static void printf(String tag, String format, Object... args) {
        log(tag, format, args);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        log(tag, format, args);
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            StringBuilder sb = new StringBuilder(String.valueOf(format));
            for (Object arg : args) sb.append(' ').append(arg);
            return sb.toString();
        }
    }
}
