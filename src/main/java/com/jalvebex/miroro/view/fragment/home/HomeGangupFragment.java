/*
 * Shows a pull-to-refresh list of gangup rooms backed by HomeGangupPresenter, and the adapter
 * reads the presenter's rooms list directly. The presenter drives the screen through
 * showPageState, showError and refreshList. The fragment asks it for rooms on pull, on load-more
 * and on reload taps. It also asks on the first show, and when the page is resumed or made visible
 * more than five minutes after the user was last on it. A filter bar above the list slides out
 * when the user scrolls toward later rows past the list's top padding, and slides back in when
 * they scroll toward the top; the shared scrollOffset and the two canSlide flags keep the slide
 * animations from overlapping. Taps on a room and on the three buttons open other screens through
 * Navigator.
 */
package com.jalvebex.miroro.view.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.presenter.home.HomeGangupPresenter;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.adapter.GangupRoomAdapter;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class HomeGangupFragment extends BaseFragment implements View.OnClickListener{

    private HomeGangupPresenter presenter;
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;
    private LinearLayout emptyLayout;
    private TextView createRoomView;
    private GangupRoomAdapter adapter;
    private LinearLayout filterLayout;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Running sum of vertical scroll since the last reset; it goes back to zero whenever either
     * slide animation starts, or when a scroll finds the bar already in the wanted state, so each
     * decision is measured from zero.
     */
    public int scrollOffset = 0;
    /**
     * False only while the slide-in animation runs; canSlideOut is false only while slide-out
     * runs.
     */
    private boolean canSlideIn = true;
    private boolean canSlideOut = true;
    /**
     * Set when the content state (2) is shown and cleared by states 3 to 6, so a later state 1
     * doesn't blank a list that is already on screen.
     */
    private boolean dataLoaded = false;
    /**
     * Zero means rooms were never requested; otherwise it holds the millisecond time the user was
     * last seen on this page, which refreshIfStale checks against a five-minute window.
     */
    private long lastRefreshTime = 0;



    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new HomeGangupPresenter();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_gangup,container,false);
        filterLayout = (LinearLayout) view.findViewById(R.id.ll_filter);

        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.home_gangup_recycler_view);
        // Reserves the filter bar's height above the first row; bindScrollListener also uses this
        // padding as the distance the user must scroll before the bar is hidden.
        recyclerView.setRecyclerPaddingTop(getResources().getDimensionPixelSize(R.dimen.gangup_filter_tool_height));
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        createRoomView = (TextView) view.findViewById(R.id.tv_create_room);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds the presenter's rooms list itself, so changes to that list appear only
        // once refreshList calls notifyDataSetChanged.
        adapter = new GangupRoomAdapter(context, presenter.rooms,
                new ListItemClickListener<GangupRoom>() {
                    @Override
                    public void onItemClick(View view, GangupRoom item) {
                        Navigator.openPublicRoomById(context,item.roomId);
                    }
                });
        recyclerView.setAdapter(adapter);

        // The 0dp and 50dp spinner offsets are converted to pixels for the screen density before
        // being passed on.
        int start = AppUtils.dipToPx(context, 0.0F);
        int end = AppUtils.dipToPx(context, 50.0F);
        recyclerView.setProgressViewOffset(true, start, end);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more passes false, while pull-to-refresh and the empty view's reload button
                // pass true.
                presenter.loadRooms(false);
            }
        });
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadRooms(true);
            }
        });

        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.loadRooms(true);
            }
        });

        view.findViewById(R.id.tv_create_room).setOnClickListener(this);
        view.findViewById(R.id.tv_join).setOnClickListener(this);
        view.findViewById(R.id.tv_filter).setOnClickListener(this);

        loadAnimations();
        bindScrollListener();
        return view;
    }



    private void bindScrollListener(){
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy; // 累加y值
                // Scrolled toward the top by more than 10px: show the bar if it is hidden and no
                // slide-in is running; if a slide-out is still running (canSlideOut false),
                // reverse it by starting slide-in; otherwise the bar is already in place and the
                // sum restarts from zero.
                if (scrollOffset < -10) {
                    if (canSlideIn && filterLayout.getVisibility() == View.GONE) {
                        filterLayout.startAnimation(slideInAnimation);
                    } else {
                        if (!canSlideOut) {
                            canSlideOut = true;
                            filterLayout.startAnimation(slideInAnimation);
                        } else {
                            scrollOffset = 0;
                        }
                    }
                } else if (scrollOffset > 0 && Math.abs(scrollOffset) > HomeGangupFragment.this.recyclerView.getRecyclerPaddingTop()) {
                    if (canSlideOut && filterLayout.getVisibility() == View.VISIBLE) {
                        canSlideIn = true;
                        filterLayout.startAnimation(slideOutAnimation);
                    } else {
                        if (!canSlideIn) {
                            canSlideIn = true;
                            filterLayout.startAnimation(slideOutAnimation);
                        } else {
                            scrollOffset = 0;
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

    @Override
    protected void initView() {
        // setUserVisibleHint can fire before onCreate or before this attach, which is why it
        // checks for null and isAttached before using the presenter.
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
       refreshIfStale();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stamps the time the user leaves, but only after a first load, so the first resume still
        // loads; refreshIfStale then measures the five minutes from this stamp.
        if (lastRefreshTime != 0){
            lastRefreshTime = System.currentTimeMillis();
        }

    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible runs the same staleness check as onResume, and being hidden stamps the
        // leave time as onPause does.
        if (isVisibleToUser && presenter != null && presenter.isAttached()){
            refreshIfStale();
        }else if (!isVisibleToUser && presenter != null && presenter.isAttached() && lastRefreshTime != 0){
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void showPageState(int state) {
        // State codes come from the presenter or from PageStatus.fromErrorCode; each case decides
        // which of the list, the empty layout and the create-room button are shown.
        switch (state) {
            case 1:
                // Blanks the screen only when no content has been shown yet, so a refresh over
                // listed rooms keeps them visible.
                if (!dataLoaded) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyView.showView(1);
                    createRoomView.setVisibility(View.GONE);
                }
                break;
            case 2:
                dataLoaded = true;
                // Ends both the pull spinner and the load-more footer, whichever of them started
                // the load.
                recyclerView.stopRefreshing();
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.finishLoadMore();
                break;
            case 3:
            case 4:
            case 5:
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyView.showView(state);
                createRoomView.setVisibility(View.GONE);
                dataLoaded = false;
                break;
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyView.showView(state);
                // Same as states 3 to 5, but also offers the create-room button.
                createRoomView.setVisibility(View.VISIBLE);
                dataLoaded = false;
                break;
            case 7:
                com.jalvebex.miroro.utils.T.show(context,R.string.str_nomoredata);
                // Stops further load-more calls until state 8 turns them back on.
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
            case R.id.tv_filter:
                Navigator.openGangupFilter(context);
                break;
            case R.id.tv_join:
                Navigator.openGangupSearch(context);
                break;
            case R.id.tv_create_room:
                Navigator.openPublicRoom(context);
                break;
        }
    }



    public void refreshList(){
        adapter.notifyDataSetChanged();
    }


    public void showError(boolean inPage, int status, String msg){
        // A 401 status skips both page and toast handling and sends the user to log in again.
        if (401 == status) {
            KasUtil.relogin(context,(String) null);
        } else {
            if (inPage){
                // inPage maps the status to a page state, so the error replaces the list;
                // otherwise a toast is shown, with the network-busy text used when msg is empty.
                showPageState(PageStatus.fromErrorCode(status));
            } else {
                if (KasUtil.isEmpty(msg)){
                    msg = context.getString(R.string.s_network_busy);
                }
                com.jalvebex.miroro.utils.T.show(context,msg);
            }
        }
    }

    private void refreshIfStale(){
        if (presenter != null){
             /* 网络错误时，显示相应页面 */
            if (!AppUtils.isNetworkAvailable()) {
                showPageState(3);
            }else {
                long now = System.currentTimeMillis();
                // Every path below stamps now, so the window counts from the last visit rather
                // than the last load: a load at 0 min, leaving at 4 min and returning at 8 min
                // gives 4 min since the stamp, so no reload happens.
                if (lastRefreshTime == 0){
                    KasLog.debug(TAG,"refresh");
                    presenter.loadRooms(true);
                    lastRefreshTime = now;
                } else if (now - lastRefreshTime > 5*60*1000){
                    KasLog.debug(TAG,"refresh");
                    presenter.loadRooms(true);
                    lastRefreshTime = now;
                } else {
                    lastRefreshTime = now;
                }
            }
        }

    }

    /**
     * Both listeners reset scrollOffset when their animation starts, so the next hide or show
     * needs a fresh scroll distance.
     */
    private void loadAnimations(){
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.filter_slide_in_top_anim);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                canSlideIn = false;
                scrollOffset = 0;
                // Made visible at the start so the slide-in is drawn; slide-out sets GONE only at
                // its end for the same reason.
                filterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                canSlideIn = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.filter_slide_out_top_anim);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                canSlideOut = false;
                scrollOffset = 0;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                canSlideOut = true;
                filterLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
