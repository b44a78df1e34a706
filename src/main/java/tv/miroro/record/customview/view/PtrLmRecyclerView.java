/*
 * Wraps a RecyclerView in a pull-to-refresh layout and adds scroll-driven load-more paging. Both
 * child views come from a layout inflated in onFinishInflate, so every other method needs that to
 * have run first. Pulling down resets paging state and calls the RefreshListener, and a timer
 * closes the header after 5 s. setupLoadMore installs a scroll listener that calls the
 * LoadMoreListener near the end of the list, then blocks further calls until the item count grows
 * or resetLoadMore runs.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import tv.miroro.record.R;
import tv.miroro.record.ui.adapter.LoadMoreAdapter;
import tv.miroro.record.utils.LogUtils;

public class PtrLmRecyclerView extends FrameLayout {
    public interface LoadMoreListener{
        void onLoadMore(int totalItemCount, int lastVisiblePosition);
    }

    public interface RefreshListener{
        void onRefresh();
    }
    private RecyclerView recyclerView = null;
    private RecyclerView.OnScrollListener scrollListener = null;
    private LoadMoreListener loadMoreListener = null;
    private PtrClassicFrameLayout refreshLayout = null;
    private RefreshListener refreshListener = null;

    /**
     * Paging state shared by the scroll listener and resetLoadMore.
     */
    private int lastVisibleItem = 0;
    private int totalItemCount = 0;
    private int preItemCount = 0;
    /**
     * True after a load-more call until the item count grows past preItemCount.
     */
    private boolean loadingMore = false;

    private LoadMoreAdapter adapter = null;
    public PtrLmRecyclerView(Context context) {
        this(context, null);
    }

    public PtrLmRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PtrLmRecyclerView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated into this view itself; recyclerView and refreshLayout stay null until this
        // runs.
        View extractView = LayoutInflater.from(getContext()).inflate(R.layout.csrec_recyclerview_ptr_loadmore_layout, this, true);
        recyclerView = (RecyclerView)extractView.findViewById(R.id.csrec_recycler_view);
        refreshLayout = (PtrClassicFrameLayout)extractView.findViewById(R.id.csrec_ptr_layout);
        initRefresh();

    }

    private void initRefresh(){
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	//防止刷新消失
                frame.postDelayed(new Runnable() {
                    @Override public void run() {
                        refreshComplete();
                    }
                }, 5 * 1000);
                // Paging is reset only when a refresh listener is set, so a fresh list can trigger
                // load-more again.
                if(refreshListener != null){
                	resetLoadMore();
                    refreshListener.onRefresh();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                    View content, View header) {
                // Allows a pull only when the content can be pulled down from the top.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                        header);
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(this);

        refreshLayout.setResistance(1.0f);

        // A pull must reach 1.2 times the header height to start a refresh.
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);

        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts on release rather than while still
        // dragging.
        refreshLayout.setPullToRefresh(false);

        refreshLayout.setKeepHeaderWhenRefresh(true);

        postDelayed(new Runnable() {
            public void run() {
            }
        }, 150);
    }

    /**
     * Call after setAdapter: onScrolled calls adapter.isLoadMoreEnabled() directly, and the footer
     * is set only when an adapter exists.
     */
    public void setupLoadMore(){
        // Removing the previous listener first keeps repeated calls from stacking listeners.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The layout manager must be a LinearLayoutManager or this cast fails on the first
                // scroll.
                LinearLayoutManager layoutManager = (LinearLayoutManager)PtrLmRecyclerView.this.recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                int childCount = getChildCount();
                // New items have arrived since the last request, so a further load-more may fire.
                if(loadingMore && totalItemCount > preItemCount){
                    loadingMore = false;
                    preItemCount = totalItemCount;
                }
                LogUtils.debug("PtrLmRecyclerView", " visible item count == " + lastVisibleItem + " pre item count" +preItemCount + " total item count == " + totalItemCount + " load more == " + loadingMore+" child count == " +childCount);
                // Fires when the last fully visible item is within one of the end: with 20 items
                // and position 19 visible, 20 - 19 = 1 triggers it, after which preItemCount is 20
                // and loadingMore stays true until the count exceeds 20.
                if(adapter.isLoadMoreEnabled() && !loadingMore && (totalItemCount - lastVisibleItem <= 1)) {
                    if(PtrLmRecyclerView.this.loadMoreListener != null){
                        PtrLmRecyclerView.this.loadMoreListener.onLoadMore(totalItemCount,lastVisibleItem);
                    }
                    loadingMore = true;
                    preItemCount = totalItemCount;
                }
            }

        });
        if(adapter != null && adapter.getFooterView() == null){
            adapter.setLoadMoreLayout(R.layout.csrec_loading_more_layout);
        }
    }

    /**
     * Clears paging state so the next scroll near the end can request a page again.
     */
    public void resetLoadMore(){
        preItemCount = 0;
        loadingMore = false;
    }
    public void setLayoutManager(RecyclerView.LayoutManager layout){
        recyclerView.setLayoutManager(layout);
    }
    public void setAdapter(LoadMoreAdapter adapter){
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setOnLoadMoreListener(LoadMoreListener listener){
        this.loadMoreListener = listener;
    }

    /**
     * Closes the refresh header; also called by the 5 s timer started in onRefreshBegin.
     */
    public void refreshComplete(){
        this.refreshLayout.refreshComplete();
    }

    public void setOnRefreshListener(RefreshListener listener){
        this.refreshListener = listener;
    }
}
