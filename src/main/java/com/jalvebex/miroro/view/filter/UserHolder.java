/*
 * Renders one user row: an avatar, a top line with the nickname followed by inline gender and
 * optional level icons, an optional bottom line with room number and profile id, and an arrow on
 * the right. Taps on the row pass the last bound item to the listener.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private TextView topText;
    private TextView bottomText;
    private FrescoThumbnailView avatar;
    private ImageView rightIcon;
    private CategoryItem item;

    private OnItemClickListener<CategoryItem> listener;

    UserHolder(View itemView, OnItemClickListener<CategoryItem> listener)
    {
        super(itemView);
        this.listener = listener;

        avatar = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
        // Avatar animation is switched off once for this holder; bind never changes it.
        avatar.setAnimated(false);

        topText = (TextView) itemView.findViewById(R.id.tv_top);
        bottomText = (TextView) itemView.findViewById(R.id.tv_bottom);

        rightIcon = (ImageView) itemView.findViewById(R.id.iv_right);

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
        Context context = itemView.getContext();

        int defaultResId = R.drawable.default_user_icon;
        int genderResId = R.drawable.user_man_big;
        // An exact "female" gender switches both the avatar placeholder and the inline gender
        // icon; anything else keeps the male ones.
        if ("female".equals(item.gender))
        {
            defaultResId = R.drawable.default_user_icon_f;
            genderResId = R.drawable.user_female_big;
        }
        // The avatar image is read from item.cover.
        avatar.loadImage(item.cover, defaultResId, FrescoConfig.ImageScale.SMALL, FrescoConfig.ImageScale.SMALL);

        Spanny content = new Spanny();
        // The nickname, a space, then the gender drawable inline at its intrinsic size.
        content.append(item.nickname).append(" ").appendIntrinsicDrawable(context, genderResId);
        // Only a levelFlag of exactly 1 adds the level icon, after another space.
        if (1 == item.levelFlag)
        {
            content.append(" ").appendIntrinsicDrawable(context, R.drawable.my_level);
        }

        // Caps the top line at 200 dp, converted to pixels for the current screen density.
        topText.setMaxWidth(DeviceUtils.dpToPx(context, 200.0F));
        topText.setText(content);

        // The bottom line appears only when profileId is set. The room part is added only when
        // roomId is also set. With both present the line reads: room icon, two spaces, roomId,
        // four spaces, then the formatted profile-id string.
        if (!StringUtils.isEmpty(item.profileId))
        {
            bottomText.setVisibility(View.VISIBLE);
            Spanny builder = new Spanny();
            if (!StringUtils.isEmpty(item.roomId))
            {
                builder.appendIntrinsicDrawable(context, R.drawable.my_room_number).append("  ").append(item.roomId).append("    ");
            }
            builder.append(context.getString(R.string.profile_id, item.profileId));
            bottomText.setText(builder);
        }
        else
        {
            bottomText.setVisibility(View.GONE);
        }

        // The arrow is made visible and set on every bind.
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.home_arrow_icon);
    }
}
