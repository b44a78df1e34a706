/*
 * Holds one RecyclerView row, caches child views by id, and passes taps on the whole row to an
 * item-click listener with the row's layout position. A tap is dropped if it comes within 500 ms
 * of the last tap that got through.
 */
package com.jalvebex.miroro.utils;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;

public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnItemClickListener onItemClickListener;
    private long lastClickTime = 0;
    private final SparseArray<View> views;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.views = new SparseArray<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public <T extends View> T getView(int viewId) {
        // Each id is searched with findViewById only once and then served from the cache. A null
        // result is stored too, so get returns null again and the tree is searched on the next
        // call.
        View view = this.views.get(viewId);
        if(view == null) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }

        return (T) view;
    }

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // Only accepted taps reset the timer. Example: taps at 1000, 1300 and 1600 ms. The gap
        // 1300 - 1000 = 300 drops the second tap, and 1600 - 1000 = 600 lets the third through.
        if(clickTime -lastClickTime >500){
            lastClickTime = clickTime;
            if(onItemClickListener!=null){
                onItemClickListener.onItemClick(v, this.getLayoutPosition());
            }
        }
    }
}
