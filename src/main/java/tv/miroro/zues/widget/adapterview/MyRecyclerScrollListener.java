package tv.miroro.zues.widget.adapterview;

public interface MyRecyclerScrollListener {
    boolean isEnabled();
}
