/*
 * Shows a paged, pull-to-refresh list of like notifications whose data lives in
 * SystemMsgLikePresenter's messages list, which the adapter reads directly. The presenter is
 * created in onCreate, and createView builds the adapter over its list, wires load-more, refresh,
 * login and reload listeners, then registers on the bus and attaches the presenter. Numeric codes
 * passed to showState switch between the list, a loading view, empty or error views, and the
 * load-more controls. The refreshing, showLoading and requested flags decide whether a request
 * covers the list with the loading view and stop the first page being asked for twice.
 */
package com.jalvebex.miroro.view.fragment.systemmsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.constants.ActionParams;
import com.jalvebex.miroro.data.SystemMessage;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.presenter.systemmsg.SystemMsgLikePresenter;
import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.view.activity.SystemMessageActivity;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.RecyclerAdapter;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.FrescoConstants.FrescoImageDefaults;
import tv.miroro.zues.widget.fresco.FrescoConstants.FrescoPlaceholders;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * @Description: 系统消息-点赞 fragment
 */
public class SystemMsgLikeFragment extends BaseFragment {

    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView mEmptyView;
    private RecyclerAdapter<SystemMessage> adapter;
    private SystemMsgLikePresenter presenter;
    /**
     * Set only by pull-to-refresh and cleared in state 2, so while it is true state 1 leaves the
     * list visible and the swipe spinner acts as the loading cue.
     */
    private boolean refreshing = false;
    /**
     * Starts true so the first load shows the full loading view; state 2 clears it, and only the
     * reload button or a refresh event sets it again.
     */
    private boolean showLoading = true;
    /**
     * Never reset in onDestroyView, so requestInitialData asks for the first page at most once per
     * fragment instance.
     */
    private boolean requested = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in createView because the adapter is built over
        // presenter.messages and needs the presenter to exist first.
        presenter = new SystemMsgLikePresenter();
    }

    @Override
    protected View createView(LayoutInflater mInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = mInflater.inflate(R.layout.fragment_single_recyclerview_without_title, container, false);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.recycler_view);
        mEmptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        // A 10dp top padding with clipToPadding off offsets the first item, but rows still scroll
        // through the padded area.
        recyclerView.getRecyclerView().setPadding(0, NetworkUtils.dpToPx(context, 10.0F), 0, 0);
        recyclerView.getRecyclerView().setClipToPadding(false);
        recyclerView.setDefaultLayoutManager();

        // The adapter is backed by the presenter's own list, so positions index presenter.messages
        // directly. refreshAdapter must be called after that list changes.
        adapter = new RecyclerAdapter<SystemMessage>(presenter.messages, R.layout.item_system_message_like, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions index presenter.messages directly because the adapter shares that
                // list.
                SystemMessage doll = presenter.messages.get(position);
                // Only the avatar gets its own click listener (addOnClickListener in bindItem);
                // any other tap falls through to the type checks below.
                if (v.getId() == R.id.iv_thumb) {
                    JSONObject fromViewJson = LoginHelper.buildJson(new Object[]{"_fromView", "17"});
                    Navigator.showUserProfile(context, fromViewJson, null, doll.uid, null, true);

                } else if ("2".equals(doll.type) && !StringUtils.isEmpty(doll.timelineId) && !"-1".equals(doll.timelineId)) {
                    ActionParams actionParams = new ActionParams();
                    actionParams.type = "8";
                    actionParams.targetKey = doll.timelineId;
                    JSONObject fromViewJson = LoginHelper.buildJson(new Object[]{"_fromView", "17"});
                    LoginHelper.openAction(context, actionParams, fromViewJson);
                } else if ("3".equals(doll.type) && !StringUtils.isEmpty(doll.contentId) && !"-1".equals(doll.contentId)) {
                    ActionParams actionParams = new ActionParams();
                    actionParams.type = "3";
                    actionParams.targetKey = doll.contentId;
                    JSONObject fromViewJson = LoginHelper.buildJson(new Object[]{"_fromView", "17"});
                    LoginHelper.openAction(context, actionParams, fromViewJson);
                }
            }
        }) {
            @Override
            public void bindItem(RecyclerAdapter.ViewHolder viewHolder, SystemMessage item) {
                // Chooses the default avatar by gender, so the placeholder matches while
                // item.avatar loads or when it is missing.
                int placeholder = "female".equals(item.gender)?R.drawable.default_user_icon_f:R.drawable.default_user_icon;
                viewHolder.setImage(R.id.iv_thumb, item.avatar, placeholder, FrescoImageDefaults.AVATAR_SIZE, FrescoImageDefaults.AVATAR_SIZE).setText(R.id.tv_name, item.nickname)
                        .setText(R.id.tv_time, NumberUtils.formatTime(item.time)).addOnClickListener(R.id.iv_thumb);
                TextView tv_bottom = (TextView) viewHolder.getView(R.id.tv_bottom);
                Spanny iconTextBuilder = new Spanny();
                iconTextBuilder.append(context.getString(R.string.system_msg_like_title))
                        .appendDrawable(context, R.drawable.dynamics_like_icon, R.dimen.topic_and_dynamics_icon_width, R.dimen.topic_and_dynamics_icon_height);
                tv_bottom.setText(iconTextBuilder);

                RelativeLayout rlContent = (RelativeLayout) viewHolder.getView(R.id.rl_bottom_content);
                // The quoted-content block shows if either an image or text exists; for example,
                // an empty contentImage with originContent "hi" shows the block with the thumbnail
                // GONE and the text "hi".
                if (!StringUtils.isEmpty(item.contentImage) || !StringUtils.isEmpty(item.originContent)) {
                    rlContent.setVisibility(View.VISIBLE);
                    FrescoThumbnailView thumbnailView = (FrescoThumbnailView) viewHolder.getView(R.id.iv_timeline_info);
                    if (StringUtils.isEmpty(item.contentImage)) {
                        thumbnailView.setVisibility(View.GONE);
                    } else {
                        thumbnailView.setVisibility(View.VISIBLE);
                        thumbnailView.loadImage(item.contentImage, R.drawable.default_color_bg, FrescoPlaceholders.DEFAULT_PLACEHOLDER, FrescoPlaceholders.DEFAULT_PLACEHOLDER);
                    }
                    viewHolder.setText(R.id.tv_timeline_info, item.originContent);
                } else {
                    rlContent.setVisibility(View.GONE);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // Load-more requests with false and every other path with true; pull-to-refresh sets
        // refreshing before calling, so the state 1 that follows does not hide the list.
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMessages(false);
            }
        });
        recyclerView.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                presenter.loadMessages(true);
            }
        });
        mEmptyView.setLoginListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromView = LoginHelper.buildJsonString(new Object[]{"_fromView", "17"});
                LoginHelper.showLogin(context, fromView);
            }
        });
        mEmptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting showLoading first makes the next state 1 show the full loading view in
                // place of the error view.
                showLoading = true;
                presenter.loadMessages(true);
            }
        });
        // Done only after every view and listener exists, so bus events and presenter callbacks
        // find initialized fields; onDestroyView undoes both.
        RxBusHelper.register(this);
        presenter.attach(this);
        return view;
    }

    @Override
    protected void loadData() {
        // Only reports the offline or logged-out state; the first page is requested through
        // requestInitialData.
        if (!NetworkUtils.isNetworkAvailable()) {
            showState(3);
        } else if (!LoginManager.getInstance().isLoggedIn()) {
            showState(5);
        }
    }

    @Override
    public void onDestroyView() {
        RxBusHelper.unregister(this);
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void showState(int state) {
        // 1 shows loading, 2 shows content, 3 to 6 pass the code on to the empty view, 7 shows a
        // toast and disables load-more, and 8 enables it again.
        switch (state) {
            case 1:
                if (!refreshing && showLoading) {
                    recyclerView.setVisibility(View.GONE);
                    mEmptyView.showView(1);
                }
                break;
            case 2:
                if (refreshing) {
                    recyclerView.stopRefreshing();
                    refreshing = false;
                }
                // After the first successful display, later loads such as load-more leave the list
                // on screen.
                showLoading = false;
                recyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                recyclerView.finishLoadMore();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.showView(state);
                break;
            case 7:
                ToastUtils.show(context, R.string.str_nomoredata);
                recyclerView.setCanLoadMore(false);
                break;
            case 8:
                recyclerView.setCanLoadMore(true);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(RefreshEvent event) {
        // Events can still arrive when the view is gone, so they are ignored then; only type 0
        // carrying Boolean true starts a reload, while false does nothing.
        if (!isViewDestroyed() && event.type == 0 && event.data instanceof Boolean) {
            // This local shadows the field, so the field is written through this.showLoading.
            boolean showLoading = (boolean) event.data;
            if (showLoading) {
                this.showLoading = true;
                presenter.loadMessages(true);
            }
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void switchToMessageTab() {
        // Works only when the host is SystemMessageActivity; any other host makes this cast throw
        // ClassCastException.
        SystemMessageActivity activity = (SystemMessageActivity) getActivity();
        activity.notifyFragment(0, 0);
    }

    public void requestInitialData() {
        // A logged-out user gets state 5 on every call; a logged-in user triggers one first-page
        // request, after which further calls do nothing.
        if (!LoginManager.getInstance().isLoggedIn()) {
            showState(5);
        } else if (!requested) {
            presenter.loadMessages(true);
            requested = true;
        }
    }

    @Override
    public void onRequestComplete(boolean isSucc, int state_why, String apiName) {
        super.onRequestComplete(isSucc, state_why, apiName);
        // recyclerView is null until createView runs, so the check keeps a completion before then
        // from touching it; a failed request stops the load-more indicator.
        if (!isSucc && recyclerView != null) {
            recyclerView.finishLoadMore();
        }
    }
}
