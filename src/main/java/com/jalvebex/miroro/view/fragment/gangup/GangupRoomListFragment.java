/*
 * Shows the rooms for one targetKey as a pull-to-refresh, load-more list. newInstance packs
 * targetKey, breakPoint and optional preloaded rooms into the arguments; onCreate passes them to
 * GangupRoomListPresenter, and the adapter shares presenter.rooms. The presenter reports through
 * showState, and notifyDataChanged rebinds. Loading starts from refreshIfStale on resume and on
 * becoming visible, with a five-minute window kept in lastRefreshTime, as well as from pull,
 * load-more and the reload button.
 */
package com.jalvebex.miroro.view.fragment.gangup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.presenter.gangup.GangupRoomListPresenter;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.adapter.GangupRoomAdapter;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

import java.util.ArrayList;

public class GangupRoomListFragment extends BaseFragment {
    private GangupRoomListPresenter presenter;
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyLoadingView;
    /**
     * Set only by pull-to-refresh; it keeps status 1 from hiding the list and tells status 2 to
     * stop the spinner.
     */
    private boolean isRefreshing = false;
    /**
     * True until the first status 2 and set again by the reload button; status 1 shows the
     * full-page loading view only while it is true.
     */
    private boolean isFirstLoad = true;
    private GangupRoomAdapter adapter;
    /**
     * 上次检查刷新或离开页面的时间
     */
    private long lastRefreshTime = 0;

    /**
     * Pages without preloaded data pass an empty breakPoint and null rooms. The fragment must be
     * created here, because onCreate reads these arguments without checking for null.
     */
    public static GangupRoomListFragment newInstance(String targetKey, String breakPoint, ArrayList<GangupRoom> rooms) {
        GangupRoomListFragment fragment = new GangupRoomListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("targetKey", targetKey);
        bundle.putString("breakPoint", breakPoint);
        bundle.putSerializable("data", rooms);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String targetKey = bundle.getString("targetKey");
        String breakPoint = bundle.getString("breakPoint");
        // Unchecked cast of the stored list, which is null when no rooms were passed; the
        // presenter receives it as is.
        ArrayList<GangupRoom> rooms = (ArrayList<GangupRoom>) bundle.getSerializable("data");
        presenter = new GangupRoomListPresenter(targetKey, breakPoint, rooms);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gangup_room_list, container, false);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setDefaultLayoutManager();
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        // The adapter reads presenter.rooms directly, so presenter updates appear after
        // notifyDataChanged.
        adapter = new GangupRoomAdapter(context, presenter.rooms, new ListItemClickListener<GangupRoom>() {
            @Override
            public void onItemClick(View view, GangupRoom room) {
                //开组队直播间
                Navigator.openPublicRoomById(context, room.roomId);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more passes false, while pull-to-refresh and the reload button pass true.
                presenter.loadData(false);
            }
        });
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                presenter.loadData(true);
            }
        });
        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting isFirstLoad lets status 1 show the loading view on a retry.
                isFirstLoad = true;
                presenter.loadData(true);
            }
        });
        return view;
    }

    @Override
    protected void initView() {
        // After this call presenter.isViewAttached() holds, so setUserVisibleHint can trigger
        // refreshIfStale.
        presenter.attachView(this);
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfStale();
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints before onCreate or initView are ignored; onResume runs the same check later.
        if (isVisibleToUser && presenter != null && presenter.isViewAttached()) {
            refreshIfStale();
        } else if (!isVisibleToUser && presenter != null && presenter.isViewAttached()
                && lastRefreshTime != 0) {
            // Records when the page was hidden so staleness counts from leaving it; a zero stamp
            // is kept so the first visible check still loads.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Like the hidden branch above, this keeps zero as the never-loaded marker.
        if (lastRefreshTime != 0) {
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * 页面可见或者每次onResume时调用，判断数据是否需要刷新
     */
    private void refreshIfStale() {
        if (presenter != null) {
            // Offline, status 3 is shown and the stamp is left unchanged.
            if (!AppUtils.isNetworkAvailable()) {//无网络
                onStatusChanged(3);
            } else {
                long now = System.currentTimeMillis();
                if (lastRefreshTime == 0) {
                    // The first load calls loadData() with no argument, while the stale reload
                    // below passes true.
                    presenter.loadData();
                    lastRefreshTime = now;
                } else if (now - lastRefreshTime > 300000L) {//超过5分钟自动刷新
                    presenter.loadData(true);
                    lastRefreshTime = now;
                } else {
                    // Within five minutes the stamp moves to now without a load, so the window
                    // restarts from this check.
                    lastRefreshTime = now;
                }
            }
        }
    }

    @Override
    public void showState(int status) {
        switch (status) {
            case 1:
                // The list is hidden behind the loading view only before the first success and
                // never during a pull.
                if (!isRefreshing && isFirstLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLoadingView.showView(1);
                }
                break;
            case 2:
                if (isRefreshing) {
                    recyclerView.stopRefreshing();
                    isRefreshing = false;
                }
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.finishLoadMore();
                emptyLoadingView.setVisibility(View.GONE);
                isFirstLoad = false;
                break;
            case 3:
            case 4:
            case 5:
                // Statuses 3 to 6 all hide the list and show that status in the empty view.
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.showView(status);
                break;
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.showView(status);
                break;
            case 7:
                // Status 7 shows a toast and turns load-more off; status 8 turns it back on.
                T.show(context, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
        }
    }
}
