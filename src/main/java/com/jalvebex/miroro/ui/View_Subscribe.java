/*
 * Shows the logged-in user's subscriptions as a pull-to-refresh list backed by
 * View_Subscrible_Adapter. When there is no network, no login, no data or an error, it swaps the
 * list for an empty-state panel. Requests go through MyHttpMgr.getSubscribeList with a null cursor
 * for the first page, or with the last room's breakpoint for the next page. handleResponse parses
 * each reply, fills both the local rooms list and the adapter, and falls back to showError when
 * the reply fails. The requesting flag, set only by requestData, makes handleResponse replace the
 * list rather than append to it. Bus events and the return from the subscribe screen both start
 * fresh requests.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Subscribe;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class View_Subscribe extends View_Base
{
	/**
	 * Rooms received so far, kept in step with the adapter; the breakpoint of the last entry is
	 * the cursor for loadMore. Null until the first non-empty page arrives.
	 */
	private ArrayList<RoomInfo> rooms;
	private View.OnClickListener clickListener;
	/**
	 * True from requestData until a response or error is handled; while it is true, a successful
	 * reply replaces the current rooms instead of being appended.
	 */
	private boolean requesting = false;

	public static View_Subscribe newInstance()
	{
		return new View_Subscribe();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // The cached activity supplies strings and toasts and launches screens in the methods
        // below.
        activity =  getActivity();
        // Registered for the fragment's lifetime so the @Subscribe handlers receive events;
        // onDestroy unregisters it.
        BusProvider.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.view_list, null);
		// The list is wired up only when the app has finished initialising and the host activity
		// is still alive; otherwise the bare layout is returned with no adapter.
		if(MiroRoTVApp.mbInited && activity != null && !(((Activity)activity).isFinishing()))
		{
			initView(v);
		}
		return v;
	}
	@Override
	protected void initView(View v)
	{
        KasLog.debug("View_Subscribe", "init() <-----");
		super.initView(v);
		// A freshly built view starts unloaded, so the next refresh fetches data instead of only
		// animating.
		loaded = false;
		rootView = v;
		listView = (PullToRefreshListView)v.findViewById(R.id.lv_list);
		adapter = new View_Subscrible_Adapter(activity);
		listView.setListAdapter(adapter);
		listView.setEmptyView(v.findViewById(R.id.rl_empty));

		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadMoreListener(loadMoreListener);

		// The empty icon and the empty button share this listener. Their tag is the message that
		// showMessage displayed, so the action depends on which empty state is showing.
		clickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Object type = v.getTag();
				// The no-subscription state opens Activity_Common in notify mode, and request code
				// 10003 makes onActivityResult reload when the user returns; any other state
				// simply retries the request.
				if (type!=null&&type.equals(activity.getString(R.string.str_nosubscribe)))
				{//去订阅
					JSONObject params = new JSONObject();
					try {
						params.put(Activity_Common.modeKey, Activity_Common.modeNotify);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					activity.startActivityForResult(new Intent(activity, Activity_Common.class).putExtra("mParameter", params.toString()), 10003);
					KasUtil.setTransitionAnimation(activity,true);
				}else {
					requestData();
				}

			}
		};
		emptyIcon.setOnClickListener(clickListener);
		emptyButton.setOnClickListener(clickListener);
        KasLog.debug("View_Subscribe", "init() ----->");
	}
	public boolean isLoaded()
	{
		return loaded;
	}
	/**
	 * When the list is already loaded and no reload is forced, only the pull-to-refresh animation
	 * starts. Otherwise cached rooms are cleared and the first page is fetched with a null cursor,
	 * but only when there is a network and a logged-in user.
	 */
	public void refresh(boolean forceReload)
	{
		if( forceReload )
		{
			loaded = false;
		}
		if(loaded)
		{
			if(KasUtil.isNetworkAvailable()&& listView != null)
				listView.startRefresh();
			return;
		}
		if(rooms != null)
		{
			rooms.clear();
			if(adapter != null)
				((View_Subscrible_Adapter)adapter).clearRooms();
			// Resetting the count makes a later error or empty reply count as a first-page failure
			// in showError and handleResponse.
			loadedCount = 0;
		}
		if(!KasUtil.isNetworkAvailable())
		{
			showMessage(activity.getString(R.string.s_no_available_network));
			return;
		}
		if(LoginManager.getInstance().isLoggedIn())
		{
			MyHttpMgr.getInstance().getSubscribeList(responseCallback,null);
		}
		else
		{
			showMessage(activity.getString(R.string.str_inbox_login_notify));
		}
	}
	public void unregisterBus(){
		BusProvider.unregister(this);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterBus();
	}
	/**
	 * With nothing loaded, the error replaces the list with the empty panel. After at least one
	 * page, it only ends the load-more footer and shows a toast, so the loaded rooms stay visible.
	 * An error without a message uses the busy text, except -2, which handleResponse sends for an
	 * empty first page.
	 */
	@Override
	protected void showError(int errid,String getStr)
	{
		String strNotify;
		if(loadedCount==0)
		{
			if (KasUtil.isEmpty(getStr))
			{
				strNotify = activity.getString(R.string.s_network_busy);
				if (errid == -2)
				{
					strNotify = activity.getString(R.string.str_nosubscribe);
				}
			}
			else
			{
				strNotify = getStr;
			}
			showMessage(strNotify);
		}
		else
		{
			listView.onLoadMoreComplete(true,true);
			if (KasUtil.isEmpty(getStr))
			{
				strNotify = getString(R.string.s_network_busy);
			}
			else
			{
				strNotify = getStr;
			}
			Toast.makeText(activity, strNotify, Toast.LENGTH_SHORT).show();
		}
		// Clearing the flag means the next successful reply appends rather than replaces.
		requesting = false;
	}

	@Override
	protected void handleResponse(JSONObject response)
	{
		if(response != null)
		{
			ParserRet pRet = Parser_Subscribe.parse(response);
			// Non-zero codes fall to the error branches below; 401 also goes through the
			// login-expired handling after the error is shown.
			if (pRet.code == 0 && pRet.data != null && adapter != null)
			{
				ArrayList<RoomInfo> roomsList = (ArrayList<RoomInfo>) pRet.data;
				if (roomsList == null || roomsList.size() == 0)
				{
					// An empty page after earlier pages marks the end of the list, while an empty
					// first page shows the no-subscription state.
					if (loadedCount > 0)
					{
						Toast.makeText(activity, R.string.str_nomoredata, Toast.LENGTH_SHORT).show();
						listView.onLoadMoreComplete(false, false);
					}
					else
					{
						showError(-2, null);
					}
				}
				else
				{
					// Recommended groups arrive as a SparseArray and are flattened in index order.
					// They reach the adapter only when non-empty, so an empty set leaves earlier
					// groups in place unless the adapter was cleared.
					List<KasImGroup> recommendedGroups = new ArrayList<>();
					if (pRet.sparseData != null)
					{
						SparseArray<KasImGroup> groupArray = (SparseArray<KasImGroup>) pRet.sparseData;
						for (int i=0;i < groupArray.size();i++){
							recommendedGroups.add((KasImGroup) groupArray.valueAt(i));

						}
					}

					View_Subscrible_Adapter verticalAdapter = (View_Subscrible_Adapter)adapter;
					if(rooms == null)
					{
						// The first page's list becomes the local rooms list and is also passed to
						// setRooms, which copies its items into the adapter's own grid and single
						// lists.
						rooms = roomsList;
						verticalAdapter.setRooms(rooms);
						if(!KasUtil.isEmpty(recommendedGroups))
						{
							verticalAdapter.setRecommendedGroups(recommendedGroups);
						}
					}
					else
					{
						// A reply to requestData replaces everything, recommended groups included;
						// a reply to loadMore or refresh keeps what is there and appends to it.
						if( requesting )
						{
							rooms.clear();
							((View_Subscrible_Adapter)adapter).clearRooms();
						}
						verticalAdapter.addRooms(roomsList);
						if(!KasUtil.isEmpty(recommendedGroups))
						{
							verticalAdapter.setRecommendedGroups(recommendedGroups);
						}
						rooms.addAll(roomsList);
					}
					if(rooms != null)
					{
						// loadedCount follows the number of rooms held, e.g. 20 after a first page
						// of 20 and 35 after a further page of 15; any non-zero value switches
						// later errors to toast mode.
						loadedCount = rooms.size();
					}
					updateFooter(adapter.getCount());
					listView.onLoadMoreComplete(true, false);
				}
				hideLoading();
				loaded = true;
			}
			else if(pRet.code == 401)
			{
				showError(pRet.code, pRet.message);

				KasUtil.handleLoginExpired(activity, pRet.message);
			}
			else
			{
				showError(pRet.code, pRet.message);
			}
		}
		else
		{
			showError(-1, null);
		}
		requesting = false;
	}


	@Override
	protected void loadMore()
	{
		if(KasUtil.isNetworkAvailable())
		{
			// The last room's breakpoint is the paging cursor sent for the next page.
			String sTime = (rooms.get(rooms.size() - 1)).breakpoint;
			MyHttpMgr.getInstance().getSubscribeList(responseCallback, sTime);
		}
		else
		{
			listView.onLoadMoreComplete(true, true);
			Toast.makeText(activity, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void reloadIfNeeded()
	{
		// A forced reload only resets the count here; without one, loading starts only when
		// nothing has been loaded yet.
		if(forceReload)
		{
			loadedCount = 0;
		}
		else if(loadedCount == 0)
		{
			loadInitial();
		}
	}

	@Override
	protected void requestData()
	{
		if(!KasUtil.isNetworkAvailable())
		{
			hideLoading();
			Toast.makeText(activity, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			return;
		}
		// Marks this request so that its reply replaces the list. When the user is logged out, the
		// login flow starts instead with a "_fromView" tag of "4", and no request is sent.
		requesting = true;
		LoginManager login = LoginManager.getInstance();
		if(!login.isLoggedIn())
		{
			hideLoading();
			String tag = KasUtil.buildJsonString(new Object[]{"_fromView","4"});
			login.login(false, activity, tag);
		}
		else
		{
			MyHttpMgr.getInstance().getSubscribeList(responseCallback, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==10003){//去订阅
			requestData();
		}
	}

	@Subscribe
	public void onRefreshSubscribeEvent(RefreshSubscribeEvent event){
		// Setting forceReload before requesting makes the reply replace the current list.
		forceReload = true;
		requestData();
	}


	@Subscribe
	public void onMessageEvent(MessageEvent event)
	{
		// Only a type 6 event carrying Boolean true starts a fetch, and only when no loading is
		// already in progress.
		if (event.type==6&& event.data !=null &&event.data instanceof Boolean)
		{
			boolean isLogin = (boolean) event.data;
			if(isLogin && !isLoading())
				MyHttpMgr.getInstance().getSubscribeList(responseCallback,null);
		}
	}

	/**
	 * Empties the list to zero items and fills the empty panel by matching the message against
	 * known strings. No network shows the no-wifi icon, no-data messages show an action button,
	 * login messages show a large login image, and anything else shows a generic icon. The message
	 * is stored as the tag of the icon and the button so clickListener can read it.
	 */
	@Override
	protected void showMessage(String strMsg)
	{
		if(adapter != null)
		{
			adapter.setItemCount(0);
			adapter.notifyDataSetChanged();
		}
		if(emptyLayout != null)
		{
			if(strMsg == null )
			{
				// A null message falls back to the no-data text, which selects the action-button
				// branch below.
				strMsg = activity.getString(R.string.str_nodata);
			}
			emptyButton.setVisibility(View.GONE);
			if( strMsg != null )
			{
				RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)emptyIcon.getLayoutParams();
				// The size is reset to wrap-content on every call, because the login branch
				// enlarges this same reused icon.
				rp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				rp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				if(strMsg.equals(activity.getString(R.string.s_no_available_network)))
				{
					emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else if(strMsg.equals(activity.getString(R.string.str_nodata)) ||
						strMsg.equals(activity.getString(R.string.str_nohistory)) ||
						strMsg.equals(activity.getString(R.string.str_nolive))||
						strMsg.equals(activity.getString(R.string.str_nosubscribe))||
						strMsg.equals(activity.getString(R.string.str_interesting)))
				{
					emptyIcon.setClickable(true);
					emptyButton.setClickable(true);
					emptyButton.setVisibility(View.VISIBLE);
					emptyButton.setText(activity.getString(R.string.str_interesting));
					emptyIcon.setImageResource(R.drawable.no_video_icon);
				}
				else if(strMsg.equals(activity.getString(R.string.str_inbox_login_notify))||
						strMsg.equals(activity.getString(R.string.str_login_looklook))||
						strMsg.equals(activity.getString(R.string.str_login_timeout)))
				{
					Point pt = KasUtil.getScreenSize(activity);
					int w = ContextCompat.getDrawable(
							activity,R.drawable.subscribe_login).getIntrinsicWidth();
					int h = ContextCompat.getDrawable(
							activity,R.drawable.subscribe_login).getIntrinsicHeight();
					// The login image spans 52/72 of the screen width, and its height keeps the
					// drawable's aspect ratio. For example, a 1080 px screen gives a width of 780,
					// and a 600 by 300 drawable then gives a height of 390.
					rp.width = pt.x*52/72;
					rp.height = rp.width*h/w;
					emptyIcon.setImageResource(R.drawable.subscribe_login);
					emptyIcon.setClickable(true);
					emptyButton.setClickable(true);
					emptyButton.setText(activity.getString(R.string.str_login_looklook));
					emptyButton.setVisibility(View.VISIBLE);
				}
				else
				{
					emptyIcon.setImageResource(R.drawable.unknow_icon);
					emptyIcon.setClickable(true);
					emptyButton.setClickable(true);
				}
				emptyIcon.setTag(strMsg);
				emptyButton.setTag(strMsg);
			}
			emptyIcon.setVisibility(View.VISIBLE);
			// The icon is shown together with emptyLayout here.
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
}
