/*
 * Shows a paged list of system messages held in SystemMsgRepository's items list, which the
 * adapter reads directly. Tapping a row opens its url as an H5 page when it has one, and only rows
 * with a url show the detail marker. Refresh, load-more and the reload button all call
 * requestData, with true for the first page. loadData never requests data, so the initial load
 * comes from loadOnce. showState drives the list and empty view with the same state numbers and
 * flags as the follow list.
 */
package com.jalvebex.miroro.view.fragment.systemmsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.SystemMessageBean;
import com.jalvebex.miroro.presenter.message.SystemMsgRepository;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.FrescoConstants;

public class SystemMsgFragment extends BaseFragment
{
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private RecyclerAdapter<SystemMessageBean> adapter;
    private SystemMsgRepository presenter;
    /**
     * Set only by pull-to-refresh and cleared in showState(2); while true, state 1 keeps the list
     * visible.
     */
    private boolean refreshing = false;
    /**
     * True until the first showState(2), and set again by the reload button so that state 1 can
     * show the full-screen loading view.
     */
    private boolean firstLoad = true;
    /**
     * Never reset, so loadOnce requests the first page at most once per fragment instance.
     */
    private boolean loadRequested = false;//是否已规划初始化数据加载

    public static SystemMsgFragment newInstance()
    {
        return new SystemMsgFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SystemMsgRepository();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);
        recyclerView = (SwipRefreshRecyclerView)rootView.findViewById(R.id.recycler_view);
        emptyView = (EmptyLoadingView) rootView.findViewById(R.id.empty_view);
        // A 10dp top padding with clipping turned off lets rows scroll through the gap above the
        // first item.
        recyclerView.getRecyclerView().setPadding(0, NetworkUtils.dpToPx(mContext, 10.0F), 0, 0);
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.setDefaultLayoutManager();

        adapter = new RecyclerAdapter<SystemMessageBean>(presenter.items, R.layout.system_message_item, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions count header views, so the header count is subtracted before
                // indexing items; with one header, position 3 reads items index 2.
                int index = position - recyclerView.getHeaderViewsCount();
                SystemMessageBean bean = presenter.items.get(index);
                // Rows without a url are only logged, matching bindItem, which hides the detail
                // marker for them.
                if (StringUtils.isEmpty(bean.url))
                {
                    Logger.info(SystemMsgFragment.this.TAG, "null url sys_msg");
                }
                else
                {
                    Logger.info(SystemMsgFragment.this.TAG, "detail url sys_msg");
                    Navigator.openH5(SystemMsgFragment.this.mContext, bean.url, bean.title);
                }
            }
        })
        {
            @Override
            public void bindItem(RecyclerAdapter.ViewHolder holder, SystemMessageBean bean)
            {
                FrescoThumbnailView thumb = (FrescoThumbnailView)holder.getView(R.id.iv_thumb);
                TextView tvTop = (TextView) holder.getView(R.id.tv_top);
                TextView tvBottom = (TextView) holder.getView(R.id.tv_bottom);
                TextView tvTime = (TextView) holder.getView(R.id.tv_time);
                TextView msgDetail = (TextView) holder.getView(R.id.tvMsgDetail);
                thumb.loadImage(bean.iconUrl, R.drawable.system_message_default_icon,
                        FrescoConstants.FrescoImageDefaults.SMALL, FrescoConstants.FrescoImageDefaults.SMALL);
                if (StringUtils.isEmpty(bean.url)){
                    msgDetail.setVisibility(View.GONE);
                }
                else
                {
                    msgDetail.setVisibility(View.VISIBLE);
                }
                // Every text field is set on both branches, which clears text left by the previous
                // row this recycled holder displayed; null or empty title and content become empty
                // text.
                if (bean.title != null && bean.title.length() > 0)
                {
                    tvTop.setText(bean.title);
                }
                else
                {
                    tvTop.setText("");
                }
                if (bean.content != null && bean.content.length() > 0)
                {
                    tvBottom.setText(bean.content);
                }
                else
                {
                    tvBottom.setText("");
                }
                // A time of 0 is shown as blank rather than formatted.
                if (bean.time != 0L)
                {
                    tvTime.setText(NumberUtils.formatTime(bean.time));
                }
                else
                {
                    tvTime.setText("");
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.requestData(false);
            }
        });

        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                presenter.requestData(true);
            }
        });
        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLoad = true;
                presenter.requestData(true);
            }
        });

        // Attached after every view field is assigned; onDestroyView detaches before calling
        // super.
        presenter.attachView(this);
        return rootView;
    }

    @Override
    protected void loadData()
    {
        // Offline shows state 3; otherwise nothing happens here, and loading waits for loadOnce or
        // a user gesture.
        if (!NetworkUtils.isNetworkAvailable())
        {
            showState(3);
        }
    }

    @Override
    public void onDestroyView()
    {
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * State 1 shows full-screen loading only on a first load that is not a pull. State 2 shows the
     * list and ends refresh and load-more. States 3 to 6 hand the number to the empty view. State
     * 7 shows a toast and stops load-more, and state 8 turns it back on.
     */
    @Override
    public void showState(int state)
    {
        switch (state)
        {
            case 1:
                if (!refreshing && firstLoad)
                {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.showView(1);
                }
                break;

            case 2:
                if (refreshing)
                {
                    recyclerView.stopRefreshing();
                    refreshing = false;
                }
                firstLoad = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                recyclerView.finishLoadMore();
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showView(state);
                break;

            case 7:
                ToastUtils.show(mContext, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;

            case 8:
                recyclerView.setCanLoadMore(true);
                break;

            default:
                break;
        }
    }

    public void notifyAdapterChanged()
    {
        adapter.notifyDataSetChanged();
    }

    public void openSystemTab()
    {
        ((SystemMessageActivity)getActivity()).notifyFragment(3, 0);
    }

    /**
     * 加载
     */
    public void loadOnce()
    {
        // loadRequested is set after the request, so later calls do nothing even if this first
        // request fails.
        if (!loadRequested)
        {
            //初始刷新
            presenter.requestData(true);
            loadRequested = true;
        }
    }

    @Override
    public void onLoadComplete(boolean result, int nextState, String error)
    {
        super.onLoadComplete(result, nextState, error);
        // On a failed load the load-more footer is closed; recyclerView is null before
        // onCreateContentView runs, hence the check.
        if (!result)
        {
            if (recyclerView != null)
            {
                recyclerView.finishLoadMore();
            }
        }
    }
}
