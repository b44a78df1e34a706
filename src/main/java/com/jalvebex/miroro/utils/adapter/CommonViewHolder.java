/*
 * Holds one inflated row view for a BaseAdapter and caches its child lookups by id. The holder is
 * stored as the row's tag, so a recycled convertView leads straight back to its holder and its
 * cache.
 */
package com.jalvebex.miroro.utils.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的ViewHolder，用于给item的view填充view
 */
public class CommonViewHolder {

    private View contentView;
    private final SparseArray<View> views;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        views = new SparseArray<View>();
        contentView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        contentView.setTag(this);
    }

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId);
        }
        // This assumes every convertView was created here with the same layoutId; otherwise the
        // tag cast or the cached views would not match.
        return (CommonViewHolder) convertView.getTag();
    }

    public View getView() {
        return contentView;
    }

    /**
     * 查找缓存view的方法
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = contentView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

}
