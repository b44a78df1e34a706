/*
 * Looks up resource ids by name and type in the calling context's own package, so views and
 * drawables can be reached by name instead of through the generated R class. Each lookup returns 0
 * when no resource of that name and type exists.
 */
package com.talnobex.xunfei;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResourceUtils {
    public static int getLayoutId(Context context, String resource) {
        return context.getResources().getIdentifier(resource, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String resource) {
        return context.getResources().getIdentifier(resource, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resource) {
        return context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String resource) {
        return context.getResources().getIdentifier(resource, "style", context.getPackageName());
    }

    public static int getId(Context context, String resource) {
        return context.getResources().getIdentifier(resource, "id", context.getPackageName());
    }
    public static int getColorId(Context context, String resource) {
        return context.getResources().getIdentifier(resource, "color", context.getPackageName());
    }
    public static int getArrayId(Context context, String resource) {
        return context.getResources().getIdentifier(resource, "array", context.getPackageName());
    }
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, String resource) {
        // The drawable is loaded only when the id is positive, so an unknown name gives null
        // instead of an exception from getDrawable.
        int drawableResid = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
        Drawable drawable = null;
        if (drawableResid > 0) {
            // API 21 added the theme-aware overload; a null theme loads the drawable unthemed.
            // Older devices fall back to the one-argument form, which the SuppressWarnings on the
            // method covers.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = context.getResources().getDrawable(drawableResid, null);
            } else {
                drawable = context.getResources().getDrawable(drawableResid);
            }
        } else {
            drawable = null;
        }
        return drawable;
    }
}
