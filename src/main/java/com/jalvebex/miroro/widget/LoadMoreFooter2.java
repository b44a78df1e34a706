/*
 * Paints a circular progress indicator and a loading label over the items, just below the last
 * visible child of a RecyclerView. getItemOffsets pads the bottom of the adapter's final item by
 * footerHeight so that the space exists. onDrawOver calls drawLoadingIndicator on each frame with
 * a shared Paint and RectF.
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

class LoadMoreFooter2 extends RecyclerView.ItemDecoration {

    /**
     * These are pixel sizes; progress is read as a percentage of a full turn.
     */
    private int radius = 25;
    private int footerHeight = 100;
    private int progress = 30;
    private int horizontalOffset = 50;
    private RectF arcBounds;
    private Paint paint;
    private Context context;

    public LoadMoreFooter2(Context context) {
        this.context = context;
        paint = new Paint();
        arcBounds = new RectF();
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
        // Picks the child drawn last on screen, not the adapter's last position; it is null when
        // no child is attached, which skips drawing.
        View child = parent.getChildAt(parent.getChildCount() - 1);
        if (child != null) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            // The vertical centre of the ring is footerHeight/2, i.e. 50px, below the child's
            // bottom margin edge.
            int bottom = top + footerHeight / 2;

            // draw a circle to indicate the progress
            paint.setAntiAlias(true);
            // 抗锯齿
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth((float) 10.0);// 画笔的宽度
            paint.setStyle(Paint.Style.STROKE);// 为空心
            // The ring is shifted left of the padded width's midpoint by horizontalOffset, so the
            // label, which starts at the midpoint, sits to its right.
            c.drawCircle(
                    (right - left) / 2 - horizontalOffset,
                    bottom, radius, paint);

            paint.setColor(Color.GREEN);
            arcBounds.set((float) ((right - left) / 2 - horizontalOffset - radius),
                    (float) (bottom - radius),
                    (float) ((right - left) / 2 - horizontalOffset + radius),
                    (float) (radius + bottom));
            // The sweep is 360 * progress / 100; with progress 30 the green arc covers 108 degrees
            // clockwise from the top.
            c.drawArc(arcBounds, -90, (360.0f * (progress / 100.0f)),
                    false, paint);
            // Clears anti-alias, stroke style and colour before the text; the ring settings are
            // applied again at the start of each call.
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
            // Only the item at position itemCount - 1 gets the footerHeight bottom offset; every
            // other item keeps outRect unchanged.
            outRect.set(0, 0, 0, footerHeight);
        }
    }
}
