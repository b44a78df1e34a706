/*
 * Binds a CategoryItem as a user row. It shows an avatar with a placeholder chosen by gender, the
 * nickname with a gender icon, and an extra icon when role is 1. It also shows the room number
 * with an optional fans count, and a live icon when liveStatus is 1. A click passes the last bound
 * item to the listener.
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
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

class UserCardHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener {

	private FrescoThumbnailView coverView;
	private TextView topText;
	private TextView bottomText;
	private ImageView rightIcon;

	private CategoryItem item;
	private OnItemClickListener<CategoryItem> clickListener;

	UserCardHolder(View itemView, OnItemClickListener<CategoryItem> listener) {
        super(itemView);
        this.clickListener = listener;

        coverView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_image);
		// Fade-in is turned off for the avatar.
		coverView.setFadeIn(false);
		topText = (TextView) itemView.findViewById(R.id.tv_top);
		bottomText = (TextView) itemView.findViewById(R.id.tv_bottom);
		rightIcon = (ImageView) itemView.findViewById(R.id.iv_right);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null && item != null) {
            clickListener.onItemClick(v, item);
        }
    }

    public void bind(CategoryItem item) {
        this.item = item;

        Context context = itemView.getContext();

        // The male placeholder and icon are the defaults; only the exact gender "female" switches
        // both to the female versions.
        int coverIcon = R.drawable.default_user_icon;
        int genderIcon = R.drawable.user_man_big;
        if("female".equals(item.gender)) {
            coverIcon = R.drawable.default_user_icon_f;
            genderIcon = R.drawable.user_female_big;
        }
		coverView.loadImage(item.cover,
				coverIcon,
				FrescoConfig.ImageScale.avatarSize,
				FrescoConfig.ImageScale.avatarSize);

		Spanny sb = new Spanny();
		sb.append(item.nickname).append(" ")
				.appendIntrinsicDrawable(context, genderIcon);
		// A role of 1 adds a second inline icon after the gender icon.
		if (1 == item.role) {
			sb.append(" ").appendIntrinsicDrawable(context, R.drawable.my_level);
		}
		// The top line is capped at 200 dp, so a long nickname cannot push the icons off the row.
		topText.setMaxWidth(DeviceUtils.dp2px(context, 200.0F));
		topText.setText(sb);

		// The bottom line appears only when roomId is non-empty. The fans text is added straight
		// after the room id. Example: roomId "123" with fansCount "5000" gives the icon, two
		// spaces, "123", the str_fans string, then the formatted count.
		if (!StringUtils.isEmpty(this.item.roomId)) {
			bottomText.setVisibility(View.VISIBLE);
			Spanny sb1 = new Spanny();
			sb1.appendIntrinsicDrawable(context, R.drawable.my_room_number).append("  ").append(this.item.roomId);
			if (!StringUtils.isEmpty(this.item.fansCount)) {
				sb1.append(context.getString(R.string.str_fans))
						.append(NumberFormatUtil.format(this.item.fansCount));
			}
			bottomText.setText(sb1);
		} else {
			bottomText.setVisibility(View.GONE);
		}

		// 1 marks a user who is live right now
		if (1 == item.liveStatus) {
			rightIcon.setVisibility(View.VISIBLE);
			rightIcon.setImageResource(R.drawable.onlive_now);
		} else {
            rightIcon.setVisibility(View.GONE);
		}
    }
}
