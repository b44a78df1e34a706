package com.jalvebex.miroro.view.recycle;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Row views of a RecyclerView by adapter position; null when the row is not laid out. */
public class RecyclerViewItemPositionGetter implements ItemsPositionGetter {
    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;

    public RecyclerViewItemPositionGetter(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public View getChildAt(int position) {
        return layoutManager != null ? layoutManager.findViewByPosition(position) : null;
    }
}
