/*
 * Gallery adapter for a looping post carousel. It reports Integer.MAX_VALUE as its count and folds
 * every position onto the real list with position % size, so the gallery scrolls far either way
 * while showing the same few items. Each row shows the item's image at the configured width with a
 * 2.5:1 aspect, plus an optional corner icon. The list is kept by reference from the caller, and
 * every element must be a CategoryItem for getView's casts.
 */
package com.jalvebex.miroro.widget.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;

import java.util.ArrayList;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 轮播帖子列表adaper
 */
public class PostAdapter extends BaseAdapter{
	Context context = null;
	Gallery gallery = null;

	private static class ItemHolder {
		public FrescoThumbnailView image;
		public FrescoThumbnailView cornerIcon;
	}

	public ArrayList<Object> items = null;

	public PostAdapter(Context context, ArrayList<Object> items, Gallery gallery) {
		this.context = context;
		this.items = items;
		this.gallery = gallery;
	}

	/***
	 * 直接定义成最大整数，以达到循环的效果
	 */
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of dividing by zero; for example, with 3
		// items position 7 gives item 1.
		return items!=null && items.size()!=0 ? items.get(position%items.size()) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no items nothing is inflated, and the recycled view is handed back unchanged.
		if (StringUtils.isEmpty(items)) {
			return convertView;
		}

		ItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_view, parent, false);
			holder = new ItemHolder();
			holder.cornerIcon = (FrescoThumbnailView) convertView.findViewById(R.id.iv_corner_icon);
			holder.image =  (FrescoThumbnailView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		String realImageUrl = ((CategoryItem) items.get(position % items.size())).imageUrl;
		holder.image.loadImage(realImageUrl, R.drawable.default_live_big, FrescoConfig.imageWidth, (int)(FrescoConfig.imageWidth / 2.5F));

		String cornerTagImageUrl = ((CategoryItem) items.get(position % items.size())).cornerIconUrl;
		// Hides the icon view when the item has no corner url, so a recycled row never keeps an
		// earlier item's icon.
		if (StringUtils.isEmpty(cornerTagImageUrl)) {
			holder.cornerIcon.setVisibility(View.GONE);
		} else {
			holder.cornerIcon.setVisibility(View.VISIBLE);
			holder.cornerIcon.loadImage(cornerTagImageUrl, R.color.transparent, FrescoConfig.ImageSize.SMALL, FrescoConfig.ImageSize.SMALL);
		}
		return convertView;
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		if (this.items != null) {
			this.items = null;
		}
	}
}
