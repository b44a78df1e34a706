/*
 * A RecyclerView holder that caches its child views by id and reports clicks on the whole item
 * view to an OnItemClickListener, with the holder's layout position, ignoring clicks that come too
 * soon after the last accepted one.
 */
package com.jalvebex.miroro.prefs;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;


import tv.miroro.zues.widget.adapterview.OnItemClickListener;

public class ClickViewHolder extends RecyclerView.ViewHolder implements
                                                             View.OnClickListener {
    private OnItemClickListener listener;
    private long lastClickTime = 0L;
    private final SparseArray<View> views;

    public ClickViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        views = new SparseArray<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T)view;
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // ignore repeated clicks within 500 ms
        if (currentTime - lastClickTime > 500L) {
            lastClickTime = currentTime;
            if (listener != null) {
                listener.onItemClick(view, getLayoutPosition());
            }
        }
    }
}
