/*
 * Wraps an ExtendedRecyclerView in a swipe-refresh layout and adds paged loading on top of it. The
 * constructor creates the list, hooks the internal scroll listener and routes the layout's refresh
 * callback to the PullToRefreshListener, re-arming paging on each refresh. When the list comes to
 * rest at its last item, the scroll listener adds footerView, sets loadingMore and calls the
 * LoadMoreListener. finishLoadMore later removes that footer and clears the flag, so while a
 * request never gets that call, no further page is requested. Header and footer calls are passed
 * on to the list.
 */
package com.jalvebex.miroro.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.jalvebex.miroro.R;
import tv.miroro.zues.widget.adapterview.HeaderAndFooterProvider;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.LoadMoreProvider;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshProvider;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.utils.RecyclerviewUtils;
import com.jalvebex.miroro.widget.cswebview.CustomSwipeRefreshLayout;

/**
 * 支持 下拉刷新， 分页加载的RecyclerView
 * 注意:
 * 想使用分页的must 调用setLoadMoreListener,setCanLoadMore,finishLoadMore
 * 其中finishLoadMore 每次不管请求有没有数据回来，都得调用
 */
public class SwipRefreshRecyclerView extends CustomSwipeRefreshLayout implements HeaderAndFooterProvider, LoadMoreProvider, PullToRefreshProvider {

    private ExtendedRecyclerView recyclerView;
    private LoadMoreListener loadMoreListener;
    private RecyclerView.OnScrollListener scrollListener;
    private PullToRefreshListener pullToRefreshListener;
    private View footerView;
    /**
     * Set when a page request starts and cleared only in finishLoadMore; while true no new request
     * is made.
     */
    private boolean loadingMore = false;
    /**
     * Cleared by the caller when there are no more pages; each pull refresh with a listener and
     * each autoRefresh set it back to true.
     */
    private boolean canLoadMore = true;
    private boolean pullEnabled = true;
    /**
     * Minimum adapter item count before paging can start, so a first page shorter than 10 items
     * never triggers a load.
     */
    private int loadMoreThreshold = 10;

    public SwipRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list gets this view's attrs as well, plus a fixed id.
        recyclerView = new ExtendedRecyclerView(getContext(), attrs);
        recyclerView.setId(R.id.swiprefreshrecyclerview);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_blue_bright);
        // Registered once here, so paging and image pausing keep working; setOnScrollListener only
        // stores a second listener that this one forwards events to.
        recyclerView.addOnScrollListener(internalScrollListener);
        // Registered on super because this class owns the refresh callback; callers plug in
        // through setPullToRefreshListener. Without a listener, canLoadMore is left unchanged.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pullToRefreshListener != null) {
                    canLoadMore = true;
                    pullToRefreshListener.onRefresh();
                }
            }
        });

        // Applies the default pull state; setPullEnabled changes it later.
        setEnabled(pullEnabled);

        // Below API 21 the layout treats the list as scrolled only when its scrollY is positive;
        // onScrolled also toggles enabled by the first row's position on these versions.
        if (Build.VERSION.SDK_INT < 21) {
            setCanChildScrollUpCallback(new CanChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp() {
                    return recyclerView != null && recyclerView.getScrollY() > 0;

                }
            });
        }

    }

    public ExtendedRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerPaddingTop(int paddingTop)
    {
        // Replaces all padding, so left, right and bottom are reset to 0.
        recyclerView.setPadding(0, paddingTop, 0, 0);
    }

    public int getRecyclerPaddingTop()
    {
        return recyclerView.getPaddingTop();
    }

    public void setDefaultLayoutManager()
    {
        // Also installs a new DefaultLoadMoreView footer, replacing any view given earlier to
        // setLoadMoreView.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        footerView = new DefaultLoadMoreView(getContext());
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void addHeaderView(@NonNull View view) {
        recyclerView.addHeaderView(view);
    }

    @Override
    public boolean containsHeaderView(View v) {
        return recyclerView.containsHeaderView(v);
    }

    @Override
    public boolean isHeaderPosition(int position) {
        return recyclerView.isHeaderPosition(position);
    }

    @Override
    public void removeHeaderView(View view) {
        recyclerView.removeHeaderView(view);
    }

    @Override
    public int getHeaderViewsCount() {
        return recyclerView.getHeaderViewsCount();
    }

    @Override
    public void addFooterView(@NonNull View view) {
        recyclerView.addFooterView(view);
    }

    @Override
    public boolean isFooterPosition(int position) {
        return recyclerView.isFooterPosition(position);
    }

    public boolean containsFooterView(View view) {
        // Returns false when the list has no ExtendedRecyclerAdapter.
        return recyclerView.getExtendedAdapter() != null && recyclerView.getExtendedAdapter().containsFooterView(view);
    }

    public void removeFooterView(View view) {
        recyclerView.removeFooterView(view);
    }

    /** The footer shown while the next page loads. */
    public void setLoadMoreView(View loadMoreView) {
        // If this is changed while a page loads, finishLoadMore removes this new view, not the one
        // that was added.
        footerView = loadMoreView;
    }

    /** The page's tab-bar state (ScrollCallback, HeaderProvider, RefreshChecker): each says whether the tab bar shows. */
    private Object tabBarState;

    /** While the page's tab bar is hidden the list can't be pulled to refresh: it counts as scrolled. */
    @Override
    public boolean canChildScrollUp() {
        // With no source set none of the instanceof checks match, so barShown is true and only the
        // layout's own check decides. The three setters all write the same field, so only the last
        // source set counts.
        boolean barShown = tabBarState instanceof tv.miroro.zues.widget.adapterview.ScrollCallback ? ((tv.miroro.zues.widget.adapterview.ScrollCallback) tabBarState).isEnabled()
                : tabBarState instanceof tv.miroro.zues.widget.adapterview.HeaderProvider ? ((tv.miroro.zues.widget.adapterview.HeaderProvider) tabBarState).hasHeader()
                : !(tabBarState instanceof tv.miroro.zues.widget.adapterview.RefreshChecker) || ((tv.miroro.zues.widget.adapterview.RefreshChecker) tabBarState).check();
        return !barShown || super.canChildScrollUp();
    }

    public void setScrollCallback(tv.miroro.zues.widget.adapterview.ScrollCallback callback) {
        tabBarState = callback;
    }

    public void setHeaderProvider(tv.miroro.zues.widget.adapterview.HeaderProvider provider) {
        tabBarState = provider;
    }

    public void setRefreshChecker(tv.miroro.zues.widget.adapterview.RefreshChecker checker) {
        tabBarState = checker;
    }

    /** A pull-to-refresh header view of the ultra-ptr kind; this layout draws its own spinner, so it is kept, not shown. */
    private View refreshHeader;
    private in.srain.cube.views.ptr.PtrUIHandler ptrUIHandler;

    public void setRefreshHeaderView(View header) {
        refreshHeader = header;
    }

    public void addPtrUIHandler(in.srain.cube.views.ptr.PtrUIHandler handler) {
        ptrUIHandler = handler;
    }

    public boolean isPullEnabled() {
        return pullEnabled;
    }

    /** Shows the refresh spinner and refreshes as a pull would. */
    public void autoRefresh() {
        // Calls the listener directly instead of waiting for a pull; with no listener only the
        // spinner shows.
        setRefreshing(true);
        if (pullToRefreshListener != null) {
            canLoadMore = true;
            pullToRefreshListener.onRefresh();
        }
    }

    @Override
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void finishLoadMore() {
        // Does nothing unless a page load is in progress, so a call with no page started has no
        // effect.
        if (loadingMore) {
            ExtendedRecyclerAdapter adapter = recyclerView.getExtendedAdapter();
            if (adapter == null) {
                // An in-progress load with no ExtendedRecyclerAdapter is an error here, not
                // ignored.
                throw new IllegalStateException("adapter is null");
            }
            if (footerView == null) {
                footerView = new DefaultLoadMoreView(getContext());
            }
            // The same footer the scroll listener added through the list is removed through the
            // adapter.
            adapter.removeFooterView(footerView);
            loadingMore = false;
        }
    }

    /**
     * 设置 是否能加载更多
     * @param canLoadMore
     */
    @Override
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * 设置 是否能 下拉刷新
     * @param pullEnabled
     */
    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
        // Below API 21 onScrolled also ANDs this flag into its enabled check, so a disabled pull
        // stays disabled while scrolling.
        setEnabled(this.pullEnabled);
    }

    @Override
    public void stopRefreshing() {
        setRefreshing(false);
    }

    @Override
    public void setPullToRefreshListener(PullToRefreshListener pullToRefreshListener) {
        this.pullToRefreshListener = pullToRefreshListener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    public void scrollToPosition(int position)
    {
        recyclerView.scrollToPosition(position);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        // Only one extra listener is kept; it gets each scroll event before paging is checked.
        this.scrollListener = scrollListener;
    }

    private RecyclerView.OnScrollListener internalScrollListener = new RecyclerView.OnScrollListener() {
        // Index of the last visible item, updated on each scroll and read when scrolling stops. It
        // is -1 until the first scroll, which cannot pass the end-of-list check once the list
        // holds items.
        private int lastPosition = -1;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollListener != null) {
                scrollListener.onScrolled(recyclerView, dx, dy);
            }
            // The outer list is named explicitly because the parameter shadows the field.
            RecyclerView.LayoutManager layoutManager = SwipRefreshRecyclerView.this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                lastPosition = RecyclerviewUtils.getLastVisiblePosition(SwipRefreshRecyclerView.this.recyclerView.getLayoutManager());
                if (Build.VERSION.SDK_INT < 21) {
                    // Pull is allowed only while the first child sits at or below the top padding.
                    // For example, with paddingTop 20, a first row at top 20 enables it and one at
                    // top 5 disables it. With no children the top counts as 0, so pull stays
                    // enabled only if paddingTop is 0.
                    int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                    setEnabled(topRowVerticalPosition >= recyclerView.getPaddingTop() && pullEnabled);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState)
            {
                // Image loading pauses while a fling settles and resumes when the list stops or is
                // dragged again.
                case RecyclerView.SCROLL_STATE_IDLE:
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImagePipelineFactory.getInstance().getImagePipeline().resume();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    ImagePipelineFactory.getInstance().getImagePipeline().pause();
                    break;
            }

            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(recyclerView, newState);
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    // Worked case: with 25 items, an idle list whose last visible index is 24
                    // gives 24 >= 24. A page is then requested if nothing is loading, paging is on
                    // and the adapter holds at least loadMoreThreshold items.
                    if (visibleItemCount > 0
                            && newState == RecyclerView.SCROLL_STATE_IDLE
                            && lastPosition >= totalItemCount - 1
                            && !loadingMore
                            && canLoadMore
                            && adapter.getItemCount() >= loadMoreThreshold) {
                        // With no LoadMoreListener nothing changes: the flag stays clear and no
                        // footer appears.
                        if (loadMoreListener != null) {
                            // The flag is set and the footer added before the callback, so a
                            // listener that calls finishLoadMore synchronously still removes the
                            // footer and clears the flag.
                            loadingMore = true;
                            if (footerView == null) {
                                footerView = new DefaultLoadMoreView(getContext());
                            }
                            SwipRefreshRecyclerView.this.recyclerView.addFooterView(footerView);
                            loadMoreListener.onLoadMore();

                        }
                    }
                }
            }
        }
    };

}
