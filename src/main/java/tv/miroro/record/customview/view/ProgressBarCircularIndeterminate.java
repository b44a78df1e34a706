/*
 * An indeterminate ring spinner that animates by redrawing on every frame. Each onDraw advances
 * the arc's start and sweep and adds to the rotation. It draws a filled wedge into an offscreen
 * bitmap, clears its middle to leave a ring arcWidth thick, and blits it onto the rotated canvas.
 * The background colour given in XML or through setBackgroundColor becomes the arc colour, and the
 * real background is set transparent.
 */
package tv.miroro.record.customview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import tv.miroro.record.R;
import tv.miroro.record.utils.CommonUtils;

public class ProgressBarCircularIndeterminate extends CustomView {

    int arcColor = Color.parseColor("#FFFFFF");
    int arcWidth = 8;
    float baseAngle = 0;
    float ratio = 0;
    int step = 0;

    boolean reversed = false;
    int sweepAngle = 1;
    int startAngle = 0;
    float rotation = 0;
    int previousStart = 0;

    @SuppressLint("Recycle")
    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarCircular, 0, 0);
        // The ring's thickness is drawn as arcWidth pixels, inside the view's edge.
        arcWidth = a.getDimensionPixelSize(R.styleable.ProgressBarCircular_arc_width, CommonUtils.dpToPx(4, getResources()));
        a.recycle();
    }

    protected void initAttributes(AttributeSet attrs) {
        setMinimumHeight(CommonUtils.dpToPx(12, getResources()));
        setMinimumWidth(CommonUtils.dpToPx(12, getResources()));

        // The background is read first as a colour resource, then as a literal colour, else white.
        // -1 is the "absent" sentinel; as a literal it equals opaque white, so that case also ends
        // up white.
        int bgRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);

        if (bgRes != -1) {
            setBackgroundColor(getResources().getColor(bgRes));
        } else {
            int attrColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", -1);
            if (attrColor != -1)
                setBackgroundColor(attrColor);
            else
                setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // This later call wins, so the minimum height ends at 3 dp while the minimum width stays
        // 12 dp.
        setMinimumHeight(CommonUtils.dpToPx(3, getResources()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArc(canvas);
        // Invalidating on every draw schedules the next frame, so the animation runs continuously
        // while the view is drawn.
        invalidate();
    }

    private void drawArc(Canvas canvas) {
        // The sweep grows 6° per frame from 1 to 295 (49 frames). Then the start advances 6° and
        // the sweep shrinks 6° each frame until the start is more than 290° past previousStart.
        // After 49 such frames the sweep is back to 1, and the cycle restarts from the new start.
        if (startAngle == previousStart) {
            sweepAngle += 6;
        }
        if (sweepAngle >= 290 || startAngle > previousStart) {
            startAngle += 6;
            sweepAngle -= 6;
        }
        if (startAngle > previousStart + 290) {
            previousStart = startAngle;
            startAngle = previousStart;
            sweepAngle = 1;
        }

        // The rotation grows by 4° per frame on top of the arc's own motion, and is never wrapped.
        rotation += 4;
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);

        // A new canvas-sized bitmap is allocated on every frame.
        Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(arcColor);
        // useCenter true draws a pie wedge; the next step cuts out its middle.
        c.drawArc(new RectF(0, 0, getWidth(), getHeight()), startAngle, sweepAngle, true, paint);

        Paint innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(getResources().getColor(android.R.color.transparent));
        // CLEAR erases pixels in the bitmap. Cutting a circle of radius half the width minus
        // arcWidth leaves a ring arcWidth thick.
        innerPaint.setXfermode (new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        c.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - arcWidth, innerPaint);

        Paint mtransPaint = new Paint();
        canvas.drawBitmap(b, 0, 0, mtransPaint);
    }

    @Override
    public void setBackgroundColor(int bgcolor) {
        // The view's own background is always transparent, and the requested colour becomes
        // arcColor. When the view is enabled, the old arcColor is first copied into enabledColor.
        super.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if (isEnabled())
            enabledColor = arcColor;
        arcColor = bgcolor;
    }
}
