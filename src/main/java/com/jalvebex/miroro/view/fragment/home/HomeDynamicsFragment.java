/*
 * Shows the home feed of dynamics: a pull-to-refresh, load-more list with an optional header
 * holding a navigation bar and a topic bar. HomeDynamicsPresenter, created in onCreate and
 * attached in initData, loads data and calls back through showState, updateFeed, onLikeResult,
 * onSubscribeResult and showNewCount. The fragment only turns input into presenter calls and
 * renders results. The refreshing and initialLoad flags record which trigger started a load, so
 * showState can pick between the full-page loading view, the pull spinner and the load-more
 * footer. Bus events and visibility changes also reload, the latter limited to once per five
 * minutes.
 */
package com.jalvebex.miroro.view.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.DynamicsItem;
import com.jalvebex.miroro.constants.TimelineCategory;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.presenter.home.HomeDynamicsPresenter;
import com.jalvebex.miroro.view.adapter.dynamics.DynamicsAdapter;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsListBaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.IconNavigationBar;
import com.jalvebex.miroro.widget.goodview.GoodView;
import com.jalvebex.miroro.widget.timeline.TopicBar;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.DelayedHandler;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 动态
 */
public class HomeDynamicsFragment extends DynamicsListBaseFragment {
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyLoadingView;
    private View headerView;
    private IconNavigationBar navigationBar;
    private View bottomSpace;
    private TopicBar topicBar;
    private TextView newCountsView;

    private DynamicsAdapter adapter;
    private HomeDynamicsPresenter presenter;

    /**
     * Set when a pull or refreshData starts; showState(2) stops the spinner and clears it, and
     * while it is set showState(1) leaves the list on screen.
     */
    private boolean refreshing = false;
    /**
     * True for the first load and for reloads from the empty view, false once data arrives or
     * load-more starts; only while it is true does showState(1) swap the list for the empty view.
     */
    private boolean initialLoad = true;

    /**
     * 首次加载或页面不可见时记录的时间，用于长时间不刷新数据时的更新
     */
    private long lastRefreshTime = 0L;

    /**
     * Message 1 hides the new-count text; showNewCount schedules it. The view check stops a
     * message delivered after the view is destroyed from touching views, and returning false
     * leaves the message unconsumed.
     */
    private DelayedHandler messageHandler = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                if (isViewDestroyed()) {
                    return false;
                }

                if (message.what == 1) {
                    newCountsView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in createView so it outlives view recreation; it is attached in
        // initData and detached in onDestroyView.
        presenter = new HomeDynamicsPresenter();
        initHandler();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_dynamics, container, false);
        recyclerView = root.findViewById(R.id.topic_main_recycler_view);
        emptyLoadingView = root.findViewById(R.id.empty_view);
        // Inflated with the list as parent only for layout params and not attached; updateFeed
        // adds or removes it as a list header depending on whether nav or topic data exists.
        headerView = inflater.inflate(R.layout.header_dynamics_list, recyclerView, false);
        navigationBar = headerView.findViewById(R.id.icon_navigation_bar);
        bottomSpace = headerView.findViewById(R.id.icon_bottom_space);
        topicBar = headerView.findViewById(R.id.topic_bar);
        newCountsView = root.findViewById(R.id.show_new_counts);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLoadMoreView(new DefaultLoadMoreView(context));
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the presenter's dynamics list and is never handed another; updateFeed
        // only notifies it of changes.
        adapter = new DynamicsAdapter(context, presenter.dynamics, new OnItemClickListener<DynamicsItem>() {
            @Override
            public void onItemClick(View view, DynamicsItem item) {
                // Every click carries source view 29 and the item's track info, passed on to
                // whichever action follows.
                JSONObject jo = LoginHelper.buildJson("_fromView", "29",
                        "_tls", item.trackInfo);
                switch (view.getId()) {
                    case R.id.iv_avatar:
                    case R.id.tv_nickname:

                        // Avatar and nickname both open an action of type 5 with the creator's uid
                        // as target.
                        ActionParams refer = new ActionParams();
                        refer.type = "5";
                        refer.targetKey = item.creator.uid;
                        LoginHelper.openAction(context, refer, jo);

                        break;

                    case R.id.tv_comment:
                        // The true flag opens the detail page from the comment button; the default
                        // case opens the same page with false.
                        Navigator.openDynamicsDetail(context, item, jo, true);

                        break;

                    case R.id.tv_like:
                        presenter.toggleLike(item, view);

                        break;
                    case R.id.btn_subscribe:
                        // Without a network the follow toggle is not sent and a toast is shown
                        // instead.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.show(context, R.string.s_no_available_network);
                            return;
                        }

                        presenter.toggleFollow(item);

                        break;

                    case R.id.tv_share:
                        String json = jo != null ? jo.toString() : null;
                        LoginHelper.share(context, item, json);

                        break;

                    case R.id.dynamics_bottom_space:
                        break;

                    default:
                        Navigator.openDynamicsDetail(context, item, jo, false);

                        break;
                }
            }
        }, LoginHelper.buildJsonString("_fromView", "29"), true);

        recyclerView.setAdapter(adapter);

        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more never counts as an initial load, so showState(1) keeps the list on
                // screen.
                initialLoad = false;
                presenter.refresh(false, false);
            }
        });

        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before the request so showState(2) knows to stop the spinner;
                // playback stops because the list is about to be redrawn.
                refreshing = true;
                stopPlayback();
                presenter.refresh(true, true);
            }
        });

        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view's reload button counts as an initial load, bringing the full
                // loading view back.
                initialLoad = true;
                presenter.refresh(true, false);
            }
        });

        setupRecyclerView(recyclerView.getRecyclerView());

        // Paired with the unregister in releaseViews, so onMessageEvent receives bus events only
        // while views exist.
        RxBusHelper.register(this);
        return root;
    }

    @Override
    protected void initData() {
        // From here presenter.isAttached() is true, which setUserVisibleHint requires before it
        // refreshes or stamps the time.
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cleared only when the fragment itself is destroyed; showNewCount and releaseViews check
        // for null before using it.
        messageHandler = null;
        super.onDestroy();
    }

    @Override
    protected void releaseViews() {
        RxBusHelper.unregister(this);
        if (messageHandler != null) {
            // Dropping pending messages stops the delayed hide from firing after release. The
            // handler is kept so a recreated view can schedule the hide again.
            messageHandler.removeCallbacksAndMessages((Object) null);
        }
        recyclerView = null;
        emptyLoadingView = null;
        headerView = null;

        adapter = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before initData attaches the presenter, visibility changes are ignored. Becoming visible
        // may refresh through refreshIfExpired; becoming hidden stamps lastRefreshTime, from which
        // the five-minute window is measured.
        if (isVisibleToUser && presenter != null && presenter.isAttached()) {
            // 页面可见时，检查是否需要刷新数据
            refreshIfExpired();
        } else if (!isVisibleToUser && presenter != null && presenter.isAttached()) {
            // 页面不可见时，记录一下当前的时间戳
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Subscribe
    public void onMessageEvent(RefreshEvent event) {
        if (isViewDestroyed()) {
            return;
        }

        // Type 0 refreshes only when its payload is Boolean true; type 31 always refreshes. Other
        // types are ignored, as are all events once the view is destroyed.
        if (event.type == 0) {
            if (event.data instanceof Boolean && ((boolean) event.data)) {
                refreshData();
            }
        } else if (event.type == 31) {
            refreshData();
        }
    }

    @Override
    public void showState(int state) {
        // Case 1 swaps the list for the empty view in mode 1 only on an initial load that is not a
        // pull; case 2 shows the list, ends spinner and footer and clears both flags; cases 3 to 6
        // show the empty view in that same mode; 7 toasts and turns load-more off, 8 turns it back
        // on. Other values do nothing.
        switch (state) {
            case 1:
                if (!refreshing && initialLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLoadingView.showView(1);
                }

                break;

            case 2:
                if (refreshing) {
                    recyclerView.stopRefreshing();
                    refreshing = false;
                }
                initialLoad = false;

                recyclerView.setVisibility(View.VISIBLE);
                emptyLoadingView.setVisibility(View.GONE);

                recyclerView.finishLoadMore();

                break;

            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(state);

                break;

            case 7:
                // 没有更多数据
                ToastUtils.show(context, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);

                break;

            case 8:
                recyclerView.setCanLoadMore(true);

                break;
        }
    }

    public void updateFeed(List<TimelineCategory> navData, List<Topic> topicData, List<DynamicsItem> dynamicData) {
        // With nav, topics and dynamics all empty, state 6 is reported instead of drawing.
        // Otherwise playback stops before the list is redrawn, and the header stays only while nav
        // or topic data exists: added at most once, removed when both are empty.
        if (StringUtils.isEmptyList(navData) && StringUtils.isEmptyList(topicData) && StringUtils.isEmptyList(dynamicData)) {
            updateState(6);
        } else {
            stopPlayback();
            adapter.notifyDataSetChanged();

            if (StringUtils.isEmptyList(navData) && StringUtils.isEmptyList(topicData)) {
                if (recyclerView.containsHeaderView(headerView)) {
                    recyclerView.removeHeaderView(headerView);
                }
            } else {
                if (!recyclerView.containsHeaderView(headerView)) {
                    recyclerView.addHeaderView(headerView);
                }
                navigationBar.setNavigationItems(navData);
                // The spacer under the navigation bar shows only when there are navigation items.
                if (StringUtils.isEmptyList(navData)) {
                    bottomSpace.setVisibility(View.GONE);
                } else {
                    bottomSpace.setVisibility(View.VISIBLE);
                }
                topicBar.showTopics(null, topicData);
            }
        }
    }

    /**
     * On success a +1 popup rises from the tapped view and the row is rebound. Error 401 opens
     * login; other errors show errDesc, or the subscribe_failed string when errDesc is empty.
     */
    public void onLikeResult(boolean successful, int position, int errCode, String errDesc, View v) {
        if (successful) {
            GoodView praisePopup = new GoodView(context);
            praisePopup.setText("+1");
            praisePopup.show(v);

            adapter.notifyItemChanged(position);
        } else {
            if (errCode == 401) {
                LoginHelper.showLogin(context, null);
            } else {
                String err = StringUtils.isEmpty(errDesc) ? context.getString(R.string.subscribe_failed) : errDesc;
                ToastUtils.showText(context, err);
            }
        }
    }

    /**
     * Success rebinds the row and picks the toast by direction, subscribe or unsubscribe; failures
     * are handled the same way as in onLikeResult.
     */
    public void onSubscribeResult(boolean successful, boolean isSubscribe, int position, int errCode, String errDesc) {
        if (successful) {
            adapter.notifyItemChanged(position);

            if (isSubscribe) {
                ToastUtils.show(context, R.string.subscribe_success);
            } else {
                ToastUtils.show(context, R.string.unsubscribe_success);
            }
        } else {
            if (errCode == 401) {
                LoginHelper.showLogin(context, null);
            } else {
                String err = StringUtils.isEmpty(errDesc) ? context.getString(R.string.subscribe_failed) : errDesc;
                ToastUtils.showText(context, err);
            }
        }
    }

    @Override
    protected boolean hasData() {
        return presenter != null && !StringUtils.isEmptyList(presenter.dynamics);
    }

    @Override
    public void onLoadFinished(boolean fromCache, int errCode, String errDesc) {
        super.onLoadFinished(fromCache, errCode, errDesc);
        // Only network results end the load-more footer; a cache result leaves it running, and
        // nothing happens once the list view is released.
        if (!fromCache && recyclerView != null) {
            recyclerView.finishLoadMore();
        }
    }

    /**
     * 检查一遍数据的有效性，大概5分钟时间便刷新一遍
     */
    public void refreshIfExpired() {
        if (presenter != null) {
            long now = System.currentTimeMillis();
            // The first load uses refresh(true, false) with no spinner. After 300000 ms (5 * 60 *
            // 1000), refreshData scrolls up and shows the spinner.
            if (lastRefreshTime == 0L) {
                presenter.refresh(true, false);
                lastRefreshTime = now;
            } else if (now - lastRefreshTime > 5 * 60 * 1000) {
                refreshData();
            }
        }
    }

    public void refreshData() {
        // No list means the views are released; an active spinner means a refresh is already
        // running, so no second request starts.
        if (recyclerView == null || recyclerView.isRefreshing()) {
            return;
        }

        // Scrolling to the top puts the pull spinner in view, and setting refreshing lets
        // showState(2) stop it later.
        recyclerView.scrollToPosition(0);

        refreshing = true;
        recyclerView.setRefreshing(true);
        presenter.refresh(true, true);
    }

    public void showNewCount(String countText) {
        newCountsView.setVisibility(View.VISIBLE);
        newCountsView.setText(countText);

        if (messageHandler != null) {
            // Dropping any pending hide restarts the 3000 ms timer, so the text stays three
            // seconds after the latest count.
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }
}
