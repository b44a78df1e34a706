/*
 * Shows a paged list of IM search results for one keyword, under a header with the total count
 * passed to newInstance. loadSearchResults sends the keyword and a cursor through
 * MyHttpMgr.searchImCategory. Its handler parses the reply with Parser_IM, appends rows to the
 * shared items list and keeps the returned breakpoint as the next cursor. Pull-to-refresh,
 * end-of-list paging, the reload button and loadIfNotLoaded all call that same method. The
 * refreshing flag and whether cursor is empty decide which screen appears: loading, list, error or
 * empty. Contact buttons toggle subscription and post RefreshSubscribeEvent, which this fragment
 * and IMSearchDigestFragment both handle to update matching rows.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.im.adapter.KasSearchAdapter;
import com.jalvebex.miroro.im.bean.KasImSearchItem;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_IM;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import com.jalvebex.miroro.widget.PullToRefreshRecyclerView;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * IM搜索-按类别显示列表 fragment
 */
public class IMSearchCategoryFragment extends BaseFragment {
    //传入的参数，搜索关键字
    private String targetKey;
    //传入的参数，搜索结果总数
    private long totalCount;
    //搜索结果列表
    private List<KasImSearchItem> items = new ArrayList<>();
    //列表向下滑动产生的cursor
    private String cursor;
    //列表是否处于刷新状态
    private boolean refreshing;
    //下拉刷新列表
    private PullToRefreshRecyclerView listView;
    //列表adapter
    private KasSearchAdapter adapter;
    //加载，错误，空界面
    private EmptyLoadingView emptyLoadingView;
    //是否加载过数据
    private boolean loaded = false;

    public IMSearchCategoryFragment() {

    }

    /**
     * The keyword and count go into the arguments Bundle under "targetkey" and "count" for
     * onCreate to read back; the count only feeds the header text and does not limit paging.
     */
    public static IMSearchCategoryFragment newInstance(String targetKey, long count) {
        IMSearchCategoryFragment fragment = new IMSearchCategoryFragment();
        Bundle args = new Bundle();
        args.putString("targetkey", targetKey);
        args.putLong("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; the bare constructor sets none.
        targetKey = getArguments().getString("targetkey");
        totalCount = getArguments().getLong("count");
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_search_list, container, false);
        listView = (PullToRefreshRecyclerView) view.findViewById(R.id.lv_search_list);
        emptyLoadingView = (EmptyLoadingView) view.findViewById(R.id.empty_view);

        //列表header
        View headerView = LayoutInflater.from(context).inflate(R.layout.im_header_search_category, listView, false);
        TextView tvHeaderContent = (TextView) headerView.findViewById(R.id.tv_header_content);
        String strTotal = String.valueOf(totalCount);
        // The total is converted to a string and run through KasUtil.formatCount before it fills
        // the search_count_hint template.
        String strContent = context.getString(R.string.search_count_hint, KasUtil.formatCount(strTotal));
        tvHeaderContent.setText(strContent);

        // The loaders below change items in place and then notify this adapter; they never give it
        // a new list.
        adapter = new KasSearchAdapter(context, items, new KasSearchAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, KasImSearchItem item) {
                // Clicks are routed by the clicked view's id: the contact and group buttons have
                // their own actions, and any other view opens the item by type, "5" as a user
                // space and "9" as a group detail page, while other types do nothing.
                switch (view.getId()) {
                    case R.id.iv_contact_right_button:
                        toggleSubscribe(item);
                        break;
                    case R.id.iv_group_right_button:
                        openGroup(item);
                        break;
                    default:
                        if (item.type.equals("5")) {
                            MyUserInfo my = LoginManager.getInstance().getUserInfo();
                            // rid_my stays null when LoginManager has no user, and openUserSpace
                            // is still called.
                            String rid_my = null;
                            if (null != my) {
                                rid_my = String.valueOf(my.roomId);

                            }
                            KasUtil.openUserSpace(context, null, null, item.id, rid_my, false);
                        } else if (item.type.equals("9")) {
                            Navigator.openGroupDetail(context, item.id);
                        }
                        break;
                }
            }
        });
        // The wrapper holds the count header above the result rows, so the header is not part of
        // items.
        ExtendedRecyclerAdapter extendedAdapter = new ExtendedRecyclerAdapter(adapter);
        listView.setAdapter(extendedAdapter);
        extendedAdapter.addHeaderView(headerView);

        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refreshing flag makes the next success clear the old items and reset the
                // cursor instead of switching page status. The request asks for the first page.
                refreshing = true;
                loadSearchResults();
            }
        });

        listView.setPagingableListener(new PullToRefreshRecyclerView.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
                // Paging sends the stored cursor unchanged, so the next page starts from the
                // breakpoint kept by the last success.
                loadSearchResults();
            }
        });

        emptyLoadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing cursor makes the reload act as a first load: onStart shows the loading
                // screen and onSuccess clears items before appending.
                cursor = "";
                loadSearchResults();
            }
        });

        return view;
    }

    @Override
    protected void initView() {
        // No request starts here; loading begins from loadIfNotLoaded, a refresh, paging or the
        // reload button.
        if (!KasUtil.isNetworkAvailable()) {
            setPageStatus(3);
        }

        // Paired with the unregister in onDestroy, so bus events reach this fragment for its whole
        // lifetime, not only while its view exists.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    /**
     * 用户关注状态有变化，刷新UI
     */
    @Subscribe
    public void RefreshSubscribeEvent(RefreshSubscribeEvent event) {
        if (null == event) {
            return;
        }
        if (KasUtil.isEmpty(event.id)) {
            return;
        }
        // Only the first user item ("5") whose id matches is updated and only that row is redrawn;
        // group items with the same id are skipped.
        for (int i = 0; i < items.size(); ++i) {
            KasImSearchItem item = items.get(i);
            if (item.type.equals("5") && item.id.equals(event.id)) {
                item.subscribed = event.subscribed;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void setPageStatus(int status) {
        // Status 1 hides the list behind the loading view, 2 shows the list and redraws it, and 3
        // to 6 hide the list and let EmptyLoadingView show that screen, for example 3 when offline
        // and 6 for a first page with no results; any other value changes nothing.
        switch (status) {
            case 1:
                listView.setVisibility(View.GONE);
                emptyLoadingView.showView(1);
                break;
            case 2:
                listView.setVisibility(View.VISIBLE);
                emptyLoadingView.showView(2);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                listView.setVisibility(View.GONE);
                emptyLoadingView.showView(status);
                break;
        }
    }

    /**
     * 加载搜索结果
     */
    private void loadSearchResults() {
        // Without a keyword no request is sent and the screen is left as it is.
        if (KasUtil.isEmpty(targetKey)) {
            return;
        }
        // The offline response depends on what started the call: a refresh only stops the spinner,
        // paging with a cursor calls completeLoad(true, false) as after a page with rows, and a
        // first load shows status 3.
        if (!KasUtil.isNetworkAvailable()) {
            if (refreshing) {
                T.show(context, R.string.s_no_available_network);
                listView.completeRefresh();
                refreshing = false;
            } else if (!KasUtil.isEmpty(cursor)) {
                T.show(context, R.string.s_no_available_network);
                listView.completeLoad(true, false);
            } else {
                setPageStatus(3);
            }
        } else {
            MyHttpMgr.getInstance().searchImCategory(new MyHttpHandler() {
                @Override
                public void onStart() {
                    // The loading screen appears only for a first load, not during a refresh or
                    // paging, so existing rows stay visible.
                    if (!isViewDestroyed()) {
                        if (!refreshing) {
                            if (KasUtil.isEmpty(cursor)) {
                                setPageStatus(1);
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(String url, JSONObject obj_json) {
                    if (!isViewDestroyed()) {
                        if (refreshing) {
                            items.clear();
                            listView.completeRefresh();
                            refreshing = false;
                            cursor = "";
                        } else {
                            setPageStatus(2);
                            // An empty cursor marks a first load, so any rows left from before are
                            // removed; with a cursor the new page is appended.
                            if (KasUtil.isEmpty(cursor)) {
                                items.clear();
                            }
                        }
                        ParserRet ret = Parser_IM.parseSearchList(obj_json);
                        int code = ret.code;
                        String desp = ret.message;
                        // A non-zero code or missing data goes to onFailure with the parsed code
                        // and message, so reply errors take the same path as request failures.
                        if (0 != code || null == ret.data) {
                            onFailure(code, desp);
                        } else {
                            // loaded is set only after a parsed success, so loadIfNotLoaded tries
                            // again after a failed first load.
                            loaded = true;
                            // This local list hides the field, which is why the field is written
                            // as IMSearchCategoryFragment.this.items below.
                            List<KasImSearchItem> items = (List<KasImSearchItem>) ret.data;
                            // An empty page with no rows yet shows the empty screen (status 6);
                            // with rows already shown it marks the end of results through
                            // completeLoad(false, false) and a no-more-data toast.
                            if (KasUtil.isEmpty(items)) {
                                if (KasUtil.isEmpty(IMSearchCategoryFragment.this.items)) {
                                    setPageStatus(6);
                                } else {
                                    listView.completeLoad(false, false);
                                    T.show(context, R.string.str_nomoredata);
                                }
                            } else {
                                IMSearchCategoryFragment.this.items.addAll(items);
                                listView.completeLoad(true, false);
                            }
                            // The breakpoint is kept even after an empty page, and the next paging
                            // request sends it.
                            cursor = ret.breakpoint;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(int errNo, String msg) {
                    // A failed refresh keeps the current rows and only stops the spinner.
                    if (refreshing) {
                        listView.completeRefresh();
                        refreshing = false;
                    } else {
                        setPageStatus(2);
                        // With an empty cursor the status from PageStatus.fromErrorCode replaces
                        // status 2, so a failed first load shows an error screen; with a cursor
                        // the rows stay and a toast shows msg, or the network-busy text when msg
                        // is empty.
                        if (KasUtil.isEmpty(cursor)) {
                            setPageStatus(PageStatus.fromErrorCode(errNo));
                        } else {
                            String strTemp = msg;
                            if (KasUtil.isEmpty(msg)) {
                                strTemp = context.getString(R.string.s_network_busy);
                            }
                            T.show(context, strTemp);
                            listView.completeLoad(true, false);
                        }
                    }
                }
            }, targetKey, refreshing ? "" : cursor, false);
        }
    }

    /**
     * 点击搜索结果进入群
     */
    private void openGroup(KasImSearchItem item) {
        if (null == item) {
            return;
        }
        // Only items of type "9" open a group chat, using the item's id and name; other types are
        // ignored.
        if (item.type.equals("9")) {
            Activities.openGroupChat(context, item.id, item.name);
        }
    }

    /**
     * 转关注/取消关注
     *
     * @param item 搜索结果
     */
    private void toggleSubscribe(final KasImSearchItem item) {
        if (null == item) {
            return;
        }
        // Only user items ("5") can be subscribed; other types return with no message.
        if (!item.type.equals("5")) {
            return;
        }
        if (!KasUtil.isNetworkAvailable()) {
            T.show(context, R.string.s_no_available_network);
        } else {
            // The state before the request is captured so the toast and the new value both follow
            // it, even if a bus event changes item.subscribed while the request runs.
            final boolean subscribed = item.subscribed;
            MyHttpHandler httpHandler = new MyHttpHandler() {
                @Override
                public void onStart() {
                    if (!isViewDestroyed()) {
                        showProgress(true);
                    }
                }

                @Override
                public void onSuccess(String url, JSONObject obj_json) {
                    if (!isViewDestroyed()) {
                        showProgress(false);

                        if (subscribed) {
                            T.show(context, R.string.unsubscribe_success);
                        } else {
                            T.show(context, R.string.subscribe_success);
                        }

                        item.subscribed = !subscribed;
                        adapter.notifyDataSetChanged();
                        // The post lets other registered screens show the new state; this fragment
                        // also gets its own event, which sets the same value again.
                        BusProvider.post(new RefreshSubscribeEvent(item.id, item.subscribed));
                    }
                }

                @Override
                public void onFailure(int errNo, String msg) {
                    if (!isViewDestroyed()) {
                        showProgress(false);

                        String tip = msg;
                        if (KasUtil.isEmpty(msg)) {
                            tip = context.getString(R.string.subscribe_failed);
                        }
                        T.show(context, tip);
                    }
                }
            };
            // The captured state picks the call: a subscribed user is unsubscribed and any other
            // is subscribed, both with the same handler.
            if (subscribed) {
                MyHttpMgr.getInstance().unsubscribe(httpHandler, null, item.id, null);
            } else {
                MyHttpMgr.getInstance().subscribe(httpHandler, null, item.id, null);
            }
        }
    }

    /**
     * Public entry point for the first load; once a parsed success has set loaded, further calls
     * do nothing.
     */
    public void loadIfNotLoaded() {
        if(!loaded) {
            loadSearchResults();
        }
    }
}
