/*
 * Feeds a RecyclerView from a list of TimeLine entries and maps each entry to one of six row
 * kinds. getItemViewType picks the kind from the entry's type, its ad item's display style and its
 * creator id. onCreateViewHolder inflates the matching layout and holder. onBindViewHolder calls
 * getItemViewType again and casts the holder to match, so both sides depend on that one rule.
 * Promoted rows bind only the entry's mAdItem, while normal and ad rows bind the whole TimeLine.
 */
package com.jalvebex.miroro.view.adapter.dynamics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.TimeLine;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.view.adapter.listitem.DynamicTitleAdViewHolder;
import com.jalvebex.miroro.view.adapter.listitem.SlidingItemListViewHolder;
import com.jalvebex.miroro.view.adapter.listitem.SlidingSmallPosterViewHolder;

import java.util.List;

import tv.miroro.zues.utils.Utils;

public class DynamicsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context context;
	private List<TimeLine> timeLines;
	private ListItemClickListener<TimeLine> clickListener;
	/**
	 * sourceTag goes to the normal and ad holders; fromView goes only to the promoted-item
	 * holders.
	 */
	private String sourceTag,fromView;
	private boolean showDate;
	//type常量
	private final static int TYPE_NORMAL=1,TYPE_AD=2,TYPE_SMALL_POSTER_10=3,TYPE_ITEM_LIST=4,TYPE_SMALL_POSTER_32=5,TYPE_TITLE_AD=6;

	public DynamicsListAdapter(Context context, List<TimeLine> timeLines, ListItemClickListener<TimeLine> clickListener, String tag, boolean showDate, String fromView)
	{
		this.context = context;
		this.timeLines = timeLines;
		this.clickListener = clickListener;
		sourceTag = tag;
		this.showDate = showDate;
		this.fromView = fromView;
	}

	@Override
	public int getItemViewType(int position) {
		TimeLine timeLine = timeLines.get(position);
		int type;
		// Example: mType "4" with display style "24" gives TYPE_ITEM_LIST, while mType "4" with a
		// null mAdItem falls through to the creator check. Any other or null style becomes
		// TYPE_SMALL_POSTER_32.
		if(timeLine.mType.equals("4") && timeLine.mAdItem!=null){
			//推广
			ListItem adItem = timeLine.mAdItem;
			if("10".equals(adItem.mDisplayStyle)){
				type = TYPE_SMALL_POSTER_10;
			}else if("24".equals(adItem.mDisplayStyle)){
				type = TYPE_ITEM_LIST;
			}else if("35".equals(adItem.mDisplayStyle)){
				type = TYPE_TITLE_AD;
			}else {
				type = TYPE_SMALL_POSTER_32;
			}
		}else if(timeLine.mCreator != null&&!Utils.isEmpty(timeLine.mCreator.mUid)&&!"-1".equals(timeLine.mCreator.mUid)){
			type = TYPE_NORMAL;
		}else {
			type = TYPE_AD;
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// An unknown view type leaves the holder null.
		switch (viewType){
			case TYPE_NORMAL:
				View normalView = inflater.inflate(R.layout.item_dynamics_list, parent, false);
				viewHolder = new DynamicsNormalHolder(normalView,clickListener,sourceTag,showDate);
				// The view's tag points back to its holder, so the holder can be reached from the
				// view alone.
				normalView.setTag(viewHolder);
				break;
			case TYPE_AD:
				View adView = inflater.inflate(R.layout.item_dynamics_list_ad, parent, false);
				// Ad rows in this list never show the timestamp, and sourceTag becomes the
				// holder's fromView.
				viewHolder = new DynamicsAdHolder(adView,clickListener,sourceTag,false);
				adView.setTag(viewHolder);
				break;
			case TYPE_ITEM_LIST:
				View listView = inflater.inflate(R.layout.item_listitem_sliding_item_list, parent, false);
				viewHolder = new SlidingItemListViewHolder(listView, fromView);
				break;
			case TYPE_SMALL_POSTER_10:
				View smallPoster10View = inflater.inflate(R.layout.item_listitem_sliding_small_poster, parent, false);
				viewHolder = new SlidingSmallPosterViewHolder(smallPoster10View,fromView,"10");
				break;
			case TYPE_SMALL_POSTER_32:
				View smallPoster32View = inflater.inflate(R.layout.item_listitem_sliding_small_poster, parent, false);
				viewHolder = new SlidingSmallPosterViewHolder(smallPoster32View,fromView,"32");
				break;
			case TYPE_TITLE_AD:
				View titleAd = inflater.inflate(R.layout.item_listitem_dynamic_title_ad, parent, false);
				viewHolder = new DynamicTitleAdViewHolder(titleAd,null,fromView);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,List<Object> payloads)
	{
		// Any non-empty payload list skips the full bind. Only a first payload of "subscribe" does
		// any work, and it refreshes just the follow state through recycle(); other payloads leave
		// the row unchanged.
		if(payloads != null && payloads.size()>0){
			String action = String.valueOf(payloads.get(0));
			if(action.equals("subscribe")){
				//关注状态变化时只做局部刷新
				((DynamicsNormalHolder)holder).recycle();
			}
		}else {
			// With no payloads, the base class calls the two-argument onBindViewHolder, which does
			// the full bind.
			super.onBindViewHolder(holder, position, payloads);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		int type = getItemViewType(position);
		TimeLine timeLine = timeLines.get(position);
		switch (type){
			case TYPE_NORMAL:
				((DynamicsNormalHolder)holder).bindTimeLine(timeLine);
				break;
			case TYPE_AD:
				((DynamicsAdHolder)holder).bind(timeLine);
				break;
			case TYPE_ITEM_LIST:
				((SlidingItemListViewHolder)holder).bind(timeLine.mAdItem);
				break;
			case TYPE_SMALL_POSTER_10:
				((SlidingSmallPosterViewHolder)holder).bind(timeLine.mAdItem);
				break;
			case TYPE_SMALL_POSTER_32:
				((SlidingSmallPosterViewHolder)holder).bind(timeLine.mAdItem);
				break;
			case TYPE_TITLE_AD:
				((DynamicTitleAdViewHolder)holder).bind(timeLine.mAdItem);
				break;
		}
	}

	@Override
	public int getItemCount()
	{
		// A null list counts as empty.
		return timeLines == null ? 0 : timeLines.size();
	}
}
