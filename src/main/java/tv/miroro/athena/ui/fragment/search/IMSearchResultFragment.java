/*
 * Shows IM search results in a pull-to-refresh, load-more list. A search first asks the server for
 * a match count and a keyword, then pages through result items using cursor, which each list
 * request reads and each successful page replaces; refresh, reload and a new search reset it to
 * empty so the next page starts from the beginning. Tapping a type "5" row opens a chat, and a
 * row's right button toggles subscription, posting the outcome on the bus; ContactSubscribeEvent
 * posts received after onLazyLoad registers the fragment update matching rows.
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
import tv.miroro.athena.data.api.ApiService;
import tv.miroro.athena.data.api.JsonCallback;
import tv.miroro.athena.data.api.ResponseParser;
import tv.miroro.athena.helper.ChatNavigator;
import tv.miroro.athena.helper.ConversationUtils;
import tv.miroro.athena.model.ImSearchItem;
import tv.miroro.athena.model.event.ContactSubscribeEvent;
import tv.miroro.athena.ui.adapter.SearchResultAdapter;
import tv.miroro.athena.ui.base.ErrorCodeMapper;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.widget.IMEmptyLoadingView;
import tv.miroro.zues.bus.RxBusHelper;
import com.hwangjr.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NetworkUtils;
import tv.miroro.zues.utils.NumberUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.PullToRefreshListener;
import com.jalvebex.miroro.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 搜索结果
 */
public class IMSearchResultFragment extends IMBaseFragment {

    private IMEmptyLoadingView emptyView;
    private SwipRefreshRecyclerView searchList;
    private TextView headerText;

    private SearchResultAdapter adapter;
    /**
     * Backing list shared with the adapter and every callback, so pages are added and cleared in
     * place rather than replaced.
     */
    private List<ImSearchItem> results = new ArrayList<>();

    /**
     * Last query passed to search; it starts empty rather than null so the equals check in search
     * needs no null test.
     */
    private String query = "";
    /**
     * Keyword returned by the count request and sent with every list request; while null or empty,
     * requestResults shows state 6 instead of fetching.
     */
    private String keyword;
    private long totalCount;
    /**
     * Paging position for the list request: empty means the first page, otherwise it holds
     * nextCursor from the previous page.
     */
    private String cursor;

    /**
     * True while a pull-to-refresh request is outstanding; the list callbacks then stop the
     * spinner and skip the full-screen states.
     */
    private boolean refreshing;
    /**
     * Set only when a count request succeeds, so search repeats a query whose earlier attempt
     * failed or is still running.
     */
    private boolean searched = false;

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_fragment_search_list, container, false);
        emptyView = (IMEmptyLoadingView) root.findViewById(R.id.empty_view);
        searchList = (SwipRefreshRecyclerView) root.findViewById(R.id.lv_search_list);
        searchList.setDefaultLayoutManager();
        // The click listener separates the row's right button, which toggles subscription, from a
        // tap elsewhere on the row.
        adapter = new SearchResultAdapter(context, results, new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ImSearchItem item) {
                if(view.getId() == R.id.iv_contact_right_button) {
                    toggleSubscribe(item);
                } else {
                    // Only type "5" rows open a chat with the item's target, passing the source
                    // view and category name as extra JSON; taps on other types do nothing.
                    if(item.type.equals("5")) {
                        JSONObject extra = ConversationUtils.buildJson("_fromView",
                                "7",
                                "categoryname",
                                "IM\u641c\u7d22\u5217\u8868");
                        ChatNavigator.navigate(context, 0, item.targetId, extra);
                    }
                }
            }
        });
        searchList.setAdapter(adapter);
        // Inflated against searchList for its layout params but not attached, then added as the
        // list header that shows the match count.
        View header = LayoutInflater.from(context).inflate(R.layout.im_header_search_category, searchList, false);
        headerText = (TextView) header.findViewById(R.id.tv_header_content);
        searchList.addHeaderView(header);
        searchList.setPullToRefreshListener(new PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // The refreshing flag makes the success callback clear old rows only once new data
                // arrives, so the list stays visible during the refresh.
                refreshing = true;
                cursor = "";
                requestResults();
            }
        });
        searchList.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load more keeps the cursor left by the last page.
                requestResults();
            }
        });

        emptyView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload restarts from the first page without setting refreshing, so onStart can
                // show the loading state if no rows exist.
                cursor = "";
                requestResults();
            }
        });
        return root;
    }

    @Override
    protected void onLazyLoad() {
        // Only shows the offline state; bus registration happens either way, so
        // RefreshSubscribeEvent receives events while offline too.
        if(!NetworkUtils.isConnected()) {
            showState(3);//"无可用网络"
        }
        RxBusHelper.register(this);
    }

    @Override
    protected void releaseResources() {
        // Unregistering first stops bus calls to RefreshSubscribeEvent, which reads results,
        // before results is nulled.
        RxBusHelper.unregister(this);
        emptyView = null;
        searchList = null;
        if(results != null) {
            results.clear();
            results = null;
        }
        adapter = null;
        keyword = null;
        cursor = null;
    }

    @Override
    public void showState(int state) {
        // States 1 and 3 to 6 hide the list and let the empty view show that state; state 2 shows
        // the list and redraws it. Other values change nothing.
        switch (state) {
            case 1:
                searchList.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                searchList.setVisibility(View.VISIBLE);
                emptyView.showView(2);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                searchList.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
        }
    }

    public void search(String keyword) {
        // Skips a repeated query only after it succeeded: search("a") twice runs one request if
        // the first count request succeeded, two if it failed.
        if(!this.query.equals(keyword) || !searched) {
            this.query = keyword;
            searched = false;
            // Clearing keyword before the request makes a refresh or load-more fired meanwhile
            // show state 6 instead of loading the old query's results.
            this.keyword = null;
            requestSearch(keyword);
        }
    }

    private void requestSearch(String query) {
        if(!NetworkUtils.isConnected()) {
            showState(3);//"无可用网络"
        } else {
            ApiService.getInstance().search(query, new JsonCallback<JSONObject>() {
                @Override
                public void onStart() {
                    if(isDestroyed()) {
                        return;
                    }
                    showState(1);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if(isDestroyed()) {
                        return;
                    }
                    ApiService.ParseResult result = ResponseParser.parseSearch(response);
                    int errCode = result.code;
                    String errMsg = result.message;

                    if(errCode == 0) {
                        searched = true;
                        // No data or a count of 0 shows state 6 without any list request.
                        if(result.data == null || ((ImSearchItem) result.data).count == 0L) {
                            showState(6);
                        } else {
                            // The list requests use the keyword from the response, not the typed
                            // query.
                            keyword = ((ImSearchItem) result.data).keyword;
                            totalCount = ((ImSearchItem) result.data).count;
                            // An empty cursor makes the following requestResults load the first
                            // page and clear the old rows.
                            cursor = "";
                            headerText.setText(context.getString(R.string.im_search_count_hint, NumberUtils.format(String.valueOf(totalCount))));
                            requestResults();
                        }
                    } else {
                        // Non-zero codes go through the same state mapping as transport errors.
                        onError(errCode, errMsg);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if(isDestroyed()) {
                        return;
                    }
                    showState(ErrorCodeMapper.map(errorCode));
                }
            });
        }
    }

    private void requestResults() {
        if(!StringUtils.isEmpty(keyword)) {
            if(!NetworkUtils.isConnected()) {
                // Offline: a refresh only stops its spinner after a toast, a load-more (non-empty
                // cursor) toasts and keeps the list, and a first-page request shows state 3.
                if (refreshing) {
                    ToastUtils.show(context, R.string.im_s_no_available_network);
                    searchList.stopRefreshing();
                    refreshing = false;
                } else {
                    if(!StringUtils.isEmpty(cursor)) {
                        ToastUtils.show(context, R.string.im_s_no_available_network);
                    } else {
                        showState(3);//"无可用网络"
                    }
                }
            } else {
                ApiService.getInstance().searchList(new JsonCallback<JSONObject>() {
                    @Override
                    public void onStart() {
                        if (isDestroyed()){
                            return;
                        }
                        // The loading state appears only for a first page with no rows on screen
                        // and no refresh spinner.
                        if (!refreshing && StringUtils.isEmpty(cursor) && results.isEmpty()) {
                            showState(1);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (isDestroyed()) {
                            return;
                        }
                        // Rows are cleared for a refresh or a first-page load before the new page
                        // is added; later pages are appended.
                        if (refreshing) {
                            results.clear();
                            searchList.stopRefreshing();
                            refreshing = false;
                        } else {
                            showState(2);
                            if(StringUtils.isEmpty(cursor)) {
                                results.clear();
                            }
                        }

                        ApiService.ParseResult result = ResponseParser.parseList(response);
                        int errCode = result.code;
                        String errMsg = result.message;

                        if (errCode == 0 && result.data != null) {
                            List<ImSearchItem> tmp = (List<ImSearchItem>) result.data;
                            // An empty page shows state 6 if there are no rows, else ends paging:
                            // with 20 rows shown and an empty page returned, setCanLoadMore(false)
                            // and a no-more-data toast follow.
                            if(StringUtils.isEmpty(tmp)) {
                                if(StringUtils.isEmpty(results)) {
                                    showState(6);
                                } else {
                                    searchList.setCanLoadMore(false);
                                    ToastUtils.show(context, R.string.im_str_nomoredata);
                                }
                            } else {
                                results.addAll(tmp);
                            }
                            // cursor takes nextCursor even after an empty page, so the next
                            // load-more continues from there.
                            cursor
                                    = result.nextCursor;
                            adapter.notifyDataSetChanged();
                        } else {
                            // A non-zero code or null data takes the same path as a transport
                            // error.
                            onError(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (refreshing) {
                            searchList.stopRefreshing();
                            refreshing = false;
                        } else {
                            // A first-page failure replaces the list with the mapped error state,
                            // while a later-page failure only toasts, using the busy message when
                            // the server sent none.
                            showState(2);
                            if(StringUtils.isEmpty(cursor)) {
                                showState(ErrorCodeMapper.map(errorCode));
                            } else {
                                String msg = StringUtils.isEmpty(errorMsg) ? context.getString(R.string.im_s_network_busy) : errorMsg;
                                ToastUtils.show(context, msg);
                            }
                        }
                    }
                }, keyword, cursor, ConversationUtils.buildParams(new Object[]{"_fromView", "40"}));
            }
        } else {
            showState(6);
        }
    }

    /**
     * Sends unsubscribe or subscribe according to the item's current flag and flips the flag only
     * on success; offline it only toasts, and a null item does nothing.
     */
    private void toggleSubscribe(ImSearchItem item) {
        if(item != null) {
            if(!NetworkUtils.isConnected()) {
                ToastUtils.show(context, R.string.im_s_no_available_network);
            } else {
                // Captured before the request so the success toast, the flip and the choice of
                // call all use the state the request was sent for, even if a bus event changes the
                // item meanwhile.
                final boolean previous = item.subscribed;
                JsonCallback<JSONObject> tmp = new JsonCallback<JSONObject>() {
                    @Override
                    public void onStart() {
                        if(isDestroyed()) {
                            return;
                        }
                        showProgress(true);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if(isDestroyed()) {
                            return;
                        }
                        showProgress(false);

                        ApiService.ParseResult result = ResponseParser.parseSubscribe(response);

                        if(result.code == 0) {
                            if(previous) {
                                ToastUtils.show(context, R.string.im_unsubscribe_success);
                            } else {
                                ToastUtils.show(context, R.string.im_subscribe_success);
                            }
                            item.subscribed = !previous;
                            // indexOf finds the row for a partial redraw; it is -1 when the item
                            // has left results, for example after a refresh, and then nothing is
                            // redrawn.
                            int idx = results.indexOf(item);
                            if(idx != -1) {
                                adapter.notifyItemChanged(idx);
                            }
                            // Posts the new state so subscribers on the bus can update the same
                            // target.
                            RxBusHelper.post(new ContactSubscribeEvent(item.targetId, item.subscribed));
                        } else {
                            onError(result.code, result.message);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if(isDestroyed()) {
                            return;
                        }
                        showProgress(false);
                        // Falls back to the generic failure message when neither the server nor
                        // the code supplied one.
                        if(StringUtils.isEmpty(errorMsg)) {
                            errorMsg = context.getString(R.string.im_subscribe_failed);
                        }
                        ToastUtils.show(context, errorMsg);
                    }
                };
                if(previous) {
                    ApiService.getInstance().unsubscribe(tmp, null, item.targetId, null);
                } else {
                    ApiService.getInstance().subscribe(tmp, null, item.targetId, null);
                }
            }
        }
    }

    @Subscribe
    public void RefreshSubscribeEvent(ContactSubscribeEvent event) {
        // Events without a target are ignored, as are events arriving after destruction.
        if(isDestroyed() || event == null || StringUtils.isEmpty(event.targetId)) {
            return;
        }
        // Updates the first type "5" row with that target and redraws just that position.
        for(int i = 0; i < results.size(); i++) {
            ImSearchItem item = results.get(i);
            if(item.type.equals("5") && item.targetId.equals(event.targetId)) {
                item.subscribed = event.subscribed;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

}
