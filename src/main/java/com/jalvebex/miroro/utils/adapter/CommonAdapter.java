/*
 * Supplies a BaseAdapter for list-style views over a list, and subclasses write only bindView.
 * getView fetches a recycled or newly inflated CommonViewHolder for layoutId, passes it and the
 * item at that position to bindView, and returns the holder's root view.
 */
package com.jalvebex.miroro.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    protected final int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (data == null) {
            data = new ArrayList<>();
        }
        this.items = data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // An index at or past the end yields null, so bindView has to accept a null item.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(context, convertView, parent, layoutId);
        bindView(holder, getItem(position));
        return holder.getView();
    }

    public abstract void bindView(CommonViewHolder holder, T obj);
}
