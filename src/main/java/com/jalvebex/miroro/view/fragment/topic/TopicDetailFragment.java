/*
 * Shows one topic's detail screen: a collapsing header with the topic image, title, join count and
 * text, and below it a pull-to-refresh list of posts kept by a TopicDetailPresenter built from the
 * topicId and topicTitle arguments. The presenter is attached at the end of createView and calls
 * back into showState, showTopicDetail, onRequestResult, onPraiseResult and onSubscribeResult. The
 * fragment forwards taps, pulls and load-more requests to the presenter. The app bar offset
 * listener and the list scroll listener share scrollOffset and firstVisiblePosition, so
 * pull-to-refresh is enabled only when both are at the top. The eventParams JSON built in onCreate
 * is reused for item, share and hot-bar navigation.
 */
package com.jalvebex.miroro.view.fragment.topic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.constants.DynamicsItem;
import com.jalvebex.miroro.constants.TopicDetail;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.presenter.topic.TopicDetailPresenter;
import com.jalvebex.miroro.view.adapter.OnItemClickListener;
import com.jalvebex.miroro.view.adapter.dynamics.DynamicsAdapter;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ContentStateView;
import com.jalvebex.miroro.widget.goodview.GoodView;
import com.jalvebex.miroro.widget.timeline.TimeLineHotBar;
import com.jalvebex.miroro.widget.timeline.TopicBar;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.toolkit.view.ViewUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoConstants;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class TopicDetailFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener,
    View.OnClickListener {

    /**
     * Created in onCreate, so createView, which hands presenter.items to the adapter, must run
     * after onCreate.
     */
    private TopicDetailPresenter presenter;
    /**
     * Tracking JSON holding "_fromView" and "_tltopicid"; item clicks later add or overwrite
     * "_tls" on this same object.
     */
    private JSONObject eventParams;
    /**
     * The host context, cast in onAttach; screen-wide error and content states are reported
     * through it.
     */
    private ContentStateView listener;

    /**
     * Stores both values in the arguments Bundle so they survive fragment re-creation; onCreate
     * reads them back under the same keys.
     */
    public static TopicDetailFragment newInstance(String topicId, String topicTitle) {
        TopicDetailFragment fragment = new TopicDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("topicId", topicId);
        bundle.putString("topicTitle", topicTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was created through newInstance, and
        // the keys must match the ones written there.
        Bundle bundle = getArguments();
        String topicId = bundle.getString("topicId");
        String topicTitle = bundle.getString("topicTitle");
        presenter = new TopicDetailPresenter(topicId, topicTitle);
        eventParams = LoginHelper.buildJson("_fromView", "34", "_tltopicid",
            topicId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ContentStateView, or this cast throws ClassCastException during
        // attach.
        listener = (ContentStateView) context;
    }

    /**
     * Header block whose alpha fades as the app bar collapses, set in onOffsetChanged.
     */
    private LinearLayout topLayout;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_topic_detail, container, false);

        joinButton = (TextView) contentView.findViewById(R.id.tv_join);
        ((TextView) contentView.findViewById(R.id.tittle_name)).setText(context.getString(R.string.topic_detail_title));
        joinButton.setOnClickListener(this);
        contentView.findViewById(R.id.back_icon).setOnClickListener(this);
        appBar = (AppBarLayout) contentView.findViewById(R.id.appbar);
        topLayout = (LinearLayout) contentView.findViewById(R.id.rl_top);
        // On KitKat and above the coordinator is pulled up by the status bar height through a
        // negative top padding. The title bar, its content, the toolbar and the top mask each get
        // a top margin of that height, and the bars are sized to status bar plus toolbar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int height = StatusBarUtils.getStatusBarHeight(context);
            int navigatorHeight = StatusBarUtils.getToolbarHeight(context);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) contentView.findViewById(R.id.cdl);
            coordinatorLayout.setPadding(0, -height, 0, 0);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
            // Example: with a 24 px status bar, a 56 px toolbar and dp2px(15f) returning 30, the
            // top block's margin is 24 + 56 + 30 + 24 = 134 px.
            layoutParams.setMargins(0, height + navigatorHeight + NetworkUtils.dp2px(context, 15f) + height, 0, 0);

            RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.title_view);
            ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) relativeLayout.getLayoutParams();
            llp.height = height + navigatorHeight;
            llp.setMargins(0, height, 0, 0);
            relativeLayout = (RelativeLayout) contentView.findViewById(R.id.title_view_content);
            llp = (ViewGroup.MarginLayoutParams) relativeLayout.getLayoutParams();
            llp.setMargins(0, height, 0, 0);
            Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            ViewGroup.MarginLayoutParams flp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            flp.height = height + navigatorHeight;
            flp.setMargins(0, height, 0, 0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) (contentView.findViewById(R.id.iv_topmask)
                .getLayoutParams());
            params.height = height + navigatorHeight;
            params.setMargins(0, height, 0, 0);

        } else {
            // Below KitKat no status bar offset is applied, so the top block sits under the
            // toolbar plus the 15f spacing.
            int navigatorHeight = StatusBarUtils.getToolbarHeight(context);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
            layoutParams.setMargins(0, navigatorHeight + NetworkUtils.dp2px(context, 15f), 0, 0);
        }

        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh);
        backgroundImage = (FrescoThumbnailView) contentView.findViewById(R.id.iv_background);
        topicImage = (FrescoThumbnailView) contentView.findViewById(R.id.iv_image);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        countView = (TextView) contentView.findViewById(R.id.tv_count);
        this.contentView = (TextView) contentView.findViewById(R.id.tv_content);
        recyclerView = (SwipRefreshRecyclerView) contentView.findViewById(R.id.recycler_view);

        recyclerView.setDefaultLayoutManager();
        // Kept for the scroll listener, which reads the first visible position on every scroll.
        layoutManager = (LinearLayoutManager) recyclerView.getRecyclerView().getLayoutManager();
        // The list's own pull is turned off; the outer SwipeRefreshLayout handles refreshing
        // instead.
        recyclerView.setPullEnabled(false);

        // The adapter is given presenter.items, and row changes reach it later through this
        // fragment's notify calls. The tracking string passed as the fourth argument is taken once
        // here, so "_tls" values added later by clicks are not in it.
        adapter = new DynamicsAdapter(context, presenter.items, new OnItemClickListener<DynamicsItem>() {
            @Override
            public void onItemClick(View view, DynamicsItem item) {
                switch (view.getId()) {
                    case R.id.iv_avatar:
                    case R.id.tv_nickname:
                        // Builds an action of type "5" carrying the post's user id, and passes it
                        // with eventParams to LoginHelper.openAction.
                        ActionParams params = new ActionParams();
                        params.type = "5";
                        params.userId = item.user.id;
                        LoginHelper.openAction(context, params, eventParams);
                        break;
                    case R.id.tv_comment:
                        // Puts this item's trackingParams under "_tls" on the shared eventParams,
                        // replacing any earlier item's value, then opens the detail with true. The
                        // default branch does the same with false.
                        if (eventParams == null) {
                            eventParams = new JSONObject();
                        }
                        try {
                            eventParams.put("_tls", item.trackingParams);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Navigator.openDynamicsDetail(context, item, eventParams, true);
                        break;
                    case R.id.btn_subscribe:
                        // Offline, subscribing only shows a toast. Otherwise the outcome returns
                        // through onSubscribeResult.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.show(context, R.string.s_no_available_network);
                        } else {
                            presenter.subscribe(item);
                        }
                        break;
                    // Taps on the bottom spacer are caught here so they don't fall through to the
                    // default branch and open the detail.
                    case R.id.dynamics_bottom_space:
                        break;
                    case R.id.tv_like:
                        presenter.onLike(item, view);
                        break;
                    case R.id.tv_share:
                        LoginHelper.share(context, item, eventParams == null
                            ? null
                            : eventParams.toString());
                        break;
                    default:
                        if (eventParams == null) {
                            eventParams = new JSONObject();
                        }
                        try {
                            eventParams.put("_tls", item.trackingParams);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Navigator.openDynamicsDetail(context, item, eventParams, false);
                        break;
                }
            }
        }, eventParams == null ? "" : eventParams.toString(), true);

        recyclerView.setAdapter(adapter);
        // Inflated once, but attached to the list only by showTopicDetail when related topics or
        // hot items exist.
        headerView = inflater.inflate(R.layout.header_dynamics_category_detail, recyclerView, false);
        topicBar = (TopicBar) headerView.findViewById(R.id.topic_bar);
        topicBarSpace = headerView.findViewById(R.id.space_01);
        hotBar = (TimeLineHotBar) headerView.findViewById(R.id.hot_bar);
        hotBarSpace = headerView.findViewById(R.id.space_02);

        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore(false);
            }
        });

        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored for onOffsetChanged. Refresh is enabled only while row 0 is first visible
                // and the app bar offset is at least 0; for example, offset -40 keeps it disabled
                // even at row 0.
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition == 0 && scrollOffset >= 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.swap_holo_green_bright, R.color.swap_holo_bule_bright, R.color
            .swap_holo_green_bright, R.color.swap_holo_bule_bright);
        swipeRefresh.setProgressViewOffset(true, -20, 100);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a pull refresh, so showState(1) keeps the join button and showState(2)
                // stops the spinner. Load-more is re-enabled before reloading with true.
                refreshing = true;
                recyclerView.setCanLoadMore(true);
                presenter.loadData(true);
            }
        });
        // Registered after swipeRefresh and topLayout are assigned, since onOffsetChanged uses
        // both.
        appBar.addOnOffsetChangedListener(this);

        presenter.attachView(this); //presenter 绑定view
        // Registers this fragment for RefreshEvent delivery to onMessageEvent, and onDestroyView
        // unregisters it.
        RxBusHelper.register(this);
        return contentView;
    }

    @Override
    protected void loadData() {
        // Offline, the presenter is not called: the fragment moves to state 3 and the host gets
        // error code -100. Online, it loads with false, unlike the true used by pull refresh.
        if (!NetworkUtils.isNetworkAvailable()) {
            onStateChanged(3);
            if (listener != null) {
                listener.showError(-100);
            }
        } else {
            presenter.loadData(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Mirrors the presenter attach and bus registration done at the end of createView, before
        // the base class handles view teardown.
        RxBusHelper.unregister(this);
        presenter.release();
        super.onDestroyView();
    }

    private AppBarLayout appBar;
    private int scrollOffset = 0;
    private int firstVisiblePosition = 0;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * 偏移量监听回调
     *
     * @param verticalOffset
     *         verticalOffset<=0
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Saved for the scroll listener, which applies the same top-of-list rule.
        scrollOffset = verticalOffset;
        if (verticalOffset >= 0 && firstVisiblePosition == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // Example: an offset of -150 with a 300 px scroll range gives alpha 0.5, so topLayout is
        // drawn at half opacity. Offset -300 hides it fully, and offset 0 shows it at 1.
        float alpha = (float) Math.abs(verticalOffset) / totalScrollRange;
        ViewUtils.setAlpha(topLayout, 1 - alpha);
    }

    private TextView joinButton;
    private TextView countView;
    private TextView contentView;
    private View headerView;
    private TopicBar topicBar;
    private View topicBarSpace;
    private TimeLineHotBar hotBar;
    private View hotBarSpace;
    private FrescoThumbnailView backgroundImage;
    private FrescoThumbnailView topicImage;
    private TextView titleView;
    private SwipRefreshRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DynamicsAdapter adapter;
    /**
     * True from a pull refresh until the next showState(2).
     */
    private boolean refreshing = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Casts context to Activity, so the host must be an Activity for back to close the
            // screen.
            case R.id.back_icon:
                ((Activity) context).finish();
                break;
            case R.id.tv_join:
                // Unlike the item clicks, no eventParams are passed here.
                Navigator.openGraphicDynamic(context, presenter.topicKey, null, null); // the topic's title, "#name#", as the post names it
                break;
        }
    }

    @Override
    public void showState(int state) {
        switch (state) {
            // State 1 hides the join button unless a pull refresh is running; showTopicDetail
            // makes it visible again once a topic arrives.
            case 1:
                if (!refreshing) {
                    joinButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                // State 2 stops the spinner only for a refresh started by a pull, and always ends
                // any load-more step.
                if (refreshing) {
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                }
                recyclerView.finishLoadMore();
                break;
            // State 7 only shows a toast; load-more is not switched off here, unlike in the list
            // screen.
            case 7:
                ToastUtils.show(context, R.string.str_nomoredata);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestResult(boolean success, int status, String msg) {
        // A 401 opens login whatever the success flag says.
        if (401 == status) {
            LoginHelper.showLogin(context, null);
        } else if (success) {
            if (!NetworkUtils.isNetworkAvailable()) {
                if (listener != null) {
                    listener.showError(-100);
                }
            } else {
                if (listener != null) {
                    listener.showError(status);
                }
            }
        } else {
            // On failure a toast is shown. The offline message replaces msg, and the busy message
            // fills in when msg is empty.
            if (!NetworkUtils.isNetworkAvailable()) {
                msg = context.getString(R.string.s_no_available_network);
            } else if (StringUtils.isEmpty(msg)) {
                msg = context.getString(R.string.s_network_busy);
            }
            ToastUtils.show(context, msg);
        }
    }

    /**
     * @param refreshEvent
     *         类型为 31 时重新加载数据
     */
    @Subscribe
    public void onMessageEvent(RefreshEvent refreshEvent) {
        // Events are dropped while isInvalid() reports true.
        if (isInvalid()) {
            return;
        }
        if (refreshEvent.type == 31) {
            presenter.loadData(false);
        }
    }

    public void showTopicDetail(TopicDetail topicDetail) {
        // showContent runs before the null checks, so even a null detail or topic switches the
        // host to content.
        if (listener != null) {
            listener.showContent();
        }
        if (topicDetail == null) {
            return;
        }
        Topic item = topicDetail.topic;
        if (item == null) {
            return;
        }

        // This is the only place the join button is shown again after state 1 hid it.
        joinButton.setVisibility(View.VISIBLE);
        backgroundImage.setBlur(true);
        // The same icon feeds both the blurred background, at half of FrescoConstants.MAX_SIZE,
        // and the medium-sized topic image.
        backgroundImage.loadImage(item.icon, R.drawable.default_top_bg, (FrescoConstants.MAX_SIZE / 2),
            (FrescoConstants.MAX_SIZE / 2));
        topicImage.loadImage(item.icon, R.drawable.default_top_bg, FrescoConstants.Sizes.MEDIUM,
            FrescoConstants.Sizes.MEDIUM);
        titleView.setText(item.title);
        countView.setText(context.getString(R.string.topic_join_count, NumberUtils.formatCount(item.count)));
        // Empty content hides the text view instead of leaving a blank line.
        if (StringUtils.isEmpty(item.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(item.content);
        }

        // With neither related topics nor hot items, the header is removed and a top padding of
        // dp2px(10) takes its place. The containsHeaderView checks keep repeated loads from adding
        // the header twice.
        if (StringUtils.isEmpty(topicDetail.topics) && StringUtils.isEmpty(topicDetail.hotItems)) {
            if (recyclerView.containsHeaderView(headerView)) {
                recyclerView.removeHeaderView(headerView);
            }
            recyclerView.getRecyclerView().setPadding(0, NetworkUtils.dp2px(context, 10), 0, 0);
        } else {
            if (!recyclerView.containsHeaderView(headerView)) {
                recyclerView.addHeaderView(headerView);
            }
            recyclerView.getRecyclerView().setPadding(0, 0, 0, 0);

            if (StringUtils.isEmpty(topicDetail.topics)) {
                topicBar.setVisibility(View.GONE);
                topicBarSpace.setVisibility(View.GONE);
            } else {
                // The bar is sized for two topics per row, with the row count rounded up. For
                // example, 5 topics give 2 + 1 = 3 rows, so the height is 3 ×
                // topic_bar_item_height.
                int line = (topicDetail.topics.size() / 2);
                if (topicDetail.topics.size() % 2 != 0) {
                    line++;
                }
                int lineHeight = context.getResources().getDimensionPixelSize(R.dimen.topic_bar_item_height);
                LinearLayout.LayoutParams topicLayoutParams = (LinearLayout.LayoutParams) topicBar.getLayoutParams();
                topicLayoutParams.height = line * lineHeight;
                topicBar.setVisibility(View.VISIBLE);
                topicBarSpace.setVisibility(View.VISIBLE);
                topicBar.showTopics(null, topicDetail.topics);
            }

            if (StringUtils.isEmpty(topicDetail.hotItems)) {
                hotBar.setVisibility(View.GONE);
                hotBarSpace.setVisibility(View.GONE);
            } else {
                hotBar.setVisibility(View.VISIBLE);
                hotBarSpace.setVisibility(View.VISIBLE);
                // topicDetail.topic was already checked non-null above as item.
                hotBar.bindSecondary(topicDetail.topic.id, topicDetail.topic.title, topicDetail.hotItems,
                    eventParams);
            }
        }
        // The app bar is asked to re-measure for the changed header. The adapter refresh is posted
        // to the list's queue, so it runs after this method returns.
        appBar.requestLayout();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void onPraiseResult(boolean success, View view, int position, int code, String msg) {
        if (success) {
            // A "+1" popup is anchored on the tapped view, and only that row is redrawn.
            GoodView popup = new GoodView(view.getContext());
            popup.setText("+1");
            popup.show(view);
            adapter.notifyItemChanged(position);
        } else if (code == 401) {
            LoginHelper.showLogin(context, null);
        } else {
            // message ends up as msg when it is non-empty, otherwise as the subscribe_failed
            // string.
            String message = null;
            if (!StringUtils.isEmpty(msg)) {
                message = msg;
            }
            if (StringUtils.isEmpty(message)) {
                message = context.getString(R.string.subscribe_failed);
            }
            ToastUtils.show(context, message);

        }
    }

    /**
     * 关注用户
     */
    public void onSubscribeResult(boolean success, boolean subscribe, int position, int code, String msg) {
        if (success) {
            // Only the affected row is redrawn; the subscribe flag chooses between the subscribe
            // and unsubscribe toasts.
            adapter.notifyItemChanged(position);
            if (subscribe) {
                ToastUtils.show(context, R.string.subscribe_success);
            } else {
                ToastUtils.show(context, R.string.unsubscribe_success);
            }
        } else if (code == 401) {
            LoginHelper.showLogin(context, null);
        } else {
            String message = null;
            if (!StringUtils.isEmpty(msg)) {
                message = msg;
            }
            if (StringUtils.isEmpty(message)) {
                message = context.getString(R.string.subscribe_failed);
            }
            ToastUtils.show(context, message);
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads with false, the same as the first load and a type 31 event.
     */
    public void refreshData() {
        if (presenter != null) {
            presenter.loadData(false);
        }
    }
}
