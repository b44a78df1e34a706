/*
 * Heat-map overlay view. A worker thread first builds a 256-color blue-to-red palette and a soft
 * round dot, then 101 recolored copies of the dot keyed by level 0 to 100. Setting pages records
 * the largest count found in their levels, and setting points stores the list that d() turns into
 * child views. Each view takes the cached bitmap whose level is its count scaled against that
 * maximum. Each d() pass adds views missing from the layout and removes every view not marked
 * during that pass.
 */
package com.growingio.android.sdk.circle.a;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.circle.as;

import java.util.ArrayList;
import java.util.HashMap;

public class i extends as {
    private final int c_3 = 100;
    /**
     * Side of the square dot bitmap in pixels; a radial gradient centered at f with radius e
     * exactly fills it.
     */
    private final int d = 150;
    private final int e = 75;
    private final int f = 75;
    /**
     * Palette width: one entry for each 8-bit alpha value, so b can be indexed by any alpha from 0
     * to 255.
     */
    private final int g = 256;
    /**
     * Ceiling on the output alpha, so even the densest dot stays partly transparent.
     */
    private final int h = 200;
    private final int i_2 = 15;

    /**
     * Largest count among the pages' levels; it stays 0 until pages are set and is the divisor in
     * a(int).
     */
    private int a;
    private int[] b;
    private Bitmap j;
    private com.growingio.android.sdk.b.c[] k;
    private Context p;

    /**
     * Points from the last a(ArrayList) call; d() reads a snapshot of this list in m.
     */
    private ArrayList l = new ArrayList();
    private ArrayList m = new ArrayList();
    /**
     * Level (Integer 0..100) to recolored dot; filled by b(int) on the worker thread.
     */
    private HashMap n = new HashMap();
    /**
     * Only views added through a(View), so d() never removes children it did not add.
     */
    private ArrayList o = new ArrayList();

    /**
     * Runs j off the main thread to build the palette, the dot and the level cache.
     */
    private Runnable q = new j(this);
    Runnable r = new k(this);

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public i(Context context) {
        super(context);
        a(context);
    }

    /**
     * Scales a count to a level against the maximum, with integer division: max 200 and count 50
     * give 25. With no maximum every point falls back to level 50.
     */
    private int a(int count) {
        return a == 0 ? 50 : count * 100 / a;
    }

    /**
     * Recolors the bitmap in place. Each pixel's alpha, scaled by degree, picks the palette color
     * and becomes the new alpha, capped at h. Alpha 255 at degree 0.55 gives 140, which is kept
     * with color b[140]. At degree 1.0 it gives 255, colored b[255] but capped to 200.
     */
    private Bitmap a(Bitmap dotBitmap, float degree) {
        int w = dotBitmap.getWidth();
        int h = dotBitmap.getHeight();
        int len = w * h;
        int pixels[] = new int[len];
        dotBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < len; i++) {
            int colorCode = pixels[i];
            int alpha = (int) (((colorCode >> 24) & 0xff) * degree);
            pixels[i] = (alpha > this.h ? this.h : alpha) << 24 | (b[alpha] & 0xffffff);
        }
        dotBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return dotBitmap;
    }

    /**
     * Returns null while the worker has not yet cached that level; d() skips such points and tries
     * again on the next pass.
     */
    private Bitmap a(e point) {
        return (Bitmap) n.get(a(point.b));
    }

    private void a(Context context) {
        this.p = context;
        // Translucent black backdrop behind the dots.
        setBackgroundColor(0x33000000);

        // preprocess
        new Thread(q).start();
        com.growingio.android.sdk.utils.i.a(r, 15L);
    }

    private void a(View view) {
        o.add(view);
        addView(view);
    }

    /**
     * Maps the level to an alpha factor from 0.4 to 1.0: level 0 gives 0.4, level 25 gives 0.55
     * and level 100 gives 1.0. Levels already cached are not rebuilt.
     */
    void b(int level) {
        float alpha = level / 100.0f * 0.6f + 0.4f;
        if (!n.containsKey(level))
            n.put(level, a(Bitmap.createBitmap(j), alpha));
    }

    private void b(View view) {
        o.remove(view);
        removeView(view);
    }

    /**
     * Synchronizes child views with the current points, creating each point's view lazily from its
     * level bitmap.
     */
    final void d() {
        m.clear();
        // Works on a copy, so a call to a(ArrayList) during the pass does not change the list
        // being walked.
        m.addAll(l);

        int size = m.size();
        // A fresh marker for each pass, so tags left by earlier passes never match.
        Object uniqueTag = new Object();
        for (int i = 0; i < size; i++) {
            final e point = (e) m.get(i);
            if (point.e == null) {
                Bitmap bitmap = a(point);
                if (bitmap != null) {
                    point.a(p, bitmap);
                    a(point.e);
                }
            }

            // A view removed in an earlier pass keeps its reference but has no parent; this adds
            // it back.
            if (point.e != null && point.e.getParent() == null) {
                a(point.e);
            }

            if (point.e != null && point.c()) {
                point.b();
                // tag key marking the views kept in this pass
                point.e.setTag(84159249, uniqueTag);
            }
        }

        // Removes every view this pass did not tag, including views of points that failed c().
        int childCount = o.size();
        for (int i = 0; i < childCount; i++) {
            View view = (View) o.get(i);
            if (view.getTag(84159249) != uniqueTag) {
                b(view);
                // b(view) shifts the later entries of o down by one, so the index steps back: for
                // o = [A, B] with A untagged, A goes and B is checked next at index 0.
                i--;
                childCount--;
            }
        }
    }

    /**
     * Finds the largest b() over every level of every page. Values at or below 0 leave a at 0.
     */
    private void e() {
        a = 0;
        for (int i = 0, len = k.length; i < len; i++) {
            com.growingio.android.sdk.b.d[] levels = k[i].c();
            for (com.growingio.android.sdk.b.d level : levels) {
                int value = level.b();
                if (value > a) {
                    a = value;
                }
            }
        }
    }

    /**
     * Renders the gradient into a 256-by-1 strip and reads it back as the palette. CLAMP keeps
     * entries below the 25% stop pure blue, and the colors run through green and yellow to red at
     * the end.
     */
    final void f() {
        Bitmap bitmap = Bitmap.createBitmap(g, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        LinearGradient linearGradient = new LinearGradient(0, 0, g, 1,
                new int[]{0xFF0000FF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000},
                new float[]{.25f, .55f, .85f, 1f},
                Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawLine(0f, 0f, g, 1f, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        b = new int[g];
        bitmap.getPixels(b, 0, g, 0, 0, g, 1);
    }

    /**
     * Draws the base dot: fully opaque out to 15% of the radius, then fading to transparent at the
     * edge. Only its alpha matters, because a(Bitmap, float) replaces the RGB.
     */
    final void g() {
        RadialGradient mRadialGradient = new RadialGradient(f, f, e,
                new int[]{0xFF000000, 0xFF000000, 0x00000000},
                new float[]{0f, .15f, 1f},
                Shader.TileMode.CLAMP);

        Paint mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setShader(mRadialGradient);
        RectF oval = new RectF(0, 0, d, d);
        j = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(j);
        circleCanvas.drawOval(oval, mCirclePaint);
    }

    public void a() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach l.
     */
    public void a(ArrayList points) {
        this.l.clear();
        this.l.addAll(points);
    }

    /**
     * Recomputes the maximum for the new pages. An empty array leaves a at 0 and shows a short
     * toast.
     */
    public void a(com.growingio.android.sdk.b.c[] pages) {
        this.k = pages;
        e();
        if (pages.length == 0) {
            Toast.makeText(com.growingio.android.sdk.collection.c.l().i(), "当前页面尚无热图数据", Toast.LENGTH_SHORT).show();
        }
    }

    public void b() {
        this.setVisibility(View.GONE);
    }

    /**
     * With no points left, the next d() tags nothing and so removes every added view; a keeps its
     * last maximum.
     */
    public void c() {
        k = new com.growingio.android.sdk.b.c[0];
        l.clear();
    }
}
