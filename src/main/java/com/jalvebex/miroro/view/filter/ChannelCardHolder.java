/*
 * Renders one channel card from a CategoryItem and forwards taps on the whole card to the supplied
 * listener with the last bound item. The constructor looks up the child views once and rounds the
 * cover. bind then fills each view. Every optional field hides its view when empty and shows it
 * again when present, because RecyclerView reuses holders and a view hidden for one item would
 * otherwise stay hidden for the next.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

class ChannelCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    /**
     * May be null, in which case onClick does nothing.
     */
    private OnItemClickListener<CategoryItem> listener;

    private FrescoThumbnailView cover;
    private FrescoThumbnailView icon;
    private TextView nameText;
    private TextView loadingText;
    private TextView countText;
    private TextView titleText;

    /**
     * Set by bind and read by onClick; it stays null until the first bind, so an earlier tap is
     * ignored.
     */
    private CategoryItem item;

    private RelativeLayout userInfoLayout;
    private FrescoThumbnailView avatar;
    private ImageView genderIcon;

    ChannelCardHolder(View itemView, OnItemClickListener<CategoryItem> listener)
    {
        super(itemView);

        this.listener = listener;

        cover = (FrescoThumbnailView) itemView.findViewById(R.id.iv_cover);
        Context context = itemView.getContext();
        int radius = context.getResources().getDimensionPixelSize(R.dimen.radiur_total);
        // Two of the four corner radii take the shared dimension and the other two are zero.
        cover.setCornerRadii(radius, radius, 0.0F, 0.0F);

        icon = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
        loadingText = (TextView) itemView.findViewById(R.id.tv_loading);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        countText = (TextView) itemView.findViewById(R.id.tv_count);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);

        avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_avatar);
        genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
        userInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_user_info);

        // The whole item view, not a child, is the click target.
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
        cover.loadImage(item.cover, R.drawable.default_live_small, FrescoConfig.ChannelCover.WIDTH,
                FrescoConfig.ChannelCover.HEIGHT);

        // An empty icon URL hides the badge; otherwise it loads at badge size with no placeholder
        // (0).
        if (StringUtils.isEmpty(item.icon))
        {
            icon.setVisibility(View.GONE);
        }
        else
        {
            icon.setVisibility(View.VISIBLE);
            icon.loadImage(item.icon, 0, FrescoConfig.IconSize.BADGE, FrescoConfig.IconSize.BADGE);
        }

        //直播间正在加载
        if (!StringUtils.isEmpty(item.tag))
        {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(item.tag);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the label's space reserved, so the card layout does
            // not shift when there is no tag.
            loadingText.setVisibility(View.INVISIBLE);
        }
        if (!StringUtils.isEmpty(item.onlineCount))
        {
            countText.setVisibility(View.VISIBLE);
            // The raw count string goes through NumberFormatUtil before it is shown.
            countText.setText(NumberFormatUtil.format(item.onlineCount));
        }
        else
        {
            countText.setVisibility(View.GONE);
        }

        // Only a type of "1" or "3" shows the avatar and gender block; any other value, including
        // null, hides it.
        if ("1".equals(item.type) || "3".equals(item.type))
        {
            userInfoLayout.setVisibility(View.VISIBLE);

            int genderIconResId = R.drawable.user_man_big;
            int defaultIconResId = R.drawable.default_user_icon;
            // Male drawables are the default; only an exact "female" swaps both the gender icon
            // and the avatar placeholder.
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

        // this.item is the same object as the parameter at this point, so both spellings read the
        // same data.
        if (StringUtils.isEmpty(this.item.nickname))
        {
            nameText.setVisibility(View.GONE);
        }
        else
        {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(this.item.nickname);
        }
        //直播间标题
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
