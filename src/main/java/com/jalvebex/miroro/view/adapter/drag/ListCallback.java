package com.jalvebex.miroro.view.adapter.drag;

import android.support.v7.widget.RecyclerView;

/** The page of a reorderable list: starts dragging a row. */
public interface ListCallback {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
