/*
 * Shows one recorded video per row: row p binds node p of the shared DBManager_List instance.
 * bindItems sets the horizontal padding and the top padding by position, looks up the row's views
 * and passes them to bindItem. bindItem fills the cover, title, counts, nickname with a gender
 * icon, and time, hiding each part that has no data. Tapping a row opens its ListItem through
 * KasUtil, with the three constructor strings in the log object.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.database.DBManager_List;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import org.json.JSONObject;

/**
 * 录像适配器,复合了1个DBUI
 */
public class View_List_VideoThumb_Adapter extends View_Base_Adapter
{
	/**
	 * Controls whether row 0 gets top spacing; it is read on every bind of row 0.
	 */
	private boolean firstRowPadding = true;
	public View_List_VideoThumb_Adapter(Context context, String fromView, String listName, String key)
	{
		super(context);
        text1 = fromView;
        text2 = listName;
        text3 = key;
		setup();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// No sizing is applied on inflation; the layout decides the row size.
		if (convertView == null)
		{
			// inflate the layout
			convertView = inflater.inflate(R.layout.view_list_video_item, null);
		}
        
		bindItems(position , convertView);

		return convertView;
	}

	private void setup(){

	}

	protected void bindItems(int position, View convertView)
	{


		// Every row gets the same horizontal padding. The top spacing is skipped only for row 0
		// when firstRowPadding is false, and no row gets bottom padding.
		int padding = this.context.getResources().getDimensionPixelOffset(R.dimen.subc_gird_h_def);
		if(position==0){
            if (firstRowPadding) {
                convertView.findViewById(R.id.ll_content).setPadding(padding,this.context.getResources().getDimensionPixelOffset(R.dimen.c_page_spac_v_10),padding,0);
            } else {
                convertView.findViewById(R.id.ll_content).setPadding(padding,0,padding,0);
            }
		}else{
			convertView.findViewById(R.id.ll_content).setPadding(padding,this.context.getResources().getDimensionPixelOffset(R.dimen.c_page_spac_v_10),padding,0);
		}

		// One node per row, so position maps straight to the node index.
		ListItem i = ((DBManager_List)DBManager_List.getInstance()).getNode(position);

			if (convertView != null)
			{
				// Views are looked up with findViewById on every bind, with no cached holder.
				FrescoThumbnailView thumb = (FrescoThumbnailView) convertView.findViewById(R.id.game_item_thumb);
				TextView titleText = (TextView) convertView.findViewById(R.id.game_item_title);
				TextView giftCountText = (TextView) convertView.findViewById(R.id.game_item_gift_count); //送礼人数
				TextView onlineCountText = (TextView) convertView.findViewById(R.id.game_item_online_count); //观看人数
				TextView messageCountText = (TextView) convertView.findViewById(R.id.game_item_message_count);//评论数目
                TextView timeView = (TextView) convertView.findViewById(R.id.ivTime);
				TextView nameText = (TextView)convertView.findViewById(R.id.game_creattime);
				bindItem(i, convertView , thumb , titleText  , giftCountText, onlineCountText, messageCountText, timeView, nameText);

			}

	}

	/**
	 * A null item hides the whole row (GONE). Otherwise the row is made VISIBLE again, since it
	 * may have been hidden by an earlier bind.
	 */
	private void bindItem(ListItem i,View convertView , FrescoThumbnailView thumb ,TextView titleText ,TextView giftCountText ,TextView onlineCountText,TextView messageCountText,TextView timeView, TextView nameText )
	{
		if (i != null)
		{

			convertView.setVisibility(View.VISIBLE);
			thumb.setVisibility(View.VISIBLE);
			String url = i.coverUrl;
			String tempUrl = KasUtil.getThumbnailUrl(url);
			thumb.loadImage(url, tempUrl, R.drawable.default_color_bg);

			// The title is set with no empty check, unlike the other fields below.
			titleText.setText(i.title);

            // 在线人数
            if (i.onlineCount != null && i.onlineCount.length() > 0)
            {
                // Each count is shown only when its string is non-empty. It is formatted by
                // KasUtil.formatCount and gets its icon on the left with 6 px drawable padding;
                // the same pattern repeats for comments and gifts.
                onlineCountText.setVisibility(View.VISIBLE);
                onlineCountText.setText(KasUtil.formatCount(i.onlineCount));
                onlineCountText.setCompoundDrawablePadding(6);
                onlineCountText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.videolist_play_icon), null, null, null);

            }
            else
            {
                onlineCountText.setVisibility(View.GONE);
            }
            //评论数目
            if (i.commentCount != null && i.commentCount.length() > 0)
            {
                messageCountText.setVisibility(View.VISIBLE);
                messageCountText.setText(KasUtil.formatCount(i.commentCount));
                messageCountText.setCompoundDrawablePadding(6);
                messageCountText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.videolist_message_icon), null, null, null);
            }
            else
            {
                messageCountText.setVisibility(View.GONE);
            }

            //送礼人数
            if (i.giftCount != null && i.giftCount.length() > 0)
            {
                giftCountText.setVisibility(View.VISIBLE);
                giftCountText.setText(KasUtil.formatCount(i.giftCount));
                giftCountText.setCompoundDrawablePadding(6);
                giftCountText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.videolist_gift_icon), null, null, null);
            }
            else
            {
                giftCountText.setVisibility(View.GONE);
            }

			// The nickname carries a small gender icon on its left; only the exact string "female"
			// picks the female icon.
			if(i.nickname != null && i.nickname.length()>0) {
				nameText.setVisibility(View.VISIBLE);
				nameText.setText(i.nickname);
				nameText.setCompoundDrawablePadding(6);
				if ((i.gender != null) && i.gender.equals("female"))
				{
					nameText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.user_female_small), null, null, null);
				}
				else {

					nameText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.user_man_small), null, null, null);
				}

			}else{
				nameText.setVisibility(View.GONE);
			}


			//视频显示更新时间
			if (!TextUtils.isEmpty(i.time))
            {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(i.time);
            }
            else
            {
                timeView.setVisibility(View.GONE);
            }

			if (i != null)
			{

				// The item is stored as the plain tag with no key, and this adapter's listener
				// reads it with getTag().
				convertView.setOnClickListener(itemClickListener);
				convertView.setTag(i);
			}
		
		}
		else
		{
			convertView.setVisibility(View.GONE);
		}
	}

	/**
	 * The log object carries the same three keys as the small-thumb adapter, in a different order.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			Object o = v.getTag();
			if ((o != null) && (o instanceof ListItem))
			{
                JSONObject log = KasUtil.buildJson(new Object[]{
                        "_fromView", text1,
                        "_listKey", text3,
                        "categoryname", text2
                });
				KasUtil.openListItem(context, (ListItem)o, log);
			}
		}
	};

	/**
	 * The new value applies to the next bind of row 0; rows already on screen keep their padding.
	 */
	public void setFirstRowPadding(boolean firstRowPadding) {
		this.firstRowPadding = firstRowPadding;
	}
}
