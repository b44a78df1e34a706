package com.jalvebex.miroro.view.fragment.dynamics;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.presenter.dynamics.DynamicsListPresenter;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.ShareUtils;
import com.jalvebex.miroro.view.adapter.dynamics.DynamicsListAdapter;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.goodview.GoodView;
import com.jalvebex.miroro.widget.thumbup.ThumbUpView;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.hades.model.ShareInfo;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class DynamicsListFragment extends DynamicsListBaseFragment implements View.OnClickListener {

    public static final int DEFAULT_TYPE = 100;
    public static final int USER_TYPE = 101;
    public static final int CATEGORY_HOT_TYPE = 102;
    public static final int TOPIC_HOT_TYPE = 103;
    private boolean refreshing = false;
    private boolean showLoading = true;
    private SwipRefreshRecyclerView recyclerView;
    private DynamicsListAdapter adapter;
    private View headerView;
    private TextView newCountView;
    private long lastTime = 0L;
    private DynamicsListPresenter presenter;

    private EmptyLoadingView emptyView;

    private int listType = DEFAULT_TYPE;
    private String fromView = "";
    private String tlctId = "";
    private String topicId = "";
    private boolean hasSubscribeBtn = true;

    private View extraView;
    private TextView extraText;

    private Disposable hideDisposable;

    private boolean autoLoad = true;

    public static DynamicsListFragment newInstance() {
        DynamicsListFragment instance = new DynamicsListFragment();
        Bundle args = new Bundle();
        args.putInt("type", DEFAULT_TYPE);
        args.putBoolean("hasSubscribeBtn", false);
        args.putBoolean("autoLoad", true);
        instance.setArguments(args);
        return instance;
    }

    /** One user's dynamics, filtered by filterType (0 all, 1 posts, 2 videos). */
    public static DynamicsListFragment newInstance(int filterType, String uid) {
        DynamicsListFragment instance = newInstance(USER_TYPE, uid, false);
        instance.getArguments().putInt("filterType", filterType);
        return instance;
    }

    /** The hot dynamics of a category. */
    public static DynamicsListFragment newInstance(String categoryId) {
        return newInstance(CATEGORY_HOT_TYPE, categoryId, true);
    }

    /** The hot dynamics of a topic. */
    public static DynamicsListFragment newInstance(String topicId, String title) {
        return newInstance(TOPIC_HOT_TYPE, topicId, true);
    }

    private static DynamicsListFragment newInstance(int type, String targetId, boolean hasSubscribeBtn) {
        DynamicsListFragment instance = new DynamicsListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("targetId", targetId);
        args.putBoolean("hasSubscribeBtn", hasSubscribeBtn);
        args.putBoolean("autoLoad", true);
        instance.setArguments(args);
        return instance;
    }

    /** Shows the user's dynamics under another filter. */
    public void changeType(int filterType, String uid) {
        presenter.filterType = filterType;
        presenter.targetId = uid;
        showLoading = true;
        presenter.refreshDynamics(true);
    }

    @Override
    protected int getListType() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        listType = bundle.getInt("type", DEFAULT_TYPE);
        hasSubscribeBtn = bundle.getBoolean("hasSubscribeBtn");
        autoLoad = bundle.getBoolean("autoLoad");
        switch (listType) {
            case DEFAULT_TYPE:
                // 关注的动态列表
                presenter = new DynamicsListPresenter(listType);
                fromView = "30";
                break;
            default:
                presenter = new DynamicsListPresenter(listType);
                presenter.targetId = bundle.getString("targetId", "");
                presenter.filterType = bundle.getInt("filterType");
                if (listType == CATEGORY_HOT_TYPE) {
                    tlctId = presenter.targetId;
                } else if (listType == TOPIC_HOT_TYPE) {
                    topicId = presenter.targetId;
                }
                break;
        }
        initHandler();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_follow_dynamics, container, false);
        ((ImageView) rootView.findViewById(R.id.back_icon)).setOnClickListener(this);
        rootView.findViewById(R.id.right_img).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tittle_name)).setText(R.string.home_user_followee_dynamics);
        recyclerView = (SwipRefreshRecyclerView) rootView.findViewById(R.id.dynamics_recycler_view);
        int topPadding = context.getResources().getDimensionPixelSize(R.dimen.feed_back_10dp);
        recyclerView.getRecyclerView().setPadding(0, topPadding, 0, 0);
        recyclerView.getRecyclerView().setClipToPadding(false);

        emptyView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLoadMoreView(new DefaultLoadMoreView(context));
        recyclerView.setLayoutManager(layoutManager);

        headerView = inflater.inflate(R.layout.header_user_followee_dynamics, recyclerView, false);
        newCountView = (TextView) headerView.findViewById(R.id.tv_new_count);

        adapter = new DynamicsListAdapter(context,
                presenter.dynamics, (view, item) -> {
            JSONObject json = KasUtil.buildJson("_fromView", fromView,
                    "_tlctid", tlctId,
                    "_tltopicid", topicId,
                    "_tls", item._tls);
            switch (view.getId()) {
                case R.id.iv_avatar:
                case R.id.tv_nickname:
                    // 用户详情
                    ListItem listItem = new ListItem();
                    listItem.mType = "5";
                    listItem.mTargetKey = item.mCreator.mUid;
                    KasUtil.openListItem(context, listItem, json);
                    break;
                case R.id.tv_comment:
                    // 跳转评论页面
                    Navigator.openTimelineDetail(context, item, json, true);
                    break;
                case R.id.tv_like:
                    presenter.likeDynamic(item, view);
                    break;
                case R.id.tv_share:
                    String info = null;
                    if (json != null) {
                        info = json.toString();
                    }
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.mThumbnail = item.mCreator.mAvatar;
                    String desc = item.mContent;
                    if (Utils.isEmpty(desc)) {
                        desc = "";
                    }
                    shareInfo.mContent = String.format(context.getString(R.string.share_timeline_content), desc);
                    shareInfo.mTargetKey = item.mId;
                    shareInfo.mShareType = "8";
                    shareInfo.mTitle = String.format(context.getString(R.string.share_timeline_title), item.mCreator.mNickName);
                    ShareUtils.share(context, "8", item.mId, shareInfo, info, false);
                    break;
                default:
                    // 跳转到详情页
                    Navigator.openTimelineDetail(context, item, json, false);
                    break;
            }
        }, KasUtil.buildJsonString(new Object[]{"_fromView", fromView, "_tlctid", tlctId, "_tltopicid", topicId}), hasSubscribeBtn, fromView);

        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(() -> {
            showLoading = false;
            // 加载更多操作
            presenter.refreshDynamics(false);
        });
        recyclerView.setPullToRefreshListener(() -> {
            refreshing = true;
            stopPlayback();
            // 下拉刷新
            presenter.reloadDynamics();
        });

        emptyView.setReloadListener(v -> {
            if (emptyView.getType() == 6) {
                presenter.refreshDynamics(true);
            } else {
                showLoading = true;
                presenter.refreshDynamics(true);
            }
        });
        setupRecyclerView(recyclerView.getRecyclerView());
        return rootView;
    }

    @Override
    protected void initData() {
        RxBusHelper.register(this);
        presenter.attachView(this);
        if (autoLoad) {
            presenter.refreshDynamics(true);
        }
    }

    @Override
    public void onDestroyView() {
        cancelHideTimer();

        RxBusHelper.unregister(this);
        presenter.detachView();
        super.onDestroyView();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (isViewDestroyed()) {
            return;
        }
        if (event.type == 0) {
            if (event.data instanceof Boolean && (Boolean) event.data) {
                refreshFromTop();
            }
        } else if (event.type == 31) {
            refreshFromTop();
        }
    }

    @Subscribe
    public void onRefreshSubscribeEvent(RefreshSubscribeEvent event) {
        if (isViewDestroyed()) {
            return;
        }
        switch (listType) {
            case DEFAULT_TYPE:
                refreshFromTop();
                break;
        }
    }

    @Override
    public void showStatus(int state) {
        switch (state) {
            case 1:
                if (!this.refreshing && this.showLoading) {
                    emptyView.showView(1);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (refreshing) {
                    // 请求完成后将refreshing状态改回来
                    recyclerView.stopRefreshing();
                    refreshing = false;
                }
                showLoading = false;
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.finishLoadMore();
                emptyView.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 5:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(state, R.string.user_followee_empty, R.string.user_followee_empty_action);
                break;
            case 7:
                T.show(context, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                break;
            case R.id.right_img:
                // 发布新消息
                if (KasUtil.checkLogin(context, null)) {
                    Navigator.openGraphicDynamic(context, null, null, null);
                }
                break;
            case R.id.tv_empty:
                presenter.refreshDynamics(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestResult(boolean success, int errorCode, String msg) {
        super.onRequestResult(success, errorCode, msg);
        if (!success && recyclerView != null) {
            recyclerView.finishLoadMore();
        }
    }

    @Override
    protected boolean hasData() {
        return (presenter != null && !Utils.isEmpty(presenter.dynamics));
    }

    public void reloadData() {
        stopPlayback();
        onTimeLinesLoaded(presenter.dynamics);
        adapter.notifyDataSetChanged();
    }

    public void showReplyTips(long replyCount, long likeCount, long subscribeCount) {
        // 停止上一个计时器
        cancelHideTimer();
        if (replyCount <= 0 && likeCount <= 0 && subscribeCount <= 0) {
            if (recyclerView.containsHeaderView(headerView)) {
                recyclerView.removeHeaderView(headerView);
            }
        } else {
            if (replyCount <= 0 && likeCount <= 0) {
                // 有新内容
                if (!recyclerView.containsHeaderView(headerView)) {
                    recyclerView.addHeaderView(headerView);
                }
                String content = context.getString(R.string.reply_msg_dynamics, FormatUtils.formatCount(String.valueOf(subscribeCount)));
                newCountView.setText(content);
                newCountView.setOnClickListener(null);
                hideDisposable = RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 3, TimeUnit.SECONDS, () -> {
                    presenter.resetUnreadCounts();
                    if (recyclerView != null && headerView != null && recyclerView.containsHeaderView(headerView)) {
                        recyclerView.removeHeaderView(headerView);
                    }
                });
            } else {
                if (!recyclerView.containsHeaderView(headerView)) {
                    recyclerView.addHeaderView(headerView);
                }
                newCountView.setVisibility(View.VISIBLE);
                String content;
                if (replyCount > 0 && likeCount > 0) {
                    content = context.getString(R.string.reply_msg_tips, FormatUtils.formatCount(String.valueOf(replyCount)),
                            FormatUtils.formatCount(String.valueOf(likeCount)));
                    newCountView.setOnClickListener(v -> {
                        presenter.resetUnreadCounts();
                        Navigator.openSingleFragment(context, 9);
                    });
                } else if (replyCount > 0) {
                    content = context.getString(R.string.reply_msg_reply_tips, FormatUtils.formatCount(String.valueOf(replyCount)));
                    newCountView.setOnClickListener(v -> {
                        presenter.resetUnreadCounts();
                        Navigator.openSystemMessage(context, null, 1);
                    });
                } else {
                    content = context.getString(R.string.reply_msg_like_tips, FormatUtils.formatCount(String.valueOf(likeCount)));
                    newCountView.setOnClickListener(v -> {
                        presenter.resetUnreadCounts();
                        Navigator.openSystemMessage(context, null, 0);
                    });
                }
                newCountView.setText(content);
            }
        }
    }

    private void cancelHideTimer() {
        if (hideDisposable != null) {
            hideDisposable.dispose();
            hideDisposable = null;
        }
    }

    public void onSubscribeResult(boolean success, boolean subscribe, int position, int errorCode, String msg) {
        if (success) {
            if (subscribe) {
                T.show(context, R.string.subscribe_success);
            } else {
                T.show(context, R.string.unsubscribe_success);
            }
            adapter.notifyItemChanged(position, "subscribe");
        } else {
            if (errorCode == 401) {
                KasUtil.startLogin(context, null);
            } else {
                if (Utils.isEmpty(msg)) {
                    msg = context.getString(R.string.subscribe_failed);
                }
                T.show(context, msg);
            }
        }
    }

    public void onLikeResult(boolean success, int position, int errorCode, String msg, View likeView) {
        if (success) {
            if (likeView instanceof ThumbUpView) {
                ((ThumbUpView) likeView).setThumbUpWithAnim();
            } else {
                GoodView goodView = new GoodView(likeView.getContext());
                goodView.setText("+1");
                goodView.show(likeView);
                adapter.notifyItemChanged(position);
            }
        } else {
            if (errorCode == 401) {
                KasUtil.startLogin(context, null);
            } else {
                if (Utils.isEmpty(msg)) {
                    msg = context.getString(R.string.subscribe_failed);
                }
                T.show(context, msg);
            }
        }
    }

    public void refreshFromTop() {
        if (recyclerView != null && !recyclerView.isRefreshing()) {
            refreshing = true;
            recyclerView.scrollToPosition(0);
            recyclerView.setRefreshing(true);
            stopPlayback();
            presenter.reloadDynamics();
        }
    }
}
