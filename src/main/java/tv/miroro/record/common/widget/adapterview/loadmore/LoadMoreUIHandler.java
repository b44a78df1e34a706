/*
 * Declares four callbacks, each given the LmRecyclerView, for loading, finished with empty and
 * hasMore flags, waiting, and error with code and message.
 */
package tv.miroro.record.common.widget.adapterview.loadmore;

public interface LoadMoreUIHandler {

    void onLoading(final LmRecyclerView recyclerView);

    public void onLoadFinish(final LmRecyclerView recyclerView, boolean empty, boolean hasMore);

    public void onWaitToLoadMore(LmRecyclerView recyclerView);

    public void onLoadError(LmRecyclerView recyclerView, int errorCode, String errorMessage);
}
