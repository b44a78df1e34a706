/*
 * Shows the followed-live feed in a two-column grid, with an optional full-width header and
 * footer, pull-to-refresh and paging through a FollowLivePresenter. The presenter is attached in
 * loadData, and visibility changes act only after that. When the tab becomes visible,
 * refreshIfExpired loads again if there has never been a load, if more than five minutes have
 * passed, or if a forced refresh is pending. Refreshes also start from bus events, from an
 * activity result, and from setForceRefresh followed by a visibility change. Taps on the empty
 * text or the footer open the Navigator, and taps on items open actions through LoginHelper.
 */
package com.jalvebex.miroro.view.fragment.follow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.base.bus.events.ContactRefreshEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.UserRoomInfo;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.presenter.follow.FollowLivePresenter;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.toolkit.ActivityCallback;
import com.jalvebex.miroro.view.adapter.FollowLiveAdapter;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.jalvebex.miroro.widget.adapterview.refreshheader.CustomRefreshHeader;

public class FollowLiveFragment extends BaseFragment implements View.OnClickListener {

	private SwipRefreshRecyclerView recyclerView;
	private FollowLiveAdapter adapter;

	private TextView emptyText;
	private LinearLayout loadingLayout;
	private EmptyLoadingView emptyView;

	private FollowLivePresenter dataSource;
	/**
	 * 0 means no load has happened yet; otherwise it holds the millisecond time of the last
	 * refresh or of the last time the tab was hidden.
	 */
	private long lastRefreshTime = 0;
	private boolean refreshing = false;
	private boolean firstLoad = true;
	/**
	 * Set from outside and cleared by refreshIfExpired once it has acted.
	 */
	private boolean forceRefresh=false;
	private ActivityCallback activityCallback;
	private View headerView;
	private View footerView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataSource = new FollowLivePresenter();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
			savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_follow, container, false);
		recyclerView = (SwipRefreshRecyclerView) rootView.findViewById(R.id.follow_live_recycler_view);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
		emptyText.setOnClickListener(this);
		emptyView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);
		// Inflated with the list as parent but not attached; updateHeaderFooter and state 7 add
		// them when they are needed.
		headerView = inflater.inflate(R.layout.header_home_follow, recyclerView, false);
		footerView = inflater.inflate(R.layout.footer_home_follow, recyclerView, false);
		CustomRefreshHeader header = new CustomRefreshHeader(mContext);
		recyclerView.setRefreshHeaderView(header);
		recyclerView.addPtrUIHandler(header);
		recyclerView.setLoadMoreView(new DefaultLoadMoreView(mContext));
		recyclerView.setCanLoadMore(true);
		recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				dataSource.load(true);
			}
		});
		recyclerView.setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMore() {
				dataSource.load(false);
			}
		});
		emptyView.setReloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstLoad = true;
				dataSource.load(true);
			}
		});
		adapter = new FollowLiveAdapter(mContext, dataSource.items, new OnItemClickListener<Object>() {
			@Override
			public void onItemClick(View v, Object result) {
				switch (v.getId()) {
					// The apply button opens only actions of type "9"; any other result from it is
					// ignored.
					case R.id.iv_apply:
					{
						if(result instanceof ActionParams){
							ActionParams param = (ActionParams) result;
							if("9".equals(param.type)){
								LoginHelper.openAction(mContext, param, null);
							}
						}
					}
						break;
					default: {
						if (result instanceof ActionParams) {
							LoginHelper.openAction(mContext, (ActionParams) result, null);
						}else if(result instanceof UserRoomInfo){
							// A room card becomes a type "1" action on the room id, with the thumb
							// and "_fromView" passed as extras.
							UserRoomInfo roomInfo = (UserRoomInfo) result;
							ActionParams params = new ActionParams();
							params.id = roomInfo.id;
							params.type = "1";
							JSONObject extra = LoginHelper.buildJson("_fromView", "4",
																		"_thumb", roomInfo.thumb);
							LoginHelper.openAction(mContext, params, extra);
						}
					}
					break;
				}

			}
		});
		recyclerView.setAdapter(adapter);
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// header and footer rows take the full width
				if (recyclerView.isHeaderPosition(position) || recyclerView.isFooterPosition(position)) {
					return 2;
				}
				int pos = position - recyclerView.getHeaderViewsCount();
				int itemType = adapter.getItemViewType(pos);
				switch (itemType) {
					case 15:
						return 2;
				}
				return 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		footerView.setOnClickListener(this);
		// Registered with each view and unregistered in onDestroyView, so bus events reach only a
		// live view.
		RxBusHelper.register(this);
		return rootView;
	}

	@Override
	protected void loadData() {
		// Until this runs, isAttached is false, so setUserVisibleHint does nothing.
		dataSource.attach(this);
		if (getUserVisibleHint()) { // shown before it was attached (its pager's first page): the first load, as the tab's refresh, which runs once
			lastRefreshTime = System.currentTimeMillis();
			startRefresh();
		}
	}

	@Override
	public void onDestroyView() {
		RxBusHelper.unregister(this);
		dataSource.detach();
		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && dataSource != null && dataSource.isAttached()) {
			refreshIfExpired();
		} else if (!isVisibleToUser && dataSource != null && dataSource.isAttached() && lastRefreshTime != 0) {
			lastRefreshTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement ActivityCallback, or this cast throws.
		activityCallback = (ActivityCallback) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_empty:
			case R.id.footer_home_follow:
				Navigator.open(mContext, false);
				break;
			default:
				break;
		}
	}

	@Override
	public void showState(int state) {
		switch (state) {
			case 1: {
				if (!refreshing && firstLoad) {
					loadingLayout.setVisibility(View.VISIBLE);
					emptyView.showView(1);
					emptyText.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
				}
			}
			break;
			case 2:
				if (refreshing) {
					recyclerView.stopRefreshing();
					refreshing = false;
				}
				firstLoad = false;
				loadingLayout.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				recyclerView.finishLoadMore();
				break;
			case 3:
			case 4:
				loadingLayout.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				emptyView.showView(state);
				recyclerView.setVisibility(View.GONE);
				break;
			case 6:
				loadingLayout.setVisibility(View.VISIBLE);
				emptyView.showView(state);
				emptyText.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
				break;
			case 7:
				ToastUtils.showToast(mContext,R.string.str_nomoredata);
				recyclerView.setCanLoadMore(false);
				// The check stops the footer from being added a second time if state 7 arrives
				// again.
				if (!recyclerView.containsFooterView(footerView)) {
					recyclerView.addFooterView(footerView);
				}
				break;
			case 8:
				recyclerView.setCanLoadMore(true);
				break;
			default:
				break;
		}
	}

	@Subscribe
	public void onRefreshSubscribeEvent(RefreshSubscribeEvent event) {
		if(!isViewDestroyed()){
			startRefresh();
		}
	}

	@Subscribe
	public void onContactRefreshEvent(ContactRefreshEvent event) { // a follow made on a card or in a room
		// The event argument is not read, so passing null is enough.
		onRefreshSubscribeEvent(null);
	}

	@Subscribe
	public void onMessageEvent(RefreshEvent event) {
		if(!isViewDestroyed()){
			// Only an event of type 0 whose data is Boolean true starts a refresh.
			if (event.type == 0) {
				Object obj = event.data;
				if (obj instanceof Boolean) {
					boolean hasSub = (boolean) obj;
					if (hasSub) {
						startRefresh();
					}
				}
			}
		}
	}

	/**
	 * The contains checks keep repeated calls from adding the header or footer twice. The adapter
	 * is then redrawn and the subscribe tip is considered.
	 */
	public void updateHeaderFooter(boolean headVisible, boolean footerVisible) {
		if (headVisible) {
			if (!recyclerView.containsHeaderView(headerView)) {
				recyclerView.addHeaderView(headerView);
			}
		} else {
			recyclerView.removeHeaderView(headerView);
		}
		if (footerVisible) {
			if (!recyclerView.containsFooterView(footerView)) {
				recyclerView.addFooterView(footerView);
			}
		} else {
			recyclerView.removeFooterView(footerView);
		}
		adapter.notifyDataSetChanged();
		notifySubscribeList();
	}

	public void notifySubscribeList() {
		if (!StringUtils.isEmpty(dataSource.items)) {
			// The tip is shown only when the presenter's items are not empty.
			activityCallback.showNotifyTip("notify_subscribe_list");
		}
	}

	public void refreshIfExpired() {
		if (dataSource != null && LoginManager.getInstance().isLoggedIn()) {
			long now = System.currentTimeMillis();
			// The very first load goes straight to the presenter without the pull animation, and
			// stamps the time.
			if (lastRefreshTime == 0) {
				dataSource.load(true);
				forceRefresh = false;
				lastRefreshTime = now;
			} else if (now - lastRefreshTime > 300000L ||forceRefresh) {
				startRefresh();
				forceRefresh = false;
			}
		}
	}

	public void startRefresh() {
		// If a refresh is already running this does nothing, which keeps overlapping refresh calls
		// from restarting it.
		if (this.recyclerView != null && !this.recyclerView.isRefreshing()) {
			refreshing = true;
			recyclerView.scrollToPosition(0);
			recyclerView.autoRefresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10003 with RESULT_OK triggers a refresh; other results are left to the
		// base class.
		if (requestCode == 10003) {
			if (resultCode == Activity.RESULT_OK) {
				startRefresh();
			}
		}
	}

	@Override
	public void onRequestFinished(boolean success, int flag, String from) {
		super.onRequestFinished(success, flag, from);
		// On failure only the load-more footer is ended here.
		if (!success && recyclerView != null) {
			recyclerView.finishLoadMore();
		}
	}

	/**
	 * The flag takes effect on the next refreshIfExpired, which runs when the tab becomes visible
	 * while attached.
	 */
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

}
