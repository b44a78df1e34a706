/*
 * Builds the search landing page: a history list whose optional header holds hot search words in a
 * flow layout, plus a button that clears history. initData asks the presenter for hot words.
 * showHotWords adds or removes the header, rebuilds the word chips and then asks the presenter for
 * history, so on that path history loads after hot words. showHistory shows the clear button and
 * the header's divider only when there is history, then refreshes the adapter, which reads the
 * presenter's historyItems list directly. Tapping a chip or a history row starts a search in the
 * hosting SearchActivity, and a row's close button removes that entry.
 */
package com.jalvebex.miroro.view.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.SimpleRecord;
import com.jalvebex.miroro.presenter.search.SearchHomePresenter;
import com.jalvebex.miroro.view.activity.SearchActivity;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 搜索首页
 */

public class SearchHomePageFragment extends BaseFragment implements View.OnClickListener
{
    private SwipRefreshRecyclerView recyclerView;

    private RecyclerAdapter<SimpleRecord> historyAdapter;

    /**
     * Inflated once in initView and added to or removed from the list as hot words appear or
     * vanish; it also holds the divider that showHistory toggles.
     */
    private View headerView;

    private SearchHomePresenter historyManager;

    private TextView   clearHistoryView;

    // 搜索热词
    private FlowLayout hotWordsLayout;
    private View dividerView;

    public SearchHomePageFragment()
    {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created here so that initView can hand its historyItems list to the adapter.
        historyManager = new SearchHomePresenter();
    }


    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_search_home_page, container, false);

        clearHistoryView = (TextView) rootView.findViewById(R.id.clear_history);

        recyclerView = (SwipRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setPullEnabled(false);
        recyclerView.setDefaultLayoutManager();
        recyclerView.setCanLoadMore(false);
        historyAdapter = new RecyclerAdapter<SimpleRecord>(historyManager.historyItems, R.layout.item_search_history, new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Adapter positions count the header, so the header count is subtracted: with the
                // hot-word header present, position 1 becomes history index 0, and any result
                // outside the history list is ignored.
                int realPosition = position - recyclerView.getHeaderViewsCount();
                if ((realPosition >= 0) && (realPosition < historyManager.historyItems.size()))
                {
                    switch(view.getId())
                    {
                        // Close-button clicks reach this listener because bindItem registers them,
                        // so the view id tells a delete apart from a plain row tap.
                        case R.id.close:
                            historyManager.removeHistoryItem(realPosition);
                            break;
                        default:
                            SimpleRecord record = historyManager.historyItems.get(realPosition);
                            ((SearchActivity)context).search(record.name, null);
                            break;
                    }
                }
            }
        })
        {
            @Override
            public void bindItem(ViewHolder holder, SimpleRecord item)
            {
                holder.setText(R.id.text, item.name);
                // Routes clicks on the close icon to the adapter's item listener, where the id is
                // checked.
                holder.addOnClickListener(R.id.close);
            }
        };
        recyclerView.setAdapter(historyAdapter);
        // Inflated against the list for layout parameters but not attached; showHotWords decides
        // whether it is added.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_search_home_page, recyclerView, false);
        hotWordsLayout = (FlowLayout) headerView.findViewById(R.id.flowlayout);
        dividerView = headerView.findViewById(R.id.line);
        clearHistoryView.setOnClickListener(this);
        // The presenter is attached only after every view it may update, including the header's
        // flow layout and divider, has been looked up.
        historyManager.attach(this);
        return rootView;
    }


    @Override
    protected void initData()
    {
        historyManager.loadHotWords();
    }

    @Override
    public void onDestroyView()
    {
        historyManager.detach();
        super.onDestroyView();
    }


    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.clear_history:
                historyManager.clearHistory();
                break;
            default:
                // 设置的是热搜
                Object tag = v.getTag();
                if (tag instanceof String)
                {
                    ((SearchActivity)context).search((String) tag, null);
                }
                break;
        }
    }

    public void showHotWords(List<String> hotWords)
    {
        // An empty or null list removes the header so no blank hot-word area shows; the contains
        // checks keep the header from being added twice.
        if (StringUtils.isListEmpty(hotWords))
        {
            if (recyclerView.containsHeaderView(headerView))
            {
                recyclerView.removeHeaderView(headerView);
            }
        }
        else
        {
            if (!recyclerView.containsHeaderView(headerView))
            {
                recyclerView.addHeaderView(headerView);
            }
            // Old chips are cleared first so repeated calls don't pile up duplicate words.
            hotWordsLayout.removeAllViews();
            for (String hotWord : hotWords)
            {
                View view = LayoutInflater.from(context).inflate(R.layout.item_search_hot_list, hotWordsLayout, false);
                TextView textView = (TextView) view.findViewById(R.id.tv_tag);
                textView.setText(hotWord);
                textView.setTag(hotWord);
                // Each chip uses this fragment as its click listener, landing in the default
                // branch of onClick.
                textView.setOnClickListener(this);
                textView.setClickable(true);
                hotWordsLayout.addView(view);
            }
        }
        // History is loaded whether or not any hot words were found.
        historyManager.loadHistory();
    }

    public void showHistory(List<SimpleRecord> historyItems)
    {
        // The divider lives in the header, so it is hidden together with the clear button when
        // history is empty.
        if (StringUtils.isListEmpty(historyItems))
        {
            clearHistoryView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        else
        {
            clearHistoryView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
        historyAdapter.notifyDataSetChanged();
    }

    public void refreshHistory()
    {
        // Reloads only the history list and leaves the hot words as they are.
        historyManager.loadHistory();
    }
}
