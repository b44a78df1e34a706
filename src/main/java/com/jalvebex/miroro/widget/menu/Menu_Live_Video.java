/*
 * Builds a panel section: a header with an icon, title and online count above a content area
 * filled from a PannelItem's list items. Sizes are computed from the screen width once, at
 * construction. bindData then picks a layout from the first item's type: "1" builds two-column
 * rows, "3" builds one full-width video row per item, and any other type shows an unsupported
 * notice. Item views carry their ListItem as a tag, so one shared click listener can open it. The
 * header opens the full list only when there are at least four items.
 */
package com.jalvebex.miroro.widget.menu;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.PannelItem;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import org.json.JSONObject;

/**
 * @Description:游戏界面视频
 *
 */
public class Menu_Live_Video extends RelativeLayout {
	
	private Context hostContext;
	private View rootView;
	private TextView titleView;
	private FrescoThumbnailView iconView;
	private TextView onlineNumView;
	private TextView moreView;
	private LinearLayout contentArea;
	private RelativeLayout titleLayout;
	
	private PannelItem pannelItem;
	private OnClickListener headerClickListener;
	private String sourceName;
	/**
	 * Only bindData reads this value, to choose padding: 0 adds top padding above the content, and
	 * any other value leaves the top unpadded.
	 */
	private int mode = 0;
	private boolean initialized = false;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int gridRows = 0;
	private int spacingH = 0;
	private int spacingV = 0;
	private int thumbHeight = 0;
	private int totalHeight = 0;
	private int itemWidth = 0;
	
	/**
	 * The chained constructor runs init before mode is assigned; this is fine because init never
	 * reads mode.
	 */
	public Menu_Live_Video(Context context,int mode) {
		this(context, null);
		this.mode = mode;
	}
	public Menu_Live_Video(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Menu_Live_Video(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hostContext = context;
		init();
	}
	/**
	 * The guard makes inflation and view lookup happen once per instance. rootView is always null
	 * on the first pass, so the layout is inflated and added as this view's only child.
	 */
	private void init(){
		if (!initialized) {
			computeDimensions();
			initialized = true;
			if (null == rootView) {
				rootView = View.inflate(getContext(), R.layout.menu_video, null);
			}else {
				removeAllViews();
			}
			this.addView(rootView);
			bindViews();
		}
	}
	/**
	 * The view lookups below need rootView to have been inflated by init.
	 */
	private void bindViews(){
		if (null == rootView) {
			this.setVisibility(View.GONE);
		}else {
			this.setVisibility(View.VISIBLE);
		}
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		iconView = (FrescoThumbnailView)rootView.findViewById(R.id.icon);
		onlineNumView = (TextView)rootView.findViewById(R.id.tv_online_num);
		moreView = (TextView) rootView.findViewById(R.id.tv_more);
		contentArea = (LinearLayout) rootView.findViewById(R.id.content_area);
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
	}
	
	public void setSourceName(String name){
		sourceName = name;
	}
	
	/**
	 * Returns false for a null item or an empty item list, after setting only the title, or
	 * nothing for a null item. Otherwise it loads the icon, fills the header and builds rows. Rows
	 * are appended to contentArea, and nothing here clears them between calls.
	 */
	public boolean bindData(PannelItem item){
		pannelItem = item;
		if (item != null) {
			titleView.setText(item.title);
		}
		//标题跳转
		headerClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the header item, set by the row builders only when there are four or
				// more items. With a null tag the click does nothing.
				ListItem l = (ListItem)v.getTag();
				if (null != l) {
					String listKey = l.targetKey;
					String categoryname = l.name;
					EventTracker.onEvent(hostContext,"进列表","游戏专区","列表key",listKey,"列表名称",categoryname);
					KasUtil.openList(getContext(), l.targetKey);
				}
			}
		};
		if (item == null) {
			return false;
		}else if (item.items == null || item.items.size() == 0) {
			return false;
		}else {
			String iconUrl = pannelItem.icon;
			String iconKey = KasUtil.getThumbnailUrl(iconUrl);
			iconView.loadImage(iconUrl, iconKey, R.drawable.default_color_bg);
			if (pannelItem.headerItem != null) {
				// An empty or null total count is shown as "0" rather than as blank text.
				if (TextUtils.isEmpty(pannelItem.headerItem.totalCount)) {
					onlineNumView.setText("0");
				}else {
					onlineNumView.setText(pannelItem.headerItem.totalCount);
				}
			}
			// The first item's type decides the layout for the whole section; later items' types
			// are not checked.
			String paneType = item.items.get(0).type;
			//双排
			if (!TextUtils.isEmpty(paneType) && paneType.equals("1")) {
				buildDoubleRows();
				if (mode == 0) {
					setPadding(0, spacingH, 0, spacingH);
				}else {
					setPadding(0, 0, 0, spacingH);
				}
			}else if(!TextUtils.isEmpty(paneType) && paneType.equals("3")){
				if (mode == 0) {
					setPadding(0, spacingH, 0, 0);
				}
				buildListRows();
			}else {
				KasUtil.showUnsupported(getContext());
			}
			return true;
		}
	}
	
	/**
	 * Shared by every item view in both layouts. It opens the tagged ListItem with JSON that
	 * carries a fixed _fromView value plus the item's target key and name, and it ignores views
	 * whose tag is not a ListItem.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object o = (Object) v.getTag();
			if (null != o && o instanceof ListItem) {
				ListItem l = (ListItem)o;
				JSONObject joData = KasUtil.buildJson("_fromView", "11","_listKey", l.targetKey,"categoryname",l.name);
				KasUtil.openListItem(Menu_Live_Video.this.getContext(), (ListItem)o, joData);
			}
		}
	};

	//双排
	private void buildDoubleRows(){
		int num = pannelItem.items.size();
		// Rounds up so an odd count gets a final half row: 5 items give 5/2+1 = 3 rows, and 4
		// items give 2.
		int paneRow =  num%2 == 0 ? num/2 : num/2+1;
		// Under four items there is no "more" link, and the header is not clickable.
		if (num < 4) {
			titleLayout.setTag(null);
			titleLayout.setOnClickListener(null);
			moreView.setVisibility(View.GONE);
		}else {
			moreView.setVisibility(View.VISIBLE);
	        titleLayout.setTag(pannelItem.headerItem);
			titleLayout.setOnClickListener(headerClickListener);
		}
		for (int i = 0; i < paneRow; i++) {
			View child = View.inflate(getContext(), R.layout.view_double_list_item, null);
			if (i == 0) {
				child.setPadding(0, 0, 0, 0);
			}
			adjustThumbSizes(child);
			// Marks the last row of an odd count: with 5 items, row i=2 has (2+1)*2 = 6 > 5, so
			// only item 4 fills the left cell. The right cell is made INVISIBLE rather than GONE,
			// so it keeps its space and the left cell stays at column width.
			if ((i+1)*2 > num) {
				View left = child.findViewById(R.id.rl_left);
				bindDoubleItem(pannelItem.items.get(i*2), left);
				View right = child.findViewById(R.id.rl_right);
				right.setVisibility(INVISIBLE);
			}else {
				View left = child.findViewById(R.id.rl_left);
				bindDoubleItem(pannelItem.items.get(i*2), left);
				View right = child.findViewById(R.id.rl_right);
				right.setVisibility(VISIBLE);
				bindDoubleItem(pannelItem.items.get(i*2+1), right);
			}
			contentArea.addView(child);
		}
	}
	/**
	 * Both cells get the width and thumbnail height precomputed in computeDimensions, so every row
	 * matches regardless of layout defaults.
	 */
	protected void adjustThumbSizes(View view) {
        View left = view.findViewById(R.id.rl_left);
        if (null != left) {
        	FrescoThumbnailView imageLeft = (FrescoThumbnailView) left.findViewById(R.id.game_item_thumb);
			applySize(left ,imageLeft);
		}
        View right = view.findViewById(R.id.rl_right);
        if (null != right) {
        	FrescoThumbnailView imageRight= (FrescoThumbnailView) right.findViewById(R.id.game_item_thumb);
        	applySize(right,imageRight);
		}
	}
	private void computeDimensions() {
		spacingH = getContext().getResources().getDimensionPixelSize(R.dimen.subc_grid_spac_h_def);
		spacingV = getContext().getResources().getDimensionPixelSize(R.dimen.subc_grid_spac_v_def);
		int nHor = getContext().getResources().getDimensionPixelSize(R.dimen.subc_gird_h_def);

		Point wh = KasUtil.getScreenSize(getContext());

		int total_thumb_width_def = getContext().getResources().getInteger(R.integer.h_thumb_width_def);
		int h_thumb_height_def = getContext().getResources().getInteger(R.integer.h_thumb_height_def);

		// Two columns share the screen width minus three gaps (left edge, middle, right edge). For
		// example, width 1080 with a spacing of 10 gives 1050, so each item is 525 wide.
		int availableWidth = wh.x - 3 * spacingV;
		itemWidth = availableWidth / 2;
		// The thumbnail keeps the configured height-to-width ratio using integer division: with a
		// 16:9 ratio, 525*9/16 = 295. The item's total height adds the fixed caption height.
		thumbHeight = itemWidth * h_thumb_height_def / total_thumb_width_def;
		totalHeight = thumbHeight + getContext().getResources().getDimensionPixelSize(R.dimen.subcribe_heigth);

		// 获取'rows'
		gridRows = getContext().getResources().getInteger(R.integer.gridview_rows_h);

		// Cell width for a grid of gridRows columns, with gaps between columns and a horizontal
		// margin on both sides. With 1080, 2 columns, a gap of 10 and a margin of 20:
		// (1080-10-40)/2 = 515.
		int availableWidth2 = wh.x - (gridRows - 1) * spacingH - nHor * 2;
		cellWidth = availableWidth2 / gridRows;
		cellHeight = cellWidth * h_thumb_height_def / total_thumb_width_def;
	}

	/**
	 * The layout params must already exist, which is true for views inflated into a parent layout.
	 * The cell gets the item width and the thumbnail gets the matching height.
	 */
	private void applySize(View ll, FrescoThumbnailView v) {
		if (null != v) {
			ViewGroup.LayoutParams params1 = v.getLayoutParams();
			params1.height = thumbHeight;
			v.setLayoutParams(params1);
		}
		if (null != ll) {
			ViewGroup.LayoutParams params = ll.getLayoutParams();
			params.width = itemWidth;
			ll.setLayoutParams(params);
		}
	}
	
	/**
	 * A null item hides the cell. Otherwise the cell is tagged for itemClickListener and filled
	 * with its cover, subtitle, avatar, gender flag, title, online count and creator name.
	 */
	private void bindDoubleItem(ListItem l,View item){
		if (l != null) {
			item.setVisibility(View.VISIBLE);
			item.setTag(l);
			item.setOnClickListener(itemClickListener);
			
			FrescoThumbnailView pic = (FrescoThumbnailView)item.findViewById(R.id.game_item_thumb);
			pic.setCornerRadii(getContext().getResources().getDimensionPixelSize(R.dimen.radiur_total), 
					getContext().getResources().getDimensionPixelSize(R.dimen.radiur_total), 
					0, 0, 
					getContext().getResources().getColor(R.color.background));
			String url = l.cover;
			pic.loadImage(url, KasUtil.getThumbnailUrl(url), R.drawable.default_live_small);
			
			TextView gameSub = (TextView) item.findViewById(R.id.game_sub);
			// With no subtitle, the app name is shown so that the line is never empty.
			if (!TextUtils.isEmpty(l.subtitle)) {
				gameSub.setText(l.subtitle);
			}else {
				gameSub.setText(getContext().getResources().getString(R.string.app_name));
			}
			
			FrescoThumbnailView pic_s = (FrescoThumbnailView)item.findViewById(R.id.ftv_user_icon);
			int default_src = R.drawable.default_user_icon;
			int iv_flag = R.drawable.user_man_big;
			String url_s = l.creatorAvatar;
			String key_s = KasUtil.getAvatarKey(url_s);
			// Only the exact value "female" switches to the female flag and default avatar; any
			// other value, including null, uses the male ones.
			if (null != l.gender && l.gender.equals("female")) {
				iv_flag  = R.drawable.user_female_big;
				default_src = R.drawable.default_user_icon_f;
			}
			pic_s.loadImage(url_s, key_s, default_src);
			
			ImageView flag = (ImageView) item.findViewById(R.id.iv_flag);
			flag.setBackgroundResource(iv_flag);
			
			TextView title = (TextView)item.findViewById(R.id.tv_game_title);
			title.setText(l.name);
			
			TextView tv_game_online_num = (TextView)item.findViewById(R.id.tv_online_num);
			// The online count is shown formatted only when non-empty; otherwise it is removed
			// from layout.
			if (l.onlineCount != null && l.onlineCount.length() > 0) {
				tv_game_online_num.setVisibility(View.VISIBLE);
				tv_game_online_num.setText(KasUtil.formatCount(l.onlineCount));
			}else {
				tv_game_online_num.setVisibility(View.GONE);
			}
			
			TextView tv_name = (TextView)item.findViewById(R.id.tv_name);
			tv_name.setText(l.creatorName);
		}else {
			item.setVisibility(View.GONE);
		}
	}
	
	//多行列表
		private void buildListRows() {
			// The "more" link rule is the same as for the two-column layout. Each item gets its
			// own row inflated from the video list item layout.
			int num = pannelItem.items.size();
			if (num < 4) {
				titleLayout.setTag(null);
				titleLayout.setOnClickListener(null);
				moreView.setVisibility(View.GONE);
			}else {
				titleLayout.setTag(pannelItem.headerItem);
				titleLayout.setOnClickListener(headerClickListener);
				moreView.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < num; i++) {
				ListItem item = pannelItem.items.get(i);
				// A null item or a missing context stops the loop, so every item after the first
				// null one is left out.
				if (null == item || null == getContext()) {
					break;
				}
				View child = View.inflate(getContext(), R.layout.view_recycler_list_video_item, null);
				FrescoThumbnailView thumbView = (FrescoThumbnailView) child.findViewById(R.id.game_item_thumb);
				TextView title = (TextView) child.findViewById(R.id.game_item_title);
				// 礼物
				TextView eye = (TextView) child.findViewById(R.id.game_item_gift_count);
				// 在线数
				TextView people = (TextView) child.findViewById(R.id.game_item_online_count);
				// 评论数
				TextView message = (TextView) child.findViewById(R.id.game_item_message_count);
				TextView name = (TextView) child.findViewById(R.id.game_creattime);
				TextView ivTime = (TextView) child.findViewById(R.id.ivTime);
				LinearLayout ll_content = (LinearLayout) child.findViewById(R.id.ll_content);
				int nHor = getContext().getResources().getDimensionPixelOffset(R.dimen.subc_gird_h_def);
				// The first row gets no top padding because the panel padding already supplies it;
				// later rows get a vertical gap. All rows keep the horizontal margin.
				if (i != 0) {
					ll_content.setPadding(nHor, getContext().getResources().getDimensionPixelOffset(R.dimen.c_page_spac_v_10), nHor, 0);
				}else {
					ll_content.setPadding(nHor, 0, nHor, 0);
				}
				// The last row hides its divider, so no line is drawn below the section.
				if (i == num-1) {
					View div = ll_content.findViewById(R.id.line);
					div.setVisibility(View.GONE);
				}
				bindVideoItem(item, ll_content, thumbView, title, eye, people, message, name,ivTime);
				contentArea.addView(child);
			}
		}
		

		/**
		 * Each count and the creator name are shown only when non-empty, formatted and given a
		 * left icon with 6px padding. An empty value hides its view entirely, so the remaining
		 * stats close up. A null item hides the whole row content.
		 */
		private void bindVideoItem(ListItem l,View item,FrescoThumbnailView pic,TextView title,TextView eye,TextView people,TextView message,TextView name,TextView tv_time){
			if (l != null) {
				pic.setVisibility(View.VISIBLE);
				String url = l.cover;
				pic.loadImage(url, KasUtil.getThumbnailUrl(url), R.drawable.default_color_bg);
				title.setText(l.name);
				if (l.onlineCount != null && l.onlineCount.length() > 0) {
					people.setVisibility(View.VISIBLE);
					people.setText(KasUtil.formatCount(l.onlineCount));
				    people.setCompoundDrawablePadding(6);
				    people.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.videolist_play_icon), null, null, null);
				}else {
					people.setVisibility(View.GONE);
				}
				if (l.messageCount != null && l.messageCount.length() > 0) {
					message.setVisibility(View.VISIBLE);
					message.setText(KasUtil.formatCount(l.messageCount));
				    message.setCompoundDrawablePadding(6);
				    message.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.videolist_message_icon), null, null, null);
				}else {
					message.setVisibility(View.GONE);
				}
				if (l.giftCount != null && l.giftCount.length() > 0) {
					eye.setVisibility(View.VISIBLE);
					eye.setText(KasUtil.formatCount(l.giftCount));
				    eye.setCompoundDrawablePadding(6);
				    eye.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.videolist_gift_icon), null, null, null);
				}else {
					eye.setVisibility(View.GONE);
				}
				if (l.creatorName != null && l.creatorName.length() > 0) {
					name.setVisibility(View.VISIBLE);
					name.setText(l.creatorName);
					name.setCompoundDrawablePadding(6);
					// Any gender other than "female", including null, gets the male icon.
					if (null != l.gender && l.gender.equals("female")) {
						name.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.user_female_small), null, null, null);
					}else {
						name.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.user_man_small), null, null, null);
					}
				}else {
					name.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(l.timeText)) {
					tv_time.setVisibility(View.VISIBLE);
					tv_time.setText(l.timeText);
				}else {
					tv_time.setVisibility(View.GONE);
				}
				if (l != null) {
					item.setOnClickListener(itemClickListener);
					item.setTag(l);
				}
			}else {
				item.setVisibility(View.GONE);
			}
		}
	
}
