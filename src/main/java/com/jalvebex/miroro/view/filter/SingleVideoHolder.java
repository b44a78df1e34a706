/*
 * Binds one CategoryItem to a single-video card: thumbnail, time label, rank badge, title, play,
 * comment and gift counts, and the creator's name with a gender icon. Each optional field is set
 * to GONE when empty and back to VISIBLE when it has a value. Because holders are recycled, both
 * branches are needed, or a reused card would keep the last row's state. A click passes the most
 * recently bound item to the listener.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

class SingleVideoHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener {

	private Context context;
	private LinearLayout topLayout;
	private FrescoThumbnailView thumbView;
	private TextView timeText;
	private TextView titleText;
	private TextView onlineCountText;
	private TextView commentCountText;
	private TextView giftCountText;
	private TextView creatorText;
	private TextView rankText;

	private CategoryItem item;
	private OnItemClickListener<CategoryItem> clickListener;

	SingleVideoHolder(View itemView, OnItemClickListener<CategoryItem> listener) {
		super(itemView);
		this.clickListener = listener;

		context = itemView.getContext();
		topLayout = (LinearLayout) itemView.findViewById(R.id.ll_top);
		thumbView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_video_thumb);
		timeText = (TextView) itemView.findViewById(R.id.tv_time);
		titleText = (TextView) itemView.findViewById(R.id.tv_video_title);
		onlineCountText = (TextView) itemView.findViewById(R.id.tv_online_count);
		commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
		giftCountText = (TextView) itemView.findViewById(R.id.tv_gift_count);
		creatorText = (TextView) itemView.findViewById(R.id.tv_creator);
		rankText = (TextView) itemView.findViewById(R.id.tv_rank);

		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Before the first bind, item is null, so early clicks are ignored.
		if (clickListener != null && item != null) {
			clickListener.onItemClick(v, item);
		}
	}

	/**
	 * Row 0 gets no top margin; every other row gets 10 dp, so stacked cards are spaced apart but
	 * the list starts flush.
	 */
	public void bind(CategoryItem item, int position) {
		this.item = item;

		// The margins are changed on the existing params object, which assumes ll_top's parent
		// uses margin layout params, or the cast fails.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
		if (position == 0) {
			params.setMargins(0, 0, 0, 0);
		} else {
			params.setMargins(0, DeviceUtils.dp2px(context, 10.0F), 0, 0);
		}

		thumbView.loadImage(this.item.cover, R.drawable.default_color_bg, 250, 140);

		// timeLabel wins over duration. Example: an empty timeLabel and a duration of "03:12"
		// shows "03:12"; if both are empty the time view is hidden.
		if (!StringUtils.isEmpty(this.item.timeLabel)) {
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(this.item.timeLabel);
		} else if (!StringUtils.isEmpty(this.item.duration)) {
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(this.item.duration);
		} else {
			timeText.setVisibility(View.GONE);
		}

		// Ranks "1", "2" and "3" get their own backgrounds; any other non-empty rank, such as "7",
		// gets the generic one. The text is always the rank itself.
		if (!StringUtils.isEmpty(this.item.rank)) {
			rankText.setVisibility(View.VISIBLE);
			if (this.item.rank.equals("1")) {
				rankText.setBackgroundResource(R.drawable.ic_rank_1);
				rankText.setText(this.item.rank);
			} else if (this.item.rank.equals("2")) {
				rankText.setBackgroundResource(R.drawable.ic_rank_2);
				rankText.setText(this.item.rank);
			} else if (this.item.rank.equals("3")) {
				rankText.setBackgroundResource(R.drawable.ic_rank_3);
				rankText.setText(this.item.rank);
			} else {
				rankText.setBackgroundResource(R.drawable.ic_rank_noraml);
				rankText.setText(this.item.rank);
			}
		} else {
			rankText.setVisibility(View.GONE);
		}

		titleText.setText(this.item.title);

		if (!StringUtils.isEmpty(this.item.playCount)) {
			// Each count line is an inline icon, two spaces, then the count formatted by
			// NumberFormatUtil; the comment and gift lines below follow the same pattern.
			Spanny sb = new Spanny();
			sb.appendIntrinsicDrawable(context, R.drawable.videolist_play_icon).append("  ").append(NumberFormatUtil.format(this.item.playCount));
			onlineCountText.setVisibility(View.VISIBLE);
			onlineCountText.setText(sb);
		} else {
			onlineCountText.setVisibility(View.GONE);
		}


		if (!StringUtils.isEmpty(this.item.commentCount)) {
			Spanny sb = new Spanny();
			sb.appendIntrinsicDrawable(context, R.drawable.videolist_message_icon).append("  ").append(NumberFormatUtil.format(this.item.commentCount));
			commentCountText.setVisibility(View.VISIBLE);
			commentCountText.setText(sb);
		} else {
			commentCountText.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(this.item.giftCount)) {
			Spanny sb = new Spanny();
			sb.appendIntrinsicDrawable(context, R.drawable.videolist_gift_icon).append("  ").append(NumberFormatUtil.format(this.item.giftCount));
			giftCountText.setVisibility(View.VISIBLE);
			giftCountText.setText(sb);
		} else {
			giftCountText.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(this.item.nickname)) {
			// Only the exact string "female" picks the female icon; any other value, null
			// included, picks the male icon.
			int genderIcon = ("female".equals(this.item.gender)) ? R.drawable.user_female_small
					: R.drawable.user_man_small;
			Spanny sb = new Spanny();
			sb.appendIntrinsicDrawable(context, genderIcon);
			sb.append("  ").append(this.item.nickname);
			creatorText.setVisibility(View.VISIBLE);
			creatorText.setText(sb);
		} else {
			creatorText.setVisibility(View.GONE);
		}

	}

}
