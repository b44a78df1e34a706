/*
 * Loads the followed-live list page by page for a FollowLiveFragment and keeps every loaded row in
 * items. load(true) empties the cursor so the next response replaces the list, while load(false)
 * sends the stored cursor and the response is appended. Each callback checks isAttached before
 * touching the view, and the cursor moves forward after each successful response.
 */
package com.jalvebex.miroro.presenter.follow;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.HomeParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.follow.FollowLiveFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class FollowLivePresenter extends BasePresenter<FollowLiveFragment> {
    /**
     * Rows from all pages loaded so far. The view reads this list directly, and it is cleared only
     * when a response arrives while the cursor is empty.
     */
    public List<Object> items = new ArrayList<Object>();
    /**
     * Empty means the first page; otherwise it holds the key returned by the previous successful
     * response.
     */
    private String pageCursor = "";
    private final int pageSize = 20;//当前页面大小，用于查看是否还有下一页

    public void load(final boolean refresh) {
        if (refresh) {
            pageCursor = "";
        }

        ApiCallback callback = new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                if (isAttached()) {
                    view.showState(2);
                    CacheEntry entry = HomeParser.parseFollowLiveList(response);
                    // The parser puts its error code in count and its message in tag. Zero with a
                    // payload means success, and anything else is routed to onFailure.
                    int err = entry.count;
                    String errTips = entry.tag;
                    if (err == 0 && entry.payload != null) {
                        if (StringUtils.isEmpty(pageCursor)) {
                            items.clear();
                        }
                        List<Object> newItems = (List<Object>) entry.payload;
                        if (StringUtils.isEmpty(newItems)) {
                            if (StringUtils.isEmpty(items)) {
                                view.showState(6);
                            } else {
                                view.showState(7);
                            }
                        } else {
                            items.addAll(newItems);
                            // A short page ends paging. For example, 13 new rows is under 20, so
                            // true is passed as the second flag; exactly 20 rows passes false.
                            if (newItems.size() < pageSize) {
                                view.updateHeaderFooter(false, true);
                            } else {
                                view.updateHeaderFooter(false, false);
                            }
                        }
                        // Stored even when the page came back empty, so the next load(false)
                        // continues from this key.
                        pageCursor = entry.key;
                    } else {
                        onFailure(err, errTips);
                    }
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                if (isAttached()) {
                    view.showState(2);
                    // The flag is true only when no rows have been loaded, whether this was a
                    // first load or a later page.
                    view.showError(items.isEmpty(), status, msg);
                }
            }
        };
        ApiClient.getInstance().loadFollowLive(
                pageCursor,
                callback
        );
    }
}
