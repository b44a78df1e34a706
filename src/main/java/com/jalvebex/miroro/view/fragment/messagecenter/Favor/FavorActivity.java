/*
 * Shows a paged, pull-to-refresh list of message entries and routes taps on a row to the creator's
 * profile or to the timeline post or video the entry points at. initView builds the views and
 * wires listeners. FavorPresenter.loadFavorList then fetches pages and reports back through
 * showStatus, showData and showApiError. The listeners and showStatus share two flags,
 * isPullRefreshing and needReload, which decide whether a load swaps the list for the full-screen
 * loading view. A bus subscription, registered at the end of initView and dropped in onDestroy,
 * triggers a full reload when a matching MessageEvent arrives.
 */
package com.jalvebex.miroro.view.fragment.messagecenter.Favor;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.bean.MessageReplyResponse;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.mvp.BaseMvpActivity;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class FavorActivity extends BaseMvpActivity<FavorPresenter> implements FavorContract.View {
    private EmptyLoadingView emptyLoadingView;
    private SwipRefreshRecyclerView recyclerView;
    private FavorAdapter adapter;

    private ImageView backView;
    private TextView titleView;


    /**
     * Set by the pull-to-refresh listener and cleared by status 2. While true, status 1 keeps the
     * list on screen instead of showing the loading view, and status 2 stops the refresh spinner.
     */
    private boolean isPullRefreshing = false;
    /**
     * Starts true so the first load shows the full loading view. Status 2 clears it, and the
     * reload button and the bus event set it again so their loads hide the list too.
     */
    private boolean needReload = true;


    @Nullable
    @Override
    public FavorPresenter initPresenter() {
        // The presenter's constructor pairs it with a new FavorModel.
        return new FavorPresenter();
    }

    @Override
    protected void initView() {
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.activity_message);

        recyclerView = (SwipRefreshRecyclerView) findViewById(R.id.prv);
        emptyLoadingView = (EmptyLoadingView) findViewById(R.id.empty_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (ImageView) findViewById(R.id.iv_back);

        backView.setOnClickListener($ -> {
            finish();
        });

        titleView.setText(getString(R.string.str_dynamic_like));

        recyclerView.setDefaultLayoutManager();
        // The click position counts header rows, so subtracting the header count gives the data
        // index; with one header, position 3 reads item 2.
        adapter = new FavorAdapter(R.layout.view_favor_main_item, (View view, int position) -> {
            position = position - recyclerView.getHeaderViewsCount();
            MessageReplyResponse.MessageReplyBean bean = adapter.getItem(position);
            if (bean != null) {
                // Taps on the avatar or name open the creator's profile and return early, so they
                // never reach the content navigation below; a row without a creator ignores them.
                if (view.getId() == R.id.ftv_avatar ||
                        view.getId() == R.id.tv_name) {
                    if (bean.creator != null) {
                        JSONObject kasJO = KasUtil.buildJson(new String[]{"_fromView", "17"});
                        Navigator.showUserProfile(mContext, kasJO, null, bean.creator.uid, null, true);
                    }
                    return;
                }

                if (bean.meta != null) {
                    // bean.type is compared as text through String.valueOf. Type "2" with a
                    // timeline id that is neither empty nor "-1" opens a ListItem of type "8"
                    // keyed by that id.
                    if ("2".equals(String.valueOf(bean.type)) && !Utils.isEmpty(bean.meta.timelineId) && !
                            "-1".equals(bean.meta.timelineId)) {
                        ListItem dynamicItem = new ListItem();
                        dynamicItem.mType = "8";
                        dynamicItem.mTargetKey = bean.meta.timelineId;
                        JSONObject kasJO = KasUtil.buildJson(new String[]{"_fromView", "17"});
                        KasUtil.openListItem(mContext, dynamicItem, kasJO);
                    } else if ("3".equals(String.valueOf(bean.type)) && !Utils.isEmpty(bean.meta.videoId) &&
                            !"-1".equals(bean.meta.videoId)) {
                        // Type "3" with a usable video id opens a type "3" ListItem carrying the
                        // video id and video type. Other types, or ids that are empty or "-1", do
                        // nothing.
                        ListItem videoItem = new ListItem();
                        videoItem.mType = "3";
                        videoItem.mVideoType = bean.meta.videoType;
                        videoItem.mTargetKey = bean.meta.videoId;
                        JSONObject kasJO = KasUtil.buildJson(new String[]{"_fromView", "17"});
                        KasUtil.openListItem(mContext, videoItem, kasJO);
                    }
                }

            }
        });

        recyclerView.setAdapter(adapter);

        // Load-more passes refresh false, so the presenter continues from its stored breakpoint.
        recyclerView.setLoadMoreListener(() -> {
            mPresenter.loadFavorList(false);
        });

        // The flag is set before the request so status 1 keeps the list visible; refresh true
        // restarts from the first page.
        recyclerView.setPullToRefreshListener(() -> {
            isPullRefreshing = true;
            mPresenter.loadFavorList(true);
        });

        // Setting needReload makes status 1 show the loading view again for this retry.
        emptyLoadingView.setReloadListener(v -> {
            needReload = true;
            mPresenter.loadFavorList(true);
        });

        // Starts login with the same _fromView payload the row taps use.
        emptyLoadingView.setLoginListener(v -> {
            String kas = KasUtil.buildJsonString(new String[]{"_fromView", "17"});
            KasUtil.startLogin(mContext, kas);
        });

        // Registration is what lets onMessageEvent receive bus events; onDestroy undoes it.
        RxBusHelper.register(this);

    }

    @Override
    public void initData() {
        // This only puts the empty view into the no-network (3) or login-needed (5) state and
        // starts no request itself.
        if (!AppUtils.isNetworkAvailable()) {
            // no network
            showStatus(3);
        } else if (!LoginManager.getInstance().isLoggedIn()) {
            // login needed
            showStatus(5);
        }
    }

    @Override
    public void showStatus(int status) {
        switch (status) {
            // loading
            case 1:
                // During a pull refresh, or once data has been shown, a load keeps the current
                // list visible.
                if (!isPullRefreshing && needReload) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLoadingView.showView(1);
                }
                break;
            // more items may follow
            case 8:
                // Status 8 turns load-more back on after a status 7 disabled it.
                recyclerView.setCanLoadMore(true);
                break;
            // everything loaded
            case 7:
                T.show(mContext, R.string.str_nomoredata);
                // The presenter sends 7 when a later page comes back empty while items are already
                // shown; a toast is shown and further load-more is disabled.
                recyclerView.setCanLoadMore(false);
                break;
            // request finished
            case 2:
                // The presenter sends status 2 at the start of every success and failure, before
                // any data is applied, so all spinners end here.
                if (isPullRefreshing) {
                    recyclerView.stopRefreshing();
                    isPullRefreshing = false;
                }
                needReload = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyLoadingView.setVisibility(View.GONE);
                recyclerView.finishLoadMore();
                break;
            // states shown by the empty view
            case 6:
            case 3:
            case 4:
            case 5:
                // Statuses 3 to 6 hide the list and pass the code to the empty view. The presenter
                // sends 6 for an empty first page, and initData sends 3 and 5.
                recyclerView.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(status);
                break;
            default:
                break;
        }
    }


    @Override
    public void showApiError(boolean isFirst, int code, String message) {
        super.showApiError(isFirst, code, message);
        // isFirst is true when nothing has been loaded yet. For a failed later page, the load-more
        // footer is also closed.
        if (!isFirst && recyclerView != null) {
            recyclerView.finishLoadMore();
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Events are ignored once the activity is finishing or the presenter is detached, so no
        // request is started for a departing view.
        if (!isFinishing()
                && mPresenter != null
                && mPresenter.isViewAttached()) {
            // Only type 0 carrying Boolean true triggers a full reload; the instanceof check
            // guards the unboxing cast.
            if (event.type == 0 && event.data instanceof Boolean && (boolean) event.data) {
                needReload = true;
                mPresenter.loadFavorList(true);
            }
        }
    }

    @Override
    public void showData(List<MessageReplyResponse.MessageReplyBean> data) {
        // Receives the presenter's own items list, which holds every page loaded since the last
        // refresh.
        adapter.setData(data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event arrives during teardown.
        RxBusHelper.unregister(this);
        super.onDestroy();
    }
}
