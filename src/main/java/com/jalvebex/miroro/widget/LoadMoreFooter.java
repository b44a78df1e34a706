/*
 * Draws a loading indicator under the last attached row of a RecyclerView and reserves room for
 * it. getItemOffsets adds footerHeight pixels below the adapter's last item. onDrawOver then
 * paints, below whichever child is currently last on screen, a gray ring, a green arc for the
 * progress percentage and the loading string, reusing one Paint and one RectF on every frame.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvebex.miroro.R;

class LoadMoreFooter extends RecyclerView.ItemDecoration {

    /**
     * Sizes are in pixels; progress is a percentage, so 30 gives a 108-degree arc.
     */
    private int radius = 25;
    private int footerHeight = 100;
    private int progress = 30;
    private int horizontalOffset = 50;
    private RectF arcBounds;
    private Paint paint;
    private Context context;

    public LoadMoreFooter(Context context) {
        this.context = context;
        paint = new Paint();
        arcBounds = new RectF();
    }

    /**
     * The two-argument draw hook is left empty; everything is drawn over the items in onDrawOver.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent,
            RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        drawLoadingIndicator(c, parent);
    }

    public void drawLoadingIndicator(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        // This is the last attached child, which is not necessarily the adapter's last item; with
        // no children it is null and nothing is drawn.
        View child = parent.getChildAt(parent.getChildCount() - 1);
        if (child != null) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            // The ring's centre sits half the footer height below the child, e.g. a child bottom
            // of 800 with no margin gives 850.
            int bottom = top + footerHeight / 2;

            // draw a circle to indicate the progress
            paint.setAntiAlias(true);
            // 抗锯齿
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth((float) 10.0);// 画笔的宽度
            paint.setStyle(Paint.Style.STROKE);// 为空心
            // The centre x is half the padded width minus horizontalOffset: a 1080px list without
            // padding puts it at 490, so the bounds below run from 465 to 515.
            c.drawCircle(
                    (right - left) / 2 - horizontalOffset,
                    bottom, radius, paint);

            paint.setColor(Color.GREEN);
            arcBounds.set((float) ((right - left) / 2 - horizontalOffset - radius),
                    (float) (bottom - radius),
                    (float) ((right - left) / 2 - horizontalOffset + radius),
                    (float) (radius + bottom));
            // The arc starts at -90 degrees, the top of the ring, and sweeps clockwise; its bounds
            // equal the ring's square, so the arc lies on the gray circle.
            c.drawArc(arcBounds, -90, (360.0f * (progress / 100.0f)),
                    false, paint);
            // Reset clears the stroke style, colour and anti-alias flags so the text is filled;
            // the next call sets them again before drawing the ring.
            paint.reset();
            paint.setStrokeWidth((float) 3.0);// 画笔的宽度
            paint.setTextSize(40.0f);
            paint.setColor(Color.BLACK);
            c.drawText(
                    context.getString(R.string.loading),
                    (float) ((right - left) / 2), (float) (bottom + 10),
                    paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
            RecyclerView parent) {
        // to add extra space at the end

        if (itemPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.set(0, 0, 0, footerHeight);
        }
    }
}
