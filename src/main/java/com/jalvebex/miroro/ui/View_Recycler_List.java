/*
 * Fragment that shows one category of list content, chosen by targetKey. It fetches that content
 * over HTTP, tracks how many items have been loaded and turns that count into a page count.
 * resolveMode picks which request to send: a subscribe list or a follow list when hosted inside
 * VideoPlayer, otherwise the general list. The first non-empty response builds the adapter and
 * installs the refresh and load-more listeners. Later responses only add to loadedCount. onResume
 * decides between a first request and refreshing from the local cache, based on the requested
 * flag.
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
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.json.JSONObject;

/**
 * 列表界面
 */
@EFragment
public class View_Recycler_List extends View_Base
{
    @FragmentArg
    public String title;//列表标题
    @FragmentArg
    public String fromView;//从哪个界面
    @FragmentArg
    public String targetKey;//列表类别
    @FragmentArg
    public String tableName ;//列表对应的表
    @FragmentArg
    public boolean autoStart = true;//首次显示时是否自动请求数据
    @FragmentArg
    public String userId;//用户id
    @FragmentArg
    public String roomId;//房间id
    /**
     * Taken from the first item of the first non-empty response and then kept; setTotalPages reads
     * it to pick the page size.
     */
    private String itemType = "1";//列表item的类型
    /*
	 * 从哪种模式显示这个列表
	 */
    private static int MODE_ROOM = 1;//默认模式
    private static int MODE_SUBSCRIBE = 2;//定制小窗
    private static int MODE_FOLLOW = 3;//关注小窗
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Kept for string lookups and toasts, and for the VideoPlayer check in resolveMode.
        activity = getActivity();
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.home_main_recycler_page, null);
        onInitViews(containerView);
        return containerView;
    }
    
    /**
     * 初始化主要view
     */
    @Override
    public void onInitViews(View view){
        KasLog.debug("View_Recycler_List", "init() <----- mTargetKey = " + targetKey);
        super.onInitViews(view);
        // Reset each time the view is built, so the next onResume treats this as a first load.
        requested = false;
        rootView = view;
        recyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.lv_list);
        // Always derived from targetKey here, which replaces any tableName passed as an argument.
        tableName = DBManager_List.getTableName(targetKey);
        KasLog.debug("View_Recycler_List", "init() ----->");
    }
    private void requestData()
    {
        // Set before the network check, so even an offline attempt counts as requested, and later
        // resumes take the cache branch.
        requested = true;
        if(KasUtil.isNetworkAvailable())
        {
        	int mode = resolveMode();
        	if(mode == MODE_SUBSCRIBE)//定制小窗
            {
            	// Replies come back through the inherited callback; onDataParsed and
            	// onRequestError handle the outcomes here.
            	MyHttpMgr.getInstance().getSubscribeList(callback, roomId, targetKey,null, true);
            }
        	else if(mode == MODE_FOLLOW)//关注小窗
			{
            	MyHttpMgr.getInstance().getFollowList(callback, roomId, true);
			}
        	else//除了关注和定制之外的列表
        	{
        		MyHttpMgr.getInstance().getList(callback, targetKey, null, true);
        	}
        }
        else
        {
            showMessage(activity.getString(R.string.s_no_available_network));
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
        // On the first resume, key "5" never loads on its own; other keys load only in the default
        // room mode with autoStart set.
        if(!requested)
        {
            if(!targetKey.equals("5"))
            {
            	//仅默认模式且autoStart时自动加载
            	if(resolveMode() == MODE_ROOM && autoStart)
                {
                    requestData();
                }	
            }
        }
        else
        {
            if(!targetKey.equals("1") && !targetKey.equals("2") && !targetKey.equals("5") && !targetKey.equals("11"))//这些类别不从缓存刷新
            {
                refreshFromCache();
            }
        }
    }
    private int resolveMode()
	{
		int mode = MODE_ROOM;
		// Subscribe and follow modes apply only inside VideoPlayer; for example, targetKey "10" in
		// any other activity resolves to MODE_ROOM.
		if(targetKey != null && activity instanceof VideoPlayer)
		{
			if(targetKey.equals("10"))
			{
				mode = MODE_SUBSCRIBE;
			}
			else if(targetKey.equals("-100"))
			{
				mode = MODE_FOLLOW;
			}
		}
		
		return mode;
	}
    @Override
    public void refreshFromCache()
    {
        // If nothing was requested yet, this fetches; otherwise it tries the cached table first
        // and fetches only when the table is empty.
        if(!requested){
            requestData();
        }
        else
        {
            if(! KasUtil.isEmpty(tableName))
            {
                DBManager_List.getInstance().setTable(tableName);
                int cacheCount = DBManager_List.getInstance().getCount();
                if(cacheCount == 0)
                {
                    requestData();
                }
                else
                {
                    // The page count comes from cached rows; for example, 5 rows with itemType "1"
                    // use a page size of 2, giving 3 pages.
                    setTotalPages(cacheCount);
                }
            }
        }
    }
    public void releaseResources()
    {
        
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        releaseResources();
    }

    /**
     * 请求数据失败后处理
     */
    @Override
    protected void onRequestError(int errorCode,String msg)
    {
        // With nothing loaded yet, the message replaces the list; once items exist, the error only
        // ends load-more and shows a toast.
        if(loadedCount == 0)
        {
            if(KasUtil.isEmpty(msg))
            {
                msg = activity.getString(R.string.s_network_busy);
                // Error -2 is the empty-result case, and a missing message is then chosen by
                // category, with key "2" getting the no-live text.
                if(errorCode == -2)//无数据
                {
                    if(targetKey.equals("2"))
                        msg = activity.getString(R.string.str_nolive);
                    else if(targetKey.equals("6"))//观看历史
                    	msg = activity.getString(R.string.str_nohistory);
                    else
                        msg = activity.getString(R.string.str_nodata);
                }
            }
            showMessage(msg);
        }
        else
        {
        	recyclerView.finishLoadMore(true, true);
            if(KasUtil.isEmpty(msg))
                msg =activity.getString(R.string.s_network_busy);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onPostLoad()
    {
        super.onPostLoad();
    }
    /**
     * 处理返回数据
     */
    @Override
    protected void onDataParsed(JSONObject jsonObj)
    {
        if(jsonObj != null)
        {
            // Parsing depends on targetKey; any nonzero code or missing data is passed to
            // onRequestError with the parser's code and message.
            ParserRet ret = Parser_List.parse(targetKey,jsonObj);
            if(ret.code == 0 && ret.data != null)
            {
                LiveList liveList = (LiveList)ret.data;
                ArrayList<ListItem> tempList = liveList.items;
                if(tempList != null && tempList.size() != 0)
                {
                    //清除之前保存在表中的数据
                    DBManager_List.getInstance().clear();
                    if(adapter == null)
                    {
                        // The adapter is built only once, on the first non-empty batch. Every
                        // branch builds the same adapter class, so itemType matters only for page
                        // size.
                        itemType = tempList.get(0).type;
                        if(itemType.equals("2"))
                            adapter = new View_Recycler_List_SmallThumb_Adapter(activity, fromView, title, this.targetKey);
                        else if(itemType.equals("3"))
                            adapter = new View_Recycler_List_SmallThumb_Adapter(activity, fromView, title, this.targetKey);
                        else if(itemType.equals("5"))
                            adapter = new View_Recycler_List_SmallThumb_Adapter(activity, fromView, title, this.targetKey);
                        else
                            adapter = new View_Recycler_List_SmallThumb_Adapter(activity, fromView, title, this.targetKey);

                        recyclerView.setAdapter(adapter);
                        recyclerView.setEmptyView(rootView.findViewById(R.id.rl_empty));
                        recyclerView.setOnRefreshListener(this.refreshListener);
                        // Follow mode gets pull-to-refresh but no load-more listener.
                        if(resolveMode() != MODE_FOLLOW)
                            recyclerView.setOnLoadMoreListener(this.loadMoreListener);
                    }
                    // loadedCount is a running total across batches, and pages are recomputed from
                    // the whole total.
                    loadedCount += tempList.size();
                    setTotalPages(loadedCount);
                    recyclerView.finishLoadMore(true, false);
                }
                else
                {
                    // An empty batch after earlier data means the end of the list; an empty first
                    // batch is reported as error -2.
                    if(loadedCount > 0)
                    {
                    	Toast.makeText(activity, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
                    	recyclerView.finishLoadMore(false, false);
                    }
                    else
                    	onRequestError(-2, null);
                }
                // Reached for any response with code 0, whether or not it contained items.
                finishLoading();
            }
            else
            {
                onRequestError(ret.code,ret.message);
            }
        }
        else
        {
            onRequestError(-1,null);
        }
    }
    
    @Override
    protected void setTotalPages(int totalCount)
    {
        int totalPages = 1;
        int pageSize = 1;
        // Unknown item types keep a page size of 1, so the divisor is never zero.
        if(itemType.equals("2"))
            pageSize = 3;
        else if(itemType.equals("1"))
            pageSize = 2;
        else if(itemType.equals("3"))
            pageSize = 1;
        else if(itemType.equals("5"))
            pageSize = 1;
        // Ceiling division: 7 items of type "2" with a page size of 3 give 7/3 = 2, plus 1 for the
        // remainder, making 3 pages.
        totalPages = totalCount/pageSize + (totalCount%pageSize == 0?0:1) ;
        super.setTotalPages(totalPages);
    }
    
    @Override
    protected void reloadData()
    {
        if(KasUtil.isNetworkAvailable())//如果有网络
        {
            String tableName = DBManager_List.getTableName(this.targetKey);
            // The stored timestamp for this category's table is sent with the request, unlike the
            // null sent by requestData and onPullRefresh.
            String timeStamp = ((DBManager_List)DBManager_List.getInstance()).getTimeStamp(tableName);
            if(resolveMode() == MODE_SUBSCRIBE)//定制小窗
            {
            	MyHttpMgr.getInstance().getSubscribeList(callback, this.roomId, this.targetKey, timeStamp, false);
            }
    		else//除了定制之外的列表
            {
            	MyHttpMgr.getInstance().getList(callback, this.targetKey, timeStamp, false);
            }

        }
        else
        {
        	// Offline, load-more is ended at once so the footer does not keep spinning.
        	recyclerView.finishLoadMore(true, true);
            Toast.makeText(activity,R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onLoadMoreCheck()
    {
        if(refreshing)//在刷新的过程中，设置当前的请求数为0
            loadedCount = 0;
        else
        {
            // Outside a refresh, loadMore runs only when nothing has been loaded yet.
            if(loadedCount == 0)//还没有加载到数据
                loadMore();
        }
    }
    
    @Override
    public void onPullRefresh()
    {
        if(KasUtil.isNetworkAvailable())
        {
            // Reset before the request, so the reply is counted from zero and replaces the old
            // total.
            loadedCount = 0;
            int mode = resolveMode();
            if(mode == MODE_SUBSCRIBE)//定制小窗
            {
            	MyHttpMgr.getInstance().getSubscribeList(callback, this.roomId, this.targetKey,null, true);
            }
            else if(mode == MODE_FOLLOW)//关注小窗
			{
            	MyHttpMgr.getInstance().getFollowList(callback, roomId, true);
			}
        	else//除了关注和定制之外的列表
        	{
        		MyHttpMgr.getInstance().getList(callback, targetKey, null, true);
        	}
        }
        else
        {
            // Offline, the refresh indicator is stopped and nothing is requested.
            finishLoading();
            Toast.makeText(activity, R.string.s_no_available_network,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
