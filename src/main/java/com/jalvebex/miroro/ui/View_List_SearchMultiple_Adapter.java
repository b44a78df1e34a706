/*
 * Adapts a list of PannelItem search results into a ListView. Each row uses one of five layouts: a
 * section title, a game row, a user row, a single video row, or a row of two side-by-side cells,
 * with an empty view as a fallback. getItemViewType reads the first entry of each panel to pick
 * the layout, and getView dispatches to the matching builder. Each builder reuses a recycled row
 * only when that row's R.id.tag_search tag holds the same type, and tags every row it returns. Row
 * and thumbnail sizes are computed once in the constructor from the screen width and resources.
 * Taps either post a ShowSearchMenuEvent on the bus or open the tapped entry through KasUtil,
 * passing the constructor's fromView string as "_fromView".
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.ShowSearchMenuEvent;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.PannelItem;
import com.jalvebex.miroro.constants.PosListItem;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ViewHolder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 搜索聚合adapter
 */
public class View_List_SearchMultiple_Adapter extends View_Base_Adapter {
	private final String name = "View_List_SearchMultiple_Adapter";
	/**
	 * Holds PannelItem objects. The title, game, user and video builders read only the first entry
	 * of a panel's listItems, and the double row also reads the second.
	 */
	private ArrayList items;
	/**
	 * These values serve both as view types and as displayStyle codes: getItemViewType returns any
	 * displayStyle other than 1 unchanged, so 3, 5 and 7 select the user, video and game builders
	 * directly.
	 */
	private final int typeUser = 3;// 用户;
	private final int typeTitle = 2;// 标题;
	private final int typeVideo = 5;// 视频
	private final int typeGame = 7;// 游戏
	/**
	 * Style 1 covers the two-cell row and also the section title, which is chosen when the first
	 * entry's type is 2.
	 */
	private final int typeDouble = 1;

	/**
	 * Set on the title bar only when its entry has a targetKey. The entry is read from the view's
	 * default tag and posted asynchronously on the bus.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ListItem item = (ListItem) v.getTag();
			if (item != null) {
				ShowSearchMenuEvent event = new ShowSearchMenuEvent();
				event.item = item;
				BusProvider.postAsync(event);
			}
		}

	};

	/**
	 * Opens the game row's entry stored under R.id.tag_search_host. text1 holds the fromView
	 * string given to the constructor and is sent as "_fromView".
	 */
	private View.OnClickListener hostClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ListItem item = (ListItem) v.getTag(R.id.tag_search_host);
			if (item != null) {
				JSONObject json = KasUtil.buildJson(new Object[]{"_fromView", text1});
				KasUtil.openListItem(context, item, json);
			}
		}
	};

	/**
	 * Does the same as hostClickListener but is attached to user rows. Their tag is null when the
	 * panel had no entries, and a tap then does nothing.
	 */
	private View.OnClickListener userClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ListItem item = (ListItem) v.getTag(R.id.tag_search_host);
			if (item != null) {
				JSONObject json = KasUtil.buildJson(new Object[]{"_fromView", text1});
				KasUtil.openListItem(context, item, json);
			}
		}
	};
	/**
	 * initGridSizes fills the grid sizes. The double-row sizes below come from initDoubleSizes,
	 * and resizeDoubleCell applies them to newly inflated cells.
	 */
	private int gridCellWidth = 0;
	private int gridCellHeight = 0;
	private int gridRows = 0;
	private int gridSpacingH = 0;
	private int gridSpacingV = 0;
	private int doubleSpacingV = 0;
	private int ratioWidth = 0;
	private int thumbHeight = 0;
	private int leftHeight = 0;
	private int rightHeight = 0;
	private int halfWidth = 0;
	private int fullWidth = 0;

	/**
	 * fromView is kept in text1 for the click listeners. All sizes are computed here once, from
	 * the screen width at construction.
	 */
	public View_List_SearchMultiple_Adapter(Context con, String fromView) {
		super(con);
		items = new ArrayList();
		this.text1 = fromView;
		initDoubleSizes();
		initGridSizes();
	}

	@Override
	public void setItems(ArrayList items) {
		// A null list is ignored and the previous items stay. Otherwise the entries are copied
		// into a new list, so later changes to the caller's list do not reach the adapter.
		if (items != null) {
			this.items = new ArrayList(items);
		}
	}

	@Override
	public Object getItem(int position) {
		// A position past the end throws from ArrayList.get; only a null list yields null.
		if (items != null)
			return items.get(position);
		else
			return null;
	}

	@Override
	public int getItemViewType(int position) {
		// Worked cases: a first entry whose displayStyle parses to 1 and whose type parses to 2
		// gives 2 (title). displayStyle 1 with any other type gives 1 (double row), and
		// displayStyle 7 gives 7 (game). A position past the end falls back to 1.
		int itemType = typeDouble;
		if (items != null && items.size() > position) {
			PannelItem item = (PannelItem) items.get(position);
			int type = KasUtil.parseInt(item.listItems.get(0).displayStyle);
			if (type == typeDouble) {
				int subType = KasUtil.parseInt(item.listItems.get(0).type);
				if (subType == typeTitle) {
					itemType = typeTitle;
				} else {
					itemType = typeDouble;
				}
			} else {
				itemType = type;
			}
		}

		return itemType;
	}

	/**
	 * ListView requires every value from getItemViewType to lie between 0 and this count minus
	 * one, so displayStyle codes must stay below 10.
	 */
	@Override
	public int getViewTypeCount() {
		return 10;
	}

	/**
	 * Replaces the row's layout params with a full-width AbsListView entry whose height is the
	 * given dimension, truncated to whole pixels.
	 */
	public void setHeightFromDimen(View convertView, int dimenID) {
		AbsListView.LayoutParams layout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		layout.height = (int) context.getResources().getDimension(dimenID);
		convertView.setLayoutParams(layout);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unknown types get a plain new View with no content and no click listener.
		int type = getItemViewType(position);
		View view = null;
		switch (type) {
		case typeDouble:
			view = getDoubleView(position, convertView, parent);
			break;
		case typeUser:
			view = getUserView(position, convertView, parent);
			break;
		case typeTitle:
			view = getTitleView(position, convertView, parent);
			break;
		case typeVideo:
			view = getVideoView(position, convertView, parent);
			break;
		case typeGame:
			view = getGameView(position, convertView, parent);
			break;
		default:
			view = new View(context);
		}
		return view;
	}

	private View getTitleView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when its R.id.tag_search tag says it was built as a
		// title; otherwise a fresh layout is inflated.
		if (convertView != null && (Integer) convertView.getTag(R.id.tag_search) == typeTitle) {

		} else {
			convertView = inflater.inflate(R.layout.search_multiple_title_item, null);
		}
		PannelItem item = null;
		if (items != null && items.size() > position) {
			item = (PannelItem) items.get(position);
		}
		if (item != null) {
			FrescoThumbnailView ftvIcon = (FrescoThumbnailView) ViewHolder.get(convertView, R.id.icon);
			TextView onlineNum = (TextView) ViewHolder.get(convertView, R.id.tv_online_num);
			TextView title = (TextView) ViewHolder.get(convertView, R.id.tv_title);
			TextView more = (TextView) ViewHolder.get(convertView, R.id.tv_more);
			RelativeLayout rl = (RelativeLayout) ViewHolder.get(convertView, R.id.rl_title);
			// Only the panel's first entry is shown. It is cast to PosListItem to reach onlineDesc
			// and targetKey.
			if (item.listItems != null && item.listItems.size() > 0) {
				PosListItem pItem = (PosListItem) item.listItems.get(0);
				if (TextUtils.isEmpty(pItem.onlineDesc)) {
					onlineNum.setVisibility(View.GONE);
				} else {
					onlineNum.setVisibility(View.VISIBLE);
					onlineNum.setText(pItem.onlineDesc);
				}
				String icon = pItem.icon;
				ftvIcon.loadImage(icon, KasUtil.getThumbnailUrl(icon), R.drawable.default_color_bg);
				title.setText(((PosListItem) pItem).name);
				// Without a targetKey the bar loses both its tag and its listener, so a recycled
				// row cannot keep opening the previous entry, and the more label is hidden.
				if (TextUtils.isEmpty(pItem.targetKey)) {
					rl.setTag(null);
					rl.setOnClickListener(null);
					more.setVisibility(View.GONE);
				} else {
					more.setVisibility(View.VISIBLE);
					rl.setTag(pItem);
					rl.setOnClickListener(titleClickListener);
				}
			}
		}
		// The tag is set after binding, even when no item was found, so the next getView can
		// recognise this view for reuse.
		convertView.setTag(R.id.tag_search, typeTitle);
		return convertView;
	}

	private View getGameView(int position, View convertView, ViewGroup parent) {
		if (convertView != null && (Integer) convertView.getTag(R.id.tag_search) == typeGame) {

		} else {
			convertView = inflater.inflate(R.layout.search_multiple_game_item, null);
		}
		PosListItem item = null;
		if (items != null && items.size() > 0) {
			PannelItem pItem = ((PannelItem) items.get(position));
			if (pItem.listItems != null && pItem.listItems.size() > 0) {
				item = (PosListItem) pItem.listItems.get(0);
			}
		}
		if (item != null) {
			FrescoThumbnailView ftvIcon = (FrescoThumbnailView) ViewHolder.get(convertView, R.id.game_icon);
			TextView gameName = (TextView) ViewHolder.get(convertView, R.id.game_name);
			TextView gameDetail = (TextView) ViewHolder.get(convertView, R.id.game_detail);
			gameName.setText(((PosListItem) item).name);
			// Both counts are parsed to integers for the string resources and passed through
			// KasUtil.formatCount. The results are joined and parsed as HTML, so any markup in
			// those resources is rendered.
			String live = context.getString(R.string.search_multiple_live_count, KasUtil.parseInt(item.onlineCount));
			String video = context.getString(R.string.search_multiple_video_count, KasUtil.parseInt(item.videoCount));
			gameDetail.setText(Html.fromHtml(KasUtil.formatCount(live) + KasUtil.formatCount(video)));
			String url = item.cover;
			ftvIcon.loadImage(url, KasUtil.getThumbnailUrl(url), R.drawable.game_default_header_icon);
			// The entry is stored under R.id.tag_search_host, where hostClickListener reads it
			// back on a tap.
			convertView.setTag(R.id.tag_search_host, item);
			convertView.setOnClickListener(hostClickListener);
		}
		convertView.setTag(R.id.tag_search, typeGame);
		return convertView;
	}

	private View getUserView(int position, View convertView, ViewGroup parent) {
		if (convertView != null && (Integer) convertView.getTag(R.id.tag_search) == typeUser) {

		} else {
			// The fixed height from subc_list_height and the selector background are applied only
			// when inflating; recycled user rows already carry them.
			convertView = inflater.inflate(R.layout.list_common_item, null);
			setHeightFromDimen(convertView, R.dimen.subc_list_height);
			convertView.setBackgroundResource(R.drawable.background_item_color_select);
		}
		ListItem item = null;
		if (items != null && items.size() > 0) {
			PannelItem pItem = ((PannelItem) items.get(position));
			if (pItem.listItems != null && pItem.listItems.size() > 0) {
				item = pItem.listItems.get(0);
			}
		}
		if (item != null) {
			FrescoThumbnailView ftvIcon = (FrescoThumbnailView) ViewHolder.get(convertView, R.id.user_thumbnail);
			ftvIcon.setTapToRetry(false);
			TextView name = (TextView) ViewHolder.get(convertView, R.id.user_name);
			// Despite its name, this view shows the room number or profile id, followed by the
			// fans count.
			TextView sex = (TextView) ViewHolder.get(convertView, R.id.user_fans);
			ImageView level = (ImageView) ViewHolder.get(convertView, R.id.user_level);
			ImageView arrow = (ImageView) ViewHolder.get(convertView, R.id.user_right_iv);
			String icon = ((ListItem) item).cover;
			ftvIcon.loadImage(icon, KasUtil.getThumbnailUrl(icon), R.drawable.default_user_icon);

			int sexIcon = R.drawable.user_man_big;
			// Only the exact value "female" picks the female icon; null or any other gender shows
			// the male one.
			if (((ListItem) item).gender != null && ((ListItem) item).gender.equals("female")) {
				sexIcon = R.drawable.user_female_big;
			}
			int leftPadding = context.getResources().getDimensionPixelSize(R.dimen.usersex_icon_height);
			Drawable left = ContextCompat.getDrawable(context, sexIcon);
			// 这一步必须要做,否则不会显示.
			left.setBounds(0, 0, leftPadding, leftPadding);
			name.setCompoundDrawables(null, null, left, null);

			if (!TextUtils.isEmpty(item.name)) {
				name.setText(((ListItem) item).name);
			} else {
				name.setText("");
			}

			// A levelFlag of exactly 1 shows the level badge; any other value hides it.
			if (((ListItem) item).levelFlag == 1) {
				level.setVisibility(View.VISIBLE);
				level.setImageResource(R.drawable.my_level);
			} else {
				level.setVisibility(View.GONE);
			}

			StringBuilder location = new StringBuilder();
			// With a roomId, the line starts with that id and a room icon. Otherwise it starts
			// with the profile_id string built from targetKey, with no icon. Example: empty
			// roomId, targetKey "42" and fansCount "15" give the profile_id text, then str_fans,
			// then 15.
			if (!TextUtils.isEmpty(item.roomId)) {
				sex.setVisibility(View.VISIBLE);
				location.append(item.roomId);
				left = ContextCompat.getDrawable(context, R.drawable.my_room_number);
				sex.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
			} else {
				sex.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				location.append(context.getString(R.string.profile_id, ((ListItem) item).targetKey));
			}
			// An empty fans count or the string "0" is left out. The count is appended directly
			// after str_fans with no added separator.
			if (!TextUtils.isEmpty(item.fansCount) && !item.fansCount.equals("0")) {
				location.append(context.getString(R.string.str_fans) + item.fansCount);
			}
			sex.setText(location);
			arrow.setVisibility(View.VISIBLE);
			arrow.setBackgroundResource(R.drawable.home_arrow_icon);
		}
		// The tag and listener are set even when item is null. This clears a recycled row's
		// earlier entry, so a tap on it does nothing.
		convertView.setTag(R.id.tag_search_host, item);
		convertView.setOnClickListener(userClickListener);
		convertView.setTag(R.id.tag_search, typeUser);
		return convertView;
	}

	private View getVideoView(int position, View convertView, ViewGroup parent) {
		// Uses the same reuse check as the other builders and delegates binding to bindVideoItem.
		if ((convertView == null) || (Integer) convertView.getTag(R.id.tag_search) != typeVideo) {
			convertView = inflater.inflate(R.layout.view_list_video_item, null);
		}
		bindVideoItem(position, convertView);
		convertView.setTag(R.id.tag_search, typeVideo);
		return convertView;
	}

	private void initGridSizes() {
		gridSpacingH = context.getResources().getDimensionPixelSize(R.dimen.subc_grid_spac_h_def);
		gridSpacingV = context.getResources().getDimensionPixelSize(R.dimen.subc_grid_spac_v_def);
		int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.subc_gird_h_def);
		Point pScreen = AppUtils.getScreenSize(context);
		// This local thumbHeight shadows the field, so the double-row thumbnail height that
		// initDoubleSizes set earlier is left untouched.
		int thumbHeight = context.getResources().getInteger(R.integer.h_thumb_height_def);
		int thumbWidth = context.getResources().getInteger(R.integer.h_thumb_width_def);
		gridRows = context.getResources().getInteger(R.integer.gridview_rows_h);
		// The cell width is the screen width minus the gaps between cells and the padding on both
		// sides, split evenly. Example: width 1080, 2 per row, spacing 10 and padding 20 give
		// (1080 - 10 - 40) / 2 = 515. A thumb height of 3 and width of 4 then give a cell height
		// of 515 * 3 / 4 = 386.
		gridCellWidth = (pScreen.x - (gridRows - 1) * gridSpacingH - horizontalPadding * 2) / gridRows;
		gridCellHeight = gridCellWidth * thumbHeight / thumbWidth;
	}

	/**
	 * bind video cell
	 */
	protected void bindVideoItem(int i, View convertView) {
		// Only the panel's first entry is bound. A missing panel, an empty list or a null view
		// leaves the row as it was.
		if (items != null && items.size() > i) {
			PannelItem pannelItem = ((PannelItem) items.get(i));
			if (pannelItem != null && pannelItem.listItems != null && pannelItem.listItems.size() > 0 && convertView != null) {

				bindVideoContent(pannelItem.listItems.get(0), convertView,
						(LinearLayout) convertView.findViewById(R.id.ll_content),
						(FrescoThumbnailView) convertView.findViewById(R.id.game_item_thumb),
						(TextView) convertView.findViewById(R.id.game_item_title),
						(TextView) convertView.findViewById(R.id.game_item_gift_count),
						(TextView) convertView.findViewById(R.id.game_item_online_count),
						(TextView) convertView.findViewById(R.id.game_item_message_count),
						(TextView) convertView.findViewById(R.id.ivTime), (TextView) convertView.findViewById(R.id.game_creattime));
			}
		}
	}

	/**
	 * bind video item
	 */
	private void bindVideoContent(ListItem item, View convertView, LinearLayout llContent, FrescoThumbnailView ftvThumb,
		TextView tvTitle, TextView tvGift, TextView tvOnline, TextView tvMessage, TextView tvTime, TextView tvCreator) {
		if (item != null) {
			convertView.setVisibility(View.VISIBLE);
			int hPadding = context.getResources().getDimensionPixelOffset(R.dimen.subc_gird_h_def);
			// selected drops the top padding and checked hides the divider line, so these flags
			// decide how neighbouring video rows join. The entry must be a PosListItem for these
			// casts.
			if (!((PosListItem) item).selected) {
				llContent.setPadding(hPadding, context.getResources().getDimensionPixelOffset(R.dimen.c_page_spac_v_10), hPadding, 0);
			} else {
				llContent.setPadding(hPadding, 0, hPadding, 0);
			}
			if (((PosListItem) item).checked) {
				llContent.findViewById(R.id.line).setVisibility(View.GONE);
			} else {
				llContent.findViewById(R.id.line).setVisibility(View.VISIBLE);
			}

			
			ftvThumb.setVisibility(View.VISIBLE);
			String icon = item.cover;
			ftvThumb.loadImage(icon, KasUtil.getThumbnailUrl(icon), R.drawable.default_color_bg);

			tvTitle.setText(item.name);

			// Each count is shown with its icon only when non-empty, with a 6-pixel gap between
			// icon and text.
			if (item.onlineCount != null && item.onlineCount.length() > 0) {
				tvOnline.setVisibility(View.VISIBLE);
				tvOnline.setText(KasUtil.formatCount(item.onlineCount));
				tvOnline.setCompoundDrawablePadding(6);
				tvOnline.setCompoundDrawablesWithIntrinsicBounds(
						context.getResources().getDrawable(R.drawable.videolist_play_icon), null, null, null);
			} else {
				tvOnline.setVisibility(View.GONE);
			}

			if (item.messageCount != null && item.messageCount.length() > 0) {
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText(KasUtil.formatCount(item.messageCount));
				tvMessage.setCompoundDrawablePadding(6);
				tvMessage.setCompoundDrawablesWithIntrinsicBounds(
						context.getResources().getDrawable(R.drawable.videolist_message_icon), null, null, null);
			} else {
				tvMessage.setVisibility(View.GONE);
			}

			if (item.giftCount != null && item.giftCount.length() > 0) {
				tvGift.setVisibility(View.VISIBLE);
				tvGift.setText(KasUtil.formatCount(item.giftCount));
				tvGift.setCompoundDrawablePadding(6);
				tvGift.setCompoundDrawablesWithIntrinsicBounds(
						context.getResources().getDrawable(R.drawable.videolist_gift_icon), null, null, null);
			} else {
				tvGift.setVisibility(View.GONE);
			}
			if (item.creator != null && item.creator.length() > 0) {
				tvCreator.setVisibility(View.VISIBLE);
				tvCreator.setText(item.creator);
				tvCreator.setCompoundDrawablePadding(6);
				// Uses the same gender rule as user rows: only "female" picks the female icon.
				if (item.gender != null && item.gender.equals("female")) {
					tvCreator.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.user_female_small), null, null, null);
				} else {
					tvCreator.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.user_man_small), null, null, null);
				}
			} else {
				tvCreator.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(((PosListItem) item).time)) {
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(((PosListItem) item).time);
			} else {
				tvTime.setVisibility(View.GONE);
			}

			// The entry is stored under R.id.tag_node, where cellClickListener reads it back.
			if (item != null) {
				convertView.setOnClickListener(cellClickListener);
				convertView.setTag(R.id.tag_node, item);
			}
		} else // 没有数据的格子
		{
			// GONE removes the view from the layout as well as hiding it.
			convertView.setVisibility(View.GONE);
		}
	}

	private View getDoubleView(int position, View convertView, ViewGroup parent) {
		// Cells are resized only on fresh inflation; a reused double row keeps the sizes set when
		// it was first built.
		if (convertView == null || (Integer) convertView.getTag(R.id.tag_search) != typeDouble) {
			convertView = inflater.inflate(R.layout.view_double_list_item, null);
			initDoubleCells(convertView);
		}
		bindDoubleRow(position, convertView);
		convertView.setTag(R.id.tag_search, typeDouble);
		return convertView;
	}

	private void initDoubleSizes() {
		int defHeight = context.getResources().getInteger(R.integer.h_thumb_height_def);
		int thumbWidth = context.getResources().getInteger(R.integer.h_thumb_width_def);
		doubleSpacingV = context.getResources().getDimensionPixelSize(R.dimen.subc_grid_spac_v_def);
		Point pScreen = AppUtils.getScreenSize(context);
		// Example with screen width 1080 and spacing 20: halfWidth = 1040 / 2 - 10 = 510 and
		// fullWidth = 1040. ratioWidth = 1040 * 28 / 67 = 434 after integer division.
		halfWidth = (pScreen.x - doubleSpacingV * 2) / 2 - doubleSpacingV / 2;
		fullWidth = pScreen.x - doubleSpacingV * 2;
		// 内容宽度的 28/67
		ratioWidth = ((pScreen.x - doubleSpacingV * 2) * 28) / 67;
		// With a thumb height of 3 and width of 4 this gives 510 * 3 / 4 = 382. leftHeight adds
		// subcribe_heigth to this thumbnail height, and rightHeight adds it to ratioWidth.
		thumbHeight = (halfWidth * defHeight) / thumbWidth;
		leftHeight = thumbHeight + context.getResources().getDimensionPixelSize(R.dimen.subcribe_heigth);
		rightHeight = ratioWidth + context.getResources().getDimensionPixelSize(R.dimen.subcribe_heigth);
	}

	/**
	 * Both cells of a new row get the half width and the shared thumbnail height. A cell id that
	 * is not found is skipped.
	 */
	protected void initDoubleCells(View convertView) {
		View v = ViewHolder.get(convertView, R.id.rl_left);
		if (v != null) {
			// 重设推荐位大小
			resizeDoubleCell(v, (RelativeLayout) v.findViewById(R.id.info),
					(FrescoThumbnailView) v.findViewById(R.id.game_item_thumb),
					(FrescoThumbnailView) v.findViewById(R.id.ftv_user_icon));
		}

		v = ViewHolder.get(convertView, R.id.rl_right);
		if (v != null) {
			resizeDoubleCell(v, (RelativeLayout) v.findViewById(R.id.info),
					(FrescoThumbnailView) v.findViewById(R.id.game_item_thumb),
					(FrescoThumbnailView) v.findViewById(R.id.ftv_user_icon));
		}
	}

	private void resizeDoubleCell(View cell, RelativeLayout info, FrescoThumbnailView thumb,
								  FrescoThumbnailView user_icon) {
		// Only the thumbnail height and the cell width are changed here.
		if (thumb != null) {
			ViewGroup.LayoutParams layout = thumb.getLayoutParams();
			layout.height = thumbHeight;
			thumb.setLayoutParams(layout);
		}
		if (cell != null) {
			ViewGroup.LayoutParams layout = cell.getLayoutParams();
			layout.width = halfWidth;
			cell.setLayoutParams(layout);
		}
	}

	protected void bindDoubleRow(int i, View convertView) {
		if (items != null && items.size() > i) {
			View cell = ViewHolder.get(convertView, R.id.rl_left);
			PannelItem pannelItem = ((PannelItem) items.get(i));
			// Padding depends on the first entry's flags: selected removes the top gap and checked
			// adds a bottom gap, each of doubleSpacingV. So selected and checked give only a
			// bottom gap, and selected alone gives none. Checked alone gives both gaps, and
			// neither flag gives only the top gap.
			if (cell != null && pannelItem.listItems != null && pannelItem.listItems.size() > 0) {
				if (((PosListItem) pannelItem.listItems.get(0)).selected) {
					if (((PosListItem) pannelItem.listItems.get(0)).checked) {
						convertView.setPadding(0, 0, 0, doubleSpacingV);
					} else {
						convertView.setPadding(0, 0, 0, 0);
					}
				} else {
					if (((PosListItem) pannelItem.listItems.get(0)).checked) {
						convertView.setPadding(0, doubleSpacingV, 0, doubleSpacingV);
					} else {
						convertView.setPadding(0, doubleSpacingV, 0, 0);
					}
				}
				bindDoubleCell(pannelItem.listItems.get(0), cell);
			}

			cell = ViewHolder.get(convertView, R.id.rl_right);
			// The right cell shows the second entry when there is one. Otherwise it is set
			// INVISIBLE, which keeps its space in the layout.
			if (cell != null && pannelItem.listItems != null && pannelItem.listItems.size() > 1) {
				cell.setVisibility(View.VISIBLE);
				bindDoubleCell(pannelItem.listItems.get(1), cell);
			} else {
				cell.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void bindDoubleCell(ListItem item, View cell) {
		if (item != null) {
			cell.setVisibility(View.VISIBLE);

			String sIcon = item.cover;
			FrescoThumbnailView ivPic = (FrescoThumbnailView) ViewHolder.get(cell, R.id.game_item_thumb);
			String sNewIcon = KasUtil.getThumbnailUrl(sIcon);
			ivPic.setCornerRadii(context.getResources().getDimensionPixelSize(R.dimen.radiur_total), context.getResources().getDimensionPixelSize(R.dimen.radiur_total), 0, 0);
			ivPic.loadImage(sIcon, sNewIcon, R.drawable.default_live_small);

			TextView gameSub = (TextView) ViewHolder.get(cell, R.id.tv_game_title);
			if (TextUtils.isEmpty(item.name)) {
				gameSub.setVisibility(View.GONE);
			} else {
				gameSub.setVisibility(View.VISIBLE);
				gameSub.setText(item.name);
			}
			TextView subtitle = (TextView) ViewHolder.get(cell, R.id.tv_name);
			if (TextUtils.isEmpty(item.creator)) {
				subtitle.setVisibility(View.GONE);
			} else {
				subtitle.setVisibility(View.VISIBLE);
				subtitle.setText(item.creator);
			}

			FrescoThumbnailView ftvIcon = (FrescoThumbnailView) ViewHolder.get(cell, R.id.ftv_user_icon);
			ftvIcon.setTapToRetry(false);
			String icon = item.avatar;
			String sSNewIcon = KasUtil.getThumbnailUrl(icon);

			// The placeholder avatar follows gender: the female default for "female", otherwise
			// the standard one.
			int resID = R.drawable.default_user_icon;

			ImageView ivFlag = (ImageView) ViewHolder.get(cell, R.id.iv_flag);
			if (item.gender != null && item.gender.equals("female")) {
				ivFlag.setBackgroundResource(R.drawable.user_female_big);
				resID = R.drawable.default_user_icon_f;
			} else {
				ivFlag.setBackgroundResource(R.drawable.user_man_big);
				resID = R.drawable.default_user_icon;
			}

			gameSub = (TextView) ViewHolder.get(cell, R.id.game_sub);
			// Set INVISIBLE rather than GONE, so an empty subtitle still keeps its space in the
			// cell.
			if (!TextUtils.isEmpty(item.subTitle)) {
				gameSub.setVisibility(View.VISIBLE);
				gameSub.setText(item.subTitle);
			} else {
				gameSub.setVisibility(View.INVISIBLE);
			}

			ftvIcon = (FrescoThumbnailView) ViewHolder.get(cell, R.id.ftv_user_icon);
			// 类型为3或1的item，显示旗帜和头像icon
			if (item.type.equals("3") || item.type.equals("1")) {
				ivFlag.setVisibility(View.VISIBLE);
				ftvIcon.setVisibility(View.VISIBLE);
				ftvIcon.loadImage(icon, sSNewIcon, resID);
			} else {
				ivFlag.setVisibility(View.GONE);
				ftvIcon.setVisibility(View.GONE);
			}

			TextView online = (TextView) ViewHolder.get(cell, R.id.tv_online_num);
			online.setVisibility(View.VISIBLE);
			// The online count stays visible at all times and shows "0" when empty.
			if (!TextUtils.isEmpty(item.onlineCount)) {
				online.setText(KasUtil.formatCount(item.onlineCount));
			} else {
				online.setText("0");
			}
			if (item != null) {
				cell.setOnClickListener(cellClickListener);
				cell.setTag(R.id.tag_node, item);
			}
		} else // 没有数据的格子
		{
			cell.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by video rows and double-row cells. It opens only tags that are ListItem instances
	 * and adds the fromView string as "_fromView".
	 */
	private View.OnClickListener cellClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object item = v.getTag(R.id.tag_node);
			if (item != null && item instanceof ListItem) {
				JSONObject json = KasUtil.buildJson(new Object[]{"_fromView", text1});
				KasUtil.openListItem(context, (ListItem) item, json);
			}
		}
	};
}
