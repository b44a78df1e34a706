/*
 * Lists topics for one targetKey, seeded with the breakPoint and items passed in the arguments and
 * extended through a TopicListPresenter; tapping a row opens that topic's detail screen. The
 * presenter is attached in loadData and reports back through showState, which switches between the
 * list and an EmptyLoadingView by numeric state. loadingFlag marks a pull or forced refresh in
 * progress, and firstLoad records whether the list has been shown yet; together they decide
 * whether the full-screen loading view appears. An optional HeaderProvider changes the refresh
 * spinner offsets and the list's top padding.
 */
package com.jalvebex.miroro.view.fragment.topic;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.presenter.topic.TopicListPresenter;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.view.adapter.TopicListAdapter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;

import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.HeaderProvider;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class TopicListFragment extends BaseFragment implements View.OnClickListener {

    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;

    /**
     * Set by a pull or forced refresh, and cleared by state 2.
     */
    private boolean loadingFlag = false;
    /**
     * True until the first state 2, and set again by the empty view's reload button so its loading
     * view shows.
     */
    private boolean firstLoad = true;

    private TopicListAdapter adapter;
    private TopicListPresenter presenter;
    private HeaderProvider headerProvider;

    /**
     * May be called before createView; updateRefreshLayout then does nothing until createView
     * calls it again.
     */
    public void setHeaderProvider(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
        updateRefreshLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        String targetKey = bundle.getString("targetKey");
        String breakPoint = bundle.getString("breakPoint");
        // Unchecked cast of the serialized list, which is null when newInstance received null
        // items.
        ArrayList<Topic> items = (ArrayList<Topic>) bundle.getSerializable("data");
        presenter = new TopicListPresenter(targetKey, breakPoint, items);
    }

    public static TopicListFragment newInstance(String targetKey, String breakPoint, ArrayList<Topic> items) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("targetKey", targetKey);
        bundle.putString("breakPoint", breakPoint);
        bundle.putSerializable("data", items);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
        savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_topic_list, container, false);
        recyclerView = (SwipRefreshRecyclerView) contentView.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) contentView.findViewById(R.id.empty_view);
        recyclerView.setDefaultLayoutManager();

        // The adapter is given presenter.topics; refreshList notifies it after the presenter
        // changes the list.
        adapter = new TopicListAdapter(presenter.topics, new ListItemClickListener<Topic>() {
            @Override
            public void onItemClick(View view, Topic topicItem) {
                Navigator.openTopicDetail(context, topicItem.id, topicItem.title);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true reloads from the start, while load-more below passes false.
                loadingFlag = true;
                presenter.loadTopics(true);
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadTopics(false);
            }
        });

        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLoad = true;
                presenter.loadTopics(true);
            }
        });
        updateRefreshLayout();
        return contentView;
    }

    /**
     * With a header, the spinner moves from dp2px(0) to dp2px(50) and the top padding is
     * tab_height_add_space, or home_top_tab_height when the first topic's type is "HEADER".
     * Without one, it moves from dp2px(-20) to dp2px(30) with margin_10 padding, or 0 for a
     * "HEADER" first row. The first topic's type must be non-null.
     */
    private void updateRefreshLayout() {
        if (recyclerView != null) {
            if (headerProvider != null && headerProvider.hasHeader()) {
                int start = NetworkUtils.dp2px(context, 0);
                int end = NetworkUtils.dp2px(context, 50);
                recyclerView.setProgressViewOffset(true, start, end);
                recyclerView.setHeaderProvider(headerProvider);
                recyclerView.setRecyclerPaddingTop(getResources().getDimensionPixelSize(R.dimen.tab_height_add_space));
                if (!StringUtils.isEmpty(presenter.topics) && presenter.topics.get(0).type.equals("HEADER")) {
                    recyclerView.setRecyclerPaddingTop(getResources().getDimensionPixelSize(R.dimen.home_top_tab_height));
                }
            } else {
                int start = NetworkUtils.dp2px(context, -20);
                int end = NetworkUtils.dp2px(context, 30);
                recyclerView.setProgressViewOffset(true, start, end);
                recyclerView.setRecyclerPaddingTop(getResources().getDimensionPixelSize(R.dimen.margin_10));
                if (!StringUtils.isEmpty(presenter.topics) && presenter.topics.get(0).type.equals("HEADER")) {
                    recyclerView.setRecyclerPaddingTop(0);
                }
            }

        }
    }

    @Override
    protected void loadData() {
        // The presenter is attached on every loadData call before requesting, so it has a view for
        // its first callback.
        presenter.attachView(this);
        requestDataIfNeeded();
    }

    private void requestDataIfNeeded() {
        if (presenter != null) {
            // Offline goes straight to state 3 without asking the presenter.
            if (!NetworkUtils.isNetworkAvailable()) {
                onStateChanged(3);
            } else {
                presenter.loadInitial();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter before the base class handles view teardown; releaseViews then
        // drops the view references.
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    protected void releaseViews() {
        recyclerView = null;
        emptyView = null;
        adapter = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                ((Activity) context).finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void showState(int state) {
        switch (state) {
            case 1:
                // The full-screen loading view appears only on a first load that is not a pull
                // refresh.
                if (!loadingFlag && firstLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.showView(1);
                }
                break;
            case 2:
                if (loadingFlag) {
                    recyclerView.stopRefreshing();
                    loadingFlag = false;
                }
                firstLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.finishLoadMore();
                break;
            case 7:
                ToastUtils.show(context, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            // State 8 re-enables load-more after state 7 turned it off.
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
            // States 3 to 6 hide the list and let the empty view render the matching state.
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

    public void refreshList() {
        updateRefreshLayout();
        adapter.notifyDataSetChanged();
    }

    public void forceRefresh() {
        // Skipped once the views are released or while a refresh is already showing. Otherwise it
        // scrolls to the top and shows the spinner before reloading.
        if (recyclerView != null && !recyclerView.isRefreshing()) {
            loadingFlag = true;
            recyclerView.scrollToPosition(0);
            recyclerView.setRefreshing(true);
            presenter.loadTopics(true);
        }
    }

    @Override
    public void onRequestResult(boolean success, int status, String msg) {
        super.onRequestResult(success, status, msg);
        // After the base handling, a failed request also ends the load-more step. recyclerView is
        // null-checked because this callback can arrive after releaseViews.
        if (!success) {
            if (recyclerView != null) {
                recyclerView.finishLoadMore();
            }
        }
    }
}
