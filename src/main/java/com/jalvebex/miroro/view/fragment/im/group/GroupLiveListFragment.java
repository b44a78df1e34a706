/*
 * Shows the rooms currently live in one group as a two-column grid, with pull-to-refresh and an
 * empty/loading view. The group id comes from the "groupid" argument set by newInstance, and
 * reloadWithGroupId can replace it and load again. loadData, pull-to-refresh and the empty view's
 * reload button all reach fetchLiveList, which asks ChatManager for the online rooms and turns
 * each NavItem into a CategoryItem for RoomListAdapter. Its callbacks drive setViewState: 1 from
 * onLoaded, 2 on a result, 6 when the result has no items, 3 when there is no network, and an
 * ErrorMessages code on failure. isPullRefreshing keeps the list visible during a pull and stops
 * the spinner once data or an error arrives.
 */
package com.jalvebex.miroro.view.fragment.im.group;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.im.ImListener;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.filter.RoomListAdapter;
import com.jalvebex.miroro.view.activity.im.IMEntranceActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.nav.NavItemListResponse;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class GroupLiveListFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener
{
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    /**
     * This list is shared with the adapter, so fetches clear and refill it in place rather than
     * replacing it.
     */
    private List<CategoryItem> liveList = new ArrayList<>();
    private RoomListAdapter adapter;
    /**
     * Set by a pull gesture and cleared by the next state 2 or error, and while it is set, state 1
     * leaves the list alone.
     */
    private boolean isPullRefreshing;
    private String groupId;

    public static GroupLiveListFragment newInstance(String groupId)
    {
        GroupLiveListFragment fragment = new GroupLiveListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupid", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made through newInstance, so the arguments Bundle exists.
        groupId = getArguments().getString("groupid");
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.im_fragment_group_live_list, container, false);
        TextView titleName = (TextView) view.findViewById(R.id.tittle_name);
        titleName.setText(R.string.im_group_livelist_title);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.lv_list);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The same "23" value is also passed as _fromView when an item is opened below.
        adapter = new RoomListAdapter("23", liveList, new OnItemClickListener<CategoryItem>()
        {
            @Override
            public void onItemClick(View view, CategoryItem item)
            {
                // Before opening the room, an IMEntranceActivity host is finished, while a
                // VideoPlayer host gets bus event 16 instead. Any other host stays as it is.
                if (mContext instanceof IMEntranceActivity)
                {
                    ((Activity) mContext).finish();
                } else if (mContext instanceof VideoPlayer)
                {
                    RxBusHelper.sendEvent(new BusEvent(16, null));
                }
                JSONObject jsonParams = LoginHelper.buildJson("_fromView", "23");
                LoginHelper.openItem(mContext, item, jsonParams);
            }
        });
        recyclerView.setAdapter(adapter);
        //设置下拉刷新监听器
        recyclerView.setPullToRefreshListener(new PullToRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The flag is set before fetching so that the following state 1 does not hide the
                // list under the pull spinner.
                isPullRefreshing = true;
                fetchLiveList();
            }
        });
        emptyView.setReloadListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GroupLiveListFragment.this.fetchLiveList();
            }
        });
        // onTouch always returns true, so touches that reach the root view are consumed and do not
        // pass to views underneath.
        view.setOnTouchListener(this);
        view.findViewById(R.id.back_icon).setOnClickListener(this);
        return view;
    }

    @Override
    protected void loadData()
    {
        if (DeviceUtils.isNetworkAvailable())
        {
            // With no network the fetch is skipped and state 3 is shown instead.
            fetchLiveList();
        } else
        {
            setViewState(3);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back_icon:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        return true;
    }

    @Override
    public void setViewState(int state)
    {
        switch (state)
        {
            // States 3 to 6 hide the grid and let emptyView show the state.
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
            case 2:
                // A result ends any pull in progress before the grid is shown.
                if (isPullRefreshing)
                {
                    recyclerView.stopRefreshing();
                    isPullRefreshing = false;
                }
                emptyView.showView(2);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case 1:
                // During a pull the loading state is ignored, so the existing grid stays visible
                // with the spinner. Otherwise the grid is hidden and the loading view is shown.
                if (isPullRefreshing)
                {
                    break;
                }
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void releaseReferences()
    {
        recyclerView = null;
        emptyView = null;
        adapter = null;
        groupId = null;
        // The null check is needed because this method nulls liveList, and the callbacks'
        // isViewDestroyed guard keeps later results from touching it.
        if (liveList != null)
        {
            liveList.clear();
            liveList = null;
        }
    }


    //获取正在直播的主播列表
    private void fetchLiveList()
    {
        ChatManager.getInstance().getOnlineRooms(groupId, new ImListener()
        {

            @Override
            public void onLoaded()
            {
                // Each callback returns early once the view is destroyed, because
                // releaseReferences may already have nulled the fields used below.
                if (isViewDestroyed())
                {
                    return;
                }
                setViewState(1);
            }


            @Override
            public void onResult(Object result)
            {
                if (isViewDestroyed())
                {
                    return;
                }
                // State 2 is set before the result is checked, so a null result keeps the old
                // rows. With three items the list is refilled and notified. With none it is left
                // cleared and state 6 hides the grid.
                setViewState(2);
                if (result != null)
                {
                    liveList.clear();
                    List<NavItem> items = ((NavItemListResponse) result).getNavItemList();
                    if (StringUtils.isEmpty(items))
                    {
                        setViewState(6);
                        return;
                    }
                    for (NavItem item : items)
                    {
                        CategoryItem categoryItem = toLiveItem(item);
                        liveList.add(categoryItem);
                    }
                    adapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onError(int code, String msg)
            {
                if (isViewDestroyed())
                {
                    return;
                }
                // An error also ends any pull in progress, so the spinner does not keep turning.
                if (isPullRefreshing)
                {
                    recyclerView.stopRefreshing();
                    isPullRefreshing = false;
                }
                // An unauthorized code starts a new login and changes no view state. Any other
                // code is mapped to a state through ErrorMessages.
                if (ChatManager.isUnauthorized(code))
                {
                    LoginHelper.reLogin(mContext, null);
                } else
                {
                    setViewState(ErrorMessages.getMessage(code));
                }
            }

        });
    }

    /**
     * 将服务端数据实体转换为本地实体
     */
    private CategoryItem toLiveItem(NavItem content)
    {
        // title copies name and nickname copies creator, while onlineCount and type are stored as
        // strings.
        CategoryItem item = new CategoryItem();
        item.avatar = content.getAvatar();
        item.cover = content.getCover();
        item.creator = content.getCreator();
        item.gameName = content.getGameName();
        item.name = content.getName();
        item.title = item.name;
        item.nickname = item.creator;
        item.gender = content.getGender();
        item.onlineCount = String.valueOf(content.getOnlineCount());
        item.type = String.valueOf(content.getType());
        item.targetKey = content.getTargetKey();
        return item;
    }

    public void reloadWithGroupId(String groupId)
    {
        // Replaces the id and runs loadData, so the same network check applies to the reload.
        this.groupId = groupId;
        loadData();
    }
}
