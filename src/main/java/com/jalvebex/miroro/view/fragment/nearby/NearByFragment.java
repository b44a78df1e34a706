package com.jalvebex.miroro.view.fragment.nearby;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.presenter.nearby.HotCityPresenter;
import com.jalvebex.miroro.toolkit.analytics.Analytics;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.utils.KasUtil;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.view.adapter.listitem.GameZoneAdapter;
import com.jalvebex.miroro.view.adapter.listitem.PannelItemDecoration;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.fragment.homepage.RecyclerViewOnScrollListener;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.photoview.DynamicPhotoViewPager;
import com.jalvebex.miroro.widget.photoview.NearByPhotoViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import com.jalvebex.miroro.widget.timeline.ZoomHelper;

/**
 * 附近和最热
 */

public class NearByFragment extends BaseFragment {

    private HotCityPresenter presenter;
    private GameZoneAdapter adapter;
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private boolean isHot;
    private int cardWidth;
    private int padding;
    private RecyclerViewOnScrollListener scrollListener;
    private ZoomHelper zoomHelper;
    private View rootView;
    private boolean isFirstLoad = true;
    private boolean isRefreshing = false;

    public static NearByFragment newInstance(String mBreakPoint,
                                             String city,
                                             String gps,
                                             boolean ifHot,
                                             int padding,
                                             ArrayList<ListItem> tempList,
                                             RecyclerViewOnScrollListener scrollListener) {
        NearByFragment fragment = new NearByFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("listItems", tempList);
        bundle.putString("breakPoint", mBreakPoint);
        bundle.putString("gps", gps);
        bundle.putString("city", city);
        bundle.putBoolean("ishot", ifHot);
        bundle.putInt("padding", padding);
        fragment.setArguments(bundle);
        fragment.scrollListener = scrollListener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String breakPoint = bundle.getString("breakPoint");
        ArrayList<ListItem> tempList = (ArrayList<ListItem>) bundle.getSerializable("listItems");
        isHot = bundle.getBoolean("ishot");
        padding = bundle.getInt("padding");
        String city = bundle.getString("city");
        String gps = bundle.getString("gps");
        presenter = new HotCityPresenter(tempList, breakPoint, city, gps);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        rootView = view.findViewById(R.id.rl_root);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFirstLoad = true;
                if (isHot) {
                    presenter.loadCities(true, true);
                } else {
                    presenter.loadHotCities(true, true);
                }
            }
        });
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.rv_neraby);
        recyclerView.setLoadMoreView(new DefaultLoadMoreView(context));
        context.getResources().getDimensionPixelSize(R.dimen.feed_back_5dp);
        recyclerView.getRecyclerView().setPadding(0, padding, 0, 0);
        recyclerView.setProgressViewOffset(false, padding, (int) (padding * 1.5));
        if (scrollListener != null) {
            recyclerView.getRecyclerView().addOnScrollListener(scrollListener);
        }
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.getRecyclerView().setClipChildren(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int result = 2;
                if (!recyclerView.isHeaderPosition(position) && !recyclerView.isFooterPosition(position)) {
                    int pos = position - recyclerView.getHeaderViewsCount();
                    if (pos >= 0 && pos < presenter.cities.size()) {
                        result = GameZoneAdapter.getSpanSize(adapter.getItemViewType(pos), 2);
                    }
                }
                return result;
            }
        });

        PannelItemDecoration decoration = new PannelItemDecoration(layoutManager, AppUtils.dp2px(context, 2));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getRecyclerView().addItemDecoration(decoration);
        adapter = new GameZoneAdapter(presenter.cities, new ListItemClickListener<ListItem>() {
            @Override
            public void onItemClick(View view, ListItem item) {
                if (item != null) {
                    JSONObject jsonObject = KasUtil.buildJson("_fromView", isHot ? "67" : "63");

                    if (item.mType.equals("8") && item.mTimeLine != null
                            && !Utils.isEmpty(item.mTimeLine.mAttachments)) {
                        final DynamicPhotoViewPager viewPager =
                                (DynamicPhotoViewPager) ((Activity) context).findViewById(R.id.expanded_image);
                        if (viewPager != null) {
                            if (!viewPager.isInitialized()) {
                                viewPager.initView(context);
                            }
                            viewPager.setBackClickListner(new DynamicPhotoViewPager.BackClickListener() {
                                @Override
                                public void onBackClick() {
                                    ((NearByPhotoViewAdapter) viewPager.getAdapter()).getCurrentView().firePhotoClick();
                                }
                            });
                            zoomHelper = new ZoomHelper(rootView, viewPager);
                            zoomHelper.zoomIn(view);
                            List<String> picList = new ArrayList<>();
                            for (int i = 0; i < item.mTimeLine.mAttachments.size(); i++) {
                                picList.add(item.mTimeLine.mAttachments.get(i).mImageUrl);
                            }
                            viewPager.setAdapter(new NearByPhotoViewAdapter(zoomHelper, context, item.mTimeLine.mAttachments));
                            viewPager.setPicList(picList);
                            viewPager.adjustForNavigationBar(getActivity());
                            viewPager.bindTimeLine(item.mTimeLine);
                            viewPager.setTypeDataInfo(jsonObject.toString());
                            viewPager.setCurrentItem(0);
                            if (isHot) {
                                Analytics.report("37");
                                EventTracker.onEvent(context, KasUtil.buildJsonString("_fromView", "67"));
                            } else {
                                Analytics.report("34");
                                EventTracker.onEvent(context, KasUtil.buildJsonString("_fromView", "63"));
                            }
                        }
                    } else {
                        KasUtil.openListItem(context, item, jsonObject);
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);

        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                isFirstLoad = false;
                if (isHot) {
                    presenter.loadCities(false, true);
                } else {
                    presenter.loadHotCities(false, true);
                }
            }
        });

        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                if (isHot) {
                    presenter.loadCities(true, true);
                } else {
                    presenter.loadHotCities(true, true);
                }
            }
        });
        return view;
    }

    @Override
    protected void loadInitialData() {
        cardWidth = (AppUtils.getScreenSize(context).x - AppUtils.dp2px(context, 50)) / 2;
        presenter.attachView(this);
        if (presenter != null && isHot) {
            presenter.loadCities(true, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }


    public void notifyDataChanged(int dataCount) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showState(int state) {
        switch (state) {
            case 1:
                if (!isRefreshing && isFirstLoad) {
                    emptyView.showView(1);
                    recyclerView.setVisibility(View.GONE);
                }

                break;
            case 2:
                if (isRefreshing) {
                    recyclerView.stopRefreshing();
                    isRefreshing = false;
                }
                isFirstLoad = false;
                emptyView.showView(2);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.finishLoadMore();

                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
            case 7:
                tv.miroro.zues.utils.T.show(context, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            default:
                break;
        }
    }

    public void updatePadding(int padding) {
        recyclerView.getRecyclerView().setPadding(0, padding, 0, 0);
        recyclerView.setProgressViewOffset(false, padding, (int) (padding * 1.5));
    }

    public void refreshByLocation(String newCityCode, String newCityName) {
        if (recyclerView != null && !recyclerView.isRefreshing()
                && recyclerView.isPullEnabled()) {
            isRefreshing = true;
            recyclerView.scrollToPosition(0);
            recyclerView.setRefreshing(true);
            if (presenter != null) {
                presenter.cityCode = newCityCode;
                presenter.cityName = newCityName;
                if (isHot) {
                    presenter.loadCities(true, true);
                } else {
                    presenter.loadHotCities(true, true);
                }
            }
        }
    }

    public void refresh() {
        if (recyclerView != null && !recyclerView.isRefreshing() && recyclerView.isPullEnabled()) {
            isRefreshing = true;
            recyclerView.scrollToPosition(0);
            recyclerView.setRefreshing(true);
            if (presenter != null) {
                if (isHot) {
                    presenter.loadCities(true, true);
                } else {
                    presenter.loadHotCities(true, true);
                }
            }
        }
    }
}
