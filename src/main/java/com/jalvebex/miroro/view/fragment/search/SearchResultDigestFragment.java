/*
 * Shows the digest page of a search result: a list of panels passed in as arguments and laid out
 * in a two-column grid. newInstance stores the panels in the arguments, onCreate copies them into
 * pannelItems, initView builds the adapter and grid, and initData hands the list to the adapter.
 * Tapping a panel header that has a target key posts bus event 60 carrying that key, which
 * SearchResultFragment uses to switch tabs. Tapping a category item opens it through LoginHelper
 * with source parameters built on first use.
 */
package com.jalvebex.miroro.view.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.filter.PanelAdapter;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 搜索结果精华页
 */

public class SearchResultDigestFragment extends BaseFragment
{
    private SwipRefreshRecyclerView recyclerView;

    /**
     * 标示是从那个页面进来的
     */
    private JSONObject statParams;

    // 跟搜索结果相关的信息
    private List<Packet> pannelItems = new ArrayList<>();

    private PanelAdapter adapter;

    public SearchResultDigestFragment()
    {

    }

    /***
     * @param list 面板列表
     */
    public static SearchResultDigestFragment newInstance(ArrayList<Packet> list)
    {
        SearchResultDigestFragment fragment = new SearchResultDigestFragment();
        Bundle bundle = new Bundle();
        // Stored as Serializable under pannelList, the same key onCreate reads back.
        bundle.putSerializable("pannelList", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Expects the arguments set by newInstance; an empty or null list leaves pannelItems
        // empty, so the grid shows nothing.
        List<Packet> data = (List<Packet>) arg.getSerializable("pannelList");
        if (!StringUtils.isListEmpty(data))
        {
            // Copies into the fragment's own list instead of keeping the argument list itself.
            pannelItems.clear();
            pannelItems.addAll(data);
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);

        recyclerView = (SwipRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setPullEnabled(false);
        // The 5dp side padding with clipToPadding off keeps the inset at rest but lets items
        // scroll through the padded area.
        int padding = DeviceUtils.dp2px(context, 5.0f);
        recyclerView.getRecyclerView().setPadding(padding, 0, padding, 0);
        recyclerView.getRecyclerView().setClipToPadding(false);
        adapter = new PanelAdapter("6", new OnItemClickListener<Packet>()
        {
            @Override
            public void onItemClick(View v, final Packet item)
            {
                // Only headers with a non-empty target key post the event, so the result page
                // always gets a key it can match against its tabs.
                if ((item.header != null) && (!StringUtils.isEmpty(item.header.targetKey)))
                {
                    RxBusHelper.post2(new BusEvent(60, item.header.targetKey));
                }
            }
        }, new OnItemClickListener<CategoryItem>()
        {
            @Override
            public void onItemClick(View v, final CategoryItem item)
            {
                // Built once, on the first item tap, and reused for every later tap.
                if (statParams == null)
                {
                    statParams = LoginHelper.buildJson("_fromView", "6", "_fromPos", "3");
                }
                LoginHelper.openItem(context, item, statParams);
            }
        });
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                int spanCount = 2;
                // Headers and footers take both columns.
                if ((recyclerView.isHeaderPosition(position)) || (recyclerView.isFooterPosition(position)))
                {
                    return spanCount;
                }
                else
                {
                    // The adapter knows nothing of the list's header views, so its view type is
                    // looked up at the position minus the header count.
                    int realPosition = position - recyclerView.getHeaderViewsCount();
                    // 这两种类型各占半行
                    switch(adapter.getItemViewType(realPosition))
                    {
                        case 11:
                        case 12:
                            // Two consecutive items of these types share one row, for example a
                            // type 11 followed by a type 12; every other type keeps the full span
                            // of 2.
                            spanCount = 1;
                            break;
                    }
                    return spanCount;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setCanLoadMore(false);
        // The shared layout's empty view is hidden at once because the data is already in hand.
        rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        return rootView;
    }


    @Override
    protected void initData()
    {
        // The adapter gets the list copied in onCreate; no load is requested here.
        adapter.setItems(pannelItems);
        adapter.notifyDataSetChanged();
    }

}
