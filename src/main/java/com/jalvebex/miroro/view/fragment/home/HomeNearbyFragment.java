package com.jalvebex.miroro.view.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.ItemInfo;
import com.jalvebex.miroro.view.adapter.NearbyAdapter;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class HomeNearbyFragment extends BaseFragment
{
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;

    private GridLayoutManager layoutManager;
    private NearbyAdapter adapter;
    private List<ItemInfo> items = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home_nearby, container, false);

        TextView title = (TextView) view.findViewById(R.id.tittle_name);
        title.setText(R.string.discover_nearby);

        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.rv_nearby_content);
        layoutManager = new GridLayoutManager(activity, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // the header item spans the whole row
                ItemInfo item = items.get(position);
                if("Header".equals(item.url))
                {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    protected void onDataLoad()
    {
        adapter = new NearbyAdapter(activity, items, new OnItemClickListener<ItemInfo>()
        {
            @Override
            public void onItemClick(View view, ItemInfo item)
            {

            }
        });
        recyclerView.setAdapter(adapter);
        loadItems();
    }

    @Override
    protected void releaseView()
    {
        recyclerView = null;
        emptyView = null;
        if(items != null)
        {
            items.clear();
            items = null;
        }
        layoutManager = null;
        adapter = null;
    }

    private void loadItems()
    {
        ItemInfo header = new ItemInfo("");
        header.url = "Header";
        items.add(header);
        for (int i = 0; i < 32; ++i)
        {
            items.add(new ItemInfo("" + i));
        }
        adapter.notifyDataSetChanged();
    }
}
