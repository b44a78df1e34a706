package tv.miroro.record.common.widget.adapterview.loadmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import tv.miroro.record.common.R;

/**
 * RecyclerView that asks its LoadMoreHandler for the next page when scrolled to the end, while
 * the last loadMoreFinish said more remain and no load is running.
 */
public class LmRecyclerView extends RecyclerView {

    private LoadMoreHandler loadMoreHandler;
    private boolean loading = false;
    private boolean hasMore = false;

    public LmRecyclerView(Context context) {
        this(context, null);
    }

    public LmRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new ReachEndListener() {
            @Override
            protected void onReachBottom() {
                if (hasMore && !loading && loadMoreHandler != null) {
                    loading = true;
                    loadMoreHandler.onLoadMore(LmRecyclerView.this);
                }
            }
        });
    }

    public void setLmAdapter(Adapter adapter) {
        setAdapter(adapter);
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    /**
     * Shows a "loading" line under the last row while another page can follow.
     */
    public void useDefaultFooter() {
        final int height = (int) (40 * getResources().getDisplayMetrics().density);
        final String text = getResources().getString(R.string.csrec_loading);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF666666);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        addItemDecoration(new ItemDecoration() {
            private boolean isLast(View view, RecyclerView parent) {
                int position = parent.getChildAdapterPosition(view);
                return hasMore && position != NO_POSITION && position == parent.getAdapter().getItemCount() - 1;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(0, 0, 0, isLast(view, parent) ? height : 0);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (isLast(child, parent)) {
                        c.drawText(text, parent.getWidth() / 2f, child.getBottom() + height / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
                    }
                }
            }
        });
    }

    /**
     * Ends the running load. empty: the page brought nothing; hasMore: another page can follow.
     */
    public void loadMoreFinish(boolean empty, boolean hasMore) {
        this.loading = false;
        this.hasMore = !empty && hasMore;
        invalidateItemDecorations();
    }
}
