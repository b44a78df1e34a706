package tv.miroro.zues.utils;

import android.content.Context;

/** Short toast names; each shows through {@link ToastUtils}. */
public class T {

    public static void show(Context context, CharSequence text) {
        ToastUtils.show(context, text);
    }

    public static void show(Context context, int resId) {
        ToastUtils.show(context, resId);
    }

    public static void show(CharSequence text) {
        ToastUtils.show(text);
    }

    public static void show(int resId) {
        ToastUtils.show(resId);
    }

    public static void showText(Context context, CharSequence text) {
        ToastUtils.show(context, text);
    }

    public static void showText(CharSequence text) {
        ToastUtils.show(text);
    }

    public static void showRes(Context context, int resId) {
        ToastUtils.show(context, resId);
    }
}
