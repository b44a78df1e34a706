/*
 * Shows one poster image for a CategoryItem and passes clicks on to the listener with the last
 * bound item. bind loads the image with no size given. bindWithPadding asks for the display width
 * by one fifth of it, so a width of 1080 requests 1080 by 216, and also sets the row's vertical
 * padding.
 */
package com.jalvebex.miroro.view.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

class SmallPosterHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener {

	private View rootView;
	private FrescoThumbnailView posterView;

	private CategoryItem item;
	private OnItemClickListener<CategoryItem> clickListener;

	SmallPosterHolder(View itemView, OnItemClickListener<CategoryItem> listener) {
		super(itemView);
		this.rootView = itemView;
		this.clickListener = listener;

		posterView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_poster_image);
		itemView.setOnClickListener(this);
	}

	public void bind(CategoryItem item) {
		this.item = item;

		posterView.loadImage(this.item.cover, R.drawable.default_color_bg);
	}

	public void bindWithPadding(CategoryItem item, int[] padding) {
		this.item = item;

		posterView.loadImage(this.item.cover, R.drawable.default_color_bg,
				FrescoConfig.displayWidth, FrescoConfig.displayWidth/5);

		Context context = rootView.getContext();
		// The top padding is padding[0] converted from dp, so getSpacing's 10 or 0 becomes 10 dp
		// or none. The bottom is a fixed 10 dp, and left and right are set to 0.
		rootView.setPadding(0, DeviceUtils.dp2px(context, padding[0]),
				0, DeviceUtils.dp2px(context, 10.0F));

	}

	@Override
	public void onClick(View v) {
		if (clickListener != null && item != null) {
			clickListener.onItemClick(v, item);
		}
	}
}
