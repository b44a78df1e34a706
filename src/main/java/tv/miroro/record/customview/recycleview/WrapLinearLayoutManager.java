package tv.miroro.record.customview.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WrapLinearLayoutManager extends LinearLayoutManager {

    private int itemSpacing;

    public WrapLinearLayoutManager(Context context) {
        super(context);
        // Auto-measure is turned off so that RecyclerView calls the onMeasure below.
        setAutoMeasureEnabled(false);
    }

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(false);
    }

    public WrapLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setAutoMeasureEnabled(false);
    }

    /**
     * LinearLayoutManager answers true whatever setAutoMeasureEnabled set, and RecyclerView then
     * calls onMeasure before it has counted the adapter's rows; off, it counts them first.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    /**
     * Height is the sum of every item's height, bottom decoration and spacing, with no spacing
     * after the last item. Width is always the size from widthSpec, whatever its mode.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int contentHeight = 0;
        for (int i = 0, n = getItemCount(); i < n; i++) {
            View childView = recycler.getViewForPosition(i);
            measureChild(childView, 0, 0);
            contentHeight += childView.getMeasuredHeight() + getBottomDecorationHeight(childView) + itemSpacing;
        }
        if (contentHeight > 0) {
            contentHeight -= itemSpacing;
        }
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(widthSize, contentHeight);
    }

}
