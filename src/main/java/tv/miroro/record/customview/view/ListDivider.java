package tv.miroro.record.customview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider drawn under each item of a vertical list, inset by a left and a right margin.
 */
public class ListDivider extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int marginLeft;
    private final int marginRight;

    private ListDivider(Drawable divider, int marginLeft, int marginRight) {
        this.divider = divider;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    public static class DividerBuilder {
        private final Context context;
        private Drawable divider;
        private int marginLeft;
        private int marginRight;

        public DividerBuilder(Context context) {
            this.context = context;
        }

        public DividerBuilder setMargin(int left, int right) {
            marginLeft = left;
            marginRight = right;
            return this;
        }

        /**
         * The theme's list divider (android:listDivider).
         */
        public DividerBuilder useDefaultDivider() {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            a.recycle();
            return this;
        }

        public ListDivider build() {
            return new ListDivider(divider, marginLeft, marginRight);
        }
    }
}
