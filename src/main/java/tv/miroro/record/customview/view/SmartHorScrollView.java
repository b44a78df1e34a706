package tv.miroro.record.customview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll: how far the content is scrolled from its
 * start, how far it can scroll, and whether the layout runs right to left.
 */
public class SmartHorScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScroll(int leftDistance, int maxDistance, boolean flipped, boolean scrolling);
    }

    private OnScrollListener onScrollListener;

    public SmartHorScrollView(Context context) {
        super(context);
    }

    public SmartHorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            View child = getChildAt(0);
            int maxDistance = child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
            boolean flipped = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int leftDistance = flipped ? maxDistance - l : l;
            onScrollListener.onScroll(leftDistance, maxDistance, flipped, l != oldl);
        }
    }
}
