package tv.miroro.zues.widget.adapterview;

/** A listener handed through a pager adapter to its pages. */
public interface AdapterListener {
}
