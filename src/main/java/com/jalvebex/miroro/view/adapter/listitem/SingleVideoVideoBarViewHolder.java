package com.jalvebex.miroro.view.adapter.listitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvebex.miroro.view.adapter.dynamics.VideoBarPlay;

/** Row of a single video whose video bar plays in place; the list finds it through the row's tag. */
public abstract class SingleVideoVideoBarViewHolder extends RecyclerView.ViewHolder implements VideoBarPlay {
    public SingleVideoVideoBarViewHolder(View itemView) {
        super(itemView);
    }
}
