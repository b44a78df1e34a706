/*
 * Renders one live-room card from a CategoryItem and passes taps on the whole card to the listener
 * with the last bound item. Unlike the channel card, it has no online-count view and loads the
 * cover at a size derived from one width constant. bind sets both the shown and hidden state of
 * each optional view, so a recycled holder never keeps the previous item's visibility.
 */
package com.jalvebex.miroro.view.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

class LiveCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private OnItemClickListener<CategoryItem> listener;

    private FrescoThumbnailView cover;
    private FrescoThumbnailView icon;
    private TextView nameText;
    private TextView loadingText;
    private TextView titleText;

    private CategoryItem item;

    private RelativeLayout userInfoLayout;
    private FrescoThumbnailView avatar;
    private ImageView genderIcon;

    /**
     * Looks up every child view once; bind relies on all of them existing in the inflated layout.
     */
    LiveCardHolder(View itemView, OnItemClickListener<CategoryItem> listener)
    {
        super(itemView);

        this.listener = listener;

        cover = (FrescoThumbnailView) itemView.findViewById(R.id.iv_cover);
        icon = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
        loadingText = (TextView) itemView.findViewById(R.id.tv_loading);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);

        avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
        genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
        userInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_user_info);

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
        // The height is the width divided by 12 and then multiplied by 5, a 12:5 shape; for
        // example, a 600 px width loads at 250 px.
        cover.loadImage(item.cover, R.drawable.default_live_small, FrescoConfig.LIVE_COVER_WIDTH,
                FrescoConfig.LIVE_COVER_WIDTH / 12 * 5);

        if (StringUtils.isEmpty(item.icon))
        {
            // With no badge URL the icon is removed from layout entirely.
            icon.setVisibility(View.GONE);
        }
        else
        {
            icon.setVisibility(View.VISIBLE);
            icon.loadImage(item.icon, 0, FrescoConfig.IconSize.BADGE, FrescoConfig.IconSize.BADGE);
        }

        // Only a type of "1" or "3" shows the avatar and gender block; null or any other value
        // hides it.
        if ("1".equals(item.type) || "3".equals(item.type))
        {
            userInfoLayout.setVisibility(View.VISIBLE);

            int genderIconResId = R.drawable.user_man_big;
            int defaultIconResId = R.drawable.default_user_icon;
            // Only an exact "female" switches to the female gender icon and avatar placeholder;
            // null or any other value keeps the male ones.
            if ("female".equals(item.gender))
            {
                genderIconResId = R.drawable.user_female_big;
                defaultIconResId = R.drawable.default_user_icon_f;
            }
            avatar.loadImage(item.avatar, defaultIconResId, FrescoConfig.ImageScale.SMALL, FrescoConfig.ImageScale.SMALL);
            genderIcon.setImageResource(genderIconResId);
        }
        else
        {
            userInfoLayout.setVisibility(View.GONE);
        }

        //正在加载
        if (StringUtils.isEmpty(this.item.tag))
        {
            // INVISIBLE keeps the tag's space reserved, so the card keeps the same layout whether
            // or not a tag is present.
            loadingText.setVisibility(View.INVISIBLE);
        }
        else
        {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(this.item.tag);
        }
        // Nickname and title use GONE when empty, so they take no space at all.
        if (StringUtils.isEmpty(this.item.nickname))
        {
            nameText.setVisibility(View.GONE);
        }
        else
        {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(this.item.nickname);
        }
        if (StringUtils.isEmpty(item.title))
        {
            titleText.setVisibility(View.GONE);
        }
        else
        {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(item.title);
        }
    }
}
