/*
 * Gives list fragments a shared base: references to their list, recycler, adapters and empty or
 * loading views, plus ready listeners that route refresh, retry and load-more into the abstract
 * hooks. dataCallback passes network results to onRequestStart, onDataLoaded and onRequestFailed
 * only while isActivityGone is false. Pull and swipe refresh set isRefreshing before calling
 * loadData, and stopRefreshing later ends the indicator and clears it. The show helpers act on the
 * empty views only once initViews has found loadingView, and onDestroy calls release before it
 * clears every shared field.
 */
package com.jalvebex.miroro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.network.JsonCallback;
import com.jalvebex.miroro.widget.PullToRefreshListView;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;

import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import com.jalvebex.miroro.widget.MyLoadingImageView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

public abstract class View_Base extends Fragment {
    /**
     * Simple name of the runtime class, so log lines show the concrete subclass rather than
     * View_Base.
     */
    protected final String logTag = this.getClass().getSimpleName();
    protected PullToRefreshListView listView;
    protected PullToRefreshRecyclerView recyclerView;
    protected View_Base_Adapter listAdapter;
    protected View_Base_Recycler_Adapter recyclerAdapter;
    protected PhotoViewPager photoPager;
    /**
     * Tracks onPause and onResume for subclasses; nothing in this class reads it.
     */
    protected boolean isPaused = false;
    /**
     * Never assigned here; while it is null, isActivityGone reports true, dataCallback drops every
     * result and onResume skips hiding the keyboard.
     */
    protected Context context = null;
    /** the host Activity, from onAttach */
    protected Activity activity = null;
    protected View contentView = null;
    protected boolean hasPendingLoad = false;
    protected ImageView emptyIcon = null;
    protected TextView emptyText = null;
    protected MyLoadingImageView loadingView = null;
    protected View emptyView = null;
    /**
     * Set by the refresh listeners and cleared only by stopRefreshing.
     */
    protected boolean isRefreshing = false;
    protected int pageNum = 0;
    /** BaseListAdapter-backed list of pages that keep their own rows */
    protected BaseListAdapter adapter;
    /** rows shown; 0 means the page is still empty */
    protected int dataCount = 0;
    /** the first load has been asked for (set once, so onResume does not load again) */
    protected boolean dataLoaded = false;
    protected boolean hasRequested = false;
    /** the next result starts the list anew */
    protected boolean needReset = false;

    /**
     * Attached to the empty-state icon by initViews, so tapping that icon retries by calling
     * loadData again.
     */
    protected View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };
    /**
     * 默认的网络请求回调
     */
    protected JsonCallback dataCallback = new JsonCallback() {
        @Override
        public void onStart() {
            if (isActivityGone()) {
                return;
            }
            onRequestStart();
        }

        @Override
        public void onSuccess(String json, JSONObject jsonObj) {
            if (isActivityGone()) {
                return;
            }
            onDataLoaded(jsonObj);
        }

        @Override
        public void onFailure(int errorCode, String strMsg) {
            if (isActivityGone()) {
                return;
            }
            onRequestFailed(errorCode, strMsg);

        }
    };
    /**
     * 下拉滚动到底部的监听器
     */
    protected PullToRefreshListView.LoadMoreListener listLoadMoreListener = new PullToRefreshListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMore();
        }
    };
    /**
     * 下拉刷新的监听器
     */
    protected PullToRefreshListView.RefreshListener listRefreshListener = new PullToRefreshListView.RefreshListener() {
        @Override
        public void onRefresh() {
            // Set before loadData so a later stopRefreshing call ends the pull indicator; a plain
            // load leaves it false and stopRefreshing then does nothing.
            isRefreshing = true;
            loadData();
        }
    };
    protected PullToRefreshRecyclerView.OnLoadMoreListener recyclerLoadMoreListener = new PullToRefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMore();
        }
    };
    protected SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe gesture shares the same flag and reload path as the list pull.
            isRefreshing = true;
            loadData();
        }
    };

    /**
     * 初始化全局控件，以emptyView,emptyIcon等开头
     *
     * @param v 当前fragment的根view
     */
    protected void initViews(View v) {
        // Looks up rl_empty, iv_empty, tv_empty and iv_loading in v; iv_empty is used at once, so
        // v needs that id for the call to succeed.
        Logger.debug(logTag, "init() <-----");
        emptyView = v.findViewById(R.id.rl_empty);
        emptyIcon = (ImageView) v.findViewById(R.id.iv_empty);
        emptyIcon.setOnClickListener(retryClickListener);
        emptyText = (TextView) v.findViewById(R.id.tv_empty);
        loadingView = (MyLoadingImageView) v.findViewById(R.id.iv_loading);
        Logger.debug(logTag, "init() ----->");
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // activity stays null when the attached context is not an Activity.
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // The cast needs context to be an Activity whenever it is set.
        if (context != null) {
            KeyboardUtil.hideKeyboard((Activity) context);
        }
    }

    /**
     * 显示加载状态的界面
     */
    protected void showLoadingState() {
        // Both adapters drop to zero rows before the spinner shows, so old items are not left
        // visible under it.
        if (listAdapter != null) {
            listAdapter.setCount(0);
            listAdapter.notifyDataSetChanged();
        }
        if (recyclerAdapter != null) {
            recyclerAdapter.setCount(0);
            recyclerAdapter.notifyDataSetChanged();
        }
        // Guarded by loadingView alone; emptyIcon and emptyText come from the same initViews call.
        if (loadingView != null) {
            //先隐藏中间的图标
            emptyIcon.setVisibility(View.GONE);
            //显示图标
            loadingView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示空状态的界面(无数据，未登录，无网络等)
     *
     * @param text 显示在界面底部的文字
     */
    protected void showEmptyState(String text) {
        if (listAdapter != null) {
            listAdapter.setCount(0);
            listAdapter.notifyDataSetChanged();
        }
        if (recyclerAdapter != null) {
            recyclerAdapter.setCount(0);
            recyclerAdapter.notifyDataSetChanged();
        }
        if (loadingView != null) {
            // A null text becomes the generic no-data message, which also selects the no-video
            // icon below.
            if (text == null) {
                text = context.getString(R.string.str_nodata);
            }
            if (text != null) {
                emptyText.setText(text);
                // The icon is chosen by matching the text against known resource strings: the
                // no-network message, then the no-data variants, then the login messages; any
                // other text gets the unknown-error icon.
                if (text.equals(context.getString(R.string.s_no_available_network))) {
                    emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
                } else if (text.equals(context.getString(R.string.str_nodata))
                        || text.equals(context.getString(R.string.str_nohistory))
                        || text.equals(context.getString(R.string.str_nolive))
                        || text.equals(context.getString(R.string.str_nosubscribe))
                        || text.equals(context.getString(R.string.str_nosearch))) {
                    emptyIcon.setClickable(true);
                    emptyIcon.setImageResource(R.drawable.no_video_icon);
                } else if (text.equals(context.getString(R.string.str_inbox_login_notify))
                        || text.equals(context.getString(R.string.push_login))
                        || text.equals(context.getString(R.string.str_login_timeout))) {
                    emptyIcon.setImageResource(R.drawable.no_login_icon);
                    emptyIcon.setClickable(true);
                } else {
                    //未知错误
                    emptyIcon.setImageResource(R.drawable.unknow_icon);
                    emptyIcon.setClickable(true);
                }
                emptyIcon.setTag(text);
            }
            //设置显示
            emptyText.setVisibility(View.VISIBLE);
            // Text and icon are shown and the spinner hidden, the reverse of showLoadingState.
            emptyIcon.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏加载中的图标
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示列表内容：隐藏加载图标，没有数据时显示空状态图标
     *
     * @param count 当前显示的条数
     */
    protected void showContent(int count) {
        hideLoading();
        // The empty icon shows only when count is 0 or less, and the empty text keeps whatever
        // visibility it had. Only the BaseListAdapter is refreshed here, not listAdapter or
        // recyclerAdapter.
        if (emptyIcon != null) {
            emptyIcon.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 停止下拉刷新的界面
     */
    protected void stopRefreshing() {
        // Does nothing unless a pull or swipe set isRefreshing, so it can be called after every
        // load; both views are told to finish because either may be in use.
        if (isRefreshing) {
            if (listView != null) {
                listView.finishRefresh();
            }
            if (recyclerView != null) {
                recyclerView.completeRefresh();
            }
            isRefreshing = false;
        }
    }

    /**
     * 当前的Activity是否还存活着
     *
     * @return true表示当前的Activity已经销毁, false表示还存活着
     */
    protected boolean isActivityGone() {
        // A null context counts as gone, which covers the time before a subclass sets it and
        // everything after onDestroy.
        return context == null || ((Activity) context).isFinishing();
    }

    /**
     * 释放工作在release()中实现，提供子类实现
     */
    public abstract void release();

    @Override
    public void onDestroy() {
        // release runs first so subclasses can still reach these fields while cleaning up; the
        // fields are then dropped before super.onDestroy.
        release();
        contentView = null;
        context = null;
        activity = null;
        listView = null;
        recyclerView = null;
        listAdapter = null;
        recyclerAdapter = null;
        emptyIcon = null;
        emptyText = null;
        loadingView = null;
        emptyView = null;
        photoPager = null;
        adapter = null;
        super.onDestroy();
        MiroRoTVApp.watch(this);
    }

    /**
     * 加载数据，点击重试或下拉刷新时调用
     */
    protected abstract void loadData();

    /**
     * 网络请求开始回调
     */
    protected void onRequestStart() {
    }

    /**
     * 网络请求失败回调
     */
    protected abstract void onRequestFailed(int errorCode, String strMsg);

    /**
     * 当前页面加载完成后，调用此方法
     *
     * @param jsonObject 返回的是json数据
     */
    protected abstract void onDataLoaded(JSONObject jsonObject);

    /**
     * 滚动到最底部，需要加载更多数据
     */
    protected void loadMore() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
