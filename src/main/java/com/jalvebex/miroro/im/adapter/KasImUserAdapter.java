/*
 * Shows IM contacts and groups in a ListView, both as plain lists and as search results. Each
 * KasImUserBean's status, and for status 6 the runtime class of its user, picks one of two row
 * layouts. getView inflates a layout once per recycled view and stores a ContactViewHolder or
 * GroupViewHolder in its tag, and that holder's bind fills the row. Each holder remembers the user
 * it bound last, so the detail icon listener set at inflation acts on the current row.
 */
package com.jalvebex.miroro.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.im.bean.KasImUser;
import com.jalvebex.miroro.im.bean.KasImUserBean;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class KasImUserAdapter extends BaseAdapter
{

	private Context context;
	private List<KasImUserBean> beans;
	/**
	 * Picks the detail icon in contact rows: 1 shows an arrow, and any other value shows the
	 * group-detail icon.
	 */
	private int mode;

	public KasImUserAdapter(Context ctx, List<KasImUserBean> list, int pageMode)
	{
		context = ctx;
		beans = list;
		mode = pageMode;
	}

	@Override
	public int getCount()
	{
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int i)
	{
		return getBean(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public int getViewTypeCount()
	{
		// Types 1 and 2 are used, so the count must cover index 2.
		return 3;
	}

	/**
	 * Any unlisted status, or a status 6 user of neither class, gives -1. For -1, getView fills no
	 * layout and returns the view it was given.
	 */
	@Override
	public int getItemViewType(int position)
	{
		KasImUserBean bean = beans.get(position);
		int type = -1;
		switch (bean.status)
		{
		// 联系人列表，别人的uid，房间号
		case 1:
		case 3:
		case 4:
			type = 1;
			break;
		// 群列表，搜索的群
		case 2:
		case 5:
			type = 2;
			break;
		case 6:
			KasImUser user = bean.user;
			if (user instanceof KasImContact)
			{
				type = 1;
			}
			else if (user instanceof KasImGroup)
			{
				type = 2;
			}
			break;
		default:
			break;
		}
		return type;
	}

	public KasImUserBean getBean(int i)
	{
		return beans.get(i);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		int type = getItemViewType(i);
		KasImUserBean bean = beans.get(i);
		if (type == 1)
		{
			ContactViewHolder holder = null;
			if (view == null)
			{
				view = LayoutInflater.from(context).inflate(R.layout.im_item_contact_list, viewgroup, false);
				holder = new ContactViewHolder();
				holder.topLayout = (LinearLayout) view.findViewById(R.id.ll_item_top);
				holder.spaceView = view.findViewById(R.id.space);
				holder.searchTypeView = (TextView) view.findViewById(R.id.tv_search_type);
				holder.imageView = (FrescoThumbnailView) view.findViewById(R.id.iv_image);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.bottomView = (TextView) view.findViewById(R.id.tv_bottom);
				holder.bottomView.setVisibility(View.VISIBLE);
				holder.detailIcon = (ImageView) view.findViewById(R.id.iv_detail);
				if (mode == 1)
				{
					holder.detailIcon.setImageResource(R.drawable.home_arrow_icon);
				}
				else
				{
					holder.detailIcon.setImageResource(R.drawable.im_group_detail);
				}
				holder.detailIcon.setOnClickListener(holder);
				view.setTag(holder);
			}
			else
			{
				// ListView only recycles a view into a position of the same view type, so this tag
				// holds a ContactViewHolder.
				holder = (ContactViewHolder) view.getTag();
			}
			holder.bind(i, bean);

		}
		else if (type == 2)
		{
			GroupViewHolder holder = null;
			if (view == null)
			{
				view = LayoutInflater.from(context).inflate(R.layout.im_item_group_list, viewgroup, false);
				holder = new GroupViewHolder();
				holder.topLayout = (LinearLayout) view.findViewById(R.id.ll_item_top);
				holder.spaceView = view.findViewById(R.id.space);
				holder.searchTypeView = (TextView) view.findViewById(R.id.tv_search_type);
				holder.imageView = (FrescoThumbnailView) view.findViewById(R.id.iv_image);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.noticeView = (TextView) view.findViewById(R.id.tv_notice);
				holder.roleIcon = (ImageView) view.findViewById(R.id.iv_group_my_role);
				holder.detailIcon = (ImageView) view.findViewById(R.id.iv_detail);
				holder.detailIcon.setOnClickListener(holder);
				view.setTag(holder);
			}
			else
			{
				holder = (GroupViewHolder) view.getTag();
			}
			holder.bind(i, bean);
		}
		return view;
	}

	private class ContactViewHolder implements View.OnClickListener
	{
		public LinearLayout topLayout;
		public View spaceView;
		public TextView searchTypeView;
		public FrescoThumbnailView imageView;
		public TextView nameView;
		public TextView bottomView;
		public ImageView detailIcon;

		private KasImContact contact;

		/**
		 * Expects bean.user to be a KasImContact. getItemViewType checks this only for status 6,
		 * so statuses 1, 3 and 4 rely on the caller. gender must be non-null for the comparison.
		 */
		public void bind(int position, KasImUserBean bean)
		{
			contact = (KasImContact) bean.user;
			int defaultImage = R.drawable.default_user_icon;
			int genderImage = R.drawable.user_man_small;
			if (contact.gender.equals("female"))
			{
				defaultImage = R.drawable.default_user_icon_f;
				genderImage = R.drawable.user_female_small;
			}
			// The header shows only on selected beans, and the spacer is hidden on the first row
			// so the header starts at the top.
			if (bean.selected)
			{
				topLayout.setVisibility(View.VISIBLE);
				if (position == 0)
				{
					spaceView.setVisibility(View.GONE);
				}
				else
				{
					spaceView.setVisibility(View.VISIBLE);
				}
				String searchType = "";
				switch (bean.status)
				{
				// Passes beans.size(), the count of every row in this adapter, into the header
				// string.
				case 1:
					searchType = context.getString(R.string.im_contact_list_count, beans.size());
					break;
				case 3:
					searchType = context.getString(R.string.search_uid);
					break;
				case 4:
					searchType = context.getString(R.string.search_rooid);
					break;
				case 6:
					searchType = context.getString(R.string.search_name);
				default:
					break;
				}
				searchTypeView.setText(searchType);
			}
			else
			{
				topLayout.setVisibility(View.GONE);
			}
			// Reset before the check because the view may be recycled from a grayscale row.
			imageView.setGrayscale(false);
			if (contact.relation == 2)// 灰色头像
			{
				imageView.setGrayscale(true);
			}
			// Both sides come from the same width dimension, so the avatar is loaded square.
			int width = context.getResources().getDimensionPixelSize(R.dimen.subc_user_thumb_width);
			int height = context.getResources().getDimensionPixelSize(R.dimen.subc_user_thumb_width);
			imageView.loadImage(contact.avatarUrl, defaultImage, width, height);
			Spanny nameSpanny = new Spanny();
			nameSpanny.append(contact.nickname).append(" ").appendDrawable(context, genderImage, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
			nameView.setText(nameSpanny);
			Spanny detailSpanny = new Spanny();
			// Only status 1 with relation 1 gets the online prefix, followed by one space.
			switch (bean.status)
			{
			case 1:
				switch (contact.relation)
				{
				case 1:
					String onLineStr = context.getString(R.string.im_contact_list_online);
					detailSpanny.append(String.format(Locale.CHINA, "%s%s", onLineStr, " "));
					break;
				default:
					break;
				}
				break;
			case 3:
			case 4:
			default:
				break;
			}
			String contactText = "";
			// For example, status 1 with relation 1 and an empty remark gives the online text, a
			// space and the default signature string. Status 3 shows the user id, and status 4
			// shows the room number.
			switch (bean.status)
			{
			case 1:
			case 6:
				contactText = KasUtil.isEmpty(contact.remark) ? context.getString(R.string.profile_default_autograph) : contact.remark;
				break;
			case 3:
				contactText = contact.userId;
				break;
			case 4:
				contactText = contact.roomNumber;
			default:
				break;
			}
			detailSpanny.append(contactText);
			bottomView.setText(detailSpanny);
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Opens the contact through KasUtil.openListItem, with a ListItem that carries the
			// user id as target key and extra info built from key and value pairs.
			case R.id.iv_detail:
				if (contact != null)
				{
					ListItem item = new ListItem();
					item.targetKey = contact.userId;
					item.type = "5";
					JSONObject eInfo = KasUtil.buildJson(new Object[]{"_fromView", "7", "categoryname", "IM关注列表"});
					KasUtil.openListItem(context, item, eInfo);
				}
				break;
			default:
				break;
			}

		}
	}

	private class GroupViewHolder implements View.OnClickListener
	{
		public LinearLayout topLayout;
		public View spaceView;
		public TextView searchTypeView;
		public FrescoThumbnailView imageView;
		public TextView nameView;
		public TextView noticeView;
		public ImageView roleIcon;
		public ImageView detailIcon;

		private KasImGroup group;

		/**
		 * Expects bean.user to be a KasImGroup. Status 2 never shows the header, even when
		 * selected, and other statuses follow the selected flag as contact rows do.
		 */
		public void bind(int position, KasImUserBean bean)
		{
			group = (KasImGroup) bean.user;
			if (bean.status == 2)
			{
				topLayout.setVisibility(View.GONE);
			}
			else
			{
				if (bean.selected)
				{
					topLayout.setVisibility(View.VISIBLE);
					if (position == 0)
					{
						spaceView.setVisibility(View.GONE);
					}
					else
					{
						spaceView.setVisibility(View.VISIBLE);
					}
					String searchType = "";
					switch (bean.status)
					{
					case 5:
						searchType = context.getString(R.string.search_group);
						break;
					case 6:
						searchType = context.getString(R.string.search_name);
						break;
					default:
						break;
					}
					searchTypeView.setText(searchType);
				}
				else
				{
					topLayout.setVisibility(View.GONE);
				}
			}
			// Passes both the avatar URL and its thumbnail URL, together with the default group
			// icon resource.
			imageView.loadImage(group.avatarUrl, KasUtil.getThumbnailUrl(group.avatarUrl), R.drawable.im_default_group_icon);
			nameView.setText(group.nickname);
			String noticeText = null;
			// Visibility is set in every branch because a recycled row may still show another
			// group's role icon.
			if (group.groupLevel == 1)// 群主
			{
				roleIcon.setVisibility(View.VISIBLE);
				roleIcon.setImageResource(R.drawable.im_group_item_creator);
			}
			else if (group.groupLevel == 2)// 管理员
			{
				roleIcon.setVisibility(View.VISIBLE);
				roleIcon.setImageResource(R.drawable.im_group_item_manager);
			}
			else
			{
				roleIcon.setVisibility(View.GONE);
			}
			// Status 5 shows the group's user id. All other statuses show the description, or the
			// default notice string when it is empty.
			switch (bean.status)
			{
			case 5:
				noticeText = group.userId;
				break;
			case 2:
			case 6:
			default:
				if (KasUtil.isEmpty(group.description))
				{
					noticeText = context.getString(R.string.im_group_default_notice);
				}
				else
				{
					noticeText = group.description;
				}
				break;
			}
			noticeView.setText(noticeText);
		}

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.iv_detail:
				// Passes the user id of the group bound last to Navigator.openGroupDetail.
				if (group != null)
				{
					Navigator.openGroupDetail(context, group.userId);
				}
				break;
			default:
				break;
			}
		}

	}
}
