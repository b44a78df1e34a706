package com.jalvebex.miroro.view.adapter.listitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.prefs.LoginHelper;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/** Row of a promoted item list in the dynamics list: its cover and name; a tap opens it. */
public class SlidingItemListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final FrescoThumbnailView coverView;
    private final TextView titleView;
    private final String fromView;
    private ListItem item;

    public SlidingItemListViewHolder(View itemView, String fromView) {
        super(itemView);
        this.fromView = fromView;
        coverView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_cover);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        itemView.setOnClickListener(this);
    }

    public void bind(ListItem item) {
        this.item = item;
        coverView.loadImage(item.mCover, R.drawable.default_color_bg);
        titleView.setText(item.mName);
    }

    @Override
    public void onClick(View v) {
        if (item == null) {
            return;
        }
        LoginHelper.open(v.getContext(), item.mType, item.mTargetKey, item.mName, LoginHelper.buildJson("_fromView", fromView));
    }
}
