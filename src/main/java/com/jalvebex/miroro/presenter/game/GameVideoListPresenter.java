/*
 * Shows one game's navigation list, made of packets plus extra category items, in a
 * GameVideoListFragment. The data comes either from lists handed in at construction or from paging
 * through the game navigation endpoint. The constructor copies any supplied lists into items and
 * extraItems. start() then displays those lists or, if no initial packets were supplied at all,
 * fetches the first page. loadPage keeps a cursor across calls, clears on refresh, appends later
 * pages and reports the inserted range to the view; the category is replaced from every successful
 * response.
 */
package com.jalvebex.miroro.presenter.game;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.CategoryListData;
import com.jalvebex.miroro.data.Packet;
import com.jalvebex.miroro.data.Post;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.SearchParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.game.GameVideoListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class GameVideoListPresenter extends BasePresenter<GameVideoListFragment> {
    public String listId = "";
    private String pageCursor = "";
    public List<Packet> items = new ArrayList<Packet>();
    private ArrayList<Packet> initialItems = null;
    public ArrayList<CategoryItem> extraItems = new ArrayList<CategoryItem>();
    private String filter = "";
    public Post category;

    /**
     * The supplied lists' elements are copied into the presenter's own lists, so later appends
     * leave the caller's lists unchanged. initialItems is kept only so start() can tell whether a
     * list was supplied.
     */
    public GameVideoListPresenter(String listId, String pageCursor, ArrayList<Packet> initialItems, ArrayList<CategoryItem> extraItems, String filter, Post category) {
        this.listId = listId;
        this.pageCursor = pageCursor;
        this.initialItems = initialItems;
        if (this.initialItems != null && this.initialItems.size() > 0) {
            if (items != null) {
                items.clear();
                items.addAll(this.initialItems);
            }
        }
        if (extraItems != null) {
            if (this.extraItems != null) {
                this.extraItems.clear();
                this.extraItems.addAll(extraItems);
            }
        }

        this.category = category;

        this.filter = filter;
    }

    public void start() {
        // A null initialItems means nothing was passed in, so the first page is fetched. A
        // non-null but empty list shows state 6 without any request.
        if (initialItems == null) {
            loadPage(true);
        } else {
            if (items != null && items.size() > 0) {
                if (isAttached()) {
                    view.showState(2);
                    // Reports the whole list as one range starting at 0, with false as the first
                    // flag, the same as a refresh reports in loadPage.
                    view.onDataLoaded(false, 0, items.size(), items);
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
                        List<Packet> newItems = data.packets;
                        ArrayList<CategoryItem> newExtrasItems = data.feedItems;
                        // Clears only on a refresh or when the cursor is empty. Later pages are
                        // appended, and start below is the previous size.
                        if (refresh || pageCursor == null || pageCursor.isEmpty()) {
                            items.clear();
                            extraItems.clear();
                        }
                        // Taken from every successful response, even one that adds no packets.
                        category = data.category;

                        if (StringUtils.isEmpty(newItems) && StringUtils.isEmpty(newExtrasItems)) {
                            if (StringUtils.isEmpty(items)) {
                                view.showState(6);
                            } else {
                                view.showState(7);
                            }
                        } else {
                            // Example: with 20 packets shown and 15 arriving, start is 20 and the
                            // view is told of 15 rows from index 20. On a refresh the list was
                            // just cleared, so start is 0.
                            int start = items.size();
                            items.addAll(newItems);
                            extraItems.addAll(newExtrasItems);
                            view.onDataLoaded(!refresh, start, newItems.size(), items);
                        }

                        // Advanced after each successful response, including an empty one, so the
                        // next loadPage(false) continues from here.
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

        ApiClient.getInstance().loadGameNavigation(
                callback,
                listId,
                0,
                pageCursor,
                true,
                filter
        );
    }
}
