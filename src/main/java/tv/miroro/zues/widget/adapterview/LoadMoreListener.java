package tv.miroro.zues.widget.adapterview;

public interface LoadMoreListener {
    void onLoadMore();
}
