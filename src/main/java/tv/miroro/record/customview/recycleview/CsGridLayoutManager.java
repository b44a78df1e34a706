/*
 * Lays out adapter items as a fixed-column grid, filling each row left to right before starting
 * the next. The setters only store fields, which onMeasure and onLayoutChildren read on the next
 * pass. In square mode each cell's size comes from the available width divided by spanCount and
 * scaled by itemRatio. Otherwise every cell is assumed to share the first item's natural size.
 * Measured height counts only the rows shownRows allows, while layout still places every item.
 */
package tv.miroro.record.customview.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class CsGridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Columns per row, used as a divisor in both passes, so it must stay above zero.
     */
    private int spanCount = 3;
    private int gravity = Gravity.CENTER;
    private boolean square = false;
    /**
     * Cell height as a multiple of cell width in square mode; 1 gives true squares.
     */
    private float itemRatio = 1;
    private int maxRows = 0;
    private boolean limitRows = false;
    private boolean scrollEnabled = false;

    public CsGridLayoutManager(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setItemRatio(float itemRatio) {
        this.itemRatio = itemRatio;
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * The most rows measured while limitRows is on; the items below are laid out but not shown.
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void setLimitRows(boolean limitRows) {
        this.limitRows = limitRows;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled;
    }

    /**
     * Caps the row count only when limitRows is on and maxRows is positive, so a maxRows of zero
     * or less means no cap. Example: 3 rows with maxRows 2 gives 2.
     */
    private int shownRows(int rows) {
        return limitRows && maxRows > 0 ? Math.min(rows, maxRows) : rows;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        int count = getItemCount();
        int rows;
        int defW = 0;
        int defH = 0;
        if (count > 0) {
            if (square) {
                int width = View.MeasureSpec.getSize(widthSpec);
                // Cell sizes are truncated: width 1000 and span 3 give 333, and itemRatio 1.5 then
                // makes the height 499.
                int childWidth = (int) (width / (float) spanCount);
                int childHeight = (int) (childWidth * itemRatio);
                for (int i = 0; i < count; i++) {
                    View childView = recycler.getViewForPosition(i);
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childView.getLayoutParams();
                    if (lp == null) {
                        lp = generateDefaultLayoutParams();
                    }
                    lp.width = childWidth;
                    lp.height = childHeight;
                    childView.setLayoutParams(lp);
                }
                defW = width;
                // Ceiling division: 7 items over 3 columns give 3 rows.
                rows = count % this.spanCount == 0 ? count / this.spanCount
                        : count / this.spanCount + 1;
                defH = shownRows(rows) * childHeight;
            } else {
                // Only the first item is measured, with no constraints, and its size stands in for
                // every cell, so items of other sizes will not match the measured box.
                View childView = recycler.getViewForPosition(0);
                childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int childHeight = childView.getMeasuredHeight();
                int childWidth = childView.getMeasuredWidth();
                defW = this.spanCount * childWidth;
                rows = count % this.spanCount == 0 ? count / this.spanCount
                        : count / this.spanCount + 1;
                defH = shownRows(rows) * childHeight;
            }

        }
        setMeasuredDimension(defW, defH);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes for item animations are skipped, so only the real pass places views.
        if (getItemCount() == 0 || state.isPreLayout()) {
            return;
        }
        // Every attached view is scrapped first so the loop below can re-add all items from
        // position 0.
        detachAndScrapAttachedViews(recycler);

        int startX = 0;
        int offsetY = 0;
        int count = getItemCount();
        // Example: width 900, span 3 and 2 items give startX = 900 × (1 − 2/3) / 2 = 150. With 3
        // or more items it is 0, and any other gravity also starts at 0.
        if (gravity == Gravity.CENTER) {
            // Center the row horizontally when there are fewer items than columns
            startX = (int) (getWidth() * (1 - Math.min(count, spanCount) / (float) spanCount) / 2.0f);
        }
        int offsetX = startX;

        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            if (square) {
                int childWidth = (int) (getWidth() / (float) spanCount);
                int childHeight = (int) (childWidth * itemRatio);

                int widthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY);
                child.measure(widthSpec, heightSpec);
            } else {
                // Measured against the parent with no space reserved, so cells may differ in size.
                measureChild(child, 0, 0);
            }
            addView(child);

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            layoutDecorated(child, offsetX, offsetY, offsetX + width, offsetY + height);

            // After the last column the cursor returns to startX and moves down by this item's
            // height, so a row's height is that of its last item.
            if ((i + 1) % spanCount == 0) {
                offsetX = startX;
                offsetY = offsetY + height;
            } else {
                offsetX = offsetX + width;
            }
        }
    }
}
