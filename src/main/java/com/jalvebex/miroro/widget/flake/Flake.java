/*
 * Holds one floating bubble's position, size, speed and rotation, and builds randomized ones
 * scaled by screen density. Scaled bitmaps sit in a static cache keyed by width and are shared by
 * all flakes of that size.
 */
package com.jalvebex.miroro.widget.flake;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.SparseArray;

public class Flake {
    float x, y;
    float rotation, speed;
    float rotationSpeed;
    int width, height;
    Bitmap bitmap;
    static SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    static Flake create(float maxX, Bitmap bitmap, Context context) {
        Flake flake = new Flake();
        DisplayMetrics dm = getDisplayMetrics2(context);
        // With density 2, base is 40, so width falls in [40, 80) px and speed in [50, 150); y
        // starts between one and two heights.
        float base = dm.density * 20;
        flake.width = (int) (base + (Math.random() * base));
        flake.height = flake.width;
        flake.x = (float) Math.random() * (maxX - flake.width);
        flake.y = flake.height + ((float) Math.random() * flake.height);
        flake.speed = dm.density * 25 + (float) Math.random() * 100;
        flake.rotation = (float) Math.random() * 180 - 90;
        flake.rotationSpeed = (float) Math.random() * 90 - 45;
        flake.bitmap = bitmapCache.get(flake.width);

        if (null == flake.bitmap) {
            flake.bitmap = Bitmap.createScaledBitmap(bitmap, flake.width, flake.height, true);
            bitmapCache.put(flake.width, flake.bitmap);
        }

        return flake;
    }

    public static DisplayMetrics getDisplayMetrics2(Context context)
    {
        Resources res;
        // Without a context, system resources supply the display metrics.
        if (context == null) {
            res = Resources.getSystem();
        } else {
            res = context.getResources();
        }
        DisplayMetrics outMetrics = res.getDisplayMetrics();
        return outMetrics;
    }
}
