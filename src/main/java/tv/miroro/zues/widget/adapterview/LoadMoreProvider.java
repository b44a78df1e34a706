package tv.miroro.zues.widget.adapterview;

/** A list that asks for the next page when scrolled to its end. */
public interface LoadMoreProvider {
    void setLoadMoreListener(LoadMoreListener listener);

    void finishLoadMore();

    void setCanLoadMore(boolean canLoadMore);
}
