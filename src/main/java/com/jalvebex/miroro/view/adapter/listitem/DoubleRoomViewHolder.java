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
 * Holder for a live room card, two to a row: cover, anchor, online count and title. A tap before
 * the first bind does nothing.
 */
public class DoubleRoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ListItemClickListener<ListItem> clickListener;
    private ListItem currentItem;
    private FrescoThumbnailView coverView;
    private FrescoThumbnailView avatarView;
    private TextView nameText;
    private TextView countText;
    private TextView titleText;

    public DoubleRoomViewHolder(View itemView, ListItemClickListener<ListItem> listener) {
        super(itemView);
        clickListener = listener;
        coverView = itemView.findViewById(R.id.iv_cover);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nameText = itemView.findViewById(R.id.tv_name);
        countText = itemView.findViewById(R.id.tv_count);
        titleText = itemView.findViewById(R.id.tv_title);
        itemView.setOnClickListener(this);
    }

    public void bind(ListItem item) {
        currentItem = item;
        coverView.loadImage(item.cover, KasUtil.getThumbnailUrl(item.cover), R.drawable.default_color_bg);
        avatarView.loadImage(item.avatar, KasUtil.getThumbnailUrl(item.avatar), R.drawable.default_color_bg);
        nameText.setText(item.nickname);
        countText.setText(KasUtil.formatCount(item.onlineCount));
        titleText.setText(item.name);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null && currentItem != null) {
            clickListener.onItemClick(v, currentItem);
        }
    }
}
