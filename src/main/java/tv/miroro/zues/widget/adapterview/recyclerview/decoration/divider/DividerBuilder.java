package tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的水平分隔线：颜色、高度，以及最后一项下面是否也画
 */
public class DividerBuilder {

    private Context context;
    private int color = 0;
    private int size = 1;
    private boolean showLastDivider = false;

    public DividerBuilder(Context context) {
        this.context = context;
    }

    public DividerBuilder colorResId(int colorResId) {
        color = ContextCompat.getColor(context, colorResId);
        return this;
    }

    public DividerBuilder sizeResId(int sizeResId) {
        size = context.getResources().getDimensionPixelSize(sizeResId);
        return this;
    }

    public DividerBuilder showLastDivider() {
        showLastDivider = true;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        final int dividerColor = color;
        final int dividerSize = size;
        final boolean drawLast = showLastDivider;
        return new RecyclerView.ItemDecoration() {
            private final Paint paint = new Paint();

            private boolean hasDivider(View view, RecyclerView parent) {
                int position = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
                return drawLast || position < count - 1;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int gap = hasDivider(view, parent) ? dividerSize : 0;
                // a horizontal list keeps the gap at each item's right, between neighbours
                boolean across = parent.getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
                outRect.set(0, 0, across ? gap : 0, across ? 0 : gap);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                paint.setColor(dividerColor);
                boolean across = parent.getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (hasDivider(child, parent) && across) {
                        c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + dividerSize,
                                parent.getHeight() - parent.getPaddingBottom(), paint);
                    } else if (hasDivider(child, parent)) {
                        c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                                child.getBottom() + dividerSize, paint);
                    }
                }
            }
        };
    }
}
