/*
 * Loads the tabs, packets and feed items of one game navigation level into the state held by
 * BaseTabPresenter, ordering the tabs by the user's saved order. load() requests the navigation
 * for nextCursor and, on success, replaces items, tabs and feedItems wholesale. It then marks
 * which tab matches nextCursor and asks the view to show the tabs. applySavedOrder merges the
 * stored key order with the returned keys, saves the merged order, and sorts the new tabs by it
 * before they are copied in. sortItems sorts the held tabs by the key order of another tab list.
 */
package com.jalvebex.miroro.presenter.game;

import android.support.annotation.Nullable;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.CategoryListData;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.SearchParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.presenter.base.BaseTabPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

public class GameVideoTabPresenter extends BaseTabPresenter<Packet> {
    public String filter = "";
    private final String tag = "GameVideoTabPresenter";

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
                    // nextCursor is both the id passed to the parser and the navigation requested
                    // below, while the key of the result is saved to cursor.
                    CacheEntry entry = SearchParser.parseNavigation(nextCursor, response);
                    int err = entry.count;
                    if (err == 0 && entry.payload != null) {
                        CategoryListData data = (CategoryListData) entry.payload;
                        ArrayList<Packet> newItem = data.packets;
                        ArrayList<Group> newTabs = data.tabs;
                        // newTabs is sorted in place before being copied, so tabs ends up in the
                        // saved order.
                        applySavedOrder(newTabs);
                        ArrayList<CategoryItem> newFeedItems = data.feedItems;
                        sortOrder = data.sortOrder;
                        keyword = data.keyword;
                        // Each response replaces all three lists rather than appending, since the
                        // request below sends no page cursor.
                        items.clear();
                        tabs.clear();
                        feedItems.clear();
                        items.addAll(newItem);
                        tabs.addAll(newTabs);
                        feedItems.addAll(newFeedItems);
                        tabInfo = data.category;
                        int i;
                        // The loop breaks at the first tab whose avatar equals nextCursor, leaving
                        // i as that tab's index.
                        for (i = 0; i < tabs.size(); i++) {
                            if (tabs.get(i).avatar.equals(nextCursor)) {
                                //找到要加载的tab
                                isLoading = true;
                                // Only a match at index 0 moves the muted flag: the previously
                                // held tab is unmuted, and the first tab becomes the held, muted
                                // tab.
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
                        // Without a match and with isLoading false, the position falls back to the
                        // first tab.
                        if (isLoading) {
                            tabPosition = i;
                        } else {
                            tabPosition = 0;
                        }
                        cursor = entry.key;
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
                    // The error counts as empty only when both packets and tabs are empty.
                    boolean isEmpty = StringUtils.isEmpty(items) && StringUtils.isEmpty(tabs);
                    view.showError(isEmpty, status, msg);
                }
            }
        };
        ApiClient.getInstance().loadGameNavigation(
                callback,
                nextCursor,
                1,
                null,
                true,
                filter
        );
    }

    // Orders groups by the position of their key in a given key list
    private class ItemOrderComparator implements Comparator {
        /**
         * The key list that defines the order; null makes every pair compare equal.
         */
        private ArrayList<String> order;
        private ArrayList<Group> categories;

        /**
         * A non-empty categories list overrides aOrder, and the order becomes its groups' keys in
         * list order.
         */
        public ItemOrderComparator(@Nullable ArrayList<String> aOrder, @Nullable ArrayList<Group> categories) {
            order = aOrder;
            this.categories = categories;
            if (!StringUtils.isEmpty(categories)) {
                order = new ArrayList<String>();
                for (Group group : this.categories) {
                    order.add(group.groupKey);
                }
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            Group item1 = (Group) o1;
            Group item2 = (Group) o2;
            if (order == null) {
                return 0;
            } else {
                // A key missing from the order gives indexOf -1, so it sorts ahead of every listed
                // key. With order [a, c, d], comparing d to a gives 2 - 0 = 2, which places d
                // after a.
                return order.indexOf(item1.groupKey) - order.indexOf(item2.groupKey);
            }
        }
    }

    /**
     * newItems is left untouched when it is empty, when nothing is saved, when the saved array is
     * empty, or when the array fails to parse.
     */
    public void applySavedOrder(ArrayList<Group> newItems) {
        if (!StringUtils.isEmpty(newItems)) {
            String order = PrefsManager.getInstance().getGameCategorySort();
            if (!StringUtils.isEmpty(order)) {
                ArrayList<String> oldItems = new ArrayList<String>();
                ArrayList<String> aNewItems = new ArrayList<String>();
                try {
                    JSONArray json = new JSONArray(order);
                    int len = json.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            oldItems.add(json.optString(i));
                        }

                        for (Group t : newItems) {
                            aNewItems.add(t.groupKey);
                        }

                        Logger.log(tag, "GameVideoTabPresenter.checkSort: oldItems = " + oldItems.toString());
                        Logger.log(tag, "GameVideoTabPresenter.checkSort: newItems = " + aNewItems.toString());
                        // Keys new to the response are appended after the saved ones, then keys
                        // the response no longer has are dropped. For example, saved [a, b, c] and
                        // response keys [c, d, a] give [a, b, c, d], then [a, c, d].
                        for (String id : aNewItems) {
                            if (!oldItems.contains(id)) {
                                oldItems.add(id);
                            }
                        }
                        for (Iterator<String> iterator = oldItems.iterator(); iterator.hasNext(); ) {
                            String id = iterator.next();
                            if (!aNewItems.contains(id)) {
                                iterator.remove();
                            }
                        }
                        Logger.log(tag, "GameVideoTabPresenter.checkSort: oldItems = " + oldItems.toString());
                        // The merged order is written back before sorting, so the next call starts
                        // from it.
                        LoginHelper.saveGameCategorySort(oldItems);
                        // Every key in newItems is now in oldItems, so newItems comes out in
                        // merged order; in the example above, [c, d, a] becomes [a, c, d].
                        Collections.sort(newItems, new ItemOrderComparator(oldItems, null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sorts the held tabs, not the argument, by the argument's group keys. The argument only
     * supplies the order, and nothing happens when it is empty.
     */
    public void sortItems(ArrayList<Group> tabs) {
        if (!StringUtils.isEmpty(tabs)) {
            ItemOrderComparator comparator = new ItemOrderComparator(null, tabs);
            Collections.sort(this.tabs, comparator);
        }
    }
}
