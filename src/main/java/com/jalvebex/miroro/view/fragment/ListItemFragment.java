/*
 * Shows a two-column grid of CategoryItem entries loaded by a ListItemPresenter, with
 * pull-to-refresh, load-more paging and an empty/loading/error view. onCreate picks the presenter
 * from the "fromView" argument. createContentView builds the adapter over the presenter's items
 * and then attaches the fragment to the presenter. The showState and onLoadResult overrides switch
 * between the list and the empty view. isRefreshing and firstLoad carry state between these calls.
 * lazyLoad starts the first fetch only when autoLoad is set and the network is up, and loadOnce
 * keeps that first fetch from repeating.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.presenter.ListItemPresenter;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.filter.RoomListAdapter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import org.json.JSONObject;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class ListItemFragment extends BaseFragment {

    private SwipRefreshRecyclerView recyclerView;
    private RoomListAdapter adapter;
    private ListItemPresenter dataSource;
    private EmptyLoadingView emptyView;
    private View headerView;
    private TextView headerCountText;
    /**
     * JSON with "_fromView" and "_fromPos" that is passed along whenever an item is opened; it
     * stays null when fromView is empty.
     */
    private JSONObject statParams;

    private String fromView;
    /**
     * Only newInstance sets autoLoad; loaded flips once in loadOnce; isRefreshing lasts from a
     * pull until state 2; firstLoad stays true until the first state 2 and is reset by the reload
     * button.
     */
    private boolean autoLoad = false;
    private boolean loaded = false;
    private boolean isRefreshing = false;
    private boolean firstLoad = true;

    public static ListItemFragment newInstance(String fromView) {
        ListItemFragment f = new ListItemFragment();
        Bundle args = new Bundle();
        args.putString("fromView", fromView);
        args.putBoolean("autoLoad", true);
        f.setArguments(args);
        return f;
    }

    /**
     * No autoLoad flag is stored, so lazyLoad never fetches for this instance and loadOnce has to
     * be called from outside; the item is read only when fromView is "6".
     */
    public static ListItemFragment newInstanceWithItem(String fromView, CategoryItem item) {
        ListItemFragment f = new ListItemFragment();
        Bundle args = new Bundle();
        args.putString("fromView", fromView);
        args.putSerializable("moreItem", item);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        fromView = args.getString("fromView");
        autoLoad = args.getBoolean("autoLoad", false);
        // Only "6" and "5" create a presenter; createContentView uses dataSource without a null
        // check, so fromView must be one of these two.
        if ("6".equals(fromView)) {
            CategoryItem moreItem = (CategoryItem) args.getSerializable("moreItem");
            dataSource = new ListItemPresenter(fromView, moreItem);
        } else if ("5".equals(fromView)) {
            dataSource = new ListItemPresenter(fromView);
        }

        initStatParams();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listitem, container, false);
        recyclerView = (SwipRefreshRecyclerView) v.findViewById(R.id.recycler_view);
        adjustPadding();
        adapter = new RoomListAdapter(fromView, dataSource.items, new OnItemClickListener<CategoryItem>() {
            @Override
            public void onItemClick(View itemView, CategoryItem data) {
                int id = itemView.getId();
                LoginHelper.openItem(mContext, data, statParams);
            }
        });
        recyclerView.setAdapter(adapter);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers and footers span both columns. Otherwise the adapter position drops the
                // header count: with one header, position 3 becomes dataPos 2. Positions outside
                // the item list keep the full width.
                int spanSize = 2;
                if (!recyclerView.isHeaderPosition(position) && !recyclerView.isFooterPosition(position)) {
                    int dataPos = position - recyclerView.getHeaderViewsCount();
                    if (dataPos >= 0 && dataPos < dataSource.items.size()) {
                        int type = adapter.getItemViewType(dataPos);
                        // view types 1 and 2 take half a row, all others the full row
                        if (type != 3 && type != 4 && type != 5 && type != 6
                                && type != 1000 && type != 7 && (type == 1 || type == 2)) {
                            spanSize = 1;
                        }
                    }
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Passes false for the next page, while pull-to-refresh and reload pass true.
                dataSource.refresh(false);
            }
        });
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the request so that state 1 leaves the list visible and state 2 knows
                // to stop the pull spinner.
                isRefreshing = true;
                dataSource.refresh(true);
            }
        });

        emptyView = (EmptyLoadingView) v.findViewById(R.id.empty_view);
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting firstLoad lets state 1 show the loading view again after an error
                // screen.
                firstLoad = true;
                dataSource.refresh(true);
            }
        });

        // Attached only after recyclerView, adapter and emptyView exist, since showState uses
        // them; onDestroyView detaches.
        dataSource.attach(this);

        return v;
    }

    @Override
    protected void lazyLoad() {
        // With no network, state 3 is shown and no request is made, even when autoLoad is set.
        if (!DeviceUtils.isNetworkAvailable()) {
            showState(3);
        } else if (autoLoad) {
            loadOnce();
        }
    }

    @Override
    public void onDestroyView() {
        dataSource.detach();
        super.onDestroyView();
    }

    @Override
    public void showState(int state) {
        switch (state) {
            // States 3 to 6 hide the list and let emptyView pick its own layout for the state
            // code.
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(state);
                break;
            case 1:
                // The full loading view appears only on a first load that is not a pull, so paging
                // and pulls keep the current list on screen.
                if (!isRefreshing && firstLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.showView(1);
                }
                break;
            case 2:
                if (isRefreshing) {
                    recyclerView.stopRefreshing();
                    isRefreshing = false;
                }
                // On state 2, first-load mode ends and the load-more footer is finished before the
                // list is shown.
                firstLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.finishLoadMore();
                break;
            // State 8 turns paging back on. State 7 shows a toast and turns paging off until a
            // later state 8.
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
            case 7:
                ToastUtils.show(mContext, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            default:
                break;
        }
    }

    public void showSearchHeader(CategoryItem searchItem) {
        // The header is inflated once and reused, and it is added only if missing, so repeated
        // calls never stack headers. A null searchItem leaves the header as it is but still
        // refreshes the adapter.
        if (headerView == null) {
            headerView = LayoutInflater.from(mContext).inflate(R.layout.header_search_result, recyclerView, false);
            headerCountText = (TextView) headerView.findViewById(R.id.tv_count);
        }
        if (searchItem != null) {
            if (!recyclerView.containsHeaderView(headerView)) {
                recyclerView.addHeaderView(headerView);
            }
            int grayColor = ContextCompat.getColor(mContext, R.color.kas_gray);
            int yellowColor = ContextCompat.getColor(mContext, R.color.kas_yellow);
            Spanny sb = new Spanny();
            // Builds gray text, then the count formatted by NumberFormatUtil in yellow, then gray
            // text, as one styled string.
            sb.appendSpan(mContext.getString(R.string.search_result_str01), new ForegroundColorSpan(grayColor))
                    .appendSpan(NumberFormatUtil.format(searchItem.count), new ForegroundColorSpan(yellowColor))
                    .appendSpan(mContext.getString(R.string.search_result_str02), new ForegroundColorSpan(grayColor));
            headerCountText.setText(sb);
        }
        adapter.notifyDataSetChanged();
    }

    private void adjustPadding() {
        final int PADDING = DeviceUtils.dp2px(mContext, 5);
        if ("6".equals(fromView)) {
        } else if ("5".equals(fromView)) {

        }
        // Both fromView values end up with the same 5dp left and right padding on the inner
        // RecyclerView.
        recyclerView.getRecyclerView().setPadding(PADDING, 0, PADDING, 0);
    }

    private void initStatParams() {
        if (!StringUtils.isEmpty(fromView)) {
            // "_fromPos" is always "3" for items opened from this list.
            statParams = LoginHelper.buildJson("_fromView", fromView, "_fromPos", "3");
        }
    }

    public void loadOnce() {
        // loaded is set only when a request was sent, so a call made while dataSource is null can
        // still fetch later.
        if (!loaded && null != dataSource) {
            dataSource.refresh(true);
            loaded = true;
        }
    }

    @Override
    public void onLoadResult(boolean success, int errorId, String message) {
        super.onLoadResult(success, errorId, message);
        // On failure the load-more footer is stopped so paging can be tried again; the null check
        // covers calls made when no view has been created.
        if (!success && recyclerView != null) {
            recyclerView.finishLoadMore();
        }
    }
}
