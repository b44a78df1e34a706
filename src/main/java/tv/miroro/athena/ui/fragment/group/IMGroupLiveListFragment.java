/*
 * Shows a group's live streams in a two-column grid, with pull-to-refresh, an empty/loading view
 * and a back button. loadData checks the network, and then loadList asks ChatApi's service for the
 * group's live list. The callback switches the screen through showState and refills navItems, the
 * list the adapter reads from. The refreshing flag is set only by a pull-to-refresh, and it
 * changes how showState treats states 1 and 2, so a pull does not swap the grid for the loading
 * view. reload lets the host point the fragment at another group and fetch again.
 */
package tv.miroro.athena.ui.fragment.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.ChatApi;
import tv.miroro.athena.R;
import tv.miroro.athena.helper.ConversationUtils;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.athena.ui.adapter.LiveListAdapter;
import tv.miroro.athena.ui.base.ErrorCodeMapper;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.nav.NavItemListResponse;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * @desc:群直播列表
 */
public class IMGroupLiveListFragment extends IMBaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Read from the "groupid" argument in onCreate; reload replaces it without touching the
     * arguments.
     */
    private String groupId;
    private SwipRefreshRecyclerView listView;
    private IMEmptyLoadingView emptyView;
    /**
     * Shared with liveAdapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<NavItem> navItems = new ArrayList<>();
    private LiveListAdapter liveAdapter;
    private boolean refreshing;

    public static IMGroupLiveListFragment newInstance(String groupId) {
        IMGroupLiveListFragment imGroupLiveListFragment = new IMGroupLiveListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupid", groupId);
        imGroupLiveListFragment.setArguments(bundle);
        return imGroupLiveListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getArguments().getString("groupid");
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View areaView = inflater.inflate(R.layout.im_fragment_group_live_list, container, false);
        TextView text = (TextView) areaView.findViewById(R.id.tittle_name);
        text.setText(R.string.im_group_livelist_title);
        listView = (SwipRefreshRecyclerView) areaView.findViewById(R.id.lv_list);
        emptyView = (IMEmptyLoadingView) areaView.findViewById(R.id.empty_view);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        listView.setLayoutManager(layoutManager);
        // Each tap calls prepareOpen before openLive and passes a "_fromView" parameter with the
        // request.
        liveAdapter = new LiveListAdapter(navItems, new ListItemClickListener<NavItem>() {
            @Override
            public void onItemClick(View view, NavItem entity) {
                ChatApi.getNavigator().prepareOpen(activity);
                JSONObject params = ConversationUtils.buildParams("_fromView", "23");
                ChatApi.getNavigator().openLive(activity, entity, params);
            }
        });
        listView.setAdapter(liveAdapter);
        listView.setOnRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                loadList();
            }
        });
        emptyView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry goes straight to loadList, without the network check that loadData makes.
                loadList();
            }
        });
        areaView.setOnTouchListener(this);
        areaView.findViewById(R.id.back_icon).setOnClickListener(this);
        return areaView;
    }

    @Override
    protected void loadData() {
        if (NetworkUtils.isAvailable()) {
            loadList();
        } else {
            // With no network, no request is sent and state 3 hides the list.
            showState(3);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_icon) {
            finishPage();
        }
    }

    /**
     * Returning true consumes every touch that reaches the root view, so touches do not pass to
     * views behind the fragment.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void showState(int state) {
        switch (state) {
            // During a pull-to-refresh the grid stays visible and the loading view is not shown.
            case 1:
                if (!refreshing) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.showState(1);
                }
                break;
            case 2:
                // Stops the pull spinner and clears the flag before the grid is made visible
                // again.
                if (refreshing) {
                    listView.stopRefreshing();
                    refreshing = false;
                }
                emptyView.showState(2);
                listView.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // States 3 to 6 all hide the grid and let emptyView render the given state; any
                // other value changes nothing.
                listView.setVisibility(View.GONE);
                emptyView.showState(state);
                break;
            default:
                break;
        }
    }

    @Override
    protected void releaseData() {
        listView = null;
        emptyView = null;
        liveAdapter = null;
        groupId = null;
        // The list is nulled after clearing; the request callbacks check isReleased before
        // touching it.
        if (navItems != null) {
            navItems.clear();
            navItems = null;
        }
    }

    private void loadList() {
        ChatApi.getApiService().getGroupLiveList(groupId, new ApiCallback() {
            @Override
            public void onStart() {
                // Every callback checks isReleased because the request can finish after
                // releaseData has nulled the views and the list.
                if (!isReleased()) {
                    showState(1);
                }
            }

            @Override
            public void onSuccess(Object proData) {
                if (!isReleased()) {
                    // State 2 is set first. A null payload then keeps the old items, and an empty
                    // item list switches to state 6, which hides the grid.
                    showState(2);
                    if (proData != null) {
                        navItems.clear();
                        NavItemListResponse navItemListResponse = (NavItemListResponse) proData;
                        List<NavItem> items = navItemListResponse.getNavItemList();
                        if (StringUtils.isEmpty(items)) {
                            showState(6);
                        } else {
                            navItems.addAll(items);
                            liveAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc) {
                if (!isReleased()) {
                    // A failure also ends any pull-to-refresh before either the login prompt or
                    // the state mapped from errorCode is shown.
                    if (refreshing) {
                        listView.stopRefreshing();
                        refreshing = false;
                    }
                    if (ChatApi.isLoginRequired(errorCode)) {
                        ChatApi.showLogin(activity, null);
                    } else {
                        showState(ErrorCodeMapper.getMessage(errorCode));
                    }
                }
            }
        });
    }

    /**
     * Sets the new id, then reloads through loadData so the network check applies.
     */
    public void reload(String groupId) {
        this.groupId = groupId;
        loadData();
    }
}
