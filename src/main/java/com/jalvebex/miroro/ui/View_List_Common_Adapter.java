/*
 * Binds rows of a list whose look depends on a source code given at construction: "6" gives a
 * search-result host row and "5" a common row, and both reuse the list_common_item layout. Each
 * row's data comes from the DBManager_List singleton's node at the row position, not from the
 * items list kept by setItems and getItem. Tapping a row passes the node and a JSON object to
 * KasUtil.openListItem. That object holds the source code under "_fromView", and common rows also
 * add a "_fromPos" value.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.database.DBManager_List;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ViewHolder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;

import org.json.JSONObject;

public class View_List_Common_Adapter extends View_Base_Adapter {
	private final String TAG = "View_List_Common_Adapter";

	/**
	 * The source code goes into the inherited field text1, which getView and both click handlers
	 * read later.
	 */
	public View_List_Common_Adapter(Context context, String fromview) {
		super(context);
		this.text1 = fromview;
	}

	/* 列表数据 */
	private ArrayList items = new ArrayList();

	/**
	 * 设置列表数据
	 *
	 * @param array
	 *            列表数据集合，为 null 时不做修改
	 */
	@Override
	public void setItems(ArrayList array) {
		// A null argument leaves the current list in place. Otherwise a shallow copy is stored, so
		// later changes to the caller's list do not reach this adapter.
		if (array != null) {
			items = new ArrayList(array);
		}
	}

	@Override
	public Object getItem(int position) {
		// items starts non-null and is only replaced by a non-null copy, so the null branch is not
		// reached here. A position outside the list throws IndexOutOfBoundsException.
		return null == items ? null : items.get(position);
	}

	public void setListItemHeight (View view, int id) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// getDimension returns pixels as a float and the cast truncates, so 72.6 px becomes a
		// height of 72.
		params.height = (int) context.getResources().getDimension(id);
		view.setLayoutParams(params);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 来源 "6" 为搜索主播列表，"5" 为普通列表
		if (text1.equals("6")) {
			convertView = bindSimpleItem(position, convertView, parent);
		}else if (text1.equals("5")) {
			convertView = bindCommonItem(position, convertView, parent);
		}
		return convertView;
	}

	/**
	 * 普通列表项
	 */
	private View bindCommonItem(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated only when none is recycled, so the fixed row height is set once
        // per view.
        if(null == convertView) {
			convertView = inflater.inflate(R.layout.list_common_item, null);
			setListItemHeight(convertView, R.dimen.subc_list_height);
        }
        // When the node is null the row is returned without rebinding, so a recycled view keeps
        // its earlier content and click listener.
        final ListItem listItem = ((DBManager_List)DBManager_List.getInstance()).getNode(position);
        if(null != listItem)
            {
                FrescoThumbnailView userImage = (FrescoThumbnailView) ViewHolder.get(convertView, R.id.user_thumbnail);
                userImage.setTapToRetry(false);
				ImageView roomLevel = (ImageView) ViewHolder.get(convertView, R.id.user_level);
                TextView userName = (TextView) ViewHolder.get(convertView, R.id.user_name);
                TextView userFans = (TextView) ViewHolder.get(convertView, R.id.user_fans);
				TextView userRight = (TextView) ViewHolder.get(convertView, R.id.user_right_icon);
                String url = listItem.thumbnail;
				userImage.loadImage(url, KasUtil.getThumbnailUrl(url), R.drawable.default_user_icon);
                int sexIcon = R.drawable.user_man_big;
                if ((null != listItem.gender) && (listItem.gender.equals("female"))) {
					sexIcon = R.drawable.user_female_big;
                 }
				userName.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.roomname_maxwidth));
				userName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, sexIcon), null);
				if(!TextUtils.isEmpty(listItem.name)){
					userName.setText(listItem.name);
				} else {
					userName.setText("");
				}
				// Visibility is set on both branches, so a recycled row never keeps the level icon
				// of the row it showed before.
				if (listItem.level == 1) {
					roomLevel.setVisibility(View.VISIBLE);
					roomLevel.setImageResource(R.drawable.my_level);
				}else {
					roomLevel.setVisibility(View.GONE);
				}
                StringBuilder str = new StringBuilder();
                // The fans line shows the id, plus the fans label and count unless the count is
                // empty or "0". For id "1234" and count "56" it reads "1234" + str_fans + "56".
                // With an empty id the line is hidden even when a count exists.
                if (!TextUtils.isEmpty(listItem.id)){
					userFans.setVisibility(View.VISIBLE);
					str.append(listItem.id);
					if (!TextUtils.isEmpty(listItem.fansCount)&&!listItem.fansCount.equals("0")) {
						str.append(context.getString(R.string.str_fans)+listItem.fansCount);
					}
					userFans.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.my_room_number),
							null, null, null);
					userFans.setText(str);
				} else {
					userFans.setVisibility(View.GONE);
				}
				userRight.setCompoundDrawablesWithIntrinsicBounds(null, null,
						ContextCompat.getDrawable(context, R.drawable.onlive_now), null);
				if (listItem.liveStatus == 1) {
					userRight.setVisibility(View.VISIBLE);
				} else {
					userRight.setVisibility(View.GONE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                    	if ((listItem == null) || (!(listItem instanceof ListItem))){
                    		return;
                    	}
                    	// Live rows report position "4" and all other rows report "5".
                    	String pos = "5";
						if (listItem.liveStatus==1) {
							pos = "4";
						}
                    	JSONObject data = KasUtil.buildJson(new Object[]{"_fromView", text1, "_fromPos", pos});
						KasUtil.openListItem(context, listItem, data);
                    }
                });
            }
        return convertView;
    }

	/**
	 * 搜索列表主播
	 */
	private View bindSimpleItem(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_common_item, null);
			setListItemHeight(convertView, R.dimen.subc_list_height);
			// The selector background is set only on a freshly inflated view, because recycled
			// views already carry it.
			convertView.setBackgroundResource(R.drawable.background_item_color_select);
		}
		final FrescoThumbnailView userHead = (FrescoThumbnailView) ViewHolder.get(convertView, R.id.user_thumbnail);
		userHead.setTapToRetry(false);
		TextView userName = (TextView) ViewHolder.get(convertView, R.id.user_name);
		TextView idTV = (TextView) ViewHolder.get(convertView, R.id.user_fans);
		ImageView levelIcon = (ImageView) ViewHolder.get(convertView, R.id.user_level);
		ImageView arrow = (ImageView)ViewHolder.get(convertView,R.id.user_right_iv);

		ListItem listItem = ((DBManager_List) DBManager_List.getInstance()).getNode(position);
		if (null != listItem) {
			String url = listItem.avatar;
			userHead.loadImage(url, KasUtil.getThumbnailUrl(url), R.drawable.default_user_icon);
			int sexIcon = R.drawable.user_man_big;
			if ((null != listItem.gender) && (listItem.gender.equals("female"))) {
				sexIcon = R.drawable.user_female_big;
			}
			int size = context.getResources().getDimensionPixelSize(R.dimen.usersex_icon_height);
			userName.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.roomname_maxwidth));
			Drawable drawable = ContextCompat.getDrawable(context, sexIcon);
			// setCompoundDrawables draws with the drawable's own bounds, so the icon is first
			// given a size-by-size square. The common path instead uses intrinsic bounds.
			drawable.setBounds(0, 0, size, size);
			userName.setCompoundDrawables(null, null, drawable, null);
			if (!TextUtils.isEmpty(listItem.nickname)){
				userName.setText(listItem.nickname);
			} else {
				userName.setText("");
			}
			if (listItem.level == 1) {
				levelIcon.setVisibility(View.VISIBLE);
				levelIcon.setImageResource(R.drawable.my_level);
			} else {
				levelIcon.setVisibility(View.GONE);
			}
			StringBuilder idTVText = new StringBuilder();
			// With a room id the line shows that id next to the room icon. Otherwise the icon is
			// cleared and the line falls back to the profile_id string formatted with the node's
			// id.
			if (!TextUtils.isEmpty(listItem.roomId)) {
				idTV.setVisibility(View.VISIBLE);
				idTVText.append(listItem.roomId);
				idTV.setCompoundDrawablesWithIntrinsicBounds(
						ContextCompat.getDrawable(context, R.drawable.my_room_number), null, null, null);
			} else {
				idTV.setCompoundDrawables(null, null, null, null);
				idTVText.append(context.getString(R.string.profile_id,listItem.id));
			}
			// Unlike the common row, the fan count is appended whether or not a room id exists.
			if (!TextUtils.isEmpty(listItem.fansCount)&&!listItem.fansCount.equals("0")) {
				idTVText.append(context.getString(R.string.str_fans)+listItem.fansCount);
			}
			idTV.setText(idTVText);

			arrow.setVisibility(View.VISIBLE);
			arrow.setBackgroundResource(R.drawable.home_arrow_icon);

			// The node is stored in a tag on the row view so one shared listener can find the data
			// of whichever row was tapped.
			convertView.setTag(R.id.tag_search_host, listItem);
			convertView.setOnClickListener(itemClickListener);
		}
		return convertView;
	}

	/**
	 * A single listener serves all search rows. It reads the node from the tapped view's tag and
	 * sends only "_fromView" in the extra JSON.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ListItem listItem = (ListItem) v.getTag(R.id.tag_search_host);
			if (listItem != null) {
				JSONObject jsonExtra =
						KasUtil.buildJson(new Object[]{"_fromView", text1});
				KasUtil.openListItem(context,listItem,jsonExtra);
			}
		}
	};
}
