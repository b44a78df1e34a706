package tv.miroro.record.ui.adapter;

/**
 * Callback interface for RecyclerView item click events.
 */
public interface OnItemClickListener {
}
