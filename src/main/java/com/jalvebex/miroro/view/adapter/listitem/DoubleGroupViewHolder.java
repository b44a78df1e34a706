/*
 * Row holder that passes a click to its listener with the current item, but only when both private
 * fields are non-null. Its protected constructor only calls the superclass.
 */
package com.jalvebex.miroro.view.adapter.listitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvebex.miroro.constants.ListItem;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;

public class DoubleGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ListItemClickListener<ListItem> clickListener;
    private ListItem currentItem;

    protected DoubleGroupViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null && currentItem != null){
            clickListener.onItemClick(v,currentItem);
        }
    }
}
