/*
 * Shows a scrolling list of GangupRoom items with pull-to-refresh, load-more, a footer and
 * empty-state buttons that open room filtering or room creation. The presenter fills the shared
 * presenter.rooms list and reports progress through showState with integer statuses, and
 * notifyDataChanged rebinds the list. Loading starts from refreshIfStale on resume and whenever
 * the page becomes visible, using a five-minute window kept in lastRefreshTime, as well as from
 * pull, load-more and the reload button. The presenter is created in onCreate, attached in
 * initView and detached in onDestroyView, and visibility-driven refreshes run only while it is
 * attached.
 */
package com.jalvebex.miroro.view.fragment.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.presenter.follow.FollowGangupPresenter;
import com.jalvebex.miroro.login.LoginManager;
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
import com.jalvebex.miroro.widget.spanny.Spanny;

public class FollowGangupFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Created in onCreate, before the view exists, so the null check in setUserVisibleHint only
     * skips hints that arrive before onCreate.
     */
    private FollowGangupPresenter presenter;
    private GangupRoomAdapter adapter;
    private SwipRefreshRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private EmptyLoadingView emptyLoadingView;
    private LinearLayout buttonLayout;
    /**
     * Set only by pull-to-refresh and cleared on status 2; while true, status 1 does not cover the
     * list with the loading view, and status 2 stops the pull spinner.
     */
    private boolean isRefreshing = false;
    /**
     * Stays true until the first status 2; the reload button sets it again so that status 1 shows
     * the full-page loading view on a retry.
     */
    private boolean isFirstLoad = true;
    /**
     * 上次检查刷新或离开页面的时间
     */
    private long lastRefreshTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FollowGangupPresenter();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_gangup, container, false);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.follow_gangup_recycler_view);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        buttonLayout = (LinearLayout) view.findViewById(R.id.ll_button);
        recyclerView.setDefaultLayoutManager();
        // The adapter reads presenter.rooms directly, so changes the presenter makes appear only
        // after notifyDataChanged.
        adapter = new GangupRoomAdapter(context, presenter.rooms, new ListItemClickListener<GangupRoom>() {
            @Override
            public void onItemClick(View view, GangupRoom room) {
                //开组队直播间
                Navigator.openPublicRoomById(context, room.roomId);
            }
        });
        recyclerView.setAdapter(adapter);
        // Inflated with the list as parent for layout params but not attached; addFooterView adds
        // it below the rooms.
        View footerView = inflater.inflate(R.layout.footer_home_gangup, recyclerView, false);
        TextView joinOtherBtn = (TextView) footerView.findViewById(R.id.tv_footer_other_room);
        TextView createRoomBtn = (TextView) footerView.findViewById(R.id.tv_footer_create_room);
        Spanny sp1 = new Spanny();
        // Each footer label is built as the icon drawable, a space, then the string.
        sp1.appendIntrinsicDrawable(context, R.drawable.gangup_other).append(" ").append(context.getString(R.string.gangup_other_room));
        joinOtherBtn.setText(sp1);
        Spanny sp2 = new Spanny();
        sp2.appendIntrinsicDrawable(context, R.drawable.gangup_create).append(" ").append(context.getString(R.string.gangup_create_room));
        createRoomBtn.setText(sp2);
        recyclerView.addFooterView(footerView);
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
                // Resetting isFirstLoad lets status 1 show the loading view again, because case 1
                // requires it.
                isFirstLoad = true;
                presenter.loadData(true);
            }
        });
        // The empty-state buttons and the two footer buttons share onClick, which routes by view
        // id.
        view.findViewById(R.id.tv_other_room).setOnClickListener(this);
        view.findViewById(R.id.tv_create_room).setOnClickListener(this);
        joinOtherBtn.setOnClickListener(this);
        createRoomBtn.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initView() {
        // After this call presenter.isViewAttached() holds, so setUserVisibleHint can start a
        // refresh.
        presenter.attachView(this);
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
        // A hint that arrives before onCreate or before initView is ignored; onResume performs the
        // same check later.
        if (isVisibleToUser && presenter != null && presenter.isViewAttached()) {
            refreshIfStale();
        } else if (!isVisibleToUser && presenter != null && presenter.isViewAttached()
                && lastRefreshTime != 0) {
            // Records when the page was hidden, so the five-minute window counts from leaving the
            // page; skipped while still zero.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lastRefreshTime != 0) {
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void showState(int status) {
        switch (status) {
            case 1:
                // The full-page loading view appears only before the first successful load and
                // never during a pull, so an existing list stays on screen while it refreshes or
                // loads more.
                if (!isRefreshing && isFirstLoad) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLoadingView.showView(1);
                    buttonLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (isRefreshing) {
                    // The pull spinner is stopped only if a pull started this load; load-more is
                    // always finished here.
                    recyclerView.stopRefreshing();
                    isRefreshing = false;
                }
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.finishLoadMore();
                isFirstLoad = false;
                break;
            case 3:
            case 4:
            case 5:
                // Statuses 3, 4 and 5 replace the list with the empty view for that status and
                // hide the button row; status 6 does the same but shows the button row.
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(status);
                buttonLayout.setVisibility(View.GONE);
                break;
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(status);
                buttonLayout.setVisibility(View.VISIBLE);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_footer_other_room:
            case R.id.tv_other_room:
                //加入其他房间
                Navigator.openGangupFilter(context);
                break;
            case R.id.tv_footer_create_room:
            case R.id.tv_create_room:
                //创建房间
                Navigator.openPublicRoom(context);
                break;
        }
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 页面可见或者每次onResume时调用，判断数据是否需要刷新
     */
    private void refreshIfStale() {
        if (presenter != null) {
            // Offline, status 3 is shown whatever the login state, and lastRefreshTime is left
            // unchanged, so the next check with a network still decides on a load.
            if (!AppUtils.isNetworkAvailable()) {//无网络
                onStatusChanged(3);
            } else if (LoginManager.getInstance().isLoggedIn()) {
                long now = System.currentTimeMillis();
                if (lastRefreshTime == 0) {
                    presenter.loadData(true);
                    lastRefreshTime = now;
                } else if (now - lastRefreshTime > 300000L) {//超过5分钟自动刷新
                    presenter.loadData(true);
                    lastRefreshTime = now;
                } else {
                    // Example: at a difference of 200,000 ms nothing reloads, but the stamp moves
                    // to now, so the window restarts from this check.
                    lastRefreshTime = now;
                }
            }
        }
    }
}
