/*
 * Base for RecyclerView adapters that keeps a context and an inflater for subclasses and reports
 * an item count set only through setItemCount. Here, onCreateViewHolder returns null and
 * onBindViewHolder is empty, which leaves both to subclasses.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{

    protected int itemCount = 0;
    protected Context context = null;
    protected LayoutInflater inflater;

    public BaseRecyclerAdapter(Context context)
    {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {

    }

    public void setItemCount(int itemCount)
    {
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount()
    {
        // This is zero until setItemCount is called, so the list starts empty.
        return itemCount;
    }
}
