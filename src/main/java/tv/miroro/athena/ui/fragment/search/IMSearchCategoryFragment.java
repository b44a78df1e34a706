/*
 * Shows a paged list of search results for one keyword, with a header giving the total count
 * passed in at creation. Every load path goes through loadSearchResults: first display via
 * refreshIfNotLoaded, pull-to-refresh, load-more and the reload button. It sends pageCursor, or an
 * empty cursor while refreshing. Its callbacks then use isRefreshing and whether pageCursor is
 * empty to decide whether to replace the list, append to it, or show an empty or error state. Taps
 * on a contact's button call the subscribe API, flip that row and post a SubscribeEvent, and the
 * bus handler applies such events to matching rows.
 */
package tv.miroro.athena.ui.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.util.ChatNavigator;
import tv.miroro.athena.util.JsonBuilder;
import tv.miroro.athena.network.api.GroupMapper;
import tv.miroro.athena.network.api.IMApi;
import tv.miroro.athena.model.SearchItem;
import tv.miroro.athena.model.event.SubscribeEvent;
import tv.miroro.athena.ui.adapter.SearchAdapter;
import tv.miroro.athena.ui.base.ErrorCodeMapper;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * Description: 搜索分类Fragment
 *
 */
public class IMSearchCategoryFragment extends IMBaseFragment {
    /** 关键词 */
    private String targetKey;
    /** 分页数据 */
    private String pageCursor;
    /**
     * True from a pull-to-refresh until its response, error or no-network check ends it; while
     * set, the request ignores pageCursor and a success replaces the list without showing the
     * full-screen loading state.
     */
    private boolean isRefreshing;
    /** 列表数据 */
    private List<SearchItem> items = new ArrayList<>();
    /** 结果总数 */
    private long searchCount;

    /** 视图 */
    private IMEmptyLoadingView emptyView;
    private SwipRefreshRecyclerView recyclerView;
    private SearchAdapter adapter;

    /**
     * Set only by a response with code 0 and non-null data; until then each call to
     * refreshIfNotLoaded starts a load.
     */
    private boolean loaded = false;

    /**
     * Stores the keyword and total count in the arguments under the same keys that onCreate reads
     * back.
     */
    public static IMSearchCategoryFragment newInstance(String targetKey, long searchCount) {
        IMSearchCategoryFragment fragment = new IMSearchCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("targetkey", targetKey);
        bundle.putLong("count", searchCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetKey = getArguments().getString("targetkey");
        searchCount = getArguments().getLong("count");
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_search_list, container, false);
        emptyView = (IMEmptyLoadingView) view.findViewById(R.id.empty_view);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.lv_search_list);
        recyclerView.setCanLoadMore(true);

        adapter = new SearchAdapter(activity, items, new SearchAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, SearchItem item) {
                // The clicked child view picks the action: the contact button toggles the
                // subscription and the group button opens a chat room. Any other view opens a chat
                // for type "5" rows or a room for type "9" rows; other types do nothing.
                int id = view.getId();
                if (id == R.id.iv_contact_right_button) {
                    toggleSubscribe(item);
                } else if (id == R.id.iv_group_right_button) {
                    openGroup(item);
                } else {
                    if (item.type.equals("5")) {
                        JSONObject from = JsonBuilder.build("_fromView", "7", "categoryname", "IM搜索列表");
                        ChatNavigator.openChat(activity, 0, item.id, from);
                    } else if (item.type.equals("9")) {
                        ChatNavigator.openRoom(activity, item.id);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        View header = LayoutInflater.from(activity).inflate(R.layout.im_header_search_category, recyclerView, false);
        final TextView tvHeader = (TextView) header.findViewById(R.id.tv_header_content);
        // The count is turned into a string before formatting, e.g. a searchCount of 12345 is
        // passed as "12345"; the header is set once here and is not updated by later loads.
        tvHeader.setText(activity.getString(R.string.im_search_count_hint, NumberUtils.formatCount(String.valueOf(searchCount))));

        recyclerView.addHeaderView(header);
        recyclerView.setOnRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // Re-enables paging, which an earlier empty page may have switched off.
                recyclerView.setCanLoadMore(true);
                // The request asks for the first page; the cursor is reset and the old items
                // cleared only when the response arrives.
                loadSearchResults();
            }
        });
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the current pageCursor, so the response is appended to the rows already
                // shown.
                loadSearchResults();
            }
        });
        emptyView.setOnReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cursor marks the next load as a first page, so onStart shows the
                // loading state and a success replaces the list.
                pageCursor = "";
                loadSearchResults();
            }
        });

        return view;
    }

    @Override
    protected void loadData() {
        // Only shows the no-network state here; no request is started by this method, the first
        // one comes from refreshIfNotLoaded.
        if (!DeviceUtils.isNetworkAvailable()) {
            showState(3);
        }
        RxBusHelper.register(this);
    }

    @Override
    protected void releaseViews() {
        // Unregisters before the views and list are dropped; every request callback below checks
        // isReleased first, because an answer may still arrive after this runs.
        RxBusHelper.unregister(this);

        emptyView = null;
        recyclerView = null;
        if (items != null) {
            items.clear();
            items = null;
        }
        adapter = null;
        targetKey = null;
        pageCursor = null;
    }

    @Subscribe
    public void RefreshSubscribeEvent(final SubscribeEvent event) {
        // Ignores events after release and events without an id.
        if (isReleased() || event == null || StringUtils.isEmpty(event.id)) {
            return;
        }

        // Only the first type "5" row whose id matches is updated and redrawn; other row types are
        // never touched.
        for (int i = 0; i < items.size(); i++) {
            SearchItem item = items.get(i);
            if (item.type.equals("5") && item.id.equals(event.id)) {
                item.subscribed = event.subscribed;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void showState(int state) {
        // State 2 shows and redraws the list. States 1 and 3 to 6 hide it and hand the code to the
        // empty view, and any other value changes nothing. In this class 3 follows a missing
        // network on a first page and 6 an empty first page.
        switch (state) {
            case 1:
                recyclerView.setVisibility(View.GONE);
                emptyView.setState(1);
                break;
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setState(2);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                recyclerView.setVisibility(View.GONE);
                emptyView.setState(state);
                break;
        }
    }

    private void loadSearchResults() {
        // With no keyword nothing is requested and no state changes.
        if (StringUtils.isEmpty(targetKey)) {
            return;
        }

        if (!DeviceUtils.isNetworkAvailable()) {
            // Without network, a refresh only stops its spinner with a toast and a first-page load
            // shows state 3. A later page keeps the list and only shows a toast.
            if (isRefreshing) {
                ToastUtils.show(activity, R.string.im_s_no_available_network);
                recyclerView.stopRefreshing();
                isRefreshing = false;
            } else {
                if (StringUtils.isEmpty(pageCursor)) {
                    showState(3);
                } else {
                    ToastUtils.show(activity, R.string.im_s_no_available_network);
                }
            }
            return;
        }

        IMApi.getInstance().search(new IMApi.ApiCallback<JSONObject>() {
            @Override
            public void onStart() {
                if (isReleased()) {
                    return;
                }

                // The full-screen loading state appears only for a first-page load that is not a
                // pull-to-refresh, so a refresh keeps the current rows visible.
                if (!isRefreshing && StringUtils.isEmpty(pageCursor)) {
                    showState(1);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (isReleased()) {
                    return;
                }

                IMApi.ParsedResponse parsed = GroupMapper.parse(data);
                int code = parsed.code;
                String message = parsed.message;

                // A non-zero code or a null data field is passed to onError with the parsed code
                // and message.
                if (code == 0 && parsed.data != null) {
                    // Refresh and first-page responses replace the list; later pages append to
                    // it. A failed response clears nothing.
                    if (isRefreshing) {
                        items.clear();
                        recyclerView.stopRefreshing();
                        isRefreshing = false;
                        // This reset is overwritten by the response cursor before the method ends.
                        pageCursor = "";
                    } else {
                        showState(2);
                        if (StringUtils.isEmpty(pageCursor)) {
                            items.clear();
                        }
                    }
                    loaded = true;
                    List l = (List) parsed.data;
                    // An empty page means either no results at all (list still empty, so state 6)
                    // or the end of paging, which turns off load-more until a refresh re-enables
                    // it.
                    if (StringUtils.isEmpty(l)) {
                        if (StringUtils.isEmpty(items)) {
                            showState(6);
                        } else {
                            recyclerView.setCanLoadMore(false);
                            ToastUtils.show(activity, R.string.im_str_nomoredata);
                        }
                    } else {
                        items.addAll(l);
                    }
                    // E.g. a first page of 20 rows with cursor "c1" leaves 20 rows and cursor
                    // "c1"; the next load-more sends "c1" and appends. If the response cursor is
                    // empty, the next load-more counts as a first page and replaces the list.
                    pageCursor = parsed.cursor;
                    adapter.notifyDataSetChanged();
                } else {
                    onError(code, message);
                }
            }

            @Override
            public void onError(int error, String errorInfo) {
                if (isReleased()) {
                    return;
                }
                // A failed refresh only stops the spinner and keeps the old rows.
                if (isRefreshing) {
                    recyclerView.stopRefreshing();
                    isRefreshing = false;
                } else {
                    // showState(2) runs first. On a first page, the error code is then mapped to
                    // an empty-view state that replaces it. On a later page the list stays and a
                    // toast shows the server message, or a generic busy text when that is empty.
                    showState(2);
                    if (StringUtils.isEmpty(pageCursor)) {
                        showState(ErrorCodeMapper.toStateCode(error));
                    } else {
                        errorInfo = StringUtils.isEmpty(errorInfo) ? activity.getString(R.string.im_s_network_busy) : errorInfo;
                        ToastUtils.show(activity, errorInfo);
                    }
                }
            }
        }, targetKey, isRefreshing ? "" : pageCursor, JsonBuilder.buildArray("_fromView", "40"));
    }

    private void openGroup(SearchItem item) {
        // Only type "9" rows open a chat room; null items and other types are ignored.
        if (item != null && item.type.equals("9")) {
            ChatNavigator.openChatRoom(activity, item.id, item.name);
        }
    }

    private void toggleSubscribe(SearchItem item) {
        if (item != null) {
            if (!DeviceUtils.isNetworkAvailable()) {
                ToastUtils.show(activity, R.string.im_s_no_available_network);
                return;
            }

            // The item and its state at tap time are captured; the outcome and the new value are
            // computed from that captured state, not from the row's state when the answer arrives.
            final SearchItem m = item;
            final boolean subscribed = m.subscribed;
            IMApi.ApiCallback<JSONObject> callback = new IMApi.ApiCallback<JSONObject>() {

                @Override
                public void onStart() {
                    if (isReleased()) {
                        return;
                    }
                    // showState(true) before the request and showState(false) after either outcome
                    // use a boolean overload, not the int switch above.
                    showState(true);
                }

                @Override
                public void onSuccess(JSONObject data) {
                    if (isReleased()) {
                        return;
                    }
                    showState(false);
                    if (subscribed) {
                        ToastUtils.show(activity, R.string.im_unsubscribe_success);
                    } else {
                        ToastUtils.show(activity, R.string.im_subscribe_success);
                    }
                    m.subscribed = !subscribed;
                    // If indexOf finds no row, nothing is redrawn, though the captured item has
                    // already been flipped.
                    int index = items.indexOf(m);
                    if (index != -1) {
                        adapter.notifyItemChanged(index);
                    }

                    // 推送刷新订阅状态
                    RxBusHelper.post(new SubscribeEvent(m.id, m.subscribed));
                }

                @Override
                public void onError(int error, String errorInfo) {
                    if (isReleased()) {
                        return;
                    }
                    showState(false);
                    errorInfo = StringUtils.isEmpty(errorInfo) ? activity.getString(R.string.im_subscribe_failed) : errorInfo;
                    ToastUtils.show(activity, errorInfo);
                }
            };
            // The captured state picks the call: a subscribed contact is unsubscribed, otherwise
            // it is subscribed.
            if (subscribed) {
                IMApi.getInstance().unsubscribe(callback, null, m.id, null);
            } else {
                IMApi.getInstance().subscribe(callback, null, m.id, null);
            }
        }
    }

    /**
     * Starts a load only while no load has yet succeeded; after that, new data comes only from
     * refresh, load-more or reload.
     */
    public void refreshIfNotLoaded() {
        if (!loaded) {
            loadSearchResults();
        }
    }

}
