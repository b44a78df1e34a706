package tv.miroro.record.common.widget.adapterview.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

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
     * Ends the running load. empty: the page brought nothing; hasMore: another page can follow.
     */
    public void loadMoreFinish(boolean empty, boolean hasMore) {
        this.loading = false;
        this.hasMore = !empty && hasMore;
    }
}
