package com.jalvebex.miroro.presenter.tab;

import com.jalvebex.miroro.constants.GameCategory;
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

/**
 * Tabs of a video category: its sub categories, with the items and posters of the one asked for
 * (targetKey), loaded from the category navigation.
 */
public class VideoTabConfig extends BaseTabPresenter<CategoryItem> {
    public ArrayList<GameCategory> categories = new ArrayList<>();
    public ArrayList<CategoryItem> extraItems = new ArrayList<>();
    public String listTitle = "";
    public boolean selectFirst;
    public String dataInfo = "";

    @Override
    public void load() {
        ApiClient.getInstance().loadNavigation(new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached())
                    view.showState(1);
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                if (!isAttached()) {
                    return;
                }
                view.showState(2);
                CacheEntry entry = SearchParser.parseNavigation(targetKey, response);
                if (entry.count != 0 || entry.payload == null) {
                    onFailure(entry.count, entry.tag);
                    return;
                }
                CategoryListData data = (CategoryListData) entry.payload;
                categories.clear();
                items.clear();
                extraItems.clear();
                for (Object o : data.subNavList) {
                    Group g = (Group) o;
                    GameCategory c = new GameCategory();
                    c.name = g.groupKey; // GameParser.parseCategory: name in groupKey, targetKey in avatar
                    c.targetKey = g.avatar;
                    categories.add(c);
                    if (targetKey != null && targetKey.equals(g.avatar)) {
                        selectFirst = true;
                    }
                }
                for (Object o : data.navItems) {
                    items.add((CategoryItem) o);
                }
                if (data.feedItems != null) {
                    extraItems.addAll(data.feedItems);
                }
                listTitle = data.breakpoint;
                if (categories.isEmpty()) {
                    view.showState(6);
                } else {
                    view.showTabs();
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                if (isAttached()) {
                    view.showState(2);
                    view.showError(categories.isEmpty(), status, msg);
                }
            }
        }, targetKey, null, true, dataInfo);
    }
}
