/*
 * Declares one callback, onLoadMore, which receives the LmRecyclerView it concerns.
 */
package tv.miroro.record.common.widget.adapterview.loadmore;

public interface LoadMoreHandler {
    void onLoadMore(LmRecyclerView recyclerView);
}
