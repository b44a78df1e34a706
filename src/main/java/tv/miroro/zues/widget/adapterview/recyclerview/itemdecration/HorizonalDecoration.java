package tv.miroro.zues.widget.adapterview.recyclerview.itemdecration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A line of a given colour and height under each row of a vertical list (the last one only on request). */
public class HorizonalDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private final boolean showLastDivider;

    private HorizonalDecoration(int color, int size, boolean showLastDivider) {
        paint.setColor(color);
        this.size = size;
        this.showLastDivider = showLastDivider;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        return showLastDivider || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int color;
        private int size = 1;
        private boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder colorResId(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder sizeResId(int dimenRes) {
            size = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder showLastDivider() {
            showLastDivider = true;
            return this;
        }

        public HorizonalDecoration build() {
            return new HorizonalDecoration(color, size, showLastDivider);
        }
    }
}
