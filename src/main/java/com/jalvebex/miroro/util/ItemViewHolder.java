package com.jalvebex.miroro.util;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;

/**
 * 列表行：子视图只查找一次；点击整行时把行的位置交给监听器
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }
}
