/*
 * Lists the groups a given user creates or manages, paged from ChatManager.getOwnGroupList with a
 * breakpoint cursor in a pull-to-refresh RecyclerView. Each row shows a creator or manager badge
 * and a member count, and visitors also get an apply button unless the group is full. The
 * isFirstPage and isLoadingMore flags let one setPageState method tell a first load, a pull
 * refresh and a load-more apart, so only a first load hides the list behind the loading view. A
 * login bus event can turn the page into the user's own list, which changes the title and hides
 * the apply buttons.
 */
package com.jalvebex.miroro.view.activity.im;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.voice.ImDataConverter;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.category.FlowWrapper;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConfig;

/**
 * 创建者或管理员的群
 */
public class IMHisGroupsActivity extends BaseActivity
{
	private SwipRefreshRecyclerView listView;
	private EmptyLoadingView loadingView;
	private TextView titleText;

	/**
	 * Starts empty but is replaced by the intent's uid extra in initView.
	 */
	private String uid = "";
	/**
	 * Paging cursor returned by the server. Empty means the next response is a first page and
	 * replaces the list.
	 */
	private String breakpoint = "";

	private RecyclerAdapter<GroupInfo2> adapter;
	private List<GroupInfo2> groups = new ArrayList<>();

	private boolean isSelf = false;
	private boolean isFirstPage = true;
	private boolean isLoadingMore = false;

	@Override
	public void initView()
	{
		setContentView(R.layout.im_activity_his_groups);
		titleText = (TextView) findViewById(R.id.tittle_name);
		listView = (SwipRefreshRecyclerView) findViewById(R.id.lv_his_groups);
		loadingView = (EmptyLoadingView) findViewById(R.id.empty_view);

		uid = getIntent().getStringExtra("uid");
		RoomInfo room = LoginManager.getInstance().getUser();
		// isSelf becomes true when the logged-in user's startTime, as a string, equals the uid
		// extra. It hides the apply buttons and picks the title.
		if (room != null && String.valueOf(room.startTime).equals(uid))
		{
			isSelf = true;
		}

		listView.setDefaultLayoutManager();

		adapter = new RecyclerAdapter<GroupInfo2>(groups,
				R.layout.im_item_search_group, new OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				GroupInfo2 group = groups.get(position);
				// Only the right button opens the apply page; a tap anywhere else on the row opens
				// the group profile.
				switch (view.getId())
				{
					case R.id.iv_group_right_button:
						Navigator.openGroupApply(mContext, group.id, group.name);
						break;

					default:
						Navigator.openGroupProfile(mContext, group.id);
						break;
				}
			}
		})
		{
			@Override
			public void bindItem(ViewHolder holder, GroupInfo2 item)
			{
				holder.setImage(R.id.iv_group_image, item.image, R.drawable.im_default_group_icon,
						FrescoConfig.ImageScale.DEFAULT_SCALE, FrescoConfig.ImageScale.DEFAULT_SCALE);

				int resId1 = -1;
				// A maxMembers of 1 adds the creator badge after the name and 2 adds the manager
				// badge. Any other value leaves resId1 at -1, so the name is shown alone.
				if (item.maxMembers == 1)
				{
					resId1 = R.drawable.im_group_item_creator;
				}
				else if (item.maxMembers == 2)
				{
					resId1 = R.drawable.im_group_item_manager;
				}
				Spanny builder1 = new Spanny();
				builder1.append(item.name);
				if (resId1 > 0)
				{
					builder1.append(" ").appendIntrinsicDrawable(IMHisGroupsActivity.this.mContext, resId1);
				}
				holder.setText(R.id.tv_nickname, builder1);

				boolean enter = true;
				Spanny builder = new Spanny();
				// When count equals onlineCount, the row shows the full text and hides the apply
				// button: 50 and 50 hides it, while 50 and 20 shows both numbers and allows
				// applying.
				if (item.count == item.onlineCount)
				{
					builder.append(getString(R.string.group_size_max));
					enter = false;
				}
				else
				{
					builder.append(getString(R.string.room_group_count, item.count, item.onlineCount));
				}
				holder.setText(R.id.tv_group_member_size, builder);

				TextView applyButton = (TextView) holder.getView(R.id.iv_group_right_button);
				if (!isSelf && enter)
				{
					applyButton.setVisibility(View.VISIBLE);
					applyButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(IMHisGroupsActivity.this.mContext, R.drawable
							.im_apply_group), null, null);
					applyButton.setCompoundDrawablePadding(IMHisGroupsActivity.this.mContext.getResources().getDimensionPixelSize(R.dimen
							.small_drawable_padding));
					applyButton.setText(R.string.group_status_03);
				}
				else
				{
					applyButton.setVisibility(View.GONE);
				}
				// The listener is registered for every row, even when the button is hidden.
				holder.addOnClickListener(R.id.iv_group_right_button);
			}
		};
		listView.setAdapter(adapter);
		listView.setPullToRefreshListener(new PullToRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Marking a refresh as loading more keeps the list visible during state 1, and
				// state 2 then stops the refresh spinner. Load more is re-enabled in case state 7
				// switched it off.
				isLoadingMore = true;
				listView.setCanLoadMore(true);
				loadGroups(true);
			}
		});
		listView.setLoadMoreListener(new LoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				loadGroups(false);
			}
		});

		loadingView.setReloadListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A manual reload counts as a first page again, so state 1 shows the full loading
				// view.
				isFirstPage = true;
				loadGroups(true);
			}
		});

		// Matched by unsubscribeLegacy in onDestroy.
		RxBusHelper.subscribeLegacy(this);
	}


	@Override
	public void initTitleBar()
	{
		// Depends on isSelf, which initView sets before this runs. onMessageEvent also calls this
		// again.
		if (isSelf)
		{
			titleText.setText(R.string.user_space_my_groups);
		}
		else
		{
			titleText.setText(R.string.user_space_his_groups);
		}

		findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public void initData()
	{
		if (!DeviceUtils.isNetworkAvailable())
		{
			setPageState(3);
		}
		else
		{
			loadGroups(true);
		}
	}

	@Override
	public void setPageState(int state)
	{
		switch (state)
		{
			// loading
			case 1:
				// A refresh, or any page after the first, keeps the current list on screen instead
				// of showing the loading view.
				if (!isLoadingMore && isFirstPage)
				{
					listView.setVisibility(View.GONE);
					loadingView.showView(1);
				}
				break;

			// content shown
			case 2:
				if (isLoadingMore)
				{
					listView.stopRefreshing();
					isLoadingMore = false;
				}

				// After the first content state, later loads no longer hide the list.
				isFirstPage = false;

				listView.finishLoadMore();
				listView.setVisibility(View.VISIBLE);
				loadingView.showView(2);
				break;

			// error and empty states
			case 3:
			case 4:
			case 5:
			case 6:
				listView.setVisibility(View.GONE);
				loadingView.showView(state);
				break;

			// no more data
			case 7:
				// Disables further load-more until the next pull refresh turns it back on.
				listView.setCanLoadMore(false);
				ToastUtils.show(mContext, R.string.str_nomoredata);
				break;
		}
	}

	@Subscribe
	public void onMessageEvent(BusEvent event)
	{
		if (isFinishing())
		{
			return;
		}

		// Only event types 6 and 7 carrying Boolean true are handled. isSelf can be turned on here
		// but not off.
		if ((event.type == 6 || event.type == 7) && event.data instanceof Boolean && (Boolean) event.data)
		{
			RoomInfo room = LoginManager.getInstance().getUser();
			if (room != null && String.valueOf(room.startTime).equals(uid))
			{
				isSelf = true;
			}

			initTitleBar();
			if (adapter != null)
			{
				// Rebinding every row applies the new isSelf to the apply buttons.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		RxBusHelper.unsubscribeLegacy(this);
		super.onDestroy();
	}

	private void loadGroups(boolean refresh)
	{
		if (refresh)
		{
			// Clearing the cursor requests the first page and makes onResult replace the list.
			breakpoint = "";
		}

		ChatManager.getInstance().getOwnGroupList(uid, breakpoint, new ImListener()
		{
			@Override
			public void onLoaded()
			{
				if (isFinishing())
				{
					return;
				}
				setPageState(1);
			}

			@Override
			public void onResult(Object o)
			{
				if (isFinishing())
				{
					return;
				}

				setPageState(2);

				FlowWrapper wrapper = (FlowWrapper) o;

				// This is checked before the cursor is overwritten below; reading it afterwards
				// would test the new cursor instead.
				if (StringUtils.isEmpty(breakpoint))
				{
					groups.clear();
				}

				breakpoint = wrapper.getBreakpoint();

				List<ImJsonObject> items = wrapper.getItems();

				List<GroupInfo2> list = new ArrayList<>();

				if (!StringUtils.isEmpty(items))
				{
					for (ImJsonObject jsonObject : items)
					{
						GroupInfo2 group = ImDataConverter.toChatGroupFromJson(jsonObject);
						list.add(group);
					}
				}

				// An empty page shows the empty state (6) if nothing has been loaded yet, and the
				// no-more-data state (7) otherwise.
				if (StringUtils.isEmpty(list))
				{
					if (StringUtils.isEmpty(groups))
					{
						setPageState(6);
					}
					else
					{
						setPageState(7);
					}
				}
				else
				{
					groups.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(int code, String msg)
			{
				if (isFinishing())
				{
					return;
				}

				// State 2 ends any refresh spinner and clears the first-page flag before the error
				// is handled.
				setPageState(2);
				stopRefreshing();

				if (ChatManager.isUnauthorized(code))
				{
					LoginHelper.showLogin(mContext, null);
				}
				else
				{
					// With nothing loaded, the error replaces the page. With rows already shown,
					// they stay and only a toast appears, using a default busy text when msg is
					// empty.
					if (StringUtils.isEmpty(groups))
					{
						setPageState(ErrorMessages.toPageState(code));
					}
					else
					{
						if (StringUtils.isEmpty(msg))
						{
							msg = mContext.getString(R.string.s_network_busy);
						}
						ToastUtils.show(mContext, msg);
					}
				}
			}
		});
	}

	public void stopRefreshing()
	{
		if (listView != null)
		{
			listView.finishLoadMore();
		}
	}

}
