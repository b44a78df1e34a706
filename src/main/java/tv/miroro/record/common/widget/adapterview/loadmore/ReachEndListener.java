/*
 * A scroll listener that acts when scrolling comes to rest. It finds the last visible position for
 * grid, linear or staggered grid layout managers and calls onReachBottom when that position is the
 * final item. Starting a drag calls onDragging. Both hooks are empty here, so subclasses supply
 * the behaviour by overriding them.
 */
package tv.miroro.record.common.widget.adapterview.loadmore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class ReachEndListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The check runs only once scrolling settles, so reaching the end mid-fling triggers
        // nothing until the list stops.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView
                    .getLayoutManager();
            // For an empty list, itemCount - 1 is -1, which equals this default and the
            // no-position result, so onReachBottom is also called when there are no items.
            int lastVisibleItem = -1;
            // GridLayoutManager extends LinearLayoutManager, so either branch makes the same call
            // for it.
            if (layoutManager instanceof GridLayoutManager) {
                // 通过LayoutManager找到当前显示的最后的item的position
                lastVisibleItem = ((GridLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItem = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // 因为StaggeredGridLayoutManager的特殊性可能导致最后显示的item存在多个，所以这里取到的是一个数组。
                // 得到这个数组后再取到数组中position值最大的那个就是最后显示的position值了。
                int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager)
                        .getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager)
                        .findLastVisibleItemPositions(lastPositions);
                // Each span reports its own last position; with spans reporting [7, 9], the last
                // visible item is 9.
                lastVisibleItem = findMax(lastPositions);
            }

            // 判断界面显示的最后item的position是否等于itemCount总数-1也就是最后一个item的position
            // 如果相等则说明已经滑动到最后了
            if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1) {
                //到达底部
                onReachBottom();
            }
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            onDragging();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    /**
     * This is called every time scrolling settles with the last item visible, so it can fire
     * repeatedly at the same end.
     */
    protected void onReachBottom() {

    }

    protected void onDragging() {

    }

    // 找到数组中的最大值
    private int findMax(int[] lastPositions) {
        // Keeps the largest value, which is the furthest visible position across all spans.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
