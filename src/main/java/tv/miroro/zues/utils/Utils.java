package tv.miroro.zues.utils;

import android.app.Application;
import android.content.Context;

import java.util.Collection;
import java.util.Map;

/** General helpers; {@link #appContext} is the application context that StringUtils.init keeps. */
public class Utils {

    public static Context appContext;
    public static Context context;

    static void init(Context ctx) {
        appContext = ctx;
        context = ctx;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Application application() {
        return (Application) appContext;
    }

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> list) {
        return StringUtils.isEmpty(list);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return StringUtils.isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return StringUtils.isEmpty(array);
    }

    public static boolean isEmptyText(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isTextEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isEmptyList(Collection<?> list) {
        return StringUtils.isEmptyList(list);
    }

    public static <T> T checkNotNull(T object) {
        return StringUtils.checkNotNull(object);
    }

    public static long parseLong(String text) {
        return StringUtils.parseLong(text);
    }

    public static int parseInt(String text) {
        return StringUtils.parseInt(text);
    }

    public static int toInt(String text) {
        return StringUtils.toInt(text);
    }

    public static int toInt(String text, int def) {
        return StringUtils.toInt(text, def);
    }

    public static long toLong(Long value) {
        return value == null ? 0L : value;
    }

    public static void cleanUp() {
        StringUtils.clear();
    }
}
