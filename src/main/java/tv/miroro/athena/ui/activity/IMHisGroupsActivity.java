/*
 * Shows a paged, pull-to-refresh list of the groups of the user whose id arrives as the "uid"
 * intent extra. The title and each row's apply button depend on whether that user is the current
 * one. loadGroups fetches one page through the data manager using the breakpoint cursor: an empty
 * cursor means the first page, which replaces the list, while later pages are appended. Every
 * callback routes through showState, which switches between the list and the empty view using the
 * refreshing and firstLoad flags. initViews registers on the bus so certain events can recompute
 * isSelf, and onDestroy unregisters.
 */
package tv.miroro.athena.ui.activity;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.AppManager;
import tv.miroro.athena.IMManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.entity.GroupInfo;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import tv.miroro.athena.model.user.UserProfile;
import tv.miroro.athena.net.api.GroupCallback;
import tv.miroro.athena.net.api.GroupMapper;
import tv.miroro.athena.route.ChatNavigator;
import tv.miroro.athena.ui.base.ErrorCodeMapper;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.category.FlowWrapper;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 她的群
 * 我的群
 */

public class IMHisGroupsActivity extends IMBaseActivity {

    private TextView titleView;

    private SwipRefreshRecyclerView recyclerView;

    private IMEmptyLoadingView emptyView;

    private RecyclerAdapter<GroupInfo> groupAdapter;

    /**
     * Backing list shared with groupAdapter; only loadGroups' success callback fills or clears it.
     */
    private List<GroupInfo> groups = new ArrayList<>();

    /**
     * Replaced by the intent extra, which may be null; in that case isSelf stays false.
     */
    private String userId = "";

    /**
     * Paging cursor returned by the previous page; empty means the next reply is treated as the
     * first page and replaces the list.
     */
    private String breakpoint = "";

    /**
     * Set to true when the current user's uid equals userId; nothing here sets it back to false.
     */
    private boolean isSelf = false;

    /**
     * firstLoad lets state 1 hide the list only until a load completes. refreshing marks a
     * pull-to-refresh in progress, so state 1 is skipped and state 2 stops the indicator.
     */
    private boolean firstLoad = true;
    private boolean refreshing = false;

    @Override
    public void initViews() {
        setContentView(R.layout.im_activity_his_groups);
        titleView = (TextView) findViewById(R.id.tittle_name);
        recyclerView = (SwipRefreshRecyclerView) findViewById(R.id.lv_his_groups);
        emptyView = (IMEmptyLoadingView) findViewById(R.id.empty_view);
        userId = getIntent().getStringExtra("uid");
        UserProfile self = AppManager.getCurrentUser();
        // Calling equals on self.uid avoids a null check on userId, because equals(null) returns
        // false.
        if (self != null && self.uid.equals(userId)) {
            isSelf = true;
        }
        recyclerView.setDefaultLayoutManager();
        groupAdapter = new RecyclerAdapter<GroupInfo>(groups, R.layout.im_item_search_group, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes groups directly because the adapter was built on this same
                // list.
                GroupInfo groupInfo = groups.get(position);
                // A click on the right button, registered in bindItem, applies to join the group;
                // any other click opens the group.
                if (v.getId() == R.id.iv_group_right_button) {
                    ChatNavigator.applyToGroup(context, groupInfo.id, groupInfo.name);
                } else {
                    ChatNavigator.openGroup(context, groupInfo.id);
                }
            }
        }) {
            @Override
            public void bindItem(RecyclerAdapter.ViewHolder holder, GroupInfo itemData) {
                holder.setImage(R.id.iv_group_image, itemData.avatar, R.drawable.im_default_group_icon, FrescoConfig.ImageSize.ICON, FrescoConfig.ImageSize.ICON);
                // Role 1 gets the creator badge and role 2 the manager badge; any other role
                // leaves resId at -1, so no badge is appended.
                int resId = -1;
                if (itemData.role == 1) {
                    resId = R.drawable.im_group_item_creator;
                } else if (itemData.role == 2) {
                    resId = R.drawable.im_group_item_manager;
                }
                Spanny sb_name = new Spanny();
                sb_name.append(itemData.name);
                if (resId > 0) {
                    sb_name.append(" ").appendIntrinsicDrawable(IMHisGroupsActivity.this.context, resId);
                }
                holder.setText(R.id.tv_nickname, sb_name);
                Spanny sb = new Spanny();
                boolean notFull = true;
                // Only an exact match counts as full. For example, 50 of 50 shows the max text and
                // hides the button, while 49 of 50 shows the formatted count.
                if (itemData.memberCount == itemData.maxMemberCount) {
                    notFull = false;
                    sb.append(getString(R.string.im_group_size_max));
                } else {
                    sb.append(getString(R.string.im_room_group_count, itemData.memberCount, itemData.maxMemberCount));
                }
                holder.setText(R.id.tv_group_member_size, sb);
                TextView button = (TextView) holder.getView(R.id.iv_group_right_button);
                // The apply button shows only when viewing someone else's groups and the group
                // still has room.
                if (isSelf || !notFull) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(IMHisGroupsActivity.this.context, R.drawable.im_apply_group), null, null);
                    button.setCompoundDrawablePadding(IMHisGroupsActivity.this.context.getResources().getDimensionPixelSize(R.dimen.im_small_drawable_padding));
                    button.setText(R.string.im_group_status_03);
                }
                // Registered on every bind, even when the button is hidden, so the item listener
                // can tell button clicks apart.
                holder.addOnClickListener(R.id.iv_group_right_button);
            }
        };
        recyclerView.setAdapter(groupAdapter);
        recyclerView.setOnRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loading so state 1 leaves the list visible and state 2 later stops
                // the refresh indicator.
                refreshing = true;
                // Re-enables paging that state 7 may have switched off.
                recyclerView.setCanLoadMore(true);
                loadGroups(true);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadGroups(false);
            }
        });
        emptyView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring firstLoad makes the next state 1 hide the list behind the empty view
                // again.
                firstLoad = true;
                loadGroups(true);
            }
        });
        RxBusHelper.register(this);
    }

    @Override
    public void initTitleBar() {
        // Also runs from onMessageEvent, so the title follows later changes to isSelf.
        if (isSelf) {
            titleView.setText(R.string.im_user_space_my_groups);
        } else {
            titleView.setText(R.string.im_user_space_his_groups);
        }
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void loadInitialData() {
        // Without a network connection, state 3 is shown at once and no request is made; the retry
        // button can load later.
        if (!DeviceUtils.isNetworkAvailable()) {
            showState(3);
        } else {
            loadGroups(true);
        }
    }

    @Override
    public void showState(int state) {
        switch (state) {
            case 1:
                // The list is hidden only during the very first load, not during refresh or
                // paging.
                if (!refreshing && firstLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.showState(1);
                }
                break;
            case 2:
                if (refreshing) {
                    recyclerView.stopRefreshing();
                    refreshing = false;
                }
                // Cleared here so any later state 1 keeps the current list on screen.
                firstLoad = false;
                recyclerView.finishLoadMore();
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.showState(2);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // States 3 to 6 all replace the list with the empty view in the same state.
                recyclerView.setVisibility(View.GONE);
                emptyView.showState(state);
                break;
            case 7:
                // Blocks further load-more calls until a pull-to-refresh re-enables them.
                recyclerView.setCanLoadMore(false);
                ToastUtils.show(context, R.string.im_str_nomoredata);
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (isFinishing()) {
            return;
        }
        // Reacts only to type 101 or 102 carrying Boolean true. It may switch isSelf on, then
        // refreshes the title and rebinds rows so the apply buttons follow.
        if ((event.type == 101 || event.type == 102) && event.data instanceof Boolean && (Boolean) event.data) {
            UserProfile self = AppManager.getCurrentUser();
            if (self != null && self.uid.equals(userId)) {
                isSelf = true;
            }
            initTitleBar();
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        RxBusHelper.unregister(this);
        super.onDestroy();
    }

    private void loadGroups(boolean refresh) {
        if (refresh) {
            // Resetting the cursor makes the success callback treat the reply as the first page.
            this.breakpoint = "";
        }
        IMManager.getDataManager().getUserGroups(userId, breakpoint, new GroupCallback() {
            @Override
            public void onStart() {
                if (!isFinishing()) {
                    showState(1);
                }
            }

            @Override
            public void onSuccess(Object result) {
                if (!isFinishing()) {
                    showState(2);
                    FlowWrapper flow = (FlowWrapper) result;
                    // Checked before breakpoint is overwritten: an empty cursor means this reply
                    // is the first page, so the earlier groups are dropped.
                    if (StringUtils.isEmpty(breakpoint)) {
                        groups.clear();
                    }
                    breakpoint = flow.getBreakpoint();
                    List items = flow.getItems();
                    List<GroupInfo> newGroups = new ArrayList<>();
                    if (!StringUtils.isEmptyList(items)) {
                        for (JsonObject item : (List<JsonObject>) items) {
                            newGroups.add(GroupMapper.parseGroup(item));
                        }
                    }
                    // When no new items arrive, an empty list shows state 6; otherwise state 7
                    // ends paging and shows a toast.
                    if (StringUtils.isEmptyList(newGroups)) {
                        if (StringUtils.isEmptyList(groups)) {
                            showState(6);
                        } else {
                            showState(7);
                        }
                    } else {
                        groups.addAll(newGroups);
                        groupAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isFinishing()) {
                    // State 2 resets the refresh and load-more indicators. The cursor is kept, so
                    // the next load-more asks for the same page again.
                    showState(2);
                    stopRefreshing();
                    if (IMManager.isLoginError(errorCode)) {
                        IMManager.showLogin(context, null);
                    } else {
                        // With no rows on screen, the error code is mapped to an empty-view state.
                        // With rows shown, they stay and a toast appears with the server message,
                        // or a fallback when that message is empty.
                        if (StringUtils.isEmptyList(groups)) {
                            showState(ErrorCodeMapper.toState(errorCode));
                        } else {
                            String message = StringUtils.isEmpty(msg) ? context.getString(R.string.im_s_network_busy) : msg;
                            ToastUtils.showText(context, message);
                        }
                    }
                }
            }
        });
    }


    /**
     * 停止下拉刷新
     */
    public void stopRefreshing() {
        // Guarded because this method is public and recyclerView is assigned only in initViews.
        if (recyclerView != null) {
            recyclerView.stopRefreshing();
        }
    }
}
