/*
 * Binds a section header row from a Packet: an icon, a title and a "more" label, with top and
 * bottom padding given in dp by the caller. The row is clickable only when the packet's header has
 * a non-empty profileId. A click passes the whole packet to the listener.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

class MoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private TextView moreText;
    private FrescoThumbnailView iconView;
    private TextView titleText;

    private View rootView;

    private Packet item;

    private OnItemClickListener<Packet> listener;

    MoreHolder(View itemView, OnItemClickListener<Packet> listener)
    {
        super(itemView);

        this.rootView = itemView;
        this.listener = listener;

        moreText = (TextView) itemView.findViewById(R.id.tv_more);
        iconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);

        itemView.setOnClickListener(this);
    }

    /**
     * padding holds two dp values: index 0 is the top and index 1 the bottom. For example, {8, 0}
     * gives 8 dp above and none below. The array needs at least two entries.
     */
    public void bind(Packet item, int[] padding)
    {
        this.item = item;

        // The icon URL is read from item.body and the title from item.version.
        iconView.loadImage(item.body, R.drawable.listitem_header_default_icon, FrescoConfig.IconSize.HEADER,
                FrescoConfig.IconSize.HEADER);
        titleText.setText(item.version);

        if (item.header == null || StringUtils.isEmpty(item.header.profileId))
        {
            moreText.setVisibility(View.GONE);
            // setOnClickListener in the constructor made the view clickable. This line overrides
            // that state, and both branches run on every bind so a recycled holder gets the right
            // value.
            itemView.setClickable(false);
        }
        else
        {
            moreText.setVisibility(View.VISIBLE);
            itemView.setClickable(true);
        }

        Context context = rootView.getContext();
        // Left and right padding are always reset to zero.
        rootView.setPadding(0, DeviceUtils.dpToPx(context, padding[0]), 0,
                DeviceUtils.dpToPx(context, padding[1]));
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null && item != null)
        {
            listener.onItemClick(v, item);
        }
    }
}
