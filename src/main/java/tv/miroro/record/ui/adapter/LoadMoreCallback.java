/*
 * Constants shared by load-more adapters: the footer view type and the no-footer state.
 */
package tv.miroro.record.ui.adapter;

public interface LoadMoreCallback {
    public static final int ITEM_FOOTER = 273;

    public static final int STATE_NONE = -1;

}
