/*
 * Loads a paged list of CategoryItem for a type string. refresh sends type "6" to loadFeed and
 * type "5" to loadWatchHistory, and any other type loads nothing. Both loaders share items and
 * cursor, call getListItems, parse the reply with parseNavigation against sourceId, and take the
 * next cursor from the reply's breakpoint. fromView is a JSON string built from the type and sent
 * with every request.
 */
package com.jalvebex.miroro.presenter;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.CategoryListData;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.SearchParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.ListItemFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class ListItemPresenter extends BasePresenter<ListItemFragment> {

    private String                    type;
    /**
     * Filled by either loader; an empty cursor at response time clears it first.
     */
    public List<CategoryItem>         items      = new ArrayList<>();
    /**
     * Optional; its categoryId becomes sourceId, and it goes to showSearchHeader after each
     * non-empty page.
     */
    public CategoryItem               selectedItem;
    /**
     * Stays empty when there is no selected item.
     */
    private String                    sourceId   = "";
    private String                    cursor     = "";
    /**
     * Set by setFromView: a JSON string, or null for an empty type.
     */
    private String				fromView   = "";

    public ListItemPresenter(String type) {
        this.type = type;
        setFromView(type);
    }

    public ListItemPresenter(String type, CategoryItem item) {
        this.type = type;
        this.selectedItem = item;
        if (selectedItem != null) {
            sourceId = selectedItem.categoryId;
        }
        setFromView(type);
    }

    /**
     * Example: type "6" loads the feed and "5" the watch history; for null, "6".equals(null) is
     * false, so nothing loads.
     */
    public void refresh(boolean refresh) {
        if ("6".equals(type)) {
            loadFeed(refresh);
        } else if ("5".equals(type)) {
            loadWatchHistory(refresh);
        }
    }

    private void loadFeed(boolean refresh) {
        if (refresh) {
            cursor = "";
        }
        ApiClient.getInstance().getListItems(new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject object) {
                if (isAttached()) {
                    view.showState(2);
                    CacheEntry entry = SearchParser.parseNavigation(sourceId, object);
                    if (entry.count == 0 && entry.payload != null) {
                        // An empty cursor marks the first page, so earlier items are dropped
                        // before this page is added.
                        if (StringUtils.isEmpty(cursor)) {
                            items.clear();
                        }
                        CategoryListData data = (CategoryListData) entry.payload;
                        List<CategoryItem> list = data.items;
                        if (StringUtils.isEmpty(list)) {
                            if (StringUtils.isEmpty(items)) {
                                view.showState(6);
                            } else {
                                view.showState(7);
                            }
                        } else {
                            for (CategoryItem cat: list) {
                                // Items whose type is "5" get linkKey copied from targetKey before
                                // they are listed.
                                if ("5".equals(cat.type)) {
                                    cat.linkKey = cat.targetKey;
                                }
                            }
                            items.addAll(list);
                            view.showSearchHeader(selectedItem);
                        }
                        // Taken from the payload's breakpoint rather than the entry's key.
                        cursor = data.breakpoint;
                    } else {
                        onFailure(entry.count, entry.tag);
                    }
                }
            }

            @Override
            public void onFailure(int errNo, String tag) {
                if (isAttached()) {
                    view.showState(2);
                    view.onLoadResult(items.isEmpty(), errNo, tag);
                }
            }
        }, sourceId, cursor, true,fromView);
    }

    private void loadWatchHistory(boolean refresh) {
        if(refresh){
            cursor="";
        }
        ApiClient.getInstance().getListItems(new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject object) {
                if (isAttached()) {
                    view.showState(2);
                    CacheEntry entry = SearchParser.parseNavigation(sourceId, object);
                    if (entry.count == 0 && entry.payload != null) {
                        if (StringUtils.isEmpty(cursor)) {
                            items.clear();
                        }
                        CategoryListData data = (CategoryListData) entry.payload;
                        List<CategoryItem> list = data.items;
                        // Each item of the page is marked WATCHHISTORY before the empty check.
                        for(CategoryItem item : list){
                            item.source = "WATCHHISTORY";
                        }
                        if (StringUtils.isEmpty(list)) {
                            if (StringUtils.isEmpty(items)) {
                                view.showState(6);
                            } else {
                                view.showState(7);
                            }
                        } else {
                            items.addAll(list);
                            view.showSearchHeader(selectedItem);
                        }
                        cursor = data.breakpoint;
                    } else {
                        onFailure(entry.count, entry.tag);
                    }
                }
            }

            @Override
            public void onFailure(int errNo, String tag) {
                if (isAttached()) {
                    view.showState(2);
                    view.onLoadResult(items.isEmpty(), errNo, tag);
                }
            }
        }, "6",cursor, true,fromView);
    }

    /**
     * A non-empty type becomes a JSON string pairing _fromView with the type; if buildJson returns
     * null, fromView keeps its earlier value, and an empty type sets it to null.
     */
    private void setFromView(String type){
        if(!StringUtils.isEmpty(type)){
            JSONObject ext = LoginHelper.buildJson(new Object[]{"_fromView", type});
            if(ext != null) {
                fromView = ext.toString();
            }
        } else {
            fromView = null;
        }
    }

}
