/*
 * Shows a scrolling list of users, with a header row that shows a count. For fansType 0 and 1 it
 * fetches pages for userId from the server, and for type 2 it shows only rows handed in through
 * the arguments or setFanList. onCreate reads the arguments, onViewCreated finds the views and
 * calls setupList, and setupList builds the row adapter, adds the header and sends the first
 * request. onDataLoaded and onRequestFailed handle replies, sharing pageCursor, fanList, firstLoad
 * and isRefreshing with loadMore, loadData and the bus event handler. An empty cursor means start
 * again from the first page, and each reply's breakpoint becomes the next cursor.
 */
package com.jalvebex.miroro.player.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.network.ResponseParser2;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.constants.FanUser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.ui.View_Base;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.bus.RxBusHelper;

public class View_Fans extends View_Base
{
	public EmptyLoadingView emptyView2;
	public PullToRefreshRecyclerView listView2;
	public TextView	countText;
	/**
	 * Only types 0 and 1 ever send a request; type 2 hides the count header and has no
	 * pull-to-refresh or load-more.
	 */
	public int fansType;//0-粉丝，1-关注都，2-连麦列表
	public String userId;
	public String roomId;
	private RecyclerAdapter<FanUser> fansAdapter;

	private View headerView;
	/**
	 * Empty means the next reply replaces the rows. onDataLoaded stores the reply's breakpoint
	 * here, so loadMore asks for the page after the last one shown.
	 */
	private String pageCursor="";

	/**
	 * The adapter is built on this same list object, so it is changed in place with clear/addAll
	 * rather than replaced.
	 */
	private List<FanUser> fanList = new ArrayList<FanUser>();
	protected boolean firstLoad = true;

	private View rootView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getActivity();
		userId = getArguments().getString("mUserId");
		fansType = getArguments().getInt("mbFans");
		roomId = getArguments().getString("mRoomId");
		// Seeds the rows, which is how type 2 gets its list; a null or empty list leaves fanList
		// as it is.
		ArrayList<FanUser> list = (ArrayList<FanUser>) getArguments().getSerializable("mFanList");
		if(!StringUtils.isEmptyList(list)){
			fanList.clear();
			fanList.addAll(list);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's layout_* attributes are not
		// resolved against a container.
		rootView = inflater.inflate(R.layout.view_fans,null);
		if(fansType==2){//麦上人物列表
			rootView.setBackgroundResource(0);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// When the app is not initialised or the activity is finishing, the views and adapter are
		// left unset and nothing is requested.
		if(!MiroRoTVApp.mbInited || context == null || ((Activity)context).isFinishing()) {
			return;
		}
		listView2 = (PullToRefreshRecyclerView)view.findViewById(R.id.lv_list);
		emptyView2 = (EmptyLoadingView) view.findViewById(R.id.emptyview);
		setupList();
	}

	private void setupList(){
		int viewId;
		if(fansType == 2){//麦上人物列表
			viewId = R.layout.list_micperson_item;
		}else {
			viewId = R.layout.list_fans_item;
		}
		fansAdapter = new RecyclerAdapter<FanUser>(fanList, viewId, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Row 0 is the header, so position 3 maps to fanList index 2; position 0 gives -1
				// and is ignored by the range check.
				int pos = position - 1;//减去列表头
				if(fanList != null && pos >= 0 && pos < fanList.size()){
					if(fansType==2){//麦上人物列表
						JSONObject jo = LoginHelper.buildJson("_fromView","7","categoryname","粉丝列表");
						// The mic list passes the room id and false, while the other two types
						// pass no room and true.
						Navigator.showUserProfile(context, jo, roomId, fanList.get(pos).uid, userId,false);
					}else{
						JSONObject jo = LoginHelper.buildJson("_fromView","7","categoryname","粉丝列表");
						Navigator.showUserProfile(context,jo,null,fanList.get(pos).uid,userId,true);
					}
				}
			}
		}) {
			@Override
			public void bindItem(ViewHolder holder, FanUser item) {
				FrescoThumbnailView avatar = (FrescoThumbnailView) holder.getView(R.id.iv_avatar);
				avatar.setAnimated(false);
				int iDefaultId = R.drawable.default_user_icon;
				// A "female" gender picks the female placeholder avatar; any other value, or null,
				// keeps the default one.
				if (item.gender != null && "female".equals(item.gender)) {
					iDefaultId = R.drawable.default_user_icon_f;
				}
				avatar.loadImage(item.avatar, iDefaultId);

				TextView tvNickName = (TextView) holder.getView(R.id.tv_nickname);
				if (item.gender != null && item.gender.equals("female"))
				{
					tvNickName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context,R.drawable.user_female_big), null);
				} else
				{
					tvNickName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context,R.drawable.user_man_big), null);
				}
				tvNickName.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.subc_clist_spac_h_tittle));
				tvNickName.setText(item.nickname);

				String signature = item.signature;
				if(StringUtils.isEmpty(signature)){
					// A user with an empty signature with uid 1024 shows "ID: 1024".
					signature = "ID: " +item.uid;
				}
				holder.setText(R.id.tv_autograph, signature);

				//连麦列表才显示这个
				if(fansType == 2){
					// Both branches set both views' visibility, because a reused holder would
					// otherwise keep the icon state of the row it showed before.
					if(!StringUtils.isEmpty(item.loyalIcon)){
						holder.setVisible(false, R.id.iv_arrow);
						holder.setVisible(true,R.id.iv_fans_icon);
						holder.setImage(R.id.iv_fans_icon, item.loyalIcon, R.drawable.ic_loyal_icon_default, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE, FrescoConstants.FrescoImageDefaults.DEFAULT_SIZE);
					}else {
						holder.setVisible(true, R.id.iv_arrow);
						holder.setVisible(false,R.id.iv_fans_icon);
					}
				}
			}
		};

		// Inflated with listView2 as parent, for its layout params, but not attached. The
		// ExtendedRecyclerAdapter adds it as row 0, which is why clicks subtract one.
		headerView = LayoutInflater.from(context).inflate(R.layout.im_header_contact_list, listView2, false);
		countText = (TextView) headerView.findViewById(R.id.tv_contact_count);

		ExtendedRecyclerAdapter adapter = new ExtendedRecyclerAdapter(fansAdapter);
		listView2.setAdapter(adapter);
		adapter.addHeaderView(headerView);
		listView2.getRecyclerView().setItemAnimator(null);

		// Only fans and following get refresh and load-more listeners and a request from the first
		// page.
		if(fansType != 2){
			listView2.setOnRefreshListener(swipeRefreshListener);
			listView2.setOnLoadMoreListener(recyclerLoadMoreListener);
			// The loading state is shown first and is swapped for state 3 at once when there is no
			// network.
			showState(1);
			if (!NetworkUtils.isAvailable()) {
				showState(3);
			} else {
				if(fansType == 0){
					RequestManager.getInstance().getFansList(userId, pageCursor, dataCallback);//粉丝
				}else if(fansType == 1){
					RequestManager.getInstance().getSubscribeList(userId, pageCursor, dataCallback);//关注都
				}
			}
		}else{//连麦列表
			headerView.setVisibility(View.GONE);//连麦列表人数不用显示
		}
		// Registering for bus events here is undone in onDestroyView.
		RxBusHelper.register(this);
	}

	@Override
	public void onDestroyView() {
		RxBusHelper.unregister(this);
		super.onDestroyView();
	}

	@Override
	protected void onRequestStart(){
		// During a pull refresh the list shows its own refresh indicator, so the loading page is
		// shown only for other requests.
		if(!isRefreshing){
			showLoadingState();
		}
	}

	@Override
	protected void onRequestFailed(int requestId, String error) {
		// State 2 makes the list visible and ends any pull refresh. With no rows it is then
		// covered by state 6; with rows they stay, and a toast shows the error or a network-busy
		// text.
		showState(2);

		if(fanList.size() == 0){
			showState(6);
		}else {
			listView2.completeLoadMore(true,true);
			if(StringUtils.isEmpty(error)) {
				error = context.getString(R.string.s_network_busy);
			}
			ToastUtils.show(context, error);
		}
	}

	@Override
	protected void onDataLoaded(JSONObject jsonObj) {
		showState(2);
		// A null reply is handled as a failure with id -1.
		if (jsonObj == null) {
			onRequestFailed(-1, null);
			return;
		}
		int total = 0;
		JSONObject joRet = jsonObj.optJSONObject("data");
		if(joRet != null){
			// The count falls back to 0 when "data" or "count" is missing.
			total = joRet.optInt("count",0);
		}
		if (fansType == 0) {
			countText.setText(context.getString(R.string.total_fans,total));
		}else if(fansType == 1){
			countText.setText(context.getString(R.string.total_subscrite,total));
		}else{//连麦列表
			headerView.setVisibility(View.GONE);//连麦列表人数不用显示
		}

		ParseResult parsedata = ResponseParser2.parseFanList(jsonObj);
		if (parsedata.code != 0 || parsedata.data == null) {
			onRequestFailed(parsedata.code, parsedata.message);
			return;
		}

		// An empty cursor marks a first-page load, so the old rows are dropped before the new page
		// is added.
		if(StringUtils.isEmpty(pageCursor)) {
			fanList.clear();
		}

		// 将数据加到列表中
		List<FanUser> listRet = (List<FanUser>) parsedata.data;
		// An empty page with rows already shown means the end of the data; with no rows at all it
		// is handled as failure -2.
		if (StringUtils.isEmptyList(listRet)) {
			if (fanList.size() > 0) {
				ToastUtils.showResource(context, R.string.str_nomoredata);
				listView2.completeLoadMore(false,false);
			} else {
				/**返回结果为空按照加载失败处理*/
				onRequestFailed(-2,"");
			}
		}else{
			if(isRefreshing){
				fanList.clear();
			}
			fanList.addAll(listRet);
			listView2.completeLoadMore(true,false);
			fansAdapter.notifyDataSetChanged();
		}
		// This is reached on success and on an empty page, but not on the failure returns, so a
		// failed page keeps the old cursor and is asked for again.
		pageCursor = parsedata.breakpoint;
	}

	/**
	 * A load-more reply that comes back while a pull refresh is pending is dropped, so it neither
	 * ends the refresh nor mixes its page into the refreshed rows.
	 */
	private final JsonCallback moreCallback = new JsonCallback() {
		@Override
		public void onStart() {
			dataCallback.onStart();
		}

		@Override
		public void onSuccess(String json, JSONObject jsonObj) {
			if (!isRefreshing) {
				dataCallback.onSuccess(json, jsonObj);
			}
		}

		@Override
		public void onFailure(int errorCode, String strMsg) {
			if (!isRefreshing) {
				dataCallback.onFailure(errorCode, strMsg);
			}
		}
	};

	@Override
	protected void loadMore() {
		// With no network the load-more spinner is stopped and the cursor is left unchanged, so a
		// later attempt asks for the same page.
		if(!NetworkUtils.isAvailable()){
			listView2.completeLoadMore(true,true);
			ToastUtils.showResource(context,R.string.s_no_available_network);
		}else{
			if(fansType == 0){
				RequestManager.getInstance().getFansList(userId, pageCursor, moreCallback);//粉丝
			}else if(fansType == 1){
				RequestManager.getInstance().getSubscribeList(userId, pageCursor, moreCallback);//关注都
			}
		}
	}

	@Override
	public void loadData() {
		// Resetting the cursor makes the reply replace every row instead of appending to them.
		pageCursor = "";
		if(NetworkUtils.isAvailable()){
			if(fansType == 0){
				RequestManager.getInstance().getFansList(userId, pageCursor, dataCallback);//粉丝
			}else if(fansType == 1){
				RequestManager.getInstance().getSubscribeList(userId, pageCursor, dataCallback);//关注都
			}
		}else {
			stopRefreshing();
			ToastUtils.showResource(context,R.string.s_no_available_network);
		}
	}

	@Override
	public void release() {
		// Drops the view, adapter and row references so they can be collected.
		listView2 = null;
		emptyView2 = null;
		countText = null;
		if (fanList != null) {
			fanList.clear();
			fanList = null;
		}
		fansAdapter = null;
	}

	@Subscribe
	public void onSubscribeEvent(RefreshSubscribeEvent event){
		// Events arriving after the activity is gone are ignored.
		if(isActivityGone()){
			return;
		}
		// Starts over from the first page so the reply replaces the list; type 2 sends no request.
		firstLoad = true;
		pageCursor = "";
		if(fansType == 0){
			RequestManager.getInstance().getFansList(userId, pageCursor, dataCallback);//粉丝
		}else if(fansType == 1){
			RequestManager.getInstance().getSubscribeList(userId, pageCursor, dataCallback);//关注都
		}
	}

	/**
	 * State 1 hides the list behind the loading view and state 2 shows the list. States 3 to 6
	 * hide the list and pass the code to the empty view; setupList uses 3 when there is no network
	 * and onRequestFailed uses 6 when there are no rows.
	 */
	public void showState(int state){
		switch (state) {
			case 1:{
				listView2.setVisibility(View.GONE);
				emptyView2.showView(1);
			}
			break;
			case 2:{
				listView2.setVisibility(View.VISIBLE);
				emptyView2.showView(2);
				fansAdapter.notifyDataSetChanged();
				if(firstLoad){
					emptyView2.showView(2);
					firstLoad = false;
				}
				if (isRefreshing)
				{
					// Ends the pull-to-refresh indicator and clears the flag, so the next request
					// start shows the loading page again.
					listView2.completeRefresh();
					isRefreshing = false;
				}
			} break;

			case 3:
			case 4:
			case 5:
			case 6:{
				listView2.setVisibility(View.GONE);
				emptyView2.showView(state);
			} break;

			default:{
			} break;
		}
	}

	/**设置在麦人员列表*/
	public void setFanList(ArrayList<FanUser> list){
		// Before setupList has run the adapter is null, so only the list is filled; the adapter
		// picks these rows up when it is built.
		fanList.clear();
		fanList.addAll(list);
		if(fansAdapter != null){
			fansAdapter.notifyDataSetChanged();
		}
	}
}
