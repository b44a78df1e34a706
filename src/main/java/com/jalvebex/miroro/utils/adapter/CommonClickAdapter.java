/*
 * Provides a RecyclerView adapter for one row layout that reports row taps to a listener by layout
 * position. onCreateViewHolder inflates layoutId into a ViewHolder that carries the adapter's
 * listeners. onBindViewHolder then hands that holder and the item at the position to the
 * subclass's fillItem. The ViewHolder caches child views by id and handles its own clicks and long
 * clicks.
 */
package com.jalvebex.miroro.utils.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 基于recyclerView实现。不能配置headview,footview
 */
public abstract class CommonClickAdapter<T> extends RecyclerView.Adapter {

    private List<T> items;
    private int layoutId;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public CommonClickAdapter(List<T> items, @LayoutRes int layoutId, OnItemClickListener clickListener) {
        this.items = items;
        this.layoutId = layoutId;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this ViewHolder type, unless a
        // subclass overrides createItemViewHolder to return another.
        CommonClickAdapter.ViewHolder viewHolder = (CommonClickAdapter.ViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // row, because RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view, clickListener, longClickListener);
    }

    /**
     * 给Item填充数据
     */
    public void bindItem(ViewHolder holder, int positon) {
        // Unlike getItemCount, this does not check items for null; it is only reached when the
        // count is above zero.
        fillItem(holder, items.get(positon));
    }

    public abstract void fillItem(ViewHolder holder, T item);

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private SparseArray<View> views;
        private OnItemClickListener clickListener;
        private OnItemLongClickListener longClickListener;


        public ViewHolder(View view, OnItemClickListener listener, OnItemLongClickListener longClickListener) {
            super(view);
            clickListener = listener;
            this.longClickListener = longClickListener;
            views = new SparseArray<>();
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * 查找缓存view的方法
         */
        public <V extends View> V findView(int viewId) {
            // Each id is searched in the row once and then served from the SparseArray; an id that
            // is not found stays null and is searched again on every call.
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            // The cast is unchecked, so asking for the wrong V shows up as a ClassCastException at
            // the caller.
            return (V) view;
        }

        public ViewHolder setText2(int viewId, String text) {
            TextView tv = findView(viewId);
            tv.setText(text);
            return this;
        }

        public ViewHolder enableItemClick() {
            itemView.setOnClickListener(this);
            return this;
        }


        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getLayoutPosition gives the position as currently laid out, which can differ
                // from the adapter position while updates are pending.
                clickListener.onItemClick(view, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(view, getLayoutPosition());
            }
            // Returning false means the long press is not reported as consumed.
            return false;
        }
    }
}
