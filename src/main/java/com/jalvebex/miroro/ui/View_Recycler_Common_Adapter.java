/*
 * Binds BillBoardItem rows into one shared list_common_item layout, using one of two styles chosen
 * by listType when the adapter is built. Contribution mode shows a rank badge, a name colour based
 * on position and a formatted contribution count with a coin. Billboard mode hides all of these
 * and can show a right-hand icon. Clicking that icon posts a DeleteManagerEvent on the bus for the
 * item tagged on it. Both styles fill the name, gender icon, "ID: uid" line and avatar the same
 * way.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.DeleteManagerEvent;
import com.jalvebex.miroro.constants.BillBoardItem;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.RecyclerViewHolder;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;

public class View_Recycler_Common_Adapter extends View_Base_Recycler_Adapter implements View.OnClickListener
{
	private static final String TAG = View_Recycler_Common_Adapter.class.getSimpleName();
	
	/**
	 * Set only by the constructor; any value other than 0 or 1 leaves rows with just the base
	 * class binding.
	 */
	private int listType = -1;
	/**
	 * Gates the billboard right icon: only when this is true does binding show it, tag it with the
	 * item and wire the click.
	 */
	private boolean showDeleteIcon = false;
	/**
	 * Raw list whose elements are cast to BillBoardItem during binding; setItems only swaps the
	 * reference and does not notify the adapter.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Passed to every holder created in inflateViewHolder.
	 */
	private OnItemClickListener itemClickListener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The viewType is ignored here, so every row uses the same layout.
			return inflateViewHolder(parent,viewType);
	}

	public View_Recycler_Common_Adapter(Context ctx,int listType,OnItemClickListener itemClickListener)
	{
		super(ctx);
		this.listType = listType;
		this.itemClickListener = itemClickListener;

	}



	/**
	 * height is a dimension resource id, not pixels; getDimension converts it to pixels and the
	 * cast drops any fraction.
	 */
	private void setItemHeight(RecyclerViewHolder holder,int height)
	{
		AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		itemParams.height = (int) context.getResources().getDimension(height);
		holder.itemView.setLayoutParams(itemParams);
	}

	public void setItems(ArrayList items)
	{
		this.items = items;
	}

	public RecyclerViewHolder inflateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerViewHolder pdh =  null;
		// Inflated without a parent, so the layout's own root params are not applied;
		// setItemHeight supplies params at bind time.
		View view = inflater.inflate(R.layout.list_common_item, null);
		pdh = new RecyclerViewHolder(view);
		pdh.setOnItemClickListener(itemClickListener);
		return pdh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// 0: contribution ranking, 1: billboard
		if(listType == 0)
		{
			bindContributeItem((RecyclerViewHolder) holder,position);
		}
		else if(listType == 1)
		{
			bindBillboardItem((RecyclerViewHolder) holder,position);
		}
	}

	private void bindBillboardItem(final RecyclerViewHolder holder,int position)
	{


		// A null list or an out-of-range position leaves the holder as it was.
		if (items != null && position < items.size())
		{
			BillBoardItem item = (BillBoardItem) items.get(position);
			setItemHeight(holder,R.dimen.subc_list_height);
			View layout = holder.getView(R.id.rl_icon);
			// Hides the rank badge container, which the contribution style turns back on.
			layout.setVisibility(View.GONE);

			FrescoThumbnailView intimateIcon = (FrescoThumbnailView)holder.getView(R.id.user_thumbnail);
			holder.getView(R.id.htv_rank_icon).setVisibility(View.GONE);
			holder.getView(R.id.tv_rank_icon).setVisibility(View.GONE);
			holder.getView(R.id.user_right_icon).setVisibility(View.GONE);
			ImageView rightIcon = (ImageView)holder.getView(R.id.user_right_iv);
			TextView nameTV = (TextView) holder.getView(R.id.user_name);
			TextView fansTV = (TextView) holder.getView(R.id.user_fans);
			if(nameTV != null)
			{
				nameTV.setText(item.nickname);
				// Only the exact string "female" picks the female icon; null or any other value
				// falls through to the male icon.
				if ("female".equals(item.gender))
				{
					Drawable drawable = ContextCompat.getDrawable(context, R.drawable.user_female_big);
					// setCompoundDrawables uses the drawable's current bounds, so they are set to
					// the minimum size first, or the icon would not be drawn.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameTV.setCompoundDrawables(null, null, drawable, null);
				}
				else
				{
					Drawable drawable = ContextCompat.getDrawable(context, R.drawable.user_man_big);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameTV.setCompoundDrawables(null, null, drawable, null);
				}

				nameTV.setTextColor(context.getResources().getColor(R.color.kas_black));
			}
			if(fansTV != null)
			{
				fansTV.setText("ID: " + item.uid);
			}

			// The item is stored under tag_node so that onClick can read it back from the clicked
			// view.
			if(rightIcon != null && showDeleteIcon)
			{
				rightIcon.setVisibility(View.VISIBLE);
				rightIcon.setTag(R.id.tag_node, item);
				rightIcon.setOnClickListener(this);
			}

			if(intimateIcon != null)
			{

				intimateIcon.setAnimated(false);
				String imgurl = item.avatar;
				int defaultIcon = R.drawable.default_user_icon;
				// The placeholder shown while the avatar loads, or when it fails, also depends on
				// gender.
				if(item.gender != null && item.gender.equals("female"))
				{
					defaultIcon = R.drawable.default_user_icon_f;
				}
				intimateIcon.loadImage(imgurl, KasUtil.getThumbnailUrl(imgurl), defaultIcon);
			}
		}
	}

	private void bindContributeItem(final RecyclerViewHolder holder,int position)
	{
		if (items != null && position < items.size())
		{
			BillBoardItem item = (BillBoardItem) items.get(position);
			setItemHeight(holder,R.dimen.subc_list_height);
			View layout = holder.getView(R.id.rl_icon);
			// Made visible again because a recycled holder may come from the billboard style,
			// which hides it.
			layout.setVisibility(View.VISIBLE);

			FrescoThumbnailView rankIconFTV = (FrescoThumbnailView) holder.getView(R.id.htv_rank_icon);
			TextView rankIconHTV = (TextView)holder.getView(R.id.tv_rank_icon);
			FrescoThumbnailView intimateIcon = (FrescoThumbnailView) holder.getView(R.id.user_thumbnail);
			TextView nameTV = (TextView) holder.getView(R.id.user_name);
			TextView rightIcon = (TextView) holder.getView(R.id.user_right_icon);
			TextView fansTV = (TextView) holder.getView(R.id.user_fans);
			rightIcon.setVisibility(View.VISIBLE);
			if(nameTV != null)
			{
				nameTV.setText(item.nickname);

				if ("female".equals(item.gender))
				{
					Drawable drawable = ContextCompat.getDrawable(context, R.drawable.user_female_big);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameTV.setCompoundDrawables(null, null, drawable, null);
				}
				else
				{
					Drawable drawable = ContextCompat.getDrawable(context, R.drawable.user_man_big);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					nameTV.setCompoundDrawables(null, null, drawable, null);
				}

				// Only the first row gets the highlight text colour.
				if(position == 0)
				{
					nameTV.setTextColor(context.getResources().getColor(R.color.contribute_color_top_text));
				}
				else
				{
					nameTV.setTextColor(context.getResources().getColor(R.color.contribute_color_normal_text));
				}
			}
			if(fansTV != null)
			{
				fansTV.setText("ID: " + item.uid);
			}
			if(rightIcon != null)
			{
				// The contribution count goes through KasUtil.formatCount, and the coin drawable
				// is attached with its intrinsic size.
				rightIcon.setText(KasUtil.formatCount(item.contribution));
				rightIcon.setCompoundDrawablesWithIntrinsicBounds(null, null,ContextCompat.getDrawable(context,R.drawable.contribute_coin) , null);
			}

			if(intimateIcon != null)
			{

				intimateIcon.setAnimated(false);
				String imgurl = item.avatar;
				int defaultIcon = R.drawable.default_user_icon;
				if(item.gender != null && item.gender.equals("female"))
				{
					defaultIcon = R.drawable.default_user_icon_f;
				}
				intimateIcon.loadImage(imgurl, KasUtil.getThumbnailUrl(imgurl), defaultIcon);
			}


			if(rankIconHTV != null && rankIconFTV != null)
			{
				// Cleared first because a recycled holder may still show a number from a
				// lower-ranked row.
				rankIconHTV.setText("");

				// With no rank icon URL, a local badge is used: positions 0, 1 and 2 get their own
				// backgrounds, and later rows get a plain background with a 1-based number, so
				// position 4 shows "5".
				if(KasUtil.isEmpty(item.rankIconUrl))
				{	rankIconHTV.setVisibility(View.VISIBLE);
					rankIconFTV.setVisibility(View.GONE);
					if(position == 0)
					{
						rankIconHTV.setBackgroundResource(R.drawable.contribute_rank_drawable_top);
					}
					else if(position == 1)
					{
						rankIconHTV.setBackgroundResource(R.drawable.contribute_rank_drawable_second);
					}
					else if(position == 2)
					{
						rankIconHTV.setBackgroundResource(R.drawable.contribute_rank_drawable_third);
					}
					else
					{
						rankIconHTV.setBackgroundResource(R.drawable.contribute_rank_drawable_null);
						rankIconHTV.setText(String.valueOf(position+1));
					}

				}
				else
				{
					// With a URL, the remote icon loads into the image view, and the same
					// per-position badge serves as its placeholder.
					int defaultImage = R.drawable.contribute_rank_drawable_null;
					if(position == 0)
					{
						defaultImage = R.drawable.contribute_rank_drawable_top;
					}
					else if(position == 1)
					{
						defaultImage = R.drawable.contribute_rank_drawable_second;
					}
					else if(position == 2)
					{
						defaultImage = R.drawable.contribute_rank_drawable_third;
					}
					rankIconFTV.loadImage(item.rankIconUrl,KasUtil.getThumbnailUrl(item.rankIconUrl),defaultImage) ;
					rankIconHTV.setVisibility(View.GONE);
					rankIconFTV.setVisibility(View.VISIBLE);
				}
			}
		}
	}



	@Override
	public void onClick(View v)
	{
		// Only billboard mode reacts, because only that style tags the icon with an item; the
		// event carries the nickname and uid.
		if(listType == 1)
		{
			BillBoardItem item = (BillBoardItem)v.getTag(R.id.tag_node);
			if(item != null)
			{
				DeleteManagerEvent ev = new DeleteManagerEvent();
				ev.nickname = item.nickname;
				ev.uid = item.uid;
				BusProvider.post(ev);
			}
		}
	}
}
