/*
 * Shows one category of IM search results for a keyword as a paged list, under a header with the
 * total count. It also lets the user follow or unfollow users and open users or groups. loadData
 * starts nothing; loadSearchResults runs from loadIfNeeded until a first successful reply, and
 * from pull-to-refresh, load-more and the empty view's reload button. Paging follows cursor: an
 * empty cursor means the first page, each good reply stores the next one, and a refresh always
 * asks with an empty one. Follow changes go out as ContactRefreshEvent on the legacy bus, and
 * incoming ones update the matching row.
 */
package com.jalvebex.miroro.view.fragment.im.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.ContactRefreshEvent;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.im.adapter.SearchAdapter;
import com.jalvebex.miroro.im.model.ImNavItem;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ImParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;

public class IMSearchCategoryFragment extends BaseFragment
{
	private EmptyLoadingView emptyView;
	private PullToRefreshRecyclerView listView;
	private SearchAdapter adapter;
	private List<ImNavItem> results=new ArrayList<>();
	private String targetKey;
	/**
	 * Total result count from the caller, used only for the header text.
	 */
	private long count;
	/**
	 * Next-page cursor; null or empty makes the next non-refresh request fetch the first page and
	 * replace the rows.
	 */
	private String cursor;
	/**
	 * Set by pull-to-refresh and cleared when that request ends, whether by success, failure or
	 * the offline path.
	 */
	private boolean refreshing;
	/**
	 * Set on the first reply with error code 0 and a payload, even an empty one; from then on
	 * loadIfNeeded does nothing.
	 */
	private boolean hasData=false;

	public static IMSearchCategoryFragment newInstance(String targetKey, long count)
	{
		IMSearchCategoryFragment fragment=new IMSearchCategoryFragment();
		Bundle args=new Bundle();
		args.putString("targetkey", targetKey);
		args.putLong("count", count);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		targetKey=getArguments().getString("targetkey");
		count=getArguments().getLong("count");
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view=inflater.inflate(R.layout.im_fragment_search_list, container, false);
		listView=(PullToRefreshRecyclerView)view.findViewById(R.id.lv_search_list);
		emptyView=(EmptyLoadingView)view.findViewById(R.id.empty_view);
		View headerView=LayoutInflater.from(mActivity).inflate(R.layout.im_header_search_category, listView, false);
		TextView tvHeaderContent=(TextView)headerView.findViewById(R.id.tv_header_content);
		// The count is turned into a string and formatted by NumberFormatUtil before filling the
		// search_count_hint text.
		tvHeaderContent.setText(mActivity.getString(R.string.search_count_hint, NumberFormatUtil.formatNumber(String.valueOf(count))));
		adapter=new SearchAdapter(mActivity, results, new SearchAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, ImNavItem item)
			{
				switch(view.getId())
				{
					case R.id.iv_contact_right_button:
					{
						toggleSubscribe(item);
					}
					break;
					case R.id.iv_group_right_button:
					{
						openItem(item);
					}
					break;
					default:
					{
						// Type "5" rows open a user profile, passing the signed-in user's
						// startTime, or null when nobody is signed in; type "9" opens the group
						// profile; other types do nothing.
						if(item.type.equals("5"))
						{
							RoomInfo userInfo=LoginManager.getInstance().getUser();
							String startTime=null;
							if(userInfo!=null)
							{
								startTime=String.valueOf(userInfo.startTime);
							}
							JSONObject params=LoginHelper.buildJson("_fromView", "7", "categoryname", "IM搜索列表");
							Navigator.showUserProfile(mActivity, params, null, item.id, startTime, false);
						}
						else if(item.type.equals("9"))
						{
							Navigator.openGroupProfile(mActivity, item.id);
						}
					}
				}
			}
		});
		// The search adapter is wrapped so the count header sits above the result rows.
		ExtendedRecyclerAdapter headerAdapter=new ExtendedRecyclerAdapter(adapter);
		listView.setAdapter(headerAdapter);
		headerAdapter.addHeaderView(headerView);
		listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshing=true;
				loadSearchResults();
			}
		});
		listView.setOnLoadMoreListener(new PullToRefreshRecyclerView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				loadSearchResults();
			}
		});
		emptyView.setReloadListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Resetting the cursor makes the reload fetch the first page, and lets onStart
				// show the loading state.
				cursor="";
				loadSearchResults();
			}
		});
		return view;
	}

	@Override
	protected void loadData()
	{
		//自动加载 这里不加载
		if(!DeviceUtils.isNetworkAvailable())
		{
			// Only reports the offline state here; the first request waits for loadIfNeeded.
			showState(3);
		}
		// This legacy subscription delivers ContactRefreshEvent to RefreshSubscribeEvent;
		// releaseResources undoes it.
		RxBusHelper.subscribeLegacy(this);
	}

	@Override
	protected void releaseResources()
	{
		RxBusHelper.unsubscribeLegacy(this);
		emptyView=null;
		listView=null;
		if(results!=null)
		{
			results.clear();
			results=null;
		}
		adapter=null;
		targetKey=null;
		cursor=null;
	}

	@Subscribe
	public void RefreshSubscribeEvent(ContactRefreshEvent event)
	{
		// Events without an id are ignored.
		if(isActivityInvalid()||event==null||StringUtils.isEmpty(event.id))
		{
			return;
		}
		int size=results.size();
		for(int i=0; i<size; i++)
		{
			ImNavItem item=results.get(i);
			// Only the first user row (type "5") with that id is updated and redrawn. When the
			// event is this fragment's own from toggleSubscribe, the flag already matches and only
			// a redraw results.
			if(item.type.equals("5")&&item.id.equals(event.id))
			{
				item.subscribed=event.subscribed;
				adapter.notifyItemChanged(i);
				break;
			}
		}
	}

	@Override
	public void showState(int state)
	{
		// States 1 (loading) and 3 to 6 hide the list behind the empty view; 2 shows the list and
		// redraws it; any other value is ignored.
		switch(state)
		{
			case 1:
			{
				listView.setVisibility(View.GONE);
				emptyView.showView(1);
			}
			break;
			case 2:
			{
				listView.setVisibility(View.VISIBLE);
				emptyView.showView(2);
				adapter.notifyDataSetChanged();
			}
			break;
			case 3:
			case 4:
			case 5:
			case 6:
			{
				listView.setVisibility(View.GONE);
				emptyView.showView(state);
			}
			break;
			default:
				break;
		}
	}

	private void loadSearchResults()
	{
		// Without a keyword no request is made, and spinners or states are left as they are.
		if(StringUtils.isEmpty(targetKey))
		{
			return;
		}
		if(!DeviceUtils.isNetworkAvailable())
		{
			// Offline during a refresh only ends the spinner. During load-more, where a cursor is
			// set, it ends load-more and keeps the rows. On a first page it shows state 3.
			if(refreshing)
			{
				ToastUtils.showToast(mActivity, R.string.s_no_available_network);
				listView.completeRefresh();
				refreshing=false;
			}
			else
			{
				if(!StringUtils.isEmpty(cursor))
				{
					ToastUtils.showToast(mActivity, R.string.s_no_available_network);
					listView.completeLoadMore(true, false);
					return;
				}
				showState(3);
			}
		}
		else
		{
			ApiCallback apiCallback=new ApiCallback()
			{
				@Override
				public void onStart()
				{
					if(isActivityInvalid())
					{
						return;
					}
					// Only a first-page load without a refresh shows the full-screen loading
					// state; refresh and load-more keep the list visible.
					if(!refreshing&&StringUtils.isEmpty(cursor))
					{
						showState(1);
					}
				}

				@Override
				public void onSuccess(String data, JSONObject rawData)
				{
					if(isActivityInvalid())
					{
						return;
					}
					CacheEntry entry=ImParser.parseImNavItems(rawData);
					// The parsed entry packs the reply: count holds the error code, tag the error
					// text, key the next cursor and payload the item list.
					int errorCode=entry.count;
					String errorString=entry.tag;
					if(errorCode==0&&entry.payload!=null)
					{
						// Both a refresh and a first-page load drop the old rows here, before the
						// new page is added; a failed reply drops none.
						if(refreshing)
						{
							results.clear();
							listView.completeRefresh();
							refreshing=false;
							cursor="";
						}
						else
						{
							showState(2);
							if(StringUtils.isEmpty(cursor))
							{
								results.clear();
							}
						}
						hasData=true;
						List<ImNavItem> items=(List<ImNavItem>)entry.payload;
						// An empty page means no more results: state 6 if nothing was ever loaded,
						// otherwise load-more is closed with a no-more-data toast.
						if(StringUtils.isEmpty(items))
						{
							if(StringUtils.isEmpty(results))
							{
								showState(6);
							}
							else
							{
								listView.completeLoadMore(false, false);
								ToastUtils.showToast(mActivity, R.string.str_nomoredata);
							}
						}
						else
						{
							results.addAll(items);
							listView.completeLoadMore(true, false);
						}
						// Example: a first page returning key "p2" makes the next load-more send
						// "p2"; a refresh sends "" regardless, and its own key then replaces the
						// cursor.
						cursor=entry.key;
						adapter.notifyDataSetChanged();
					}
					else
					{
						// A non-zero code or a missing payload takes the same path as a network
						// failure.
						onFailure(errorCode, errorString);
					}
				}

				@Override
				public void onFailure(int code, String reason)
				{
					if(isActivityInvalid())
					{
						return;
					}
					if(refreshing)
					{
						listView.completeRefresh();
						refreshing=false;
					}
					else
					{
						showState(2);
						// A failed first page shows the state ErrorMessages maps the code to; a
						// failed load-more keeps the rows, shows the reason or s_network_busy, and
						// leaves load-more open.
						if(StringUtils.isEmpty(cursor))
						{
							showState(ErrorMessages.getErrorMessage(code));
						}
						else
						{
							String tip=StringUtils.isEmpty(reason)?mActivity.getString(R.string.s_network_busy):reason;
							ToastUtils.showToast(mActivity, tip);
							listView.completeLoadMore(true, false);
						}
					}
				}
			};
			JSONObject params=LoginHelper.buildJson("_fromView", "40");
			// A refresh ignores the stored cursor and asks for the first page.
			ApiClient.getInstance().searchGroups(apiCallback, targetKey, refreshing?"":cursor, true, params);
		}
	}

	private void openItem(ImNavItem item)
	{
		if(item==null)
		{
			return;
		}
		// Only group rows (type "9") open the join-application screen.
		if(item.type.equals("9"))
		{
			Navigator.openGroupApply(mActivity, item.id, item.name);
		}
	}

	private void toggleSubscribe(ImNavItem item)
	{
		if(item==null||!item.type.equals("5"))//只有用户才有关注操作
		{
			return;
		}
		if(!DeviceUtils.isNetworkAvailable())
		{
			ToastUtils.showToast(mActivity, R.string.s_no_available_network);
			return;
		}
		// Captured before the request, so the API chosen, the toast and the final flip all use the
		// state at tap time.
		final boolean subscribed=item.subscribed;
		ApiCallback apiCallback=new ApiCallback()
		{
			@Override
			public void onStart()
			{
				if(isActivityInvalid())
				{
					return;
				}
				showProgress(true);
			}

			@Override
			public void onSuccess(String data, JSONObject rawData)
			{
				if(isActivityInvalid())
				{
					return;
				}
				showProgress(false);
				if(subscribed)
				{
					ToastUtils.showToast(mActivity, R.string.unsubscribe_success);
				}
				else
				{
					ToastUtils.showToast(mActivity, R.string.subscribe_success);
				}
				// Example: a followed user (true) goes through cancelFollow, shows
				// unsubscribe_success, becomes false and is announced as ContactRefreshEvent(id,
				// false).
				item.subscribed=!subscribed;
				// -1 means the item is no longer in results, for example after a refresh replaced
				// the rows; the event is still sent.
				int position=results.indexOf(item);
				if(position!=-1)
				{
					adapter.notifyItemChanged(position);
				}
				RxBusHelper.sendEventLegacy(new ContactRefreshEvent(item.id, item.subscribed));
			}

			@Override
			public void onFailure(int code, String reason)
			{
				if(isActivityInvalid())
				{
					return;
				}
				showProgress(false);
				String tip=StringUtils.isEmpty(reason)?mActivity.getString(R.string.subscribe_failed):reason;
				ToastUtils.showToast(mActivity, tip);
			}
		};
		if(subscribed)
		{
			ApiClient.getInstance().cancelFollow(apiCallback, null, item.id, null);
		}
		else
		{
			ApiClient.getInstance().follow(apiCallback, null, item.id, null);
		}
	}

	public void loadIfNeeded()
	{
		// Loads only until a first successful reply; after that, refresh and load-more are the
		// only ways to fetch again.
		if(!hasData)
		{
			loadSearchResults();
		}
	}
}
