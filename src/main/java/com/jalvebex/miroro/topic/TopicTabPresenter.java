/*
 * Loads the topic home page: one request fills the inherited items with banners and tabs with
 * groups, then selects the tab whose avatar equals nextCursor. The selected group is muted and
 * stored in tab, with its index in tabPosition, and the previously selected group is unmuted. The
 * view gets state 6 when both lists are empty and a data refresh otherwise.
 */
package com.jalvebex.miroro.topic;

import com.jalvebex.miroro.data.Banner;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.data.Section;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ApiParser;
import com.jalvebex.miroro.presenter.base.BaseTabPresenter;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * @brief 专题首页
 */
public class TopicTabPresenter extends BaseTabPresenter<Banner> {
    /**
     * key goes to nextCursor, used as both the list id sent and the avatar of the tab to select;
     * secondKey becomes cursor.
     */
    public TopicTabPresenter(String key, String secondKey) {
        nextCursor = key;
        cursor = secondKey;
    }

    @Override
    public void load() {
        ApiClient.getInstance().getTopicList(nextCursor, true, cursor, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.setViewState(1);
                }
            }

            @Override
            public void onSuccess(String json, JSONObject jo) {
                if (isAttached()) {
                    view.setViewState(2);
                    CacheEntry result = ApiParser.parseList(jo);
                    int errorCode = result.count;
                    String message = result.tag;
                    if (errorCode == 0) {
                        // A code 0 result with a null payload keeps the earlier items and tabs but
                        // still reruns the tab selection below.
                        if (result.payload != null) {
                            // items and tabs are both replaced, so nothing from an earlier
                            // load stays.
                            items.clear();
                            items.addAll(((Section) result.payload).banners);
                            // entries must be non-null, since tabs.addAll is called on it.
                            List<Group> list=((Section) result.payload).entries;
                            tabs.clear();
                            tabs.addAll(list);
                            sortOrder = ((Section) result.payload).title;
                        }
                        // 未找到时 position 等于 tabs.size()
                        int position = 0;
                        // With tab avatars [a, b, c] and nextCursor "b", position ends at 1; with
                        // "z" no tab matches and position ends at 3.
                        for (; position < tabs.size(); position++) {
                            Group group = tabs.get(position);
                            // Each group's avatar must be non-null for this comparison.
                            if (group.avatar.equals(nextCursor)) {
                                // isLoading is set only when a matching tab is found.
                                isLoading = true;
                                // A match at any index moves the selection: the old tab is
                                // unmuted, and the match is muted and becomes tab.
                                if (tab != group) {
                                    if(tab!=null) tab.muted= false;
                                    tabs.get(position).muted = true;
                                    tab = tabs.get(position);
                                }
                                break;
                            }
                        }
                        tabPosition = position;
                        // The returned key replaces cursor for the next load.
                        cursor = result.key;
                            if (StringUtils.isEmpty(items)&&StringUtils.isEmpty(tabs)) {
                            view.setViewState(6);
                        } else {
                                view.notifyDataChanged();
                        }
                    } else {
                        onError(errorCode, message);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (isAttached()) {
                    view.setViewState(2);
                    // The error is shown as full-page only when items is empty.
                    view.showError(items.isEmpty(), code, msg);
                }
            }
        });
    }
}
