package com.jalvebex.miroro.presenter.dynamics;

import android.view.View;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.DynamicsItem;
import com.jalvebex.miroro.constants.TimelineCategory;
import com.jalvebex.miroro.constants.Topic;
import com.jalvebex.miroro.data.Avatar;
import com.jalvebex.miroro.data.Banner;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.data.Results;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.view.fragment.home.HomeDynamicsFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The home feed of dynamics: zones (navigation), topics and posts, paged by breakpoint. A pulled
 * refresh reports how many posts are new; like and follow change the post in place.
 */
public class DynamicsPresenter extends BasePresenter<HomeDynamicsFragment> {
    public List<DynamicsItem> dataList = new ArrayList<>();
    private final List<TimelineCategory> categories = new ArrayList<>();
    private final List<Topic> topics = new ArrayList<>();
    private String cursor = "";

    /** refresh starts from the first page; pulled tells the view how many posts are new. */
    public void loadData(final boolean refresh, final boolean pulled) {
        if (refresh) {
            cursor = "";
        }
        ApiClient.getInstance().getTopicsMainPage(cursor, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.updateState(1);
                }
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                if (!isAttached()) {
                    return;
                }
                view.updateState(2);
                CacheEntry entry = DynamicsParser.parseTopicsMainPage(response);
                if (entry.count != 0 || entry.payload == null) {
                    onFailure(entry.count, entry.tag);
                    return;
                }
                Results results = (Results) entry.payload;
                List<DynamicsItem> page = new ArrayList<>();
                if (results.timelines != null) {
                    for (Object o : results.timelines) {
                        page.add(toDynamicsItem((Channel) o));
                    }
                }
                boolean firstPage = refresh || cursor == null || cursor.isEmpty();
                if (firstPage) {
                    int newCount = countNew(page);
                    dataList.clear();
                    categories.clear();
                    topics.clear();
                    if (results.categories != null) {
                        for (Object o : results.categories) {
                            categories.add(toCategory((Avatar) o));
                        }
                    }
                    if (results.topics != null) {
                        for (Object o : results.topics) {
                            topics.add(toTopic((Banner) o));
                        }
                    }
                    if (pulled && newCount > 0) {
                        view.showNewCount(view.getString(R.string.dynamics_new_count, newCount));
                    }
                } else if (page.isEmpty()) {
                    view.updateState(7);
                }
                dataList.addAll(page);
                cursor = entry.key;
                view.updateFeed(categories, topics, dataList);
                view.onLoadFinished(false, 0, null);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isAttached()) {
                    return;
                }
                view.updateState(2);
                view.showError(dataList.isEmpty() && categories.isEmpty() && topics.isEmpty(), code, msg);
                if (dataList.isEmpty() && categories.isEmpty() && topics.isEmpty()) {
                    view.updateState(ErrorMessages.getLoadState(code));
                }
            }
        }, false);
    }

    /** Likes a post once; a post already liked stays as it is. */
    public void like(final DynamicsItem item, final View likeView) {
        if (item == null || item.liked) {
            return;
        }
        ApiClient.getInstance().likeDynamic(item.id, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                if (!isAttached()) {
                    return;
                }
                int code = response == null ? -1 : response.optInt("code", -1);
                if (code != 0) {
                    onFailure(code, response == null ? null : response.optString("message"));
                    return;
                }
                item.liked = true;
                item.likeCount++;
                view.onLikeResult(true, dataList.indexOf(item), 0, null, likeView);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAttached()) {
                    view.onLikeResult(false, -1, code, msg, likeView);
                }
            }
        }, null);
    }

    /** Follows the post's author, or stops following; every post of that author follows suit. */
    public void subscribe(final DynamicsItem item) {
        if (item == null || item.creator == null) {
            return;
        }
        final boolean subscribe = !item.subscribed;
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                if (!isAttached()) {
                    return;
                }
                int code = response == null ? -1 : response.optInt("code", -1);
                if (code != 0) {
                    onFailure(code, response == null ? null : response.optString("message"));
                    return;
                }
                for (DynamicsItem other : dataList) {
                    if (other.creator != null && item.creator.uid.equals(other.creator.uid)) {
                        other.subscribed = subscribe;
                    }
                }
                view.onSubscribeResult(true, subscribe, dataList.indexOf(item), 0, null);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAttached()) {
                    view.onSubscribeResult(false, subscribe, -1, code, msg);
                }
            }
        };
        if (subscribe) {
            ApiClient.getInstance().follow(callback, null, item.creator.uid, null);
        } else {
            ApiClient.getInstance().unfollow(callback, null, item.creator.uid, null);
        }
    }

    private int countNew(List<DynamicsItem> page) {
        Set<String> known = new HashSet<>();
        for (DynamicsItem item : dataList) {
            known.add(item.id);
        }
        int count = 0;
        if (!known.isEmpty()) {
            for (DynamicsItem item : page) {
                if (!known.contains(item.id)) {
                    count++;
                }
            }
        }
        return count;
    }

    static DynamicsItem toDynamicsItem(Channel ch) {
        DynamicsItem item = new DynamicsItem();
        item.id = ch.name;
        item.content = ch.summary;
        item.liked = ch.pinned;
        item.likeCount = ch.endTime;
        item.commentCount = ch.updateTime;
        item.creator = ch.stats;
        item.user = ch.stats;
        item.subscribed = ch.live;
        return item;
    }

    /** The category a post row shows; null for a row without one. */
    public static TimelineCategory toCategory(Avatar a) {
        if (a == null) {
            return null;
        }
        TimelineCategory c = new TimelineCategory();
        c.id = a.id;
        c.name = a.name;
        c.title = a.name;
        c.icon = a.icon;
        c.iconUrl = a.icon;
        c.type = a.type;
        return c;
    }

    private static Topic toTopic(Banner b) {
        Topic t = new Topic();
        t.id = b.link;
        t.title = b.title;
        t.content = b.desc;
        t.icon = b.imageUrl;
        t.count = b.joinCount;
        return t;
    }
}
