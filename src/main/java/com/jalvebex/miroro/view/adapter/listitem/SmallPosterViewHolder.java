/*
 * Poster row that stores the item and loads only its cover, with default_color_bg as the
 * placeholder; a tap on the row hands the stored item to the listener. No text fields are bound,
 * so the item's other data has no effect on this row.
 */
package com.jalvebex.miroro.view.adapter.listitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class SmallPosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private ListItemClickListener<ListItem> clickListener;
    private ListItem currentItem;
    private FrescoThumbnailView posterView;

    public SmallPosterViewHolder(View itemView,ListItemClickListener<ListItem> listener) {
        super(itemView);
        clickListener = listener;
        posterView = itemView.findViewById(R.id.iv_poster_image);
        itemView.setOnClickListener(this);
    }

    public void bind(ListItem item){
        currentItem = item;
        posterView.loadImage(item.cover, KasUtil.getThumbnailUrl(item.cover),R.drawable.default_color_bg);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that come before the first bind or when there is no listener.
        if(clickListener != null && currentItem != null){
            clickListener.onItemClick(v,currentItem);
        }
    }
}
