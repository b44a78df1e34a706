package tv.miroro.zues.widget.adapterview;

/** Tells a page whether its list may take over scrolling. */
public interface ScrollCallback extends AdapterListener {
    boolean isEnabled();
}
