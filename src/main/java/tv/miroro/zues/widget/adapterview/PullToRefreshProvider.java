package tv.miroro.zues.widget.adapterview;

/** A list that refreshes when pulled down. */
public interface PullToRefreshProvider {
    void stopRefreshing();

    void setPullToRefreshListener(PullToRefreshListener listener);
}
