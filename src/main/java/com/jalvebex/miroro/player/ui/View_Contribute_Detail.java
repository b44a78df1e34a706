/*
 * Displays one contribution leaderboard list and loads its rows. bindData stores the room id, the
 * tab type used as fromId and an optional preloaded BillBoardBean. It also builds a fresh list
 * adapter, whose row clicks open the user's profile, and attaches the request, refresh and
 * load-more listeners. Rows come either from the preloaded bean or from a getContribute request.
 * Replies pass through onResponse to appendItems, and failures to onError, which shows a message
 * in the empty area or a toast. The loading, refreshing, page and resetPending fields carry state
 * between these calls.
 */
package com.jalvebex.miroro.player.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.BillBoardBean;
import com.jalvebex.miroro.constants.BillBoardItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Contribute;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.ui.Activity_MyRoom;
import com.jalvebex.miroro.ui.View_Base_Recycler_Adapter;
import com.jalvebex.miroro.ui.View_Recycler_Common_Adapter;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 贡献榜详情列表
 *
 */
@EViewGroup
public class View_Contribute_Detail extends RelativeLayout{
	@ViewById
	RelativeLayout emptyLayout;
	@ViewById
	PullToRefreshRecyclerView listView;
	@ViewById
	ImageView emptyIcon;
	@ViewById
	NestedScrollView scrollView;
	@ViewById
	TextView emptyText;
	@ViewById
	MyLoadingImageView loadingView;
	
	public Context context;
	protected View_Base_Recycler_Adapter adapter;
	protected PullToRefreshRecyclerView.OnLoadMoreListener pagingListener;
	protected SwipeRefreshLayout.OnRefreshListener refreshListener;
	protected MyHttpHandler httpHandler;
	
	/**
	 * Set by loadData and cleared only by bindData, so loadIfNeeded starts at most one load per
	 * binding.
	 */
	protected boolean loading = false;
	/**
	 * True during a pull to refresh; onRequestStart then resets page to 0, and stopRefresh ends
	 * the spinner.
	 */
	protected boolean refreshing = false;
	//已加载条数
	protected int page = 0;
	//重新刷新标志
	private boolean resetPending = false;
	public String roomId;
	/**
	 * Rows shown so far; page mirrors their count after each append, for example 10 rows and then
	 * another 10 give page 20.
	 */
	private ArrayList<BillBoardItem> items;
	public String fromId;
	public BillBoardBean billBoard;
	
	public View_Contribute_Detail(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setRefreshEnabled(boolean enabled)
	{
		if(listView!=null)
		{
			listView.setEnabled(enabled);
		}
	}
	
    /**
     * 加载重试
     */
    @Click
    void onRetryClick() {
    	this.refresh();
    }

	public void bindData(String id,String from,BillBoardBean billBoard){
		KasLog.debug("View_Contribute_Detail", "init() <-----");
		roomId = id;
		fromId = from;
		this.billBoard = billBoard;
		loading = false;
		adapter = new View_Recycler_Common_Adapter(context, 0, new OnItemClickListener(){

			@Override
			public void onItemClick(View parent, int position) {
				// Clicks beyond the loaded rows are ignored.
				if(items!=null && items.size()!= 0 && position<items.size())
				{
					BillBoardItem item = items.get(position);
					if(item!=null)
					{
						String fromView = null;
						boolean isNeedRecode = false;
						String _floatSubject = null;
						String _floatRoomId = null;
						// The last argument to showUserProfile is false only under VideoPlayer
						// when the playing room has a non-empty ownerUid; in every other case it
						// is true.
						if(context instanceof VideoPlayer)
						{
							fromView = ((VideoPlayer)context).getPlayInfo().source;
							fromView = KasUtil.appendParams(fromView, "_fromView", "16");
							RoomInfo subject = ((VideoPlayer)context).getPlayInfo().getRoomInfo();
							if(subject!=null)
							{
								isNeedRecode = KasUtil.isEmpty(subject.ownerUid)?false:true;
								_floatSubject = subject.title;
								_floatRoomId = subject.roomId;
							}
						}
						else if(context instanceof Activity_MyRoom)
						{
							RoomInfo subject = ((Activity_MyRoom)context).getRoomInfo();
							if(subject!=null)
							{
								_floatSubject = subject.title;
								_floatRoomId = subject.roomId;
							}
						}
						Navigator.showUserProfile(context, null, _floatRoomId, item.id, _floatSubject, !isNeedRecode);
					}
				}
			}
		});
		// The handler and the listeners are created once and reused across repeated bindData
		// calls, while the adapter is rebuilt on every call.
		if (httpHandler == null) {
			httpHandler = new MyHttpHandler() {				
				@Override
				public void onStart() {
					onRequestStart();
				}
				
				@Override
				public void onSuccess(String content, JSONObject json) {
					onResponse(json);
				}
				
				@Override
				public void onFailure(int errorCode, String title) {
					onError(errorCode, null);
				}
			};
		}
		
		// scrollView holds the loading and message area shown while the list is empty.
		listView.setEmptyView(scrollView);
		listView.setAdapter(adapter);
		listView.getRecyclerView().setItemAnimator(null);

		if (refreshListener == null) {
			refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshing = true;
					refresh();
				}
			};
		}
		
		if (pagingListener == null) {
			pagingListener = new PullToRefreshRecyclerView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					View_Contribute_Detail.this.onLoadMore();
				}
			};
		}
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadMoreListener(pagingListener);
		// Only a page given a bean loads right away; the others wait for an explicit loadIfNeeded.
		if(this.billBoard!=null)
		{
			loadIfNeeded();
		}
		KasLog.debug("View_Contribute_Detail", "init() ----->");
	}
	
	public void loadIfNeeded() {
		if (!this.loading) {
			loadData();
		}
	}
	
	protected void showLoadingState()
	{
		if(adapter!=null)
		{
			adapter.setCount(0);
			adapter.notifyDataSetChanged();
		}
		if(loadingView!=null)
		{
			emptyIcon.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyText.setText(context.getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.GONE);
		}
	}
	
	private void loadData()
	{
		if(!this.loading)
		{
			showLoadingState();
			loading = true;
			//默认显示内容
			if(billBoard!=null)
			{
				// Preloaded rows are shown without a request; an empty bean is reported as error
				// -2, which becomes the no-data message.
				if(billBoard.items.size()>0)
				{
					appendItems((ArrayList) billBoard.items);
				}
				else
				{
					onError(-2,null);
				}
			}
			else
			{
				if (KasUtil.isNetworkAvailable()) {
					MyHttpMgr.getInstance().getContribute(httpHandler, roomId, "10", false, fromId);
				} else {
					// Offline, the no-network message is shown, but loading stays true.
					showMessage(context.getString(R.string.s_no_available_network));
				}
			}
		}
	}
	
	protected void showMessage(String msg) {
		if(adapter!=null)
		{
			adapter.setCount(0);
			adapter.notifyDataSetChanged();
		}
		if(loadingView!=null)
		{
			if(msg!=null)
			{
				emptyText.setText(msg);
				// The icon is chosen by matching the message against known strings; emptyText is
				// filled and then hidden, so only the icon is visible.
				if(msg.equals(context.getString(R.string.s_no_available_network)))
				{
					emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else if(msg.equals(context.getString(R.string.str_nodata))
						|| msg.equals(context.getString(R.string.str_nohistory))
						|| msg.equals(context.getString(R.string.str_nolive))
						|| msg.equals(context.getString(R.string.str_nosubscribe)))
				{
					emptyIcon.setClickable(true);
					emptyIcon.setImageResource(R.drawable.no_video_icon);
				}
				else if(msg.equals(context.getString(R.string.str_inbox_login_notify))
						|| msg.equals(context.getString(R.string.push_login))
						|| msg.equals(context.getString(R.string.str_login_timeout)))//未登录或者登录过期
				{
					emptyIcon.setImageResource(R.drawable.no_login_icon);
					emptyIcon.setClickable(true);
				}
				else
				{
					emptyIcon.setImageResource(R.drawable.unknow_icon);
                    emptyIcon.setClickable(true);
				}
			}
			emptyText.setVisibility(View.GONE);
			emptyIcon.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}
	
	protected void onError(int errCode, String msg) {
		// page 0 means no rows are loaded yet, so the error replaces the list with a message; on
		// later pages the rows stay, the load-more footer ends and a toast appears.
		if(page==0)
		{
			// 第一页
			if (KasUtil.isEmpty(msg)) {
				msg = context.getString(R.string.s_network_busy);
				if(errCode==-2)
				{
					msg = context.getString(R.string.str_nodata);
				}
			}
			showMessage(msg);
		}
		else
		{
			// 其它页
			listView.completeLoadMore(true, true);
			if (KasUtil.isEmpty(msg)) {
				msg = context.getString(R.string.s_network_busy);
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		stopRefresh();
		resetPending = false;
	}
	
	/**
	 * 数据添加到列表
	 * 
	 * @param items
	 */
	public void appendItems(ArrayList<BillBoardItem> items)
	{
		// An empty batch shows the no-data message on the first page and a no-more-data toast on
		// later ones.
		if(items==null || items.size()==0){
			//如果首页就没数据就显示空
			if(page>0)
			{
				Toast.makeText(context, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
        		listView.completeLoadMore(false, false);
			}
			else
			{
				showMessage(context.getString(R.string.str_nodata));
			}
		}
		else
		{
			if(this.items==null)
			{
				// The first batch is kept by reference, so later batches are added to that same
				// list.
				this.items = items;
			}
			else
			{
				// After a refresh the existing rows are cleared first, so the list holds only the
				// fresh response.
				if(this.resetPending)
				{
					this.items.clear();
					this.page = 0;
				}
				this.items.addAll(items);
			}
			//缓存当前数据
			if(this.items!=null){
				this.page = this.items.size();
				((View_Recycler_Common_Adapter)adapter).setItems(this.items);
			}
			updateCount(page);
			listView.completeLoadMore(false, false);
		}
		stopRefresh();
		resetPending = false;
	}
	
	protected void onResponse(JSONObject json)
	{
		if(json!=null)
		{
			// Replies are dropped while the hosting activity is finishing; this cast requires
			// context to be an Activity.
			if(context!=null && !((Activity)context).isFinishing()){
				ParserRet ret = Parser_Contribute.parse(json);
				// A non-zero code or a missing payload goes to onError with the server's code and
				// message; a null reply becomes error -1 with the default text.
				boolean needHandleError = (ret.code != 0);
				if(!needHandleError){
					if(ret.data==null){
						needHandleError = true;
					}
				}
				
				if(!needHandleError){
					BillBoardBean item = (BillBoardBean)ret.data;
					appendItems((ArrayList) item.items);
				}
				else
				{
					onError(ret.code, ret.message);
				}
			}
		}
		else
		{
			onError(-1, null);
		}
	}
	
	protected void onLoadMore(){
	}
	
	protected void onRequestStart() {
		// A refresh restarts the count at zero; otherwise the loading indicator appears only while
		// no rows are loaded.
		if (refreshing){
			page = 0;
		}
		else
		{
			if (page == 0) {
				showLoadingState();
			}
		}
	}
	
	protected void refresh() {
		if (KasUtil.isNetworkAvailable()) {
			// Marks the next successful batch to replace the current rows instead of being
			// appended.
			this.resetPending = true;
			MyHttpMgr.getInstance().getContribute(this.httpHandler, roomId, "10", false, fromId);
		} else {
			stopRefresh();
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void stopRefresh() {
		if (refreshing) {
			listView.completeRefresh();
			refreshing = false;
		}
	}
	
	protected void updateCount(int count) {
		if(adapter!=null)
		{
			adapter.setCount(count);
			adapter.notifyDataSetChanged();
		}
	}
}
