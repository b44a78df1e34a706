/*
 * Shows a navigation list of category items plus extra items in a VideoListFragment. The data
 * comes either from cached items handed in or from paging through the navigation endpoint. The
 * constructor copies supplied lists into items and extraItems. start() shows those lists or, when
 * no cache list was given, fetches the first page. loadPage keeps a cursor between calls, appends
 * each page and reports the inserted range through refreshData.
 */
package com.jalvebex.miroro.presenter.video;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.CategoryListData;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.SearchParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class VideoListPresenter extends BasePresenter<VideoListFragment> {
    public String listId = "";
    private String pageCursor = "";
    public List<CategoryItem> items = new ArrayList<CategoryItem>();
    private ArrayList<CategoryItem> cachedItems = null;
    public ArrayList<CategoryItem> extraItems = new ArrayList<CategoryItem>();
    private String filter = "";

    /**
     * Only a non-empty cachedItems seeds items, while any non-null extraItems replaces extraItems,
     * even when it is empty.
     */
    public VideoListPresenter(String listId, String pageCursor, ArrayList<CategoryItem> cachedItems, ArrayList<CategoryItem> extraItems, String filter) {
        this.listId = listId;
        this.pageCursor = pageCursor;
        this.cachedItems = cachedItems;
        if (this.cachedItems != null && this.cachedItems.size() > 0) {
            if (items != null) {
                items.clear();
                items.addAll(this.cachedItems);
            }
        }
        if (extraItems != null) {
            if (this.extraItems != null) {
                this.extraItems.clear();
                this.extraItems.addAll(extraItems);
            }
        }

        this.filter = filter;
    }

    public void start() {
        // A null cachedItems means no cache was supplied and triggers a fetch; an empty non-null
        // list shows state 6 without a request.
        if (cachedItems == null) {
            loadPage(true);
        } else {
            if (items != null && items.size() > 0) {
                if (isAttached()) {
                    view.showState(2);
                    // Reports all current rows as one range from 0, with false as the first flag.
                    view.refreshData(false, 0, items.size());
                }
            } else {
                if (isAttached()) {
                    view.showState(6);
                }
            }
        }
    }

    public void loadPage(final boolean refresh) {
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
                    CacheEntry entry = SearchParser.parseNavigation(listId, response);
                    if (entry.count == 0 && entry.payload != null) {
                        CategoryListData data = (CategoryListData) entry.payload;
                        List<CategoryItem> newItems = data.items;
                        ArrayList<CategoryItem> newExtrasItems = data.feedItems;
                        // Clearing follows the cursor, not the refresh flag. loadPage(true) has
                        // just emptied the cursor, and it is also empty after a previous response
                        // that returned an empty key.
                        if (StringUtils.isEmpty(pageCursor)) {
                            items.clear();
                            extraItems.clear();
                        }

                        // A page counts as empty only when both lists are empty. State 6 is shown
                        // if nothing is held, and state 7 if earlier rows remain.
                        if (StringUtils.isEmpty(newItems) && StringUtils.isEmpty(newExtrasItems)) {
                            if (StringUtils.isEmpty(items)) {
                                view.showState(6);
                            } else {
                                view.showState(7);
                            }
                        } else {
                            // Example: 40 rows held and 20 new give start 40 and count 20. Extra
                            // items are appended but are not part of the reported range.
                            int start = items.size();
                            items.addAll(newItems);
                            extraItems.addAll(newExtrasItems);
                            view.refreshData(!refresh, start, newItems.size());
                        }

                        // Updated after every successful response, empty or not.
                        pageCursor = entry.key;
                    } else {
                        onFailure(entry.count, entry.tag);
                    }
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                if (isAttached()) {
                    view.showState(2);
                    view.showError(StringUtils.isEmpty(items), status, msg);
                }
            }
        };

        ApiClient.getInstance().loadNavigation(
                callback,
                listId,
                pageCursor,
                true,
                filter
        );
    }
}
