/*
 * Shows the saved search keywords in a list backed by the presenter's dataList. Tapping a row runs
 * that keyword through the hosting SearchActivity, and tapping a row's close button removes that
 * entry. The clear button empties the whole history through the presenter. showHistory is the
 * refresh point once the data changes; when the history is empty it hides the clear button and
 * switches the activity to the "tag_home" tab. The host context must be a SearchActivity, because
 * both the item click and showHistory cast to it.
 */
package com.jalvebex.miroro.view.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.SearchHistoryItem;
import com.jalvebex.miroro.presenter.search.SearchHistoryPresenter;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.view.activity.SearchActivity;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 搜索历史
 */
public class SearchHistoryFragment extends BaseFragment implements View.OnClickListener {
    private SwipRefreshRecyclerView recyclerView;
    private TextView clearHistoryView;
    private SearchHistoryPresenter presenter;
    private RecyclerAdapter<SearchHistoryItem> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SearchHistoryPresenter();
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_search_history, container, false);
        clearHistoryView = (TextView) contentView.findViewById(R.id.clear_history);
        recyclerView = (SwipRefreshRecyclerView) contentView.findViewById(R.id.recycler_view);
        // History has no paging, so load-more is turned off.
        recyclerView.setCanLoadMore(false);
        recyclerView.setDefaultLayoutManager();
        recyclerView.setPullEnabled(false);
        adapter = new RecyclerAdapter<SearchHistoryItem>(presenter.dataList, R.layout.item_search_history, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions from the listener count header rows, so they are shifted to dataList
                // indexes. For example, with one header, adapter position 3 becomes index 2. The
                // bounds check drops header clicks and positions that are no longer in the list.
                position -= recyclerView.getHeaderViewsCount();
                if (position >= 0 && position < presenter.dataList.size()) {
                    switch (v.getId()) {
                        case R.id.close:
                            presenter.removeHistory(position);
                            break;

                        default:
                            // Any click other than the close button counts as choosing the
                            // keyword. It starts a search in the activity and logs a tracking
                            // event.
                            SearchHistoryItem item = presenter.dataList.get(position);
                            ((SearchActivity) context).search(item.keyword, null);
                            EventTracker.onEvent(context, "搜索_click", "历史点击", new Object[0]);
                            break;
                    }
                }
            }
        }) {
            @Override
            public void bindItem(ViewHolder viewHolder, SearchHistoryItem item) {
                viewHolder.setText(R.id.text, item.keyword);
                // Registering the close view sends its clicks to the same listener, with v set to
                // that view, so the switch above can tell them from row clicks.
                viewHolder.addOnClickListener(new int[]{R.id.close});
            }
        };

        recyclerView.setAdapter(adapter);
        clearHistoryView.setOnClickListener(this);
        presenter.attachView(this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_history:
                presenter.clearHistory();
                break;

            default:
                break;
        }
    }

    public void showHistory(List<SearchHistoryItem> history) {
        // The adapter is notified in both branches, because dataList is the same list the adapter
        // renders.
        if (StringUtils.isEmptyList(history)) {
            clearHistoryView.setVisibility(View.GONE);
            ((SearchActivity) context).switchTab("tag_home");
        } else {
            clearHistoryView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks the presenter to reload the history, which is then shown through the shared list.
     */
    public void refresh() {
        presenter.loadHistory();
    }
}
