/*
 * Loads one navigation level of tabs, category items and feed items into the state held by
 * BaseTabPresenter, then asks the view to show the tabs. Each successful response replaces all
 * three lists and records the sort order, keyword and category. It also works out which tab
 * matches nextCursor. Tabs keep the order the response gives.
 */
package com.jalvebex.miroro.presenter.video;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.CategoryListData;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.SearchParser;
import com.jalvebex.miroro.presenter.base.BaseTabPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class VideoTabPresenter extends BaseTabPresenter<CategoryItem> {
    public String filter = "";

    @Override
    public void load() {
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached())
                    view.showState(1);
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                if (isAttached()) {
                    view.showState(2);
                    // nextCursor is both the id given to the parser and the navigation requested
                    // below, while the result's key goes to cursor.
                    CacheEntry entry = SearchParser.parseNavigation(nextCursor, response);
                    int err = entry.count;
                    if (err == 0 && entry.payload != null) {
                        CategoryListData data = (CategoryListData) entry.payload;
                        ArrayList<CategoryItem> newItem = data.items;
                        ArrayList<Group> newTabs = data.tabs;
                        ArrayList<CategoryItem> newFeedItems = data.feedItems;
                        sortOrder = data.sortOrder;
                        keyword = data.keyword;
                        // The lists are replaced, not appended, because the request below sends a
                        // null page cursor.
                        items.clear();
                        tabs.clear();
                        feedItems.clear();
                        items.addAll(newItem);
                        tabs.addAll(newTabs);
                        feedItems.addAll(newFeedItems);
                        tabInfo = data.category;
                        int i;
                        // The loop breaks at the first tab whose avatar equals nextCursor, so i is
                        // that tab's index. Only a match at index 0 moves the muted flag from the
                        // previously held tab to that tab.
                        for (i = 0; i < tabs.size(); i++) {
                            if (tabs.get(i).avatar.equals(nextCursor)) {
                                //找到要加载的tab
                                isLoading = true;
                                if (i == 0) {
                                    if (tab != null) {
                                        tab.muted = false;
                                    }
                                    tabs.get(i).muted = true;
                                    tab = tabs.get(i);
                                }
                                break;
                            }
                        }
                        // Without a match and with isLoading false, the position falls back to 0;
                        // a match at index 2 gives tabPosition 2.
                        if (isLoading) {
                            tabPosition = i;
                        } else {
                            tabPosition = 0;
                        }
                        cursor = entry.key;
                        // State 6 is shown only when both items and tabs are empty, so tabs alone
                        // are enough to show.
                        if (StringUtils.isEmpty(items) && StringUtils.isEmpty(tabs)) {
                            view.showState(6);
                        } else {
                            view.showTabs();
                        }
                    } else {
                        onFailure(err, entry.tag);
                    }
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                if (isAttached()) {
                    view.showState(2);
                    // The error counts as empty only when neither items nor tabs are held.
                    boolean isEmpty = StringUtils.isEmpty(items) && StringUtils.isEmpty(tabs);
                    view.showError(isEmpty, status, msg);
                }
            }
        };
        ApiClient.getInstance().loadNavigation(
                callback,
                nextCursor,
                null,
                true,
                filter
        );
    }
}
