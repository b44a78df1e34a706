/*
 * Shows one category's list in rows of three, topped by a header of up to three recently opened
 * items. The list is fetched through MyHttpMgr, and the replies are handled in onResponse and
 * onRequestError. The first non-empty page creates the adapter and wires refresh and load-more;
 * each page adds its size to itemCount, which showItems turns into a row count. Opening any item,
 * from the list or the header, moves it to the front of the shortcut list under shortCutLock and
 * saves it to preferences in the background.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.LiveList;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.database.DBManager_List;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_List;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.widget.PullToRefreshListView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.json.JSONObject;

/**
 * 主页分类页
 */
@EFragment
public class View_HomeCategory extends View_Base
{
	/**
	 * When false, onResume does not fetch on first show; reload must be called instead.
	 */
	@FragmentArg
	public boolean autoLoad = true;	//是否自动加载
	/**
	 * categoryKey is overwritten in init with the table name derived from categoryType.
	 */
	@FragmentArg
	public String categoryType, categoryName, categoryKey;

	private  View shortCutView;
	private  ArrayList<ListItem> shortCutItems;
	/**
	 * Guards shortCutItems across addShortCut, the background save and release.
	 */
	private final Object shortCutLock = new Object();


	/**
	 * Keeps the header from being added to the list more than once.
	 */
	private  boolean headerAdded = false;
	/**
	 * Pixel sizes set by computeItemSize and applied by setThumbLayout to the header cells.
	 */
	private int thumbHeight=0,thumbWidth=0,columnWidth=0,spacing=0;


	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view) {
			// Rows and header cells carry their ListItem as the tag; clicks on views with any
			// other tag are ignored.
			Object o = view.getTag();
			if(o!=null&&o instanceof ListItem)
			{
				ListItem li = (ListItem) o;
				KasUtil.openListItem(context, li, null);
				addShortCut(li);
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set here because init, called later from onCreateView, needs it for sizes and inflation.
		context=getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View root = inflater.inflate( R.layout.home_main_category, null);
		this.init(root);
		return root;
	}

	/**
	 * @Description:初始化控件，并不默认显示view
	 */
	@Override
	protected void init(View root)
	{
		KasLog.debug(tag, "init() <----- mId = " + categoryType);
		super.init(root);
		// Must run before any header binding, which reads the sizes it sets.
		computeItemSize();
		// A fresh view hierarchy starts unrequested and without a header, so onResume fetches
		// again and the new header gets added.
		requested = false;
		headerAdded = false;
		rootView=root;

		((TextView) root.findViewById(R.id.tittle_name)).setText(R.string.str_category);
		root.findViewById(R.id.icon_search).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Navigator.openSearch(context);
			}
		});
		root.findViewById(R.id.back_icon).setVisibility(View.GONE);
		listView = (PullToRefreshListView) root.findViewById(R.id.lv_list);
		shortCutView=View.inflate(context, R.layout.view_short_cut, null);
		loadShortCuts();
		// Replaces any categoryKey passed as an argument; reload reads the cached table under this
		// name.
		categoryKey = DBManager_List.getTableName(categoryType);
		KasLog.debug(tag, "init() ----->");
	}

	@Background
	public void loadShortCuts()
	{
		// Runs off the UI thread; until it finishes, shortCutItems may still be null and the
		// header shows no content.
		shortCutItems= (ArrayList<ListItem>) PrefsManager.getInstance().getObject("shotcut");
	}


	/**
	 * @Description:请求数据
	 */
	private void requestData()
	{
		// Set before the request so that onResume and reload do not start another first fetch.
		requested = true;
		if (AppUtils.isNetworkAvailable())
		{
			MyHttpMgr.getInstance().requestList(requestCallback, categoryType, null, true);
		} else
		{
			showMessage(context.getString((R.string.s_no_available_network)));
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The first show fetches if autoLoad is set; later shows redraw the header and the rows
		// already counted in itemCount.
		if (!requested)
		{
			if (autoLoad)
			{
				requestData();
			}
		}
		else
		{
			refreshShortCutHeader();
			showItems(itemCount);
		}
	}
	
	@Override
	public void reload()
	{
		// With a cached table, rows are shown from it; an empty table triggers a new fetch.
		if (!requested)
		{
			requestData();
		} 
		else if (!KasUtil.isEmpty(categoryKey))
		{
			DBManager_List.getInstance().loadTable(categoryKey);
			int ret = DBManager_List.getInstance().getCount();
			if (ret == 0)
			{
				requestData();
			} 
			else
			{
				showItems(ret);
			}
		}
	}

	@Override
	public void release()
	{
		// After release, refreshShortCutHeader does nothing because shortCutView is null.
		synchronized (shortCutLock)
		{
		if (shortCutItems != null)
		{
			shortCutItems.clear();
			shortCutItems = null;
		}
		}
		shortCutView = null;
	}

	@Override
	protected void onRequestError(int code, String msg)
	{
		// With nothing shown, the error fills the empty view; otherwise the list stays and a toast
		// appears.
		if (itemCount == 0)
		{
			if(KasUtil.isEmpty(msg))
			{
				msg = context.getString(R.string.s_network_busy);
				// -2 comes from onResponse when a first page holds no items; types "2" and "6"
				// each get their own empty-list text, and other types get a generic one.
				if(code == -2)
				{
					if(categoryType.equals("2"))
						msg = context.getString(R.string.str_nolive);
					else if(categoryType.equals("6"))
						msg = context.getString(R.string.str_nohistory);
					else
						msg = context.getString(R.string.str_nodata);
				}
			}
			showMessage(msg);
		} 
		else
		{
			listView.onLoadComplete(true, true);
			if(KasUtil.isEmpty(msg))
				msg = context.getString(R.string.s_network_busy);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onResponse(JSONObject jsonObject)
	{
		// Responses that arrive after the activity starts finishing are dropped.
		if (context != null 
				&& !((Activity) context).isFinishing())
		{
			if (jsonObject != null)
			{
				ParserRet ret = Parser_List.parse(categoryType, jsonObject);
				if (ret.code == 0&&ret.data != null)
				{
					LiveList live=(LiveList)ret.data;
					ArrayList<ListItem> array = live.items;
					int size = 0;
					if (array != null)
						size = array.size();
					if(size != 0)
					{
						DBManager_List.getInstance().update();
						// Only the first non-empty page builds the adapter and wires the
						// listeners; later pages reuse it.
						if (adapter == null)
						{
							refreshShortCutHeader();
							listView.setDivider(null);
							listView.setDividerHeight(0);
							adapter = new View_List_BigThumb_Adapter(context, null, itemClickListener);
							listView.bindAdapter(adapter);										// 设定adapter
							listView.setEmptyView(rootView.findViewById(R.id.rl_empty));			// 在ListView指定一个空视图
							listView.setOnRefreshListener(onRefreshListener);
							listView.setOnLoadMoreListener(onLoadMoreListener);
							listView.setOnItemClickListener(null);

						}

						// Pages accumulate, e.g. 20 items then 20 more give itemCount 40, which
						// shows 14 rows.
						itemCount = size+itemCount;
						showItems(itemCount);
						listView.onLoadComplete(true, false);
					}
					else
					{
						// An empty later page means the end of the list; an empty first page is
						// reported as error -2.
						if(itemCount>0)
						{
							Toast.makeText(context, R.string.str_nomoredata,
									Toast.LENGTH_SHORT).show();
							listView.onLoadComplete(false, false);
						}
						else
							onRequestError(-2, null);
					}
					onLoadFinished();
				} 
				else
				{
					onRequestError(ret.code, ret.message);
				}
			}
			else
				onRequestError(-1, null);
		}
	}

	/**
	 * 刷新最近查看head
	 */
	private  void refreshShortCutHeader()
	{
		// Does nothing before init or after release.
		if (shortCutView != null)
		{
			TextView tvTitle = (TextView) shortCutView.findViewById(R.id.tvTitle);
			tvTitle.setVisibility(View.VISIBLE);
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.small_adapter_common);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvTitle.setCompoundDrawables(drawable, null, null, null);
			tvTitle.setText(context.getString(R.string.str_all_mine));
			if (!headerAdded)
			{
				headerAdded = true;
				// Added once and not selectable; headerAdded is reset only in init.
				listView.addHeaderView(shortCutView, null, false);
			}
			if (shortCutItems != null && shortCutItems.size() != 0)
			{
				if (adapter != null)
				{
					// The adapter is enabled while shortcuts exist and disabled when the header is
					// empty.
					adapter.setEnabled(true);
				}
				shortCutView.findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
				View left = shortCutView.findViewById(R.id.rl_left);
				View center = shortCutView.findViewById(R.id.rl_center);
				View right = shortCutView.findViewById(R.id.rl_right);
				bindShortCuts(shortCutView);
				// Binds the last three entries; with three stored, index 0, the most recently
				// opened, goes on the left.
				int count = shortCutItems.size();
				if (count >= 3)
				{
					left.setVisibility(View.VISIBLE);
					center.setVisibility(View.VISIBLE);
					right.setVisibility(View.VISIBLE);

					left.findViewById(R.id.iv_thumb).setBackgroundResource(0);
					center.findViewById(R.id.iv_thumb).setBackgroundResource(0);
					right.findViewById(R.id.iv_thumb).setBackgroundResource(0);

					bindShortCut(shortCutItems.get(count - 3), left);
					bindShortCut(shortCutItems.get(count - 2), center);
					bindShortCut(shortCutItems.get(count - 1), right);
				}
				else if(count==2)
				{
					// Two items fill left and center; the right cell stays visible with a dashed
					// placeholder background.
					left.setVisibility(View.VISIBLE);
					center.setVisibility(View.VISIBLE);
					right.setVisibility(View.VISIBLE);

					left.findViewById(R.id.iv_thumb).setBackgroundResource(0);
					center.findViewById(R.id.iv_thumb).setBackgroundResource(0);
					right.findViewById(R.id.iv_thumb).setBackgroundResource(R.drawable.xuxian_kuang_bg);

					bindShortCut(shortCutItems.get(count - 2), left);
					bindShortCut(shortCutItems.get(count - 1), center);
				}
				else {
					// Here count is 1, because the empty case is handled below: only the left cell
					// is bound, and center and right show placeholders.
					left.setVisibility(View.VISIBLE);
					center.setVisibility(View.VISIBLE);
					right.setVisibility(View.VISIBLE);

					left.findViewById(R.id.iv_thumb).setBackgroundResource(0);
					center.findViewById(R.id.iv_thumb).setBackgroundResource(R.drawable.xuxian_kuang_bg);
					right.findViewById(R.id.iv_thumb).setBackgroundResource(R.drawable.xuxian_kuang_bg);
					bindShortCut(shortCutItems.get(count - 1), left);
				}
			}
			else
			{
				if (adapter != null)
				{
					adapter.setEnabled(false);
				}
				shortCutView.findViewById(R.id.ll_content).setVisibility(View.GONE);
			}
		}
	}


	private  void addShortCut(ListItem li)
	{
		synchronized (shortCutLock)
		{
		// Keeps at most three entries, most recent first. Example: in [A,B,C,D], opening C moves
		// it to the front, giving [C,A,B,D], then index 3 is dropped for [C,A,B]. Opening a new E
		// from [A,B,C,D] first drops indexes 3 and 2 to leave [A,B], then inserts E to give
		// [E,A,B].
		if (li != null)
		{
			if(shortCutItems==null)
				shortCutItems=new ArrayList<ListItem>();
			int start=-1;
			int total=shortCutItems.size();
			for(int i=0;i<total;i++)
			{
				// Entries are matched by target, not by object identity.
				if(shortCutItems.get(i).target.equals(li.target))
				{
					start=i;
					break;
				}
			}
			// Already first, so nothing changes and nothing is saved.
			if(start==0)
				return;
			// 移到最前
			if(start>0)
			{
				shortCutItems.remove(start);
				shortCutItems.add(0, li);
			}
			// 只保留最近的几个
			if(total>=3)
			{
				// total is the size before this call; end keeps two slots when a new item is still
				// to be inserted and three when an existing one was moved.
				int last=total-1;
				int end=start==-1?1:2;
				for(int i=last;i>end;i--)
				{
					shortCutItems.remove(i);
				}
			}
			// 未找到时加到最前
			if(start==-1)
				shortCutItems.add(0,li);
			saveShortCuts();
		}
		}
	}

	@Background
	public void saveShortCuts()
	{
		// Uses the same lock as addShortCut, so the list is not changed while it is written.
		synchronized (shortCutLock)
		{
			if (shortCutItems != null)
				PrefsManager.getInstance().putObject("shotcut",shortCutItems);
		}
	}
	
	private void computeItemSize()
	{
		Point size= AppUtils.getScreenSize(context);
		spacing = context.getResources().getDimensionPixelSize(R.dimen.c_page_spac_v_10);
		// Four spacings are reserved across the width for three columns. Example: width 1080 and
		// spacing 20 give columnWidth 333 and thumbHeight 333*146/210 = 231 after integer
		// division; thumbWidth equals it, so the thumbnail is square.
		columnWidth=(size.x - 4*spacing)/3;
		thumbHeight=columnWidth*146/210;
		thumbWidth=thumbHeight;
	}

	protected void bindShortCuts(View headerView)
	{
		final View left = headerView.findViewById(R.id.rl_left);
		// One pair of locals is reused for all three cells.
		FrescoThumbnailView leftThumb=null;
		TextView tvName=null;
		if(left!=null)
		{
			leftThumb=(FrescoThumbnailView)left.findViewById(R.id.iv_thumb);
			tvName=(TextView)left.findViewById(R.id.tv_name);
			setThumbLayout(left, leftThumb, tvName);
		}
		final View center =headerView.findViewById(R.id.rl_center);
		if(center!=null)
		{
			leftThumb=(FrescoThumbnailView)center.findViewById(R.id.iv_thumb);
			tvName=(TextView)center.findViewById(R.id.tv_name);
			setThumbLayout(center, leftThumb, tvName);
		}
		final View right = headerView.findViewById(R.id.rl_right);
		if(right!=null)
		{
			leftThumb=(FrescoThumbnailView)right.findViewById(R.id.iv_thumb);
			tvName=(TextView)right.findViewById(R.id.tv_name);
			setThumbLayout(right, leftThumb, tvName);
		}
	}

	private void setThumbLayout(View view ,FrescoThumbnailView iv,TextView tvName)
	{
		if(iv!=null)
		{
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.width = thumbWidth;
			lp.height = thumbHeight;
			iv.setLayoutParams(lp);
		}
		if(view!=null)
		{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
			lp.width = columnWidth;
			// Every cell gets the computed column width and a left margin of spacing.
			lp.setMargins(spacing,0,0,0);
			view.setLayoutParams(lp);
		}
	}

	private void bindShortCut(ListItem shortcut, View headerView)
	{
		if(shortcut != null)
		{
			// Visible cells show the name and thumbnail with the text block hidden; clicks open
			// the item through itemClickListener via the tag.
			headerView.setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.rl_text).setVisibility(View.GONE);
			String thumbUrl = shortcut.thumbnail;
			// A second URL derived from the first is passed to the loader, along with a default
			// icon.
			String backUrl = KasUtil.getThumbnailUrl(thumbUrl);
			FrescoThumbnailView thumbIV = (FrescoThumbnailView) headerView.findViewById(R.id.iv_thumb);
			thumbIV.loadImage(thumbUrl,
					backUrl,R.drawable.game_default_header_icon);
			((TextView) headerView.findViewById(R.id.tv_name)).setText(shortcut.name);
			headerView.setOnClickListener(itemClickListener);
			headerView.setTag(shortcut);
		}
		else {
			headerView.setVisibility(View.GONE);
		}
	}

	// 每行三个，换算成行数
	@Override
	protected void showItems(int total)
	{
		// Rounds up to whole rows, e.g. total 7 gives 7/3 = 2, plus 1 for the remainder, so 3
		// rows.
		int yu = total % 3;
		int add=0;
		if(yu!=0)
			add++;
		int top = total/3 + add;
		super.showItems(top);
	}

	@Override
	protected void loadNextPage()
	{
		if (AppUtils.isNetworkAvailable())
		{
			String table = DBManager_List.getTableName(categoryType);
			// Next-page requests continue from the last breakpoint stored for this category's
			// table.
			String id = ((DBManager_List) DBManager_List.getInstance()).getLastBreakpoint(
					table);
			MyHttpMgr.getInstance().requestList(requestCallback, categoryType, id, false);
		} 
		else
		{
			// 网络不可用
			listView.onLoadComplete(true, true);
			Toast.makeText(context, R.string.s_no_available_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onLoadStart()
	{
		// A refresh restarts the count so the reply's items are not added to the old total; a
		// first load with nothing shown displays the loading view.
		if (refreshing){
			itemCount=0;
		}
		else if (itemCount == 0)
			showLoading();
	}

	@Override
	public void refresh()
	{
		if (AppUtils.isNetworkAvailable())
		{
			// Reset before the request so that onResponse counts from zero.
			itemCount=0;
			MyHttpMgr.getInstance().requestList(requestCallback, categoryType, null, true);
		} 
		else
		{
			onLoadFinished();
			// 网络不可用
			Toast.makeText(context, R.string.s_no_available_network,
					Toast.LENGTH_SHORT).show();
		}
	}
}
