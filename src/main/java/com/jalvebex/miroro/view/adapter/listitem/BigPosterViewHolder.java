/*
 * Binds one ListItem into a large poster row with a cover, an optional corner icon, a user strip
 * with avatar and gender badge, and loading, nickname and title texts. The constructor caches the
 * child views and registers the holder as the row's click listener. bind stores the item so
 * onClick can pass it to the listener. bind sets each optional view both ways, so a recycled row
 * never keeps state from its previous item.
 */
package com.jalvebex.miroro.view.adapter.listitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class BigPosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private ListItemClickListener<ListItem> clickListener;
    /**
     * Set by bind and null until the first bind, which is why onClick checks it.
     */
    private ListItem currentItem;

    private TextView loadingText;
    private FrescoThumbnailView coverView;
    private FrescoThumbnailView iconView;
    private TextView titleText;
    private RelativeLayout userInfoLayout;
    private FrescoThumbnailView avatarView;
    private ImageView genderIcon;
    private TextView nameText;

    public BigPosterViewHolder(View itemView,ListItemClickListener<ListItem> listener) {
        super(itemView);
        clickListener = listener;
        coverView = itemView.findViewById(R.id.iv_cover);
        iconView = itemView.findViewById(R.id.iv_icon);
        loadingText = itemView.findViewById(R.id.tv_loading);
        nameText = itemView.findViewById(R.id.tv_name);
        titleText = itemView.findViewById(R.id.tv_title);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        genderIcon = itemView.findViewById(R.id.iv_gender);
        userInfoLayout = itemView.findViewById(R.id.rl_user_info);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap before any bind, or with no listener, is dropped.
        if(clickListener != null && currentItem != null){
            clickListener.onItemClick(v,currentItem);
        }
    }

    public void bind(ListItem item){
        currentItem = item;
        // The cover always loads, with default_live_small as the placeholder. Both the raw value
        // and its KasUtil thumbnail URL go to the loader.
        coverView.loadImage(item.cover, KasUtil.getThumbnailUrl(item.cover),R.drawable.default_live_small);
        if(KasUtil.isEmpty(item.icon)){
            iconView.setVisibility(View.GONE);
        }else{
            iconView.setVisibility(View.VISIBLE);
            iconView.loadImage(item.icon,KasUtil.getThumbnailUrl(item.icon),0);
        }
        // Only types "1" and "3" show the user strip; any other type, including null, hides it.
        // Only the exact string "female" switches the badge and the avatar placeholder, so a null
        // or unknown gender gets the male pair.
        if("1".equals(item.type) || "3".equals(item.type)){
            userInfoLayout.setVisibility(View.VISIBLE);
            int genderResId = R.drawable.user_man_big;
            int defaultUserResId = R.drawable.default_user_icon;
            if("female".equals(item.gender)){
                genderResId = R.drawable.user_female_big;
                defaultUserResId = R.drawable.default_user_icon_f;
            }
            avatarView.loadImage(item.avatar,KasUtil.getThumbnailUrl(item.avatar),defaultUserResId);
            genderIcon.setImageResource(genderResId);
        }else{
            userInfoLayout.setVisibility(View.GONE);
        }

        if(KasUtil.isEmpty(currentItem.loading)){
            // INVISIBLE rather than GONE, so the loading slot keeps its space and the layout does
            // not shift between rows with and without it.
            loadingText.setVisibility(View.INVISIBLE);
        }else{
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(currentItem.loading);
        }

        if(KasUtil.isEmpty(currentItem.nickname)){
            nameText.setVisibility(View.GONE);
        }else{
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(currentItem.nickname);
        }

        if(KasUtil.isEmpty(item.title)){
            titleText.setVisibility(View.GONE);
        }else{
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(item.title);
        }
    }
}
