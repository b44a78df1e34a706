package com.jalvebex.miroro.view.adapter.listitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Holder for a video card, two to a row: cover, creator, game tag and name. A tap before the
 * first bind does nothing.
 */
public class DoubleVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ListItemClickListener<ListItem> clickListener;
    private ListItem currentItem;
    private FrescoThumbnailView coverView;
    private TextView creatorText;
    private TextView tagText;
    private TextView nameText;

    public DoubleVideoViewHolder(View itemView, ListItemClickListener<ListItem> listener) {
        super(itemView);
        clickListener = listener;
        coverView = itemView.findViewById(R.id.iv_cover);
        creatorText = itemView.findViewById(R.id.tv_left_creator);
        tagText = itemView.findViewById(R.id.tv_right_tag);
        nameText = itemView.findViewById(R.id.tv_video_name);
        itemView.setOnClickListener(this);
    }

    public void bind(ListItem item) {
        currentItem = item;
        coverView.loadImage(item.cover, KasUtil.getThumbnailUrl(item.cover), R.drawable.default_color_bg);
        creatorText.setText(item.nickname);
        tagText.setText(item.gameName);
        nameText.setText(item.name);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null && currentItem != null) {
            clickListener.onItemClick(v, currentItem);
        }
    }
}
