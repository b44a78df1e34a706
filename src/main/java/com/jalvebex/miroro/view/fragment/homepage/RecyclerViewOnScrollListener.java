package com.jalvebex.miroro.view.fragment.homepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Slides a header laid over a list (the list padded by its height) out of sight while the list
 * scrolls on, and back in while it scrolls back.
 */
public class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {
    private final View header;

    public RecyclerViewOnScrollListener(View header) {
        this.header = header;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        float y = header.getTranslationY() - dy;
        header.setTranslationY(Math.max(-header.getHeight(), Math.min(0, y)));
    }
}
