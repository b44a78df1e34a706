/*
 * Handles one tab page, a pull-to-refresh recycler list for a single targetKey. In init, an
 * autoStart page shows the items the activity already parsed, and other pages show progress.
 * shouldLoad makes a page start loading at once. onVisible and reloadData choose between the
 * DBManager_List cache selected by cacheKey and a network call. requestData, requestFromServer and
 * onRefresh all reply through httpHandler into onResponse, which adds to itemCount and updates the
 * row count. itemCount decides how errors appear: at 0 an empty-state message replaces the list,
 * and above 0 a toast appears while the list stays.
 */
package com.jalvebex.miroro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.LiveList;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.database.DBManager_List;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_List;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.json.JSONObject;

@EFragment
public class View_GameZone extends View_Base
{
	@FragmentArg
     public LiveList liveList;
	@FragmentArg
     public int position; //游戏的位置
	@FragmentArg
    public String targetKey;  //请求数据的唯一标识
	@FragmentArg
    public boolean isParentActivity = true;
	@FragmentArg
    public boolean autoStart = false;
	/**
	 * Set only on the fallback first tab, and cleared after its single use in init.
	 */
	@FragmentArg
    public boolean shouldLoad = false;
	/**
	 * Makes setCurrentPage run only on this page's first resume.
	 */
	public boolean hasResumed = false;

	private String cacheKey;
	@FragmentArg
    public String fromView;
	private String viewType = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View mRootView = inflater.inflate(R.layout.home_main_recycler_page, null);
		init(mRootView);
		return mRootView;
	}
	/**
	 * 初始化界面
	 */
	@Override
	public void init(View view)
	{
		KasLog.debug("View_GameZone", "init() <----- mTargetKey = "+ targetKey);
		super.init(view);
		isLoaded = false;
		pageView = view;
		refreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.lv_list);
		refreshView.setLoadMoreEnabled(true);
		cacheKey = DBManager_List.getListKey(targetKey);
		// The page reuses the activity's parsed items instead of sending a new request. Setting
		// isLoaded routes later onVisible calls to reloadData.
		if(autoStart)	//直接加载
		{
			if(!KasUtil.isEmpty(cacheKey))
				DBManager_List.getInstance().selectList(cacheKey);
			isLoaded = true;
			DBManager_List.getInstance().refreshList();
			ArrayList<ListItem> list = liveList.items;
			// Error -2 marks an empty result; onLoadError chooses the wording.
			if(list==null||list.size()==0)
				onLoadError(-2, this.activity.getString(R.string.str_nodata));
			else{
				showList(list);
			}
		}else {
			showProgress();
		}
		// Runs after refreshView is set up, because loading needs it.
		if(shouldLoad){
			shouldLoad = false;
			onVisible();
		}
		KasLog.debug("View_GameZone", "init() ----->");
	}
	/**
	 * 开始加载列表
	 */
	public void showList(ArrayList<ListItem> items) {
		if(items==null||items.size()==0)
		{
			this.onLoadError(-2, null);
		}else {
			 // The adapter type comes from the first item's displayType; setPageCount turns the
			 // item count into rows.
			 initAdapter(items.get(0).displayType);
			 //显示项目列表
			 itemCount = items.size();
			 this.setPageCount(itemCount);
			 refreshView.onLoadFinished(true,false);
		}
	}
	/**
	 * 重新load数据
	 */
	private void requestData()
	{
		// Marked loaded before the request, so a later onVisible goes through reloadData. The
		// request also needs liveList to be non-null.
		isLoaded = true;
		if(KasUtil.isNetworkAvailable()&&liveList!=null)
		{
			MyHttpMgr.getInstance().loadList(httpHandler, targetKey, null, true);
		}else {
			showEmptyMessage(activity.getString(R.string.s_no_available_network));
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
		// Only the page that matches gameId moves the pager to itself, and only once.
		if(autoStart&&!hasResumed&&activity!=null)
			((Activity_Video)activity).setCurrentPage(position);
		hasResumed = true;
	}
	/**
	 * 重新加载数据
	 */
	@Override
	public void reloadData()
	{
		// If not loaded, the page requests from the network. If loaded and a cacheKey exists, it
		// re-selects the cache and uses its count, falling back to the network when the count is
		// 0. If loaded and there is no cacheKey, nothing happens.
		if(!isLoaded)
			requestData();
		else if(!KasUtil.isEmpty(cacheKey))
		{
			DBManager_List.getInstance().selectList(cacheKey);
			int count = DBManager_List.getInstance().getCount();
			if(count==0)
				requestData();
			else {
				this.setPageCount(count);
			}
		}
	}
	/**
	 * 释放资源
	 */
	public void release()
	{
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		release();
	}
	/***
	 * 加载数据出错时的处理
	 */
	@Override
	protected void onLoadError(int error,String s)
	{
		// With nothing shown yet, a full empty message appears; otherwise the list stays and a
		// toast explains the error.
		if(itemCount==0)
		{
			String msg = s;
			if(KasUtil.isEmpty(msg))
			{
				msg = activity.getString(R.string.s_network_busy);
				// Example: error -2 with no message gives str_nolive for key "2", str_nohistory
				// for key "6" and str_nodata otherwise. Error -1 with no message gives
				// s_network_busy.
				if(error==-2)
				{
					if(targetKey.equals("2"))
						msg = activity.getString(R.string.str_nolive);
					else if(targetKey.equals("6"))
						msg = activity.getString(R.string.str_nohistory);
					else
						msg = activity.getString(R.string.str_nodata);
				}
			}
			showEmptyMessage(msg);
		}else {
			refreshView.onLoadFinished(true,true);
			//网络出现错误
			String ss = KasUtil.isEmpty(s)?activity.getString(R.string.s_network_busy):s;
			Toast.makeText(activity, ss, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * fragment对用户可见时被调用
	 */
	@Override
    public void onVisible()
	{
        super.onVisible();
		// Selects this tab's cache on the DBManager_List instance before reloadData reads its
		// count.
		if(!KasUtil.isEmpty(cacheKey))
			DBManager_List.getInstance().selectList(cacheKey);
        if(!isLoaded)
            requestData();
        else
            reloadData();
    }
	public void initAdapter(String viewtype){
		viewType = viewtype;
			// The adapter is made only once, so later displayType changes do not swap it. Type "5"
			// gives the video-thumb adapter, and any other type gives the small-thumb adapter.
			if(adapter==null){
				if(viewType.equals("5")){
					adapter = new View_Recycler_List_VideoThumb_Adapter(activity, fromView, null,targetKey);
				}else{
					adapter = new View_Recycler_List_SmallThumb_Adapter(activity, fromView, null,targetKey);
				}
				//设置adapter
				refreshView.setAdapter(adapter);
				refreshView.setOnRefreshListener(refreshListener);
				refreshView.setOnLoadMoreListener(loadMoreListener);
				refreshView.setEmptyView(pageView.findViewById(R.id.rl_empty));
			}
	}

	/***
	 * 服务端返回数据时的回调
	 * @param o
	 */
	@Override
	protected void onResponse(JSONObject o)
	{
		//请求数据成功
		if(o!=null)
		{
			ParserRet ret = Parser_List.parse(targetKey, o);
			if (ret.code == 0&&ret.data!=null)
			{
				LiveList liveList = (LiveList)ret.data;
				ArrayList<ListItem> items = liveList.items;
				if(items==null||items.size()==0)
				{
					// An empty reply after items are already shown means the paging has ended, so
					// a toast appears and loading more stops.
					if(itemCount>0) //提示不能再加载更多啦
					{
	        			Toast.makeText(activity, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
						refreshView.onLoadFinished(false,false);
					}else
						this.onLoadError(-2, null);
				}else {
					// Only the tab currently shown in the pager refreshes the DBManager_List list.
					if(((Activity_Video)activity).getCurrentPage()==position){
						DBManager_List.getInstance().refreshList();
					}
					initAdapter(items.get(0).displayType);
					// Counts add up across pages; onRefresh and resetIfNeeded reset them to 0.
					itemCount += items.size();
					this.setPageCount(itemCount);
					refreshView.onLoadFinished(true,false);
				}
				stopRefreshing();
			}else {
				this.onLoadError(ret.code, ret.message);
			}
		}else 
			this.onLoadError(-1, null);
	}
	@Override
	protected void setPageCount(int count){
		// Converts items to rows by rounding up. Type "2" puts 3 per row, "1" puts 2, and all
		// other types put 1. Example: 7 items of type "2" give 7/3 = 2 plus 1 for the remainder,
		// so 3 rows.
		int row = 1;
		if(viewType.equals("2")){
			row = 3;
		}else if(viewType.equals("1")){
			row = 2;
		}else if(viewType.equals("3")){
			row = 1;
		}else if(viewType.equals("5")){
			row = 1;
		}
			super.setPageCount(count/row+(count%row==0?0:1));
	}
	@Override
	protected void requestFromServer(){
		if(KasUtil.isNetworkAvailable())
		{
			String  key = DBManager_List.getListKey(targetKey);
			// The last stored parameter for this key is sent with the request to fetch the next
			// page.
			String cache = ((DBManager_List) DBManager_List.getInstance()).getLastParam(key);
			MyHttpMgr.getInstance().loadList(httpHandler,targetKey, cache, false);
		}else {
			refreshView.onLoadFinished(true,true);
			Toast.makeText(activity, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void resetIfNeeded(){
		// A refresh zeroes the count so that the reply replaces the list. A load-more with nothing
		// shown yet shows progress.
		if(isRefreshing)
			itemCount = 0;
		else if(itemCount==0)
			showProgress();
	}
	@Override
    public void onRefresh()
	{
    	if(KasUtil.isNetworkAvailable())
		{
    		// The count is zeroed before the request, so the reply's items start the count afresh.
    		itemCount = 0;
			MyHttpMgr.getInstance().loadList(httpHandler, this.targetKey, null, true);
		}else
		{
			stopRefreshing();
			Toast.makeText(activity, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
    }

}
