/*
 * Shows one dynamics category as a pull-to-refresh list, with an optional header of topic and hot
 * bars, and serves as the view for a DynamicsCategoryDetailPresenter. onCreate builds the
 * presenter and the shared extraParams from the arguments. initView wires the adapter over
 * presenter.items, then attaches the presenter and registers on the event bus; onDestroyView
 * undoes both in reverse order. Loads start from loadData, pull-to-refresh, load-more, the reload
 * button or a bus event, and results reach the screen through showState, bindTopic,
 * onPraiseResult, onSubscribeResult and refreshAdapter. The refreshing and initialLoad flags
 * decide whether a state change hides the list or only ends a refresh.
 */
package com.jalvebex.miroro.view.fragment.dynamics;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.DynamicsItem;
import com.jalvebex.miroro.constants.TopicInfo;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.dynamics.DynamicsCategoryDetailPresenter;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.adapter.dynamics.DynamicsAdapter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.goodview.GoodView;
import com.jalvebex.miroro.widget.timeline.TimeLineHotBar;
import com.jalvebex.miroro.widget.timeline.TopicBar;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 动态分类详情页
 */
public class DynamicsCategoryDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both values travel in the arguments Bundle, which onCreate reads back.
     */
    public static DynamicsCategoryDetailFragment newInstance(String categoryId, String categoryName) {
        DynamicsCategoryDetailFragment fragment = new DynamicsCategoryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
        fragment.setArguments(bundle);
        return fragment;
    }

    private DynamicsCategoryDetailPresenter presenter;

    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyLoadingView;

    private DynamicsAdapter adapter;
    private View headerView;
    private TopicBar topicBar;
    private TimeLineHotBar hotBar;
    private View topicSpace, hotSpace;
    /**
     * True until the first state 2. While it is true and no pull-to-refresh is running, state 1
     * hides the list behind the empty view; the reload button sets it back to true.
     */
    private boolean initialLoad = true;
    /**
     * Set by pull-to-refresh and cleared by state 2, which also stops the refresh indicator. While
     * it is set, state 1 leaves the list visible.
     */
    private boolean refreshing = false;

    /**
     * Shared JSON passed to the profile, share, detail and hot-bar actions. It starts with the
     * category id and gains a _tls key each time an item is opened.
     */
    private JSONObject extraParams;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String categoryId = bundle.getString("categoryId");
        String categoryName = bundle.getString("categoryName");
        presenter = new DynamicsCategoryDetailPresenter(categoryId, categoryName);

        // Pairs are given as key, value in order, so the second pair carries this category's id
        // into every later action.
        extraParams = LoginHelper.buildJson("_fromView", "36", "_tlctid", categoryId);
    }

    @Override
    protected @Nullable
    View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamics_category, container, false);

        TextView title = (TextView) view.findViewById(R.id.tittle_name);
        title.setText(presenter.categoryName);

        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setDefaultLayoutManager();

        // The adapter reads presenter.items itself, so it shows the presenter's own list. The
        // extra params are handed over as a string taken now, so later _tls additions do not reach
        // the adapter.
        adapter = new DynamicsAdapter(context, presenter.items, new OnItemClickListener<DynamicsItem>() {
            @Override
            public void onItemClick(View view, DynamicsItem target) {
                switch (view.getId()) {
                    case R.id.iv_avatar:
                    case R.id.tv_nickname: {
                        ActionParams ap = new ActionParams();
                        ap.type = "5";
                        ap.targetKey = target.creator.uid;
                        LoginHelper.openAction(context, ap, extraParams);
                        break;
                    }
                    case R.id.tv_like:
                        presenter.toggleLike(target, view);
                        break;
                    case R.id.tv_comment:
                        // Recreated if null. put then overwrites any earlier _tls, so the shared
                        // object carries the tapped item's value into this and later actions.
                        if (null == extraParams)
                            extraParams = new JSONObject();
                        try {
                            extraParams.put("_tls", target.tls);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Navigator.openDynamicsDetail(context, target, extraParams, true);
                        break;
                    case R.id.btn_subscribe:
                        // Following needs the network; without one the tap only shows a toast and
                        // the presenter is not called.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.show(context, R.string.s_no_available_network);
                        } else {
                            presenter.toggleFollow(target);
                        }
                        break;
                    case R.id.tv_share:
                        LoginHelper.share(context, target, extraParams != null ? extraParams.toString() : null);
                        break;
                    // Taps on the bottom spacer are caught here so they do not reach the default
                    // branch and open the detail page.
                    case R.id.dynamics_bottom_space:
                        break;
                    default:
                        // Same as the comment tap, except that the detail page is opened with
                        // false instead of true.
                        if (null == extraParams)
                            extraParams = new JSONObject();
                        try {
                            extraParams.put("_tls", target.tls);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Navigator.openDynamicsDetail(context, target, extraParams, false);
                        break;
                }
            }
        }, extraParams != null ? extraParams.toString() : null, true);
        recyclerView.setAdapter(adapter);

        // Inflated once and kept, because bindTopic adds and removes this same view instance.
        headerView = inflater.inflate(R.layout.header_dynamics_category_detail, recyclerView, false);
        topicBar = (TopicBar) headerView.findViewById(R.id.topic_bar);
        topicSpace = headerView.findViewById(R.id.space_01);
        hotBar = (TimeLineHotBar) headerView.findViewById(R.id.hot_bar);
        hotSpace = headerView.findViewById(R.id.space_02);

        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the load as a refresh before calling the presenter, so state 1 keeps the
                // list visible and state 2 stops the indicator.
                refreshing = true;
                presenter.loadCategory(true);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadItems(false);
            }
        });

        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to a first load, so the next state 1 hides the list and shows the empty
                // view again.
                initialLoad = true;
                presenter.loadCategory(false);
            }
        });

        view.findViewById(R.id.back_icon).setOnClickListener(this);
        view.findViewById(R.id.tv_join).setOnClickListener(this);

        // Attached and registered only after every view exists, because the callbacks and the bus
        // handler touch recyclerView, adapter and the header views.
        presenter.attachView(this);
        RxBusHelper.register(this);
        return view;
    }

    @Override
    protected void loadData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showState(3);
        } else {
            presenter.loadCategory(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Bus delivery stops before the presenter is detached.
        RxBusHelper.unregister(this);
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                ((Activity) context).finish();
                break;
            case R.id.tv_join:
                Navigator.openGraphicDynamic(context, null, presenter.categoryId, presenter.categoryName);
                break;
            default:
                break;
        }
    }

    @Override
    public void showState(int state) {
        // Example: a pull-to-refresh sets refreshing, so a following state 1 is skipped. State 2
        // then stops the refresh, clears both flags, shows the list and ends any load-more. On a
        // first load, state 1 hides the list instead.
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
            // 3 to 6 are error states shown by the empty view
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(state);
                break;
            case 7:
                ToastUtils.show(context, R.string.str_nomoredata);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(RefreshEvent event) {
        // Events that arrive after the view is gone are dropped.
        if (isViewDestroyed()) return;
        switch (event.type) {
            // type 31 asks this page to reload
            case 31:
                // Reloads without setting initialLoad, so after a first successful load a later
                // state 1 keeps the list on screen.
                presenter.loadCategory(false);
                break;
            default:
                break;
        }
    }

    public void bindTopic(TopicInfo topicInfo) {
        if (null == topicInfo) {
            showState(6);
        } else {
            // With neither topics nor hot dynamics, the header is removed and the list gets a 10
            // dp top padding instead. Otherwise the padding is cleared and the header is added,
            // with the contains check preventing a duplicate.
            if (StringUtils.isEmpty(topicInfo.topics) && StringUtils.isEmpty(topicInfo.hotDynamics)) {
                if (recyclerView.containsHeaderView(headerView)) {
                    recyclerView.removeHeaderView(headerView);
                }
                recyclerView.getRecyclerView().setPadding(0, NetworkUtils.dpToPx(context, 10.0F), 0, 0);
            } else {
                recyclerView.getRecyclerView().setPadding(0, 0, 0, 0);
                if (!recyclerView.containsHeaderView(headerView)) {
                    recyclerView.addHeaderView(headerView);
                }
                // Each bar is hidden together with its spacer, so an empty section leaves no gap.
                if (StringUtils.isEmpty(topicInfo.topics)) {
                    topicBar.setVisibility(View.GONE);
                    topicSpace.setVisibility(View.GONE);
                } else {
                    topicBar.setVisibility(View.VISIBLE);
                    topicSpace.setVisibility(View.VISIBLE);
                    topicBar.showTopics(topicInfo.id, topicInfo.topics);
                }

                if (StringUtils.isEmpty(topicInfo.hotDynamics)) {
                    hotBar.setVisibility(View.GONE);
                    hotSpace.setVisibility(View.GONE);
                } else {
                    hotBar.setVisibility(View.VISIBLE);
                    hotSpace.setVisibility(View.VISIBLE);
                    hotBar.bindPrimary(topicInfo.id, topicInfo.name, topicInfo.hotDynamics, extraParams);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void onPraiseResult(boolean success, View view, int position, int statusCode, String msg) {
        if (success) {
            // On success, a +1 popup appears over the tapped view and only that row is rebound.
            GoodView popup = new GoodView(view.getContext());
            popup.setText("+1");
            popup.show(view);
            adapter.notifyItemChanged(position);
        } else {
            // A 401 status opens the login prompt instead of a toast. Other failures show the
            // given message or, when it is empty, the subscribe_failed string.
            if (statusCode == 401) {
                LoginHelper.showLogin(context, null);
            } else {
                if (StringUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.subscribe_failed);
                }
                ToastUtils.show(context, msg);
            }
        }
    }

    public void onSubscribeResult(boolean success, boolean subscribe, int position,
                                  int statusCode, String msg) {
        // Failure handling matches onPraiseResult. On success the row is rebound and the toast
        // depends on whether the change was a subscribe or an unsubscribe.
        if (success) {
            adapter.notifyItemChanged(position);
            if (subscribe) {
                ToastUtils.show(context, R.string.subscribe_success);
            } else {
                ToastUtils.show(context, R.string.unsubscribe_success);
            }
        } else {
            if (statusCode == 401) {
                LoginHelper.showLogin(context, null);
            } else {
                if (StringUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.subscribe_failed);
                }
                ToastUtils.show(context, msg);
            }
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
}
