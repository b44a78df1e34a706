/*
 * Looks up resource ids by name at runtime in the calling context's own package, so code can reach
 * layouts, strings, drawables, styles, view ids, colors and arrays without R fields. Each id
 * getter returns getIdentifier's result, which is 0 when no resource has that name and type.
 */
package com.talnobex.torch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResourceUtils {

    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getId(Context context, String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String color) {
        return context.getResources().getIdentifier(color, "color", context.getPackageName());
    }

    public static int getArrayId(Context context, String arrayName) {
        return context.getResources().getIdentifier(arrayName, "array", context.getPackageName());
    }

    /**
     * Returns null when the name does not resolve to a drawable id. On API 21 and up it uses the
     * overload that takes a theme, with a null theme, and on older versions it uses the
     * one-argument form.
     */
    public static Drawable getDrawable(Context context, String name) {
        Drawable drawable = null;
        int drawableId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (drawableId > 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = context.getResources().getDrawable(drawableId, null);
            } else {
                drawable = context.getResources().getDrawable(drawableId);
            }
        }
        return drawable;
    }
}
