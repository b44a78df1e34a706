package com.jalvebex.miroro.view.adapter.drag;

import android.annotation.SuppressLint;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * A list whose rows can be reordered: in edit mode (itemEditMode 1) touching a row starts its
 * drag through the page's ListCallback, and DragCallback moves it in the list.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
    protected final List<T> list;
    protected int itemEditMode = 0;
    private final ListCallback callback;
    private final int itemResId;
    private final OnItemClickListener itemClickListener;
    private final OnItemLongClickListener itemLongClickListener;

    public ItemAdapter(ListCallback callback, List<T> list, @LayoutRes int itemResId, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener) {
        this.callback = callback;
        this.list = list;
        this.itemResId = itemResId;
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
    }

    public abstract void bindItem(ItemHolder holder, T item, ListCallback callback);

    public void setEditMode(int editMode) {
        itemEditMode = editMode;
    }

    /** Moves the row at from to to, as a drag over the other rows does. */
    public void onItemMove(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemResId, parent, false);
        final ItemHolder holder = new ItemHolder(view, itemClickListener, itemLongClickListener);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (itemEditMode == 1 && event.getAction() == MotionEvent.ACTION_DOWN && callback != null) {
                    callback.startDrag(holder);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItem(holder, list.get(position), callback);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /** A row of a reorderable list. */
    public static class ItemHolder extends RecyclerAdapter.ViewHolder {

        public ItemHolder(View itemView, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
        }

        /** The view's background resource; 0 removes it. */
        public ItemHolder setBackground(int id, int resId) {
            getView(id).setBackgroundResource(resId);
            return this;
        }

        public ItemHolder loadImage(int id, String url, int defaultRes, int width, int height) {
            ((FrescoThumbnailView) getView(id)).loadImage(url, defaultRes, width, height);
            return this;
        }
    }
}
