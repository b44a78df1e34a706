package com.jalvebex.miroro.presenter.dynamics;

import android.view.View;

import com.jalvebex.miroro.constants.DynamicsItem;
import com.jalvebex.miroro.constants.HotTimelineItem;
import com.jalvebex.miroro.constants.TopicInfo;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Category;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsCategoryDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A dynamics zone: its hot posts and newest posts, paged by breakpoint; like and follow change
 * the post in place.
 */
public class DynamicsCategoryPresenter extends BasePresenter<DynamicsCategoryDetailFragment> {
    public final String categoryId;
    public final String categoryName;
    public final List<DynamicsItem> items = new ArrayList<>();
    private String breakpoint = "";

    public DynamicsCategoryPresenter(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    /** The zone's first page; refresh asks past the cache. */
    public void load(boolean refresh) {
        ApiClient.getInstance().getDynamicsCategoryDetail(categoryId, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                if (!isAttached()) {
                    return;
                }
                view.showState(2);
                CacheEntry entry = DynamicsParser.parseCategoryDetail(response);
                if (entry.count != 0 || entry.payload == null) {
                    onFailure(entry.count, entry.tag);
                    return;
                }
                Category category = (Category) entry.payload;
                TopicInfo info = new TopicInfo();
                info.id = categoryId;
                info.name = category.name;
                info.hotDynamics = new ArrayList<>();
                if (category.simpleTimelines != null) {
                    for (Object o : category.simpleTimelines) {
                        Channel ch = (Channel) o;
                        HotTimelineItem hot = new HotTimelineItem();
                        hot.targetKey = ch.name;
                        hot.title = ch.summary;
                        hot.icon = ch.stats == null ? null : ch.stats.avatar;
                        info.hotDynamics.add(hot);
                    }
                }
                items.clear();
                if (category.newTimelines != null) {
                    for (Object o : category.newTimelines) {
                        items.add(DynamicsPresenter.toDynamicsItem((Channel) o));
                    }
                }
                breakpoint = category.breakpoint;
                view.bindTopic(info);
                if (items.isEmpty()) {
                    view.showState(6);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAttached()) {
                    view.showState(2);
                    view.showError(items.isEmpty(), code, msg);
                }
            }
        }, refresh);
    }

    /** The next page of the zone's newest posts. */
    public void loadMore(boolean refresh) {
        ApiClient.getInstance().getDynamicsCategoryNewList(categoryId, breakpoint, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                if (!isAttached()) {
                    return;
                }
                view.showState(2);
                CacheEntry entry = DynamicsParser.parseCategoryNewList(response);
                if (entry.count != 0 || entry.payload == null) {
                    onFailure(entry.count, entry.tag);
                    return;
                }
                @SuppressWarnings("unchecked")
                List<Channel> page = (List<Channel>) entry.payload;
                for (Channel ch : page) {
                    items.add(DynamicsPresenter.toDynamicsItem(ch));
                }
                breakpoint = entry.key;
                if (page.isEmpty()) {
                    view.showState(7);
                } else {
                    view.refreshAdapter();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAttached()) {
                    view.showState(2);
                    view.showError(false, code, msg);
                }
            }
        }, refresh);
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
                int code = response == null ? -1 : response.optInt("code", -1);
                if (code != 0) {
                    onFailure(code, response == null ? null : response.optString("message"));
                } else if (isAttached()) {
                    item.liked = true;
                    item.likeCount++;
                    view.onPraiseResult(true, likeView, items.indexOf(item), 0, null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAttached()) {
                    view.onPraiseResult(false, likeView, -1, code, msg);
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
                int code = response == null ? -1 : response.optInt("code", -1);
                if (code != 0) {
                    onFailure(code, response == null ? null : response.optString("message"));
                    return;
                }
                for (DynamicsItem other : items) {
                    if (other.creator != null && item.creator.uid.equals(other.creator.uid)) {
                        other.subscribed = subscribe;
                    }
                }
                if (isAttached()) {
                    view.onSubscribeResult(true, subscribe, items.indexOf(item), 0, null);
                }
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
}
