/*
 * Maps TimeLine entries to the same six row kinds, by the same rule, as DynamicsListAdapter.
 * Normal entries use DynamicsMyHolder here, and ad rows show their timestamp. fromView is not
 * passed in but read from the tag string. There is no payload-based partial bind, so every bind
 * redraws the whole row.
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

import org.json.JSONObject;

import tv.miroro.zues.utils.Utils;

public class DynamicsMyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context context;
	private List<TimeLine> timeLines;
	private ListItemClickListener<TimeLine> clickListener;
	private String sourceTag,fromView;
	private boolean showDate;
	private final static int TYPE_NORMAL=1,TYPE_AD=2,TYPE_SMALL_POSTER_10=3,TYPE_ITEM_LIST=4,TYPE_SMALL_POSTER_32=5,TYPE_TITLE_AD=6;

	public DynamicsMyAdapter(Context context, List<TimeLine> timeLines, String tag, boolean showDate, ListItemClickListener<TimeLine> clickListener)
	{
		this.context = context;
		this.timeLines = timeLines;
		this.clickListener = clickListener;
		sourceTag = tag;
		// fromView comes only from the tag, so the promoted-item holders see whatever this parse
		// yields.
		parseFromView(tag);
		this.showDate = showDate;
	}

	private void parseFromView(String tagStr){
		try {
			// If the tag is not valid JSON, the exception is printed and fromView stays null; a
			// JSON tag without "_fromView" gives an empty string.
			JSONObject tagObj = new JSONObject(tagStr);
			// Example: the tag {"_fromView":"home"} gives "home".
			fromView = tagObj.optString("_fromView","");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int getItemViewType(int position) {
		TimeLine timeLine = timeLines.get(position);
		int type;
		if(timeLine.mType.equals("4") && timeLine.mAdItem!=null){
			//推广
			ListItem adItem = timeLine.mAdItem;
			// Example: mType "4" with style "10" gives TYPE_SMALL_POSTER_10, and style "32" or any
			// unmatched style gives TYPE_SMALL_POSTER_32.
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
			//timeline
			type = TYPE_NORMAL;
		}else {
			//广告,默认
			type = TYPE_AD;
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// An unknown view type returns a null holder.
		switch (viewType){
			case TYPE_NORMAL:
				View normalView = inflater.inflate(R.layout.item_my_dynamics_list, parent, false);
				// The holder also gets the adapter's context, which it uses for the icon spans on
				// its timestamp line.
				viewHolder = new DynamicsMyHolder(normalView,clickListener,sourceTag,showDate,context);
				normalView.setTag(viewHolder);
				break;
			case TYPE_AD:
				View adView = inflater.inflate(R.layout.item_dynamics_list_ad, parent, false);
				// true here means ad rows show their time and the content has no top margin.
				viewHolder = new DynamicsAdHolder(adView,clickListener,sourceTag,true);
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
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The kind is computed again from the position and must match the holder created for it;
		// promoted kinds receive only mAdItem.
		int type = getItemViewType(position);
		TimeLine timeLine = timeLines.get(position);
		switch (type){
			case TYPE_NORMAL:
				((DynamicsMyHolder)holder).bind(timeLine);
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
