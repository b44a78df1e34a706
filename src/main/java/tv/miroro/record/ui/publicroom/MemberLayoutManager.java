/*
 * Lays out member items as square cells in a grid centred in the RecyclerView, using one of two
 * fixed shapes chosen by layoutMode. FULL is a 3-column by 4-row grid whose first item sits alone
 * in the middle of the top row. SHRINK is a 5-column by 2-row grid filled left to right. Each
 * layout pass scraps every attached view and re-adds all adapter items. Each cell is the smaller
 * of row height and column width, so cells stay square and the spare space is split evenly on both
 * sides.
 */
package tv.miroro.record.ui.publicroom;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 成员网格 layout manager，整体居中排列.
 */

public class MemberLayoutManager extends RecyclerView.LayoutManager {
    private final String tag = "MemberLayoutManager";

    private int fullColumns = 3;
    private int shrinkColumns = 5;
    private int fullRows = 4;
    private int shrinkRows = 2;
    private float itemScale = 78f / 1000f;
    private LayoutMode layoutMode = LayoutMode.FULL;


    public enum LayoutMode {
        FULL, SHRINK
    }


    public MemberLayoutManager() {
        super();
    }


    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, or during the pre-layout pass, the method returns before scrapping, so
        // the views already attached stay as they are.
        if (getItemCount() == 0 || state.isPreLayout()) {
            return;
        }
        // Scrapping everything first means each position is fetched again from the recycler and
        // placed from scratch on every pass.
        detachAndScrapAttachedViews(recycler);

        final int viewHeight = getHeight();
        final int viewWidth = getWidth();

        int currentRow = 0;
        int currentColumn = 0;

        int offsetX = 0;
        int offsetY = 0;
        if (layoutMode == LayoutMode.FULL) {
            int spanHeight = (int) ((float) viewHeight / fullRows);
            int spanWidth = (int) ((float) viewWidth / fullColumns);
            // Worked example: a 1080 x 1000 px view gives spans of 250 high and 360 wide, so
            // itemSize is 250, offsetX is (1080 - 750) / 2 = 165 and offsetY is 0.
            int itemSize = Math.min(spanHeight, spanWidth);
            offsetX = (viewWidth - itemSize * fullColumns) / 2 ;
            offsetY = (viewHeight - itemSize * fullRows) / 2 ;
            for (int i = 0, count = getItemCount(); i < count; i++) {
                // 对于每个children，都进行测量  ---固定
                final View child = recycler.getViewForPosition(i);
                child.measure(View.MeasureSpec.makeMeasureSpec(itemSize, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(itemSize, View.MeasureSpec.EXACTLY));

                // 将View加入到RecyclerView中
                addView(child);

                //第一个需要居中显示
                int left;
                int top;
                if (i == 0) {
                    // Continuing the example, item 0 gets left = (1080 - 250) / 2 = 415, centred
                    // on its own without using the column offset.
                    left = (viewWidth - itemSize) / 2 ;
                    top = offsetY;
                } else {
                    left = offsetX + (currentColumn * itemSize);
                    top = offsetY + (currentRow * itemSize);
                }


                int right = left + itemSize;
                int bottom = top + itemSize;
                layoutDecorated(child, left, top, right, bottom);

                // Item 0 also passes i % 3 == 0, so the row advances right after it. Items 1 to 3
                // then fill row 1, items 4 to 6 row 2, and items 7 to 9 row 3. For example, i = 3
                // sits in column 2, passes the test, and item 4 starts row 2 at column 0.
                if (i % fullColumns == 0) {
                    currentRow += 1;
                    currentColumn = 0;
                } else {
                    currentColumn += 1;
                }
            }
        } else if (layoutMode == LayoutMode.SHRINK) {
            // 计算每个item尺寸
            int spanHeight = (int) ((float) viewHeight / shrinkRows);
            int spanWidth = (int) ((float) viewWidth / shrinkColumns);
            // For example, a 1080 x 400 px view gives itemSize min(200, 216) = 200, offsetX (1080
            // - 1000) / 2 = 40 and offsetY 0.
            int itemSize = Math.min(spanHeight, spanWidth);
            offsetX = (viewWidth - itemSize * shrinkColumns) / 2 ;
            offsetY = (viewHeight - itemSize * shrinkRows) / 2 ;
            for (int i = 0, count = getItemCount(); i < count; i++) {
                // 对于每个children，都进行测量  ---固定
                final View child = recycler.getViewForPosition(i);
                child.measure(View.MeasureSpec.makeMeasureSpec(itemSize, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(itemSize, View.MeasureSpec.EXACTLY));

                // 将View加入到RecyclerView中
                addView(child);

                int left = offsetX + (currentColumn * itemSize);
                int top = offsetY + (currentRow * itemSize);
                int right = left + itemSize;
                int bottom = top + itemSize;
                layoutDecorated(child, left, top, right, bottom);

                // The test here uses i + 1, so a new row starts after every fifth item: items 0 to
                // 4 fill row 0 and items 5 to 9 fill row 1.
                if ((i + 1) % shrinkColumns == 0) {
                    currentRow += 1;
                    currentColumn = 0;
                } else {
                    currentColumn += 1;
                }
            }
        }
    }
}
