/*
 * Fragment that shows a pull-to-refresh list filled by HTTP requests, with the rows held in
 * DBManager_List tables. getListMode picks the request: player or history lists when hosted by
 * VideoPlayer with key "10" or "-100", otherwise the default list for mTargetKey. Results arrive
 * in onLoadSuccess and onLoadError. The first non-empty page chooses an adapter from its first
 * item's type and wires up the list view. Later pages come from loadNextPage using the table's
 * last breakpoint and only add to loadedCount. The requested flag and loadedCount tie together
 * onResume, refreshFromCache, setKeyword, checkLoadMore and retryLoad.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.LiveList;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.database.DBManager_List;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_List;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.PullToRefreshListView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.json.JSONObject;

@EFragment
public class View_List
    extends View_Base
{

    /**
     * When false, onResume does not start the first fetch by itself.
     */
    @FragmentArg
    public boolean mAutoStart = true;
    /**
     * Total shown in the search count header, parsed with KasUtil.parseInt.
     */
    @FragmentArg
    public String mCount = "0";
    @FragmentArg
    public String mTitle;
    @FragmentArg
    public String mFromView;
    @FragmentArg
    public String mTablename;
    @FragmentArg
    public String mRoomId;
    @FragmentArg
    public String mUserId;
    @FragmentArg
    public String mTargetKey;

    /**
     * Values returned by getListMode, compared with ==.
     */
    private static int MODE_DEFAULT = 1;//默认模式
	private static int MODE_PLAYER = 2;
	private static int MODE_HISTORY = 3;
	private TextView countView;
	/**
	 * Type of the first item of the first non-empty page. It selects the adapter and the items per
	 * row in setPageCount. It starts as "1" so setPageCount works before any response.
	 */
	private String listType = "1";
	private String keyword = "";

	/**
	 * Checked only under Activity_Search: a Boolean false stops onResume from loading, and null
	 * leaves loading on.
	 */
	private Object searchFlag = null;

	/*
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.home_main_page, null);
		initView(view);
		return view;
	}

    /*
     * 初始化界面
     * */
    @Override
    public void initView(View contentView)
    {
        KasLog.debug(TAG, "init() <----- mId = " + mTargetKey);
        super.initView(contentView);
		// Reset so that a newly created view starts with a fresh fetch instead of reading a cache
		// it never requested.
		requested = false;	
		rootView = contentView;
		listView = (PullToRefreshListView) contentView
				.findViewById(R.id.lv_list);
		// Always derived from mTargetKey, so any mTablename passed as an argument is replaced
		// here.
		mTablename = DBManager_List.getTableName(mTargetKey);
		KasLog.debug(TAG, "init() ----->");
	}

	private View createCountHeader() {
		int dp10 = dpToPx(10);
		countView = new TextView(activity);
		// Header height is 4 × 10dp = 40dp.
		AbsListView.LayoutParams params= new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp10 * 4);
		countView.setLayoutParams(params);
		countView.setGravity(Gravity.CENTER_VERTICAL);
		countView.setPadding(dp10, 0, dp10, 0);
		countView.setTextColor(activity.getResources().getColor(R.color.room_detail_content));
		countView.setTextSize(12);
		return countView;
	}

	private View createCountHeaderWithDivider() {
		int dp10 = dpToPx(10);
		LinearLayout parentContainer = new LinearLayout(activity);
		AbsListView.LayoutParams params= new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp10 * 4);
		parentContainer.setLayoutParams(params);
		parentContainer.setOrientation(LinearLayout.VERTICAL);
		parentContainer.setPadding(dp10, 0, dp10, 0);

		countView = new TextView(activity);
		// One pixel shorter than the 40dp container, so the 1px divider added below fits within
		// the same height.
		LinearLayout.LayoutParams textParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp10 * 4 - 1);
		countView.setLayoutParams(textParams);
		countView.setGravity(Gravity.CENTER_VERTICAL);
		countView.setTextColor(activity.getResources().getColor(R.color.room_detail_content));
		countView.setTextSize(12);
		parentContainer.addView(countView);

		View divide = new View(activity);
		LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		divide.setLayoutParams(dParams);
		divide.setBackgroundColor(activity.getResources().getColor(R.color.c_page_diliver_color));
		parentContainer.addView(divide);
		return parentContainer;
	}

	public int dpToPx(float dp)
	{
		final float scale =activity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
		// 2.75 gives 27.5 + 0.5 = 28.
		return (int)(dp * scale + 0.5f);		
	}
	
	/**
	 * 获取列表
	 */
	private void fetchList()
	{
		// Set even when offline, so the next onResume takes the cache branch instead of fetching
		// again.
		requested = true;
		if(AppUtils.isNetworkAvailable())
		{
			int mode = getListMode();
			if (mode == MODE_PLAYER) {
				// No breakpoint is passed, so this asks for the first page; loadNextPage passes
				// the stored breakpoint instead.
				MyHttpMgr.getInstance().requestPlayerList(callback, mRoomId, mTargetKey, null, true);
			} else if (mode == MODE_HISTORY) {
				MyHttpMgr.getInstance().requestHistoryList(callback, mRoomId, true);
			} else {
                MyHttpMgr.getInstance().requestList(callback, mTargetKey, null, true);
            }
		}
		else
		{
			showMessage(activity.getString(R.string.s_no_available_network));
		}
	}

	@Override
	public void setSearchFlag(Object flag) {
		this.searchFlag = flag;
	}

    @Override
    public void setKeyword(String keyword, boolean force) {
        // A changed keyword, or force, restarts counting from zero and refetches. The same keyword
        // only reloads the row count from the cached table.
        if (force || !TextUtils.equals(keyword, this.keyword)) {
            this.keyword = keyword;
            loadedCount = 0;
            fetchList();
        } else {
            refreshFromCache();
        }
    }

    @Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onResume() {
        super.onResume();
        /* 搜索页中searchFlag为false时不加载 */
        if ((activity instanceof Activity_Search) && ((searchFlag != null) && !(Boolean) searchFlag)) {
            return;
        }
        if (!requested) {
            // First visit: the fetch starts only in default mode, with mAutoStart set and a key
            // other than "5".
            if (!mTargetKey.equals("5") && getListMode() == MODE_DEFAULT && mAutoStart) {
                fetchList();
            }
        } else {
            // Already requested: keys "1", "2", "5" and "11" keep what is on screen, and other
            // keys reload the row count from the cache.
            if (!mTargetKey.equals("1") && !mTargetKey.equals("2") &&
                    !mTargetKey.equals("5") && !mTargetKey.equals("11")) {
                refreshFromCache();
            }
        }
    }

    private int getListMode() {
		int mode = MODE_DEFAULT;
		// Player and history modes apply only inside VideoPlayer. Any other key, or a null key,
		// gives the default mode.
		if(mTargetKey!=null&&activity instanceof VideoPlayer){
			if(mTargetKey.equals("10")){
				mode = MODE_PLAYER;
			} else if(mTargetKey.equals("-100")) {
				mode = MODE_HISTORY;
			}
		}
		return mode;
	}

	@Override
	public void refreshFromCache()
	{
		// With no request made yet there is nothing cached to read, so fetch. Otherwise an empty
		// table also triggers a fetch, and a non-empty one only updates the row count.
		if(!requested){
			fetchList();
		}else if(!KasUtil.isEmpty(mTablename))
		{
            int count;
            DBManager_List.getInstance().loadTable(mTablename);
			count = DBManager_List.getInstance().getCount();
			if(count == 0)
			{
				fetchList();
			}
			else
			{
				setPageCount(count);
			}
		}
	}

	@Override
	public void clearCountView() {
		// Only the reference is dropped; a header already added stays in the list.
		if (null != countView) {
			countView = null;
		}
	}

    @Override
    protected void onLoadError(int errType, String msg)
    {
        // When nothing is loaded yet, the error replaces the list through showMessage. On later
        // pages, load-more is ended and the list is kept, with a toast.
        if(loadedCount == 0) {
            if (KasUtil.isEmpty(msg)) {
                msg = activity.getString(R.string.s_network_busy);
                // -2 comes from onLoadSuccess when the first page is empty. The message then
                // depends on the key: "2" means no live items, "6" means no history, and anything
                // else means no data. This applies only when the server gave no message.
                if (errType == -2) {
                    if (mTargetKey.equals("2")) {
                        msg = activity.getString(R.string.str_nolive);
                    } else if (mTargetKey.equals("6")) {
                        msg = activity.getString(R.string.str_nohistory);
                    } else {
                        msg = activity.getString(R.string.str_nodata);
                    }
                }
            }
            showMessage(msg);
        }else{
            listView.onLoadMoreFinished(true, true);
            if(KasUtil.isEmpty(msg))
            {
                msg = activity.getString(R.string.s_network_busy);
            }
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
	}

    @Override
    protected void onLoadSuccess(JSONObject jResult)
    {
        // A response that arrives after the activity is gone or finishing is dropped.
        if(activity==null||((Activity)activity).isFinishing())
        {
            return;
        }
        if (jResult != null) {
            ParserRet rt = Parser_List.parse(mTargetKey, jResult);
            if (rt.code == 0 && rt.data != null) {
                LiveList list = (LiveList) rt.data;
                if (list.items != null && list.items.size() != 0) {
					DBManager_List.getInstance().refresh();
                    // Adapter and listeners are set up once, on the first non-empty page; later
                    // pages only update the counts.
                    if(adapter == null){
                        // The first item's type picks the layout. "2" gives the three-column
                        // big-thumb adapter and "5" gives video thumbs with 1px dividers. "3"
                        // gives common rows, and any other type gives small thumbs, or common rows
                        // when mFromView is "5".
                        listType = list.items.get(0).type;
						listView.setDivider(null);
						listView.setDividerHeight(0);
                        if(listType.equals("2")){
                            adapter = new View_List_BigThumb_Adapter(activity, mFromView);
                        }else if (listType.equals("5")) {
							listView.setDividerHeight(1);
							adapter = new View_List_VideoThumb_Adapter(activity, mFromView, mTitle, mTargetKey);
							if (activity instanceof Activity_Search) {
								// In search, the count header is added as a non-selectable header
								// above the items.
								listView.addHeaderView(createCountHeader(),null, false);
								if(null != countView) {
									String temp = activity.getString(R.string.search_video_count, KasUtil.parseInt(mCount));
									countView.setText(Html.fromHtml(KasUtil.toHtml(temp)));
								}
								((View_List_VideoThumb_Adapter)adapter).setFirstRowPadding(false);
							}
						} else if(listType.equals("3")){
                            adapter = new View_List_Common_Adapter(activity, mFromView);
							if (activity instanceof Activity_Search) {
								listView.addHeaderView(createCountHeaderWithDivider(), null, false);
								if(null != countView) {
									String temp = activity.getString(R.string.search_host_count, KasUtil.parseInt(mCount));
									countView.setText(Html.fromHtml(KasUtil.toHtml(temp)));
								}
							}
						}
						else{
							if (mFromView.equals("5")) {
								adapter = new View_List_Common_Adapter(activity, mFromView);
							} else {
								adapter = new View_List_SmallThumb_Adapter(activity, mFromView, mTitle, mTargetKey);
							}
							if (activity instanceof Activity_Search) {
								listView.addHeaderView(createCountHeader(),null, false);
								if (null != countView) {
									String temp = activity.getString(R.string.search_live_count,
											KasUtil.parseInt(mCount));
									countView.setText(Html.fromHtml(KasUtil
									.toHtml(temp)));
								}
								((View_List_SmallThumb_Adapter) adapter)
										.setTopPaddingEnabled(false);
							}
						}
                        listView.setListAdapter(adapter);
						listView.setEmptyView(rootView.findViewById(R.id.rl_empty));
						listView.setScrollListener(scrollListener);
						// History mode gets no load-more listener, so it shows a single page.
						if(getListMode() != MODE_HISTORY){
							listView.setLoadMoreListener(loadMoreListener);
						}
						listView.setOnItemClickListener(null);
                    }
					// For example, a first page of 20 items with listType "2" gives loadedCount
					// 20, and setPageCount turns that into 7 rows.
					loadedCount += list.items.size();
					setPageCount(loadedCount);
                    listView.onLoadMoreFinished(true, false);
                }
				else //没有数据
                {
					// An empty page after data was already loaded means the end of the list. An
					// empty first page is reported as error -2.
					if(loadedCount>0)
					{
						// 明明有一页数据之后返回的数据是0条或者null
						Toast.makeText(activity, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
						listView.onLoadMoreFinished(false, false);
					}else{
						onLoadError(-2, null);
					}
                }
				// Reached only when the parse returned code 0; parse errors go to onLoadError
				// without this call.
				onRequestFinished();
            }
			else //error
            {
                int errorCode  = rt.code;
                onLoadError(errorCode, rt.message);
            }
        } else {
            // A null response is reported as -1, which falls back to the network-busy message.
            onLoadError(-1, null);
        }
    }

    @Override
    protected void setPageCount(int total)
    { //按每行条目数换算成行数
        // Items per row: "2" shows 3, "1" shows 2 (or 1 for key "6"), and "3", "5" and any other
        // type show 1.
        int count = 1;
        if (listType.equals("2")) {
            count = 3;
        } else if (listType.equals("1")) {
            count = 2;
            if (!TextUtils.isEmpty(mTargetKey) && mTargetKey.equals("6")) {
                count = 1;
            }
        } else if (listType.equals("3")) {
            count = 1;
        } else if (listType.equals("5")) {
            count = 1;
        }
        // Ceiling division. For example, 7 items at 2 per row gives 3 + 1 = 4 rows.
        int page = total / count + ((total % count == 0) ? 0 : 1);
        super.setPageCount(page);
	}

	@Override
	protected void loadNextPage() {
		if(AppUtils.isNetworkAvailable())
		{
			// Reads the breakpoint from the table for mTargetKey, the same name initView stores in
			// mTablename.
			String table = DBManager_List.getTableName(mTargetKey);
			String break_point = ((DBManager_List)DBManager_List.getInstance()).getLastBreakpoint(table);
			// Only player mode has its own paged request; every other mode pages through
			// requestList.
			if(getListMode() == MODE_PLAYER) {
				MyHttpMgr.getInstance().requestPlayerList(callback, mRoomId, mTargetKey, break_point, false);
			}else{
				MyHttpMgr.getInstance().requestList(callback, mTargetKey, break_point, false);
			}
		}
		else
		{
			listView.onLoadMoreFinished(true, true);
			Toast.makeText(activity, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void checkLoadMore()
	{
		// During a reload the counter restarts so the next page counts from zero. Otherwise a page
		// is requested only if nothing has loaded yet.
		if (reloading)
		{
			loadedCount = 0;
		}
		else if(loadedCount == 0) //初始状态还没有请求过数据
		{
			requestNextPage();
		}
	}

    @Override
    public void retryLoad()
    {
		if(AppUtils.isNetworkAvailable())
		{
			// Same requests as fetchList, but the count is reset first and the requested flag is
			// left unchanged.
			loadedCount = 0;
			int mode = getListMode();
			if (mode == MODE_PLAYER) {
				MyHttpMgr.getInstance().requestPlayerList(callback, mRoomId, mTargetKey, null, true);
			} else if (mode == MODE_HISTORY) {
				MyHttpMgr.getInstance().requestHistoryList(callback, mRoomId, true);
			} else {
                MyHttpMgr.getInstance().requestList(callback, mTargetKey, null, true);
            }
		}
		else
		{
			// When offline, the pending request state is closed so the refresh indicator does not
			// hang.
			onRequestFinished();
			Toast.makeText(activity, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
}
