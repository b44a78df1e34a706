package tv.miroro.zues.widget.adapterview;

public interface PullToRefreshListener {
    void onRefresh();
}
