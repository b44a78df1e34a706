/*
 * Shows keyword suggestions for the text being typed and turns a tapped suggestion into a search
 * in the hosting SearchActivity. The presenter is created in onCreate, attached in initData and
 * detached in onDestroyView. search checks the network first and only then asks the presenter to
 * load suggestions. The adapter reads the presenter's suggestions list directly, so refreshAdapter
 * must be called after that list changes for the rows to update.
 */
package com.jalvebex.miroro.view.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.presenter.search.SearchAssociatedPresenter;
import com.jalvebex.miroro.view.activity.SearchActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 搜索联想
 */

public class SearchAssociatedFragment extends BaseFragment
{
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView       emptyView;

    private SearchAssociatedPresenter presenter;

    private RecyclerAdapter<String> adapter;

    public SearchAssociatedFragment()
    {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here, before initView hands its suggestions list to the adapter, so it must
        // exist before the view is built.
        presenter = new SearchAssociatedPresenter();
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);

        recyclerView = (SwipRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setPullEnabled(false);
        emptyView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);
        recyclerView.setDefaultLayoutManager();
        recyclerView.setCanLoadMore(false);
        adapter = new RecyclerAdapter<String>(presenter.suggestions,R.layout.item_search_associated,new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Reads from the same list the adapter shows, so the position maps straight to the
                // tapped word; the cast needs the host to be a SearchActivity, otherwise it throws
                // ClassCastException.
                String str = presenter.suggestions.get(position);
                ((SearchActivity)context).search(str, null);
            }
        })
        {
            @Override
            public void bindItem(ViewHolder holder, String item)
            {
                holder.setText(R.id.tv_key_word,item);
            }
        };
        recyclerView.setAdapter(adapter);
        return rootView;
    }


    @Override
    protected void initData()
    {
        presenter.attach(this);
    }

    @Override
    public void onDestroyView()
    {
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void setLoadState(int state)
    {
        // Each handled state shows either the list or the empty view, never both; any value other
        // than 1, 2 or 3 changes nothing.
        switch(state)
        {
            case 1:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 3:
                recyclerView.setVisibility(View.GONE);
                emptyView.showView(3);
                break;
        }
    }

    public void search(String keyword)
    {
        // Without a network no request is made, and state 3 hides the list in favour of the empty
        // view.
        if (!DeviceUtils.isNetworkAvailable())
        {
            setLoadState(3);
            return;
        }
        // The presenter fills the shared suggestions list, which is only redrawn once
        // refreshAdapter is called.
        presenter.loadSuggestions(keyword);
    }

    public void refreshAdapter()
    {
        adapter.notifyDataSetChanged();
    }
}
