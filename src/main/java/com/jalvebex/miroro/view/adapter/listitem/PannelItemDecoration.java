package com.jalvebex.miroro.view.adapter.listitem;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spacing around the grid's cards; rows that take the whole width (headers, footers) get none. */
public class PannelItemDecoration extends RecyclerView.ItemDecoration {
    private final GridLayoutManager layoutManager;
    private final int space;

    public PannelItemDecoration(GridLayoutManager layoutManager, int space) {
        this.layoutManager = layoutManager;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean wide = position < 0
                || layoutManager.getSpanSizeLookup().getSpanSize(position) == layoutManager.getSpanCount();
        int s = wide ? 0 : space;
        outRect.set(s, s, s, s);
    }
}
