/*
 * Splits subscribed rooms into two kinds and lays them out as one list. Rooms with a live id go
 * two to a row in grid rows at the top, and the rest follow as full-width rows, the first of which
 * also carries a strip of recommended groups. appendRooms keeps itemCount and gridRowCount in step
 * with the two room lists, and getView uses gridRowCount to choose the row type and map a position
 * to a room. Thumbnail sizes are worked out once from the screen width in the constructor and
 * reapplied to recycled views. Room clicks open the room, and group clicks are routed by view id
 * in onClick.
 */
package com.jalvebex.miroro.ui;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ViewHolder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class View_Subscrible_Adapter extends View_Base_Adapter implements View.OnClickListener
{
	/**
	 * Gap in pixels, used as the outer margin on both sides, between the two grid cells and as row
	 * padding.
	 */
	private int spacing = 0;
	private int fullWidth = 0;
	private int singleThumbHeight = 0;
	private int gridThumbHeight = 0;
	private int gridThumbWidth = 0;
	/**
	 * Number of grid rows already counted in itemCount; positions below it are grid rows, and the
	 * rest are single rooms.
	 */
	private int gridRowCount = 0;
	public ArrayList<RoomInfo> gridRooms = new ArrayList<RoomInfo>();
	public ArrayList<RoomInfo> singleRooms = new ArrayList<RoomInfo>();
	private ArrayList<KasImGroup> recommendedGroups = new ArrayList<>();

	public View_Subscrible_Adapter(Context context)
	{
		super(context);
		int h = context.getResources().getInteger(R.integer.h_thumb_height_def);
		int w = context.getResources().getInteger(R.integer.h_thumb_width_def);
		spacing = context.getResources().getDimensionPixelSize(R.dimen.subc_grid_spac_v_def);
		Point pt = KasUtil.getScreenSize(context);
		// For a 1080 px screen with spacing 20, grid cells are (1080-40)/2-10 = 510 px wide, full
		// rows are 1040 px wide, and single thumbnails are 1040*28/67 = 434 px high. Grid
		// thumbnail height keeps the h:w ratio read from resources.
		gridThumbWidth = (pt.x - 2*spacing)/2 - spacing/2;
		fullWidth = pt.x - 2*spacing;
		singleThumbHeight = (pt.x - 2*spacing)*28/67;
		gridThumbHeight = h*gridThumbWidth/w ;
	}

	/**
	 * Applied when a grid view is first inflated and again whenever a recycled row holds two
	 * rooms, undoing any full-width sizing left from an odd last room.
	 */
	private void setGridSize(View v, FrescoThumbnailView ftv)
	{
		if (ftv != null)
		{
			ViewGroup.LayoutParams lp = ftv.getLayoutParams();
			lp.height = gridThumbHeight;
			ftv.setLayoutParams(lp);
		}
		if (v!=null)
		{
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = gridThumbWidth;
			v.setLayoutParams(lp);
		}
	}

	/**
	 * Gives a grid cell the full row width and the taller single-room thumbnail height.
	 */
	private void setSingleSize(View v, FrescoThumbnailView ftv)
	{
		if (ftv!=null)
		{
			ViewGroup.LayoutParams lp = ftv.getLayoutParams();
			lp.height = singleThumbHeight;
			ftv.setLayoutParams(lp);
		}
		if (v!=null)
		{
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = fullWidth;
			v.setLayoutParams(lp);
		}
	}


	/**
	 * Replaces everything, recommended groups included, because clearRooms empties those as well.
	 */
	@Override
	public void setRooms(ArrayList rooms)
	{
		clearRooms();
		addRooms(rooms);
	}

	public void setRecommendedGroups(List<KasImGroup> recommendedGroups) {
		this.recommendedGroups.clear();
		this.recommendedGroups.addAll(recommendedGroups);
	}

	public void clearRooms()
	{
		if (gridRooms != null)
		{
			gridRooms.clear();
		}
		if (singleRooms != null)
		{
			singleRooms.clear();
		}
		if (recommendedGroups != null)
		{
			recommendedGroups.clear();
		}
		// The counters return to zero along with the lists; appendRooms derives new rows from
		// gridRowCount, so clearing the lists without resetting it would undercount rows.
		itemCount = 0;
		gridRowCount = 0;
	}

	public void addRooms(ArrayList<RoomInfo> rooms)
	{
		if (gridRooms == null)
		{
			gridRooms = new ArrayList<RoomInfo>();
		}
		if (singleRooms==null)
		{
			singleRooms = new ArrayList<RoomInfo>();
		}
		appendRooms(rooms);
	}

	/**
	 * Callers must make sure both lists exist, as addRooms does. Each room is sorted by
	 * getRoomType, and the counters then grow by the new grid rows plus one item per new single
	 * room.
	 */
	public void appendRooms(ArrayList<RoomInfo> rooms)
	{
		int gridCount = 0;
		int singleCount = 0;
		for (RoomInfo room : rooms)
		{
			int type = getRoomType(room);
			if ( type == 0)
			{
				gridRooms.add(room);
				gridCount++;
			}
			else
			{
				singleRooms.add(room);
				singleCount++;
			}
		}
		// two grid rooms share one row
		gridCount = gridRooms.size()/2 + (gridRooms.size()%2 != 0 ? 1 : 0) - gridRowCount;
		// gridCount now holds only the new grid rows: the rows needed for all grid rooms, rounded
		// up, minus the rows already counted. For example, 3 grid rooms filled 2 rows; adding 2
		// more makes 5 rooms and 3 rows, so one row is added to itemCount.
		itemCount += gridCount;
		itemCount += singleCount;
		gridRowCount += gridCount;
	}

	/**
	 * Returns null instead of throwing when the index is past the end; getGridView relies on this
	 * to detect a missing right cell.
	 */
	public RoomInfo getSingleItem(int index)
	{
		RoomInfo item = null;
		if ( singleRooms != null && index < singleRooms.size())
		{
			item = singleRooms.get(index);
		}
		return item;
	}

	public RoomInfo getGridItem(int index)
	{
		RoomInfo item = null;
		if ( gridRooms != null && index < gridRooms.size() )
		{
			item = gridRooms.get(index);
		}
		return item;
	}

	/**
	 * Rooms with an empty live id are type 1 and shown as full-width rows; all others are type 0
	 * and shown in the grid.
	 */
	public int getRoomType(RoomInfo room)
	{
		int type = 0;
		if (TextUtils.isEmpty(room.liveId))
		{
			type = 1;
		}
		return type;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Grid rows come first, so any position below gridRowCount is a grid row; with 3 grid
		// rows, position 3 is the first single room.
		return position < gridRowCount ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		if ( type == 0)
		{
			convertView = getGridView(position, convertView);
		}
		else
		{
			// Single positions are shifted back by the grid row count to index singleRooms.
			convertView = getSingleView(position - gridRowCount, convertView);
		}
		return convertView;
	}

	private View getSingleView(int position, View convertView)
	{
		if (convertView==null)
		{
			convertView = inflater.inflate(R.layout.subscribe_single_item, null);
		}

		if(position < singleRooms.size())
		{

			ViewGroup topHeaderContainer = (ViewGroup) ViewHolder.get(convertView, R.id.ll_top_header);
			// Only the first single row shows the status title and the recommended-group strip.
			// Other rows hide both explicitly, since a recycled view may have shown them.
			if (position == 0) {
				ViewHolder.get(convertView, R.id.tvStatusTitle).setVisibility(View.VISIBLE);
				fillRecommendedGroups(topHeaderContainer);
			} else {
				ViewHolder.get(convertView, R.id.tvStatusTitle).setVisibility(View.GONE);
				topHeaderContainer.setVisibility(View.GONE);
			}


			RoomInfo room = getSingleItem(position) ;
			// The room and the "5" type tag are read back in onClick, which sends the type as the
			// opening position.
			convertView.setTag(R.id.tag_node, room);
			convertView.setTag(R.id.tag_type, "5");
			convertView.setOnClickListener(this);
			//主播头像
			FrescoThumbnailView uticon = (FrescoThumbnailView) ViewHolder.get(convertView, R.id.ftv_user_icon);
			uticon.setFadeIn(false);

			FrescoThumbnailView thumb = (FrescoThumbnailView) ViewHolder.get(convertView , R.id.ftv_thumb);
			thumb.setFadeIn(false);

			TextView name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
			TextView content = (TextView) ViewHolder.get(convertView, R.id.tv_content);
			TextView time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
			ImageView ivRedpoint = (ImageView) ViewHolder.get(convertView, R.id.iv_alert);
			ImageView playIcon = (ImageView) ViewHolder.get(convertView, R.id.play_icon);
			RelativeLayout rlRight = (RelativeLayout) ViewHolder.get(convertView, R.id.rl_right);
			ImageView ivArrow = (ImageView) ViewHolder.get(convertView, R.id.iv_arrow);

			if (room.hasUpdate)//订阅主播有更新显示小红点
			{
				ivRedpoint.setVisibility(View.VISIBLE);
			}
			else
			{
				ivRedpoint.setVisibility(View.GONE);
			}
			// All right-side parts start hidden and are shown again below as needed, so a recycled
			// row never keeps them from another room.
			playIcon.setVisibility(View.GONE);
			thumb.setVisibility(View.GONE);
			rlRight.setVisibility(View.GONE);

			if (room.updateTime == 0)
			{
				time.setVisibility(View.GONE);
			}
			else
			{
				time.setText(KasUtil.formatTime(room.updateTime));
				time.setVisibility(View.VISIBLE);
			}

			// A liveStatus of "0" shows the video thumbnail with a play icon. For any other
			// status, the thumbnail appears without the icon, and only when there is one.
			if (room.liveStatus.equals(String.valueOf(0)))
			{
				rlRight.setVisibility(View.VISIBLE);
				playIcon.setVisibility(View.VISIBLE);
				thumb.setVisibility(View.VISIBLE);
				String thumbURL = room.videoThumb;
				thumb.loadImage(thumbURL, KasUtil.getThumbnailUrl(thumbURL), R.drawable.default_color_bg);

			}
			else
			{
				if (!TextUtils.isEmpty(room.videoThumb))
				{
					rlRight.setVisibility(View.VISIBLE);
					thumb.setVisibility(View.VISIBLE);
					String thumbURL = room.videoThumb;
					thumb.loadImage(thumbURL, KasUtil.getThumbnailUrl(thumbURL), R.drawable.default_color_bg);
				}
				else
				{
					rlRight.setVisibility(View.GONE);
					thumb.setVisibility(View.GONE);
				}
			}
			// The arrow fills the right side only when no thumbnail is shown.
			if (thumb.getVisibility()==View.VISIBLE){
				ivArrow.setVisibility(View.GONE);
			}else {
				ivArrow.setVisibility(View.VISIBLE);
			}

			String uthumb = room.avatar;
			String uThumbURl = KasUtil.getThumbnailUrl(uthumb);
			int errResid = R.drawable.default_user_icon;
			int sexResid = R.drawable.user_man_big;
			if (room.gender!=null&&room.gender.equals("female"))
			{
				sexResid = R.drawable.user_female_big;
				errResid = R.drawable.default_user_icon_f;
			}
			name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(sexResid), null);

			uticon.loadImage(uthumb, uThumbURl, errResid);

			if(!TextUtils.isEmpty(room.creator))
				name.setText(room.creator);
			else
				name.setText("");
			// Without content text, the line shows the fan count instead, using "0" when the count
			// is empty.
			if (!TextUtils.isEmpty(room.content))
			{
				content.setVisibility(View.VISIBLE);
				content.setText(room.content);
			}
			else
			{
				content.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(room.fansCount))
					content.setText(context.getResources().getString(R.string.str_list_follow_num, room.fansCount));
				else
					content.setText(context.getResources().getString(R.string.str_list_follow_num, "0"));
			}
		}
		
		return convertView;
	}

	/**
	 * Rebuilds the strip on every bind, removing earlier children first so that groups are not
	 * added twice to a recycled header. The strip is hidden when there are no groups.
	 */
	private void fillRecommendedGroups(ViewGroup parent) {
		if (KasUtil.isEmpty((Collection<?>) recommendedGroups)) {
			parent.setVisibility(View.GONE);
		} else {
			parent.setVisibility(View.VISIBLE);
			parent.removeAllViews();

			for (KasImGroup group : recommendedGroups) {
				View childVew = LayoutInflater.from(context).inflate(
						R.layout.item_home_subscribe_recommended_group, parent, false);

				FrescoThumbnailView groupIcon = (FrescoThumbnailView) childVew.findViewById(R.id.iv_group_image);
				TextView tvName = (TextView) childVew.findViewById(R.id.tv_nickname);
				TextView tvNumber = (TextView) childVew.findViewById(R.id.tv_group_member_size);
				TextView rightButton = (TextView) childVew.findViewById(R.id.iv_group_right_button);
				groupIcon.loadImage(group.avatar,KasUtil.getIconUrl(group.avatar),R.drawable.im_default_group_icon);
				tvName.setText(group.name);

				String groupTypeText = "";
				int groupTypeDrawable = 0;
				// Statuses 1 to 3 show the joined label on a non-clickable button; -1 shows the
				// apply label on a clickable one.
				switch (group.status) {
					case 3:
					case 2:
					case 1:
						groupTypeText = context.getString(R.string.group_status_01);
						groupTypeDrawable = R.drawable.im_add_already_subscried;
						rightButton.setClickable(false);
						break;
					case -1:
						groupTypeText = context.getString(R.string.im_group_detail_apply);
						groupTypeDrawable = R.drawable.im_apply_group;
						rightButton.setClickable(true);
						break;
				}

				if (KasUtil.isEmpty(group.memberCount)) {
					tvNumber.setVisibility(View.GONE);
				} else {
					tvNumber.setVisibility(View.VISIBLE);
					tvNumber.setText(group.memberCount);
				}

				rightButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, groupTypeDrawable), null, null);
				rightButton.setText(groupTypeText);

				// The row and its button both carry the group as tag and share this adapter's
				// onClick, which tells them apart by view id.
				childVew.setOnClickListener(this);
				childVew.setTag(group);
				rightButton.setOnClickListener(this);
				rightButton.setTag(group);
				parent.addView(childVew);
			}
		}
	}

	protected void initGridSizes(View convertView)
	{
		View leftView = (View) ViewHolder.get(convertView, R.id.rl_left);
		if (leftView != null)
		{
			FrescoThumbnailView ftv = (FrescoThumbnailView) leftView.findViewById(R.id.game_item_thumb);
			setGridSize(leftView, ftv);
		}
		View rightView = (View) ViewHolder.get(convertView, R.id.rl_right);
		if (rightView != null)
		{
			FrescoThumbnailView ftv = (FrescoThumbnailView) rightView.findViewById(R.id.game_item_thumb);
			setGridSize(rightView, ftv);
		}
	}

	private View getGridView(int position, View convertView)
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.view_double_list_item, null);
			initGridSizes(convertView);
		}
		// The adapter's last item gets bottom padding as well as top padding.
		if (position == itemCount -1 )
		{
			convertView.setPadding(0, spacing, 0, spacing);
		}
		else
		{
			convertView.setPadding(0, spacing, 0, 0);
		}
		// Grid row n holds grid rooms 2n and 2n+1; for example, row 2 holds rooms 4 and 5.
		int leftIndex = position*2;
		RoomInfo leftItem = getGridItem(leftIndex);
		RoomInfo rightItem = getGridItem(leftIndex+1);
		View leftView = (View) ViewHolder.get(convertView, R.id.rl_left);
		View rightView = (View) ViewHolder.get(convertView, R.id.rl_right);
		if(rightView != null )
		{
			// With no right room, as in the last row of an odd count, the left cell widens to a
			// full row and uses the big placeholder. The right cell is then hidden when
			// bindGridItem receives null.
			if ( rightItem == null )
			{
				if (leftView != null)
				{
					bindGridItem(leftItem, leftView, true);
				}

				FrescoThumbnailView ftv = (FrescoThumbnailView) ViewHolder.get(leftView, R.id.game_item_thumb);
				setSingleSize(leftView, ftv);
			}
			else
			{
				if (leftView != null)
				{
					bindGridItem(leftItem, leftView, false);
				}

				FrescoThumbnailView ftv = (FrescoThumbnailView) ViewHolder.get(leftView, R.id.game_item_thumb);
				setGridSize(leftView, ftv);
			}
			bindGridItem(rightItem, rightView, false);
		}
		return convertView;
	}

	/**
	 * A null item hides the cell. Otherwise the cell is tagged with the item and type "4" for
	 * onClick and filled with its thumbnail, game name, avatar, gender flag, title, online count
	 * and creator.
	 */
	private void bindGridItem(RoomInfo item, View convertView, boolean isSingle)
	{
		if (item != null)
		{
			convertView.setVisibility(View.VISIBLE);
			convertView.setTag(R.id.tag_node, item);
			convertView.setTag(R.id.tag_type, "4");
			convertView.setOnClickListener(this);
			FrescoThumbnailView ftv = (FrescoThumbnailView) ViewHolder.get(convertView , R.id.game_item_thumb);
			float outerRadius = context.getResources().getDimensionPixelSize(R.dimen.radiur_total);
			// Only the top two corners of the thumbnail are rounded.
			ftv.setCornerRadii(outerRadius, outerRadius, 0.0f, 0.0f);
			int resid = isSingle ? R.drawable.default_live_big : R.drawable.default_live_small;
			String thumbURL = item.thumb;
			ftv.loadImage(thumbURL,KasUtil.getThumbnailUrl(thumbURL), resid);

			TextView gameName = (TextView) ViewHolder.get(convertView, R.id.game_sub);
			if(!TextUtils.isEmpty(item.gameName))
				gameName.setText(item.gameName);
			else
				gameName.setText(context.getResources().getString(R.string.app_name));

			FrescoThumbnailView userIcon = (FrescoThumbnailView) ViewHolder.get(convertView, R.id.ftv_user_icon);
			String uthumb = item.avatar;
			String uThumbURL = KasUtil.getThumbnailUrl(uthumb);
			int errResid = R.drawable.default_user_icon;
			int sexResid = R.drawable.user_man_big;
			if (item.gender!=null&&item.gender.equals("female"))
			{
				sexResid = R.drawable.user_female_big;
				errResid = R.drawable.default_user_icon_f;
			}
			userIcon.loadImage(uthumb,uThumbURL,errResid);
			ImageView flag = (ImageView) ViewHolder.get(convertView, R.id.iv_flag);
			flag.setBackgroundResource(sexResid);

			TextView gameTitle = (TextView) ViewHolder.get(convertView, R.id.tv_game_title);
			if (item.title != null && item.title.length() > 0)
				gameTitle.setText(item.title);
			else
				gameTitle.setText("");
			TextView onlineText = (TextView) ViewHolder.get(convertView, R.id.tv_online_num);
			if (item.onlineCount != null && item.onlineCount.length() > 0)
			{
				onlineText.setVisibility(View.VISIBLE);
				onlineText.setText(KasUtil.formatCount(item.onlineCount));
			}
			else
				onlineText.setVisibility(View.GONE);
			TextView userText = (TextView) ViewHolder.get(convertView, R.id.tv_name);
			if(!TextUtils.isEmpty(item.creator))
				userText.setText(item.creator);
			else
				userText.setText("");
		}
		else
		{
			convertView.setVisibility(View.GONE);
		}
	}
	/**
	 * The group button applies to join only when the group's status is -1, and a recommended-group
	 * root opens group detail. Any other view tagged with a room clears that room's update dot,
	 * redraws the list and opens the room with source view "4", the tagged position type and the
	 * room thumbnail.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {

			case R.id.iv_group_right_button:
				Object tag = v.getTag();
				if (tag != null)
				{
					KasImGroup group = (KasImGroup) tag;
					if(group.status == -1)
					{
						Activities.applyGroup(context, group.groupId,group.avatar);
					}
				}
				break;

			case R.id.recommended_group_item_root:
				tag = v.getTag();
				if (tag != null)
				{
					KasImGroup group = (KasImGroup) tag;
					Navigator.openGroupDetail(context, group.groupId);
				}
				break;
			default:
				RoomInfo room = (RoomInfo)v.getTag(R.id.tag_node);
				if(room == null) {
					break;
				}
				Object objType = v.getTag(R.id.tag_type);
				String type = "";
				if(objType!=null&&objType instanceof String)
					type = (String)objType;
				// Clearing hasUpdate before notifyDataSetChanged removes the red dot on the next
				// redraw.
				room.hasUpdate = false;
				notifyDataSetChanged();
				JSONObject params = KasUtil.buildJson("_fromView", "4", "_fromPos", type, "_thumb", room.thumb);
				KasUtil.openRoom(context, room.roomId, "", params);
		}
	}

}
