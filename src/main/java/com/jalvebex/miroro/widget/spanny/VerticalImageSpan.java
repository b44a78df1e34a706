/*
 * Image span that places its drawable in the vertical middle of the text line, both when reporting
 * the line metrics it needs and when drawing.
 */
package com.jalvebex.miroro.widget.spanny;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Rect drawableBounds = getDrawable().getBounds();
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = drawableBounds.bottom - drawableBounds.top;

            // Asks for a line as tall as the drawable, shifted up by a quarter of the font height;
            // e.g. drawable 40 px and font 20 px give ascent -25 and descent 15.
            fontMetricsInt.ascent = -drHeight / 2 - fontHeight / 4;
            fontMetricsInt.top = fontMetricsInt.ascent;
            fontMetricsInt.bottom = drHeight / 2 - fontHeight / 4;
            fontMetricsInt.descent = fontMetricsInt.bottom;
        }
        // Width is bounds.right, equal to the drawable width when the left bound is 0, as in every
        // setBounds in Spanny.
        return drawableBounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // save and restore keep the translation from shifting anything drawn after this span.
        canvas.save();

        // E.g. line top 0, bottom 50 and drawable bottom 30 give 10, leaving equal space above and
        // below.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;//计算y方向的位移
        canvas.translate(x, transY);//绘制图片位移一段距离
        b.draw(canvas);
        canvas.restore();
    }
}
