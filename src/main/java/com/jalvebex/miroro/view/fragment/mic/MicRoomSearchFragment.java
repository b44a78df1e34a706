/*
 * Runs a keyword search over mic rooms and shows the results in a list. Pressing the keyboard's
 * search or Enter action, or tapping the search icon, trims the box text and, if it is not empty,
 * resets paging and hands the keyword to the presenter. The presenter's dataList is shared with
 * the adapter, and the presenter reports back through setViewState and refreshAdapter. The
 * presenter is created in onCreate, attached once the views exist in initView, and detached in
 * onDestroyView before the views are torn down.
 */
package com.jalvebex.miroro.view.fragment.mic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.presenter.mic.MicRoomSearchPresenter;
import com.jalvebex.miroro.view.adapter.mic.SearchResultAdapter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import tv.miroro.zues.toolkit.simple.SimpleTextWatcher;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.edittext.ClearEditText;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;

public class MicRoomSearchFragment extends BaseFragment implements View.OnClickListener {

    private ClearEditText searchText;
    private EmptyLoadingView emptyView;
    private SwipRefreshRecyclerView recyclerView;
    private MicRoomSearchPresenter presenter;
    private SearchResultAdapter adapter;
    /**
     * 是否第一次加载
     */
    private boolean initialLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MicRoomSearchPresenter();
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_mic_room_search, container, false);
        searchText = (ClearEditText) contentView.findViewById(R.id.search_text);
        emptyView = (EmptyLoadingView) contentView.findViewById(R.id.empty_view);
        recyclerView = (SwipRefreshRecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setDefaultLayoutManager();
        recyclerView.setPullEnabled(false);
        // The adapter wraps the presenter's own dataList, so the presenter fills that list and
        // refreshAdapter only has to notify.
        adapter = new SearchResultAdapter("", presenter.dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key, which can report both a key-down and a
                // key-up event. Searching only when the event is null or ACTION_DOWN runs the
                // search once. Returning true consumes both events.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        search(searchText.getText().toString().trim());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        searchText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box, by hand or with the clear button, drops the results view and
                // shows empty state 2. Text set by search is non-empty after trimming, so it never
                // reaches this branch.
                if (StringUtils.isEmpty(searchText.getText().toString().trim())) {
                    emptyView.showView(2);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        searchText.setHint(R.string.mic_room_search_hint);

        contentView.findViewById(R.id.back_icon).setOnClickListener(this);
        contentView.findViewById(R.id.search_icon).setOnClickListener(this);

        presenter.attachView(this);
        return contentView;
    }

    @Override
    protected void onLoadData() {
        // With a network, nothing is loaded here; the list stays empty until the user searches.
        if (!NetworkUtils.isNetworkAvailable()) {
            setViewState(3);
        }
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                getActivity().finish();
                break;
            case R.id.search_icon:
                search(searchText.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    @Override
    public void setViewState(int state) {
        switch (state) {
            // State 1 hides the list only on the first load of a search, so results already on
            // screen stay visible.
            case 1:
                if (initialLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.showView(1);
                }
                break;

            case 2:
                // Clearing initialLoad here means later state-1 reports for this keyword keep the
                // list showing.
                initialLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.stopRefreshing();
                break;

            // States 3 to 6 all hide the list and pass the state code straight to
            // emptyView.showView.
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(state);
                break;

            default:
                break;
        }
    }

    private void search(String keyword) {
        // An empty keyword only shows a toast; the presenter is not called and the current view
        // state is kept.
        if (StringUtils.isEmpty(keyword)) {
            ToastUtils.show(context, R.string.alert_toast_search_null);
        } else {
            // Each new search restarts paging, so load-more is enabled again and state 1 may cover
            // the list once more.
            initialLoad = true;
            recyclerView.setCanLoadMore(true);
            // The box is rewritten with the trimmed keyword and the cursor is moved to its end.
            // For example, "  abc " becomes "abc" with the cursor at 3.
            searchText.setText(keyword);
            searchText.setSelection(keyword.length());
            KeyboardUtil.hideKeyboard(getActivity());
            presenter.search(keyword);
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
}
