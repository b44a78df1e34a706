/*
 * Renders one video card: a cover with two corners rounded, an optional badge, a creator line of
 * nickname plus gender icon, an optional tag and the video name. Taps on the card forward the last
 * bound item to the listener. The context is kept from construction for building the creator
 * line's inline drawable.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

class VideoCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private OnItemClickListener<CategoryItem> listener;

    private FrescoThumbnailView cover;
    private FrescoThumbnailView icon;
    private TextView creatorText;
    private TextView tagText;
    private TextView videoNameText;

    private CategoryItem item;

    /**
     * Taken once from the item view; bind uses it to resolve the gender drawable.
     */
    private Context context;

    VideoCardHolder(View itemView, OnItemClickListener<CategoryItem> listener)
    {
        super(itemView);
        this.listener = listener;
        cover = (FrescoThumbnailView) itemView.findViewById(R.id.iv_cover);
        context = itemView.getContext();
        Resources resources = context.getResources();
        int radius = resources.getDimensionPixelSize(R.dimen.radiur_total);
        // Two of the four corner radii use the shared dimension and the other two are zero.
        cover.setCornerRadii(radius, radius, 0.0F, 0.0F);
        icon = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
        creatorText = (TextView) itemView.findViewById(R.id.tv_left_creator);
        tagText = (TextView) itemView.findViewById(R.id.tv_right_tag);
        videoNameText = (TextView) itemView.findViewById(R.id.tv_video_name);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null && item != null)
        {
            listener.onItemClick(v, item);
        }
    }

    public void bind(CategoryItem item)
    {
        this.item = item;
        // Uses the same cover size constants and placeholder as the channel card.
        cover.loadImage(item.cover, R.drawable.default_live_small, FrescoConfig.ChannelCover.WIDTH,
                FrescoConfig.ChannelCover.HEIGHT);
        // An empty badge URL hides the icon; otherwise it loads at badge size with no placeholder.
        if (StringUtils.isEmpty(item.icon))
        {
            icon.setVisibility(View.GONE);
        }
        else
        {
            icon.setVisibility(View.VISIBLE);
            icon.loadImage(item.icon, 0, FrescoConfig.IconSize.BADGE, FrescoConfig.IconSize.BADGE);
        }

        int resId = R.drawable.user_man_big;
        // The gender icon stays male unless gender is exactly "female".
        if ("female".equals(item.gender))
        {
            resId = R.drawable.user_female_big;
        }
        Spanny builder = new Spanny();
        // The creator line is always set; unlike the tag below, the nickname has no empty check.
        builder.append(item.nickname).append(" ").appendIntrinsicDrawable(context, resId);
        creatorText.setText(builder);

        if (StringUtils.isEmpty(this.item.tag))
        {
            // GONE removes the tag's space when it is empty, and the else branch restores it for
            // recycled holders.
            tagText.setVisibility(View.GONE);
        }
        else
        {
            tagText.setVisibility(View.VISIBLE);
            tagText.setText(this.item.tag);
        }
        // The video name is set without an empty check, so the view is never hidden.
        videoNameText.setText(this.item.title);
    }
}
