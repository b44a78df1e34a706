package com.jalvebex.game.utils;

import android.text.TextUtils;

import com.jalvebex.game.ILog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Checks on the game SDK's strings and replies, and its exception logging. */
public class CheckUtils {
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /** Null, empty text or an empty collection. */
    public static boolean isEmpty(Object o) {
        if (o instanceof CharSequence) {
            return TextUtils.isEmpty((CharSequence) o);
        }
        if (o instanceof java.util.Collection) {
            return ((java.util.Collection<?>) o).isEmpty();
        }
        return o == null;
    }

    /** Logs a value that a JS call needs but did not get. */
    public static boolean isNull(Object o) {
        if (o == null) {
            ILog.warn("null value");
            return true;
        }
        return false;
    }

    /** A reply, not a failed request's code (see isValidResponse). */
    public static boolean isValid(String s) {
        return isJson(s);
    }

    public static boolean isJson(String s) {
        if (TextUtils.isEmpty(s) || "null".equals(s)) {
            return false;
        }
        try {
            if (s.trim().startsWith("[")) {
                new JSONArray(s);
            } else {
                new JSONObject(s);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** A reply is JSON; a failed request answers its error code instead. */
    public static boolean isValidResponse(String s) {
        return isJson(s);
    }

    public static void handleException(Throwable e) {
        ILog.error("GameHotel", "exception", e);
    }

    public static void logException(Throwable e) {
        ILog.warn(String.valueOf(e));
    }

    public static void printException(Throwable e) {
        if (debug) {
            e.printStackTrace();
        }
    }
}
