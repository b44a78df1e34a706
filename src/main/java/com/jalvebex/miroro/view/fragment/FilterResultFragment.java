/*
 * Shows a filtered result list as a two-column grid with an optional auto-playing banner header.
 * Refresh, load-more and reload gestures go to a FilterResultPresenter built from the fragment
 * arguments. The presenter reports back through updateStatus, which switches between the list and
 * the empty/loading view and stops the pull spinner. The refreshing and firstPage flags tell
 * updateStatus which gesture started the request. Visibility changes, resume and pause share
 * lastRefreshTime, so a page loads on first show and reloads only after five minutes. A host may
 * call setScrollListener before or after the view exists, and startRefresh on a tab click.
 */
package com.jalvebex.miroro.view.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.presenter.filter.FilterResultPresenter;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.view.adapter.listitem.ListItemAdapter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.MyRecyclerScrollListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.jalvebex.miroro.widget.post.PostView;

import java.util.ArrayList;

import org.json.JSONObject;

public class FilterResultFragment extends BaseFragment {
    private View posterView;
    private PostView bannerView;
    private EmptyLoadingView emptyLoadingView;
    private SwipRefreshRecyclerView refreshRecyclerView;
    private ListItemAdapter listAdapter;
    private FilterResultPresenter presenter;
    private MyRecyclerScrollListener scrollListener;
    /**
     * True from a pull or startRefresh until the next success or error status, so updateStatus
     * knows to stop the spinner and skips the full-screen loading view.
     */
    private boolean refreshing = false;
    /**
     * Stays true until the first successful page, and while true a loading status replaces the
     * list with the loading view; load-more clears it and the reload button sets it again.
     */
    private boolean firstPage = true;
    /**
     * Zero means the page has never been loaded here; otherwise it holds the millisecond time of
     * the last visibility check, pause or refresh, which refreshIfStale compares against a
     * five-minute window.
     */
    private long lastRefreshTime = 0;

    /**
     * items and posterData may be null when the page has no preloaded content; they are stored as
     * Serializable so the Bundle can carry them.
     */
    public static FilterResultFragment newInstance(String targetKey, String breakPoint, ArrayList<ListItem> items, ArrayList<ListItem> posterData) {
        FilterResultFragment f = new FilterResultFragment();
        Bundle args = new Bundle();
        args.putString("targetKey", targetKey);
        args.putSerializable("data", items);
        args.putString("breakPoint", breakPoint);
        args.putSerializable("posterData", posterData);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        String targetKey = arguments.getString("targetKey");
        String breakPoint = arguments.getString("breakPoint");
        // Unchecked casts back from the Serializable values stored by newInstance; each is null
        // when none was passed.
        ArrayList<ListItem> items = (ArrayList<ListItem>) arguments.getSerializable("data");
        ArrayList<ListItem> posterData = (ArrayList<ListItem>) arguments.getSerializable("posterData");
        presenter = new FilterResultPresenter(targetKey, breakPoint, items, posterData);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filter_live_result, container, false);
        emptyLoadingView = (EmptyLoadingView) root.findViewById(R.id.empty_view);
        refreshRecyclerView = (SwipRefreshRecyclerView) root.findViewById(R.id.lv_list);
        // With clipping off, items and the header can draw into the recycler padding that
        // updateLayoutOffset sets.
        refreshRecyclerView.getRecyclerView().setClipToPadding(false);
        refreshRecyclerView.getRecyclerView().setClipChildren(false);
        refreshRecyclerView.setPullEnabled(true);
        refreshRecyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the request so that the success or error status that follows stops
                // the pull spinner.
                refreshing = true;
                presenter.requestList(true);
            }
        });
        refreshRecyclerView.setCanLoadMore(true);
        refreshRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more must never bring back the full-screen loading view, so the
                // first-page state ends here.
                firstPage = false;
                presenter.requestList(false);
            }
        });
        initAdapter();
        refreshRecyclerView.setAdapter(listAdapter);
        final GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows always fill both columns.
                if (refreshRecyclerView.isHeaderPosition(position)
                        || refreshRecyclerView.isFooterPosition(position)) {
                    return 2;
                }
                // Converts an adapter position to a list index, e.g. with one banner header
                // position 3 becomes item 2; indexes outside the presenter's list fall back to a
                // full row.
                position -= refreshRecyclerView.getHeaderViewsCount();
                if (position >= 0 && position < presenter.items.size()) {
                    int type = listAdapter.getItemViewType(position);
                    // view types 1 and 2 take half the row, everything else the full row
                    if (type != 3 && type != 4 && type != 5 && type != 6
                            && (type == 1 || type == 2)) {
                        return 1;
                    }
                }
                return 2;
            }
        });
        refreshRecyclerView.setLayoutManager(manager);

        // Applies the padding now that the recycler exists, which also covers a scroll listener
        // that was set before the view was created.
        updateLayoutOffset();

        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload starts over as a first-page load, so the loading view is shown again.
                firstPage = true;
                presenter.requestList(true);
            }
        });

        // The banner header is inflated once here but is attached only by refreshBanner, and only
        // when recommended items exist.
        posterView = inflater.inflate(R.layout.list_item_poster_view, refreshRecyclerView, false);
        bannerView = (PostView) posterView.findViewById(R.id.banner);
        bannerView.setAutoPlay(true);
        ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
        Point point = AppUtils.getScreenSize(context);
        lp.width = point.x;
        // Keeps a 720:288 ratio to the screen width, multiplying first so integer division does
        // not truncate: a 1080-px screen gives 1080*288/720 = 432 px, whereas 288/720 alone would
        // be 0.
        lp.height = point.x * 288 / 720;
        bannerView.setLayoutParams(lp);
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
        // Negative left, right and top padding push the banner past the header's edges, which
        // stays visible because clipping is disabled on the recycler.
        posterView.setPadding(-dimensionPixelSize, -2 * dimensionPixelSize, -dimensionPixelSize, 2 * dimensionPixelSize);

        return root;
    }

    public void setScrollListener(MyRecyclerScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        // Re-applies the padding, which has no effect until createView has set
        // refreshRecyclerView.
        updateLayoutOffset();
    }

    private void updateLayoutOffset() {
        if (refreshRecyclerView != null) {
            // An enabled shared scroll listener gets top padding from tab_height_add_space and a
            // pull indicator range of 0 and 50 dp. Otherwise the top padding comes from margin_10
            // and the range is -20 and 30 dp.
            if (scrollListener != null && scrollListener.isEnabled()) {
                int offsetEnd = AppUtils.dipToPx(context, 0f);
                int offsetStart = AppUtils.dipToPx(context, 50f);
                refreshRecyclerView.setProgressViewOffset(true, offsetEnd, offsetStart);
                refreshRecyclerView.setOnScrollListener(scrollListener);
                refreshRecyclerView.getRecyclerView().setPadding(AppUtils.dipToPx(context, 5f),
                        getResources().getDimensionPixelSize(R.dimen.tab_height_add_space),
                        AppUtils.dipToPx(context, 5f), 0);
            } else {
                int offsetEnd = AppUtils.dipToPx(context, -20f);
                int offsetStart = AppUtils.dipToPx(context, 30f);
                refreshRecyclerView.setProgressViewOffset(true, offsetEnd, offsetStart);
                refreshRecyclerView.getRecyclerView().setPadding(AppUtils.dipToPx(context, 5f),
                        getResources().getDimensionPixelSize(R.dimen.margin_10),
                        AppUtils.dipToPx(context, 5f), 0);
            }
        }
    }

    private void initAdapter() {
        // The adapter shares presenter.items, so the presenter's changes appear once
        // notifyDataSetChanged runs.
        listAdapter = new ListItemAdapter(context, presenter.items, new ListItemClickListener<ListItem>() {
            @Override
            public void onItemClick(View view, ListItem item) {
                switch (view.getId()) {
                    case R.id.iv_group_apply:
                        // The apply button acts only for items whose type is "9"; taps on it for
                        // other types do nothing.
                        if ("9".equals(item.type)) {
                            Navigator.openGroupApply(getContext(), item.targetKey, item.name);
                        }
                        break;
                    default:
                        // Any other view opens the item, tagged with origin "7" and with position
                        // "4" for displayStyle "6" items, otherwise "5".
                        JSONObject attachInfo = KasUtil.buildJson(new Object[]{"_fromView", "7", "_fromPos",
                                "6".equals(item.displayStyle) ? "4" : "5"});
                        KasUtil.openListItem(getContext(), item, attachInfo);
                        break;
                }
            }
        });
    }

    public void refreshBanner() {
        // The containsHeaderView check keeps later calls from adding a second banner copy. An
        // empty recommendation list leaves the header as it is and only redraws the list.
        boolean isEmpty = KasUtil.isEmpty(presenter.recommendItems);
        if (!isEmpty) {
            if (!refreshRecyclerView.containsHeaderView(posterView)) {
                refreshRecyclerView.addHeaderView(posterView);
            }
            bannerView.setData(presenter.recommendItems, null,
                    new PostView.OnBannerClick() {
                        @Override
                        public void onBannerClick(View v, int position, Object object) {
                            JSONObject attachInfo = KasUtil.buildJson(new Object[]{"_fromView", "28", "_fromPos", "1"});
                            ListItem item = (ListItem) object;
                            // A click whose object is null does nothing.
                            if (item != null) {
                                KasUtil.openListItem(context, item, attachInfo);
                            }
                        }
                    });
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateStatus(int pageStatus) {
        switch (pageStatus) {
            case 1:
                // The loading view appears only for an initial, non-pull load, so pull refreshes
                // and load-more keep the current list visible.
                if (!refreshing && firstPage) {
                    refreshRecyclerView.setVisibility(View.GONE);
                    emptyLoadingView.showView(1);
                }
                break;
            case 2:
                if (refreshing) {
                    refreshRecyclerView.stopRefreshing();
                    refreshing = false;
                }
                // After any success, later loading statuses no longer hide the list.
                firstPage = false;
                refreshRecyclerView.setVisibility(View.VISIBLE);
                emptyLoadingView.setVisibility(View.GONE);
                // Ends a pending load-more footer; it also runs after refreshes and first loads.
                refreshRecyclerView.finishLoadMore();
                break;
            // These statuses swap the list for the empty view in the matching mode; 3 is also what
            // refreshIfStale reports when there is no network.
            case 3:
            case 4:
            case 5:
            case 6:
                if (refreshing) {
                    refreshRecyclerView.stopRefreshing();
                    refreshing = false;
                }
                refreshRecyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(pageStatus);
                break;
            case 7:
                T.show(context, R.string.str_nomoredata);
                // Load-more stays off until status 8 turns it back on.
                refreshRecyclerView.setCanLoadMore(false);
                break;
            case 8:
                refreshRecyclerView.setCanLoadMore(true);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isViewAttached skips calls before initData or after onDestroyView. Becoming visible may
        // trigger a refresh, and becoming hidden stamps the time that the five-minute window
        // counts from.
        if (isVisibleToUser && presenter != null && presenter.isViewAttached()) {
            refreshIfStale();
        }
        else if (!isVisibleToUser && presenter != null && presenter.isViewAttached()) {
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stamps the pause time only after a first load, so a page that was never loaded still
        // takes the full presenter.refresh path on resume.
        if (lastRefreshTime != 0) {
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user can see checks staleness on resume.
        if (getUserVisibleHint()) {
            refreshIfStale();
        }
    }

    @Override
    protected void initData() {
        // Attaching here lets the presenter call updateStatus; it is detached in onDestroyView
        // before the views are released.
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    protected void releaseViews() {
        refreshRecyclerView = null;
        emptyLoadingView = null;
        listAdapter = null;
    }

    private void refreshIfStale() {
        if (presenter != null) {
            if (!AppUtils.isNetworkAvailable()) {
                updateStatus(3);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // A first visit calls presenter.refresh. Later, coming back 360000 ms after the
                // stamp exceeds 300000 ms and reloads the first page. Coming back after 120000 ms
                // only moves the stamp forward, so the window restarts from every check.
                if (lastRefreshTime == 0) {
                    presenter.refresh();
                    lastRefreshTime = currentTimeMillis;
                } else if (currentTimeMillis - lastRefreshTime > 300000L) {
                    presenter.requestList(true);
                    lastRefreshTime = currentTimeMillis;
                } else {
                    lastRefreshTime = currentTimeMillis;
                }
            }
        }

    }

    public void startRefresh() {
        // The isRefreshing check keeps a second tab click from sending a duplicate request while
        // one is still running.
        if (refreshRecyclerView != null && !refreshRecyclerView.isRefreshing()) {
            refreshing = true;
            // Jumps to the top and stamps the time, so a visibility check that follows right away
            // does not reload again.
            refreshRecyclerView.scrollToPosition(0);
            lastRefreshTime = System.currentTimeMillis();
            refreshRecyclerView.setRefreshing(true);
            presenter.requestList(true);
        }
    }
}
