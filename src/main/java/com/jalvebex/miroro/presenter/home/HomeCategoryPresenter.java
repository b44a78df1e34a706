/*
 * Loads one category's item list in pages and keeps the accumulated items in categories, which the
 * fragment's adapter reads after refreshAdapter. A single cursor string links the pages: empty
 * means the first page, and each successful response stores the next cursor from the parsed entry.
 * refresh(true) starts over, refresh(false) asks for the page after the last one loaded. Results
 * and errors reach the view only while isAttached() returns true.
 */
package com.jalvebex.miroro.presenter.home;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.CategoryListData;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.SearchParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.home.HomeCategoryFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class HomeCategoryPresenter extends BasePresenter<HomeCategoryFragment> {
    /**
     * Filled in place and handed to the adapter by reference, so it must only be changed on the
     * thread that delivers callbacks.
     */
    public List<CategoryItem> categories = new ArrayList<>();

    private String cursor = "";
    private String categoryId = "";

    public HomeCategoryPresenter(String typeId) {
        categoryId = typeId;
    }

    public void refresh(boolean isReset) {
        if (isReset) {
            cursor = "";
        }
        // The cursor is read twice: once here when the request is built, and again in onSuccess.
        // For example, after refresh(true) the cursor is "", so the list is cleared and refilled,
        // and the cursor becomes cacheEntry.key; a later refresh(false) sends that key and the new
        // items are appended.
        ApiClient.getInstance().getNavigation(new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showStatus(1);
                }
            }

            @Override
            public void onSuccess(String msg, JSONObject json) {
                if (isAttached()) {
                    view.showStatus(2);
                    CacheEntry cacheEntry = SearchParser.parseNavigation(categoryId, json);
                    int code = cacheEntry.count;
                    String message = cacheEntry.tag;
                    if (code == 0 && cacheEntry.payload != null) {
                        ArrayList<CategoryItem> items = ((CategoryListData) cacheEntry.payload).items;
                        // An empty cursor marks a first-page response, so the old items are
                        // dropped only now that new data has arrived.
                        if (StringUtils.isEmpty(cursor)) {
                            categories.clear();
                        }
                        if (StringUtils.isEmpty(items)) {
                            // Status 6 means nothing was loaded at all. Status 7 means earlier
                            // pages stay on screen and there is nothing more to add.
                            if (StringUtils.isEmpty(categories)) {
                                // nothing loaded at all
                                view.showStatus(6);
                            } else {
                                // no further pages
                                view.showStatus(7);
                            }
                        } else {
                            categories.addAll(items);
                            view.refreshAdapter();
                        }
                        // Advanced even when the page was empty, so the next call uses whatever
                        // key the server returned.
                        cursor = cacheEntry.key;
                    } else {
                        // A parse failure is reported the same way as a network failure.
                        onFailure(code, message);
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                if (isAttached()) {
                    view.showStatus(2);
                    // The first argument tells the view whether there is no content to fall back
                    // on.
                    view.onLoadComplete(StringUtils.isEmpty(categories), errorCode, errMsg);
                }
            }
        }, categoryId, cursor, true, null);
    }

}
