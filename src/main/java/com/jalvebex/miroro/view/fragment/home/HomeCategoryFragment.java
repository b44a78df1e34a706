/*
 * Shows a three-column grid of category tiles with pull-to-refresh, paged load-more and an
 * empty/loading overlay, all driven by a presenter created in onCreate. The adapter and the span
 * lookup read the presenter's categories list directly. initView wires refresh, load-more and
 * reload to the presenter's refresh(true) or refresh(false). initData attaches the presenter and
 * starts the first load, and onDestroyView detaches it. The presenter answers through showState
 * codes and onLoadComplete, and two flags, refreshing and emptyStateEnabled, decide whether a
 * loading state may hide the list.
 */
package com.jalvebex.miroro.view.fragment.home;

import android.app.Activity;
import android.content.Intent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.home.HomeCategoryPresenter;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import tv.miroro.zues.utils.NumberFormatUtil;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.utils.DeviceUtils;

/**
 * 首页分类
 */
public class HomeCategoryFragment extends BaseFragment implements View.OnClickListener {
    private SwipRefreshRecyclerView recyclerView;
    private HomeCategoryPresenter categoryData;
    private EmptyLoadingView emptyLoadingView;
    /**
     * True only while a pull-to-refresh is in flight; it keeps state 1 from hiding the list and is
     * cleared when state 2 arrives.
     */
    private boolean refreshing = false;
    /**
     * Whether state 1 may swap the list for the loading view: true at start and after a reload
     * tap, false once a page has shown or while loading more.
     */
    private boolean emptyStateEnabled = true;
    private RecyclerAdapter<CategoryItem> adapter;
    private GridLayoutManager layoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists so that initView's adapter and listeners can hold on to its
        // categories list.
        categoryData = new HomeCategoryPresenter("11");
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_category, container, false);
        emptyLoadingView = ((EmptyLoadingView) view.findViewById(R.id.empty_view));
        recyclerView = ((SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view));

        // With clipping off, the padding scrolls with the content and the tiles may draw into it.
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.getRecyclerView().setClipChildren(false);
        // Gives 5dp of padding on the left, top and right, and none at the bottom.
        int paddingSize = DeviceUtils.dp2px(context, 5.0F);
        recyclerView.getRecyclerView().setPadding(paddingSize, paddingSize, paddingSize, 0);

        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Headers and footers take the full row of 3 cells and each category takes 1. For example,
        // with one header, position 1 maps to item 0 and gets span 1, while a position past the
        // end of the list gets 3.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recyclerView.isHeaderPosition(position) || recyclerView.isFooterPosition(position)) {
                    return 3;
                } else {
                    position = position - recyclerView.getHeaderViewsCount();
                    if (position >= 0 && position < categoryData.categories.size()) {
                        return 1;
                    }
                    return 3;
                }
            }
        });
        adapter = new RecyclerAdapter<CategoryItem>(categoryData.categories, R.layout.list_item_home_category, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Adapter positions count the headers, so they are shifted to list indexes, and
                // taps outside the list are ignored.
                position = position - recyclerView.getHeaderViewsCount();
                if (position < 0 || position >= categoryData.categories.size()) {
                    return;
                }
                CategoryItem item = categoryData.categories.get(position);
                if (getActivity().getIntent().hasExtra("listData")) { // the game tab's picker (Navigator.openGameCategoryForResult): that game's tab
                    // The picked tile's targetKey goes back under "name", and finishing returns
                    // control to the caller.
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("name", item.targetKey));
                    getActivity().finish();
                    return;
                }
                // Outside the picker, a tap opens the item itself.
                LoginHelper.openItem(context, item, null);
            }
        }) {
            @Override
            public void bindItem(RecyclerAdapter.ViewHolder holder, CategoryItem item) {
                // The thumbnail is requested at a third of the screen width, which matches one of
                // the three columns.
                holder.setImage(R.id.iv_thumb, item.icon, R.drawable.game_default_header_icon, FrescoConfig.screenWidth / 3, FrescoConfig.screenWidth / 3);
                holder.setText(R.id.tv_name, item.name);

                // The caption is the formatted live count, then a space and the video count, and
                // each part is skipped when empty. If both are empty the caption stays blank, and
                // a video count alone starts with the space.
                Spanny builder = new Spanny();
                builder.append("");
                if (!StringUtils.isEmpty(item.liveCount)) {
                    builder.append(Html.fromHtml(HomeCategoryFragment.this.context.getString(R.string.live_count, NumberFormatUtil.formatCount(item.liveCount))));
                }
                if (!StringUtils.isEmpty(item.videoCount)) {
                    builder.append(" ");
                    builder.append(Html.fromHtml(HomeCategoryFragment.this.context.getString(R.string.video_count, NumberFormatUtil.formatCount(item.videoCount))));
                }
                holder.setText(R.id.tv_left, builder);

                // Both branches set visibility because view holders are reused and may still show
                // an earlier tile's mark.
                if (TextUtils.isEmpty(item.markIcon)) {
                    holder.getView(R.id.iv_mark).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.iv_mark).setVisibility(View.VISIBLE);
                    holder.setImage(R.id.iv_mark, item.markIcon, R.color.transparent, FrescoConfig.ImageSize.SMALL, FrescoConfig.ImageSize.SMALL);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the request so that the loading state keeps the list on screen during
                // the pull.
                refreshing = true;
                categoryData.refresh(true);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The list already shows pages, so a loading state during load-more must not
                // replace it.
                emptyStateEnabled = false;
                categoryData.refresh(false);
            }
        });

        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is on screen when reload is tapped, so it may show loading again.
                emptyStateEnabled = true;
                categoryData.refresh(true);
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 防止手势穿过到下一层view
                return true;
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        categoryData.attach(this);
        dataLoaded = true; // loaded here: not once more as BaseFragment's first load, whose page would be added twice
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Redraws all tiles from the current categories list.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Without a network the request is skipped and state 3 is shown at once.
     */
    public void loadData() {
        if (!DeviceUtils.isNetworkAvailable()) {
            showState(3);
        } else {
            categoryData.refresh(true);
        }
    }

    @Override
    public void onDestroyView() {
        categoryData.detach();
        super.onDestroyView();
    }

    /**
     * Handles the presenter's numeric state codes; unknown codes do nothing.
     */
    @Override
    public void showState(int state) {
        switch (state) {
            case 1:
                // The loading view appears only on a first load or a reload, never over a list
                // already filled.
                if (!refreshing && emptyStateEnabled) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLoadingView.showView(1);
                }
                break;
            case 2:
                if (refreshing) {
                    recyclerView.stopRefreshing();
                    refreshing = false;
                }
                // Once a page has shown, later loading states leave the list alone until a reload
                // tap.
                emptyStateEnabled = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyLoadingView.setVisibility(View.GONE);
                // Notifies whatever adapter the inner RecyclerView holds, which is the one set in
                // initView.
                recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                recyclerView.finishLoadMore(); // the page came: its footer goes and the next one may load
                break;
            // States 3 to 6 hide the list and pass the code on to the empty view to pick its
            // display.
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(state);
                break;
            // State 7 ends paging with a toast, and state 8 turns load-more back on.
            case 7:
                ToastUtils.show(context, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
        }
    }

    @Override
    public void onLoadComplete(boolean success, int reason, @Nullable String tag) {
        super.onLoadComplete(success, reason, tag);
        // A failed request also clears the load-more footer; the null check covers a callback
        // before initView has run.
        if (!success && recyclerView != null) {
            recyclerView.finishLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                getActivity().finish();
                break;
            case R.id.right_img:
                Navigator.openSearch(context);
                break;
            default:
        }
    }

}
