package com.jalvebex.miroro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvebex.miroro.KasConfigManager;

/** Short toasts. A null or empty text shows nothing. */
public class T {
    public static void show(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Context ctx = context != null ? context : KasConfigManager.application;
        if (ctx != null) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        Context ctx = context != null ? context : KasConfigManager.application;
        if (ctx != null) {
            show(ctx, ctx.getString(resId));
        }
    }

    /** Without a context the application's is used. */
    public static void show(CharSequence text) {
        show(null, text);
    }

    public static void show(int resId) {
        show(null, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showErrorTip(CharSequence text) {
        show(null, text);
    }
}
