/*
 * Builds the home feed from a single paged endpoint and holds the lists the fragment draws: the
 * posts, the zone bar and the topic bar. refresh drives the paging with a cursor and converts
 * parser objects with the static to* mappers. toggleLike and toggleFollow each send one request
 * for a post that is still in dynamics, and they change that post object only after the server
 * answers with code 0. Callbacks do nothing once the presenter is detached.
 */
package com.jalvebex.miroro.presenter.home;

import android.view.View;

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
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.fragment.home.HomeDynamicsFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * Holds three lists: banners, the zones of the navigation bar (the response's categories), users,
 * the topics of the topic bar, and dynamics, the posts (its timelines). Only dynamics is paged.
 */
public class HomeDynamicsPresenter extends BasePresenter<HomeDynamicsFragment> {
    /**
     * Empty means the next request is for the first page. It is replaced by cacheEntry.key after
     * every successful response.
     */
    private String cursor = "";
    public List<TimelineCategory> banners = new ArrayList<>();
    public List<Topic> users = new ArrayList<>();
    public List<DynamicsItem> dynamics = new ArrayList<>();

    /**
     * useCache is passed straight to getTopicsMainPage. isReset only clears the cursor; the lists
     * stay on screen until the first page arrives.
     */
    public void refresh(boolean isReset, boolean useCache) {
        if (isReset) {
            cursor = "";
        }
        ApiClient.getInstance().getTopicsMainPage(cursor, new ApiCallback() {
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
                    CacheEntry cacheEntry = DynamicsParser.parseTopicsMainPage(json);
                    int code = cacheEntry.count;
                    String message = cacheEntry.tag;
                    if (code == 0 && cacheEntry.payload != null) {
                        // A first-page response wipes all three lists, so stale zones or topics
                        // cannot survive a reset.
                        if (StringUtils.isEmpty(cursor)) {
                            dynamics.clear();
                            banners.clear();
                            users.clear();
                        }
                        Results results = (Results) cacheEntry.payload;
                        // Posts are appended page after page.
                        if (!StringUtils.isEmpty(results.timelines)) {
                            // Each timeline element must be a Channel; any other type throws
                            // ClassCastException on this cast.
                            for (Object o : results.timelines) {
                                dynamics.add(toDynamicsItem((Channel) o));
                            }
                        }
                        // Zones and topics replace what was there, and only when the response
                        // has some. An empty result keeps the previous ones.
                        if (!StringUtils.isEmpty(results.categories)) {
                            // The clear happens only inside this check, so a later page with no
                            // categories leaves the current zone bar untouched.
                            banners.clear();
                            for (Object o : results.categories) {
                                banners.add(toCategory((Avatar) o));
                            }
                        }
                        if (!StringUtils.isEmpty(results.topics)) {
                            users.clear();
                            for (Object o : results.topics) {
                                users.add(toTopic((Banner) o));
                            }
                        }
                        // The view gets the presenter's own list objects, not copies, so later
                        // refreshes change what it holds.
                        view.updateFeed(banners, users, dynamics);
                        // Saved only after the lists are updated. A failed response keeps the old
                        // cursor, so a retry asks for the same page again.
                        cursor = cacheEntry.key;
                    } else {
                        onFailure(code, message);
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                if (isAttached()) {
                    view.showStatus(2);
                    // True only when all three lists are empty, meaning there is no content at all
                    // to keep showing behind the error.
                    boolean status = StringUtils.isEmpty(dynamics) && StringUtils.isEmpty(banners) &&
                            StringUtils.isEmpty(users);
                    view.showError(status, errorCode, errMsg);
                }
            }
        }, useCache);
    }

    /**
     * Does nothing for null, for a post not in dynamics, or when info.liked is already true. A
     * success sets liked and bumps likeCount by one. The index is taken before the request is sent.
     */
    public void toggleLike(final DynamicsItem info, final View view) {
        if (info != null) {
            // The -1 check also guards against a post object left over from before a reset cleared
            // dynamics.
            final int position = dynamics.indexOf(info);
            if (position != -1 && !info.liked) {
                ApiCallback llistener = new ApiCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String msg, JSONObject json) {
                        if (isAttached()) {
                            // A null body counts as failure with code -1.
                            if (json == null) {
                                onFailure(-1, null);
                            } else {
                                int errcode = json.optInt("code", -1);
                                String message = json.optString("message", "");
                                if (errcode == 0) {
                                    // The request is only sent while liked is false, so this
                                    // toggle normally turns it to true.
                                    info.liked = !info.liked;
                                    info.likeCount++;
                                    // The parameter named view (an Android View) shadows the
                                    // presenter's view field, so the outer field must be reached
                                    // through HomeDynamicsPresenter.this.
                                    HomeDynamicsPresenter.this.view.onLikeResult(true, position, 0, null, view);
                                } else {
                                    onFailure(errcode, message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (isAttached()) {
                            // On failure, position is reported as -1 and the post is left
                            // unchanged.
                            HomeDynamicsPresenter.this.view.onLikeResult(false, -1, errCode, errMsg, view);
                        }
                    }
                };
                // The extra argument is a JSON string built by LoginHelper.buildJsonString from
                // the key/value pair in the array.
                ApiClient.getInstance().likeDynamic(info.id, llistener, LoginHelper.buildJsonString
                        (new Object[]{"_fromView", "29"}));
            }
        }
    }

    /**
     * The follow state is read before the request and picks follow or unfollow. Only a success
     * flips info.subscribed.
     */
    public void toggleFollow(final DynamicsItem info) {
        if (info != null) {
            final int position = dynamics.indexOf(info);
            if (position != -1) {
                // Captured before the request so that the follow or unfollow call matches the
                // state the user saw.
                final boolean followed = info.subscribed;
                ApiCallback llistener = new ApiCallback() {
                    @Override
                    public void onStart() {
                        if (isAttached()) {
                        }
                    }

                    @Override
                    public void onSuccess(String msg, JSONObject json) {
                        if (isAttached()) {
                            if (json == null) {
                                onFailure(-1, null);
                            } else {
                                int errcode = json.optInt("code", -1);
                                String message = json.optString("message", "");
                                if (errcode == 0) {
                                    info.subscribed = !info.subscribed;
                                    // Nothing shadows view here, so it means the presenter's
                                    // field. The flipped value is reported together with the row
                                    // position.
                                    view.onSubscribeResult(true, info.subscribed, position, 0, null);
                                } else {
                                    onFailure(errcode, message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (isAttached()) {
                            // Reports subscribed as it was, since only a success changes it.
                            view.onSubscribeResult(false, info.subscribed, -1, errCode, errMsg);
                        }
                    }
                };
                if (followed) {
                    // info.creator.uid is dereferenced directly, so this method needs a post with
                    // a non-null creator.
                    ApiClient.getInstance().unfollow(llistener, null, info.creator.uid, null);
                } else {
                    ApiClient.getInstance().follow(llistener, null, info.creator.uid, null);
                }
            }
        }
    }

    /** A post as the parser gives it (a Channel) as the list rows show it. */
    public static DynamicsItem toDynamicsItem(Channel ch) {
        // Field copy: id comes from name, content from summary, liked from pinned, likeCount from
        // endTime, commentCount from updateTime, and subscribed from live.
        DynamicsItem item = new DynamicsItem();
        item.id = ch.name;
        item.content = ch.summary;
        item.liked = ch.pinned;
        item.likeCount = ch.endTime;
        item.commentCount = ch.updateTime;
        // creator and user are set to the same stats object, so any change through one is seen
        // through the other.
        item.creator = ch.stats;
        item.user = ch.stats;
        item.subscribed = ch.live;
        item.attachments = ch.attachments;
        return item;
    }

    /** The category a post row shows; null for a row without one. */
    public static TimelineCategory toCategory(Avatar a) {
        if (a == null) {
            return null;
        }
        // name fills both name and title, and icon fills both icon and iconUrl.
        TimelineCategory c = new TimelineCategory();
        c.id = a.id;
        c.name = a.name;
        c.title = a.name;
        c.icon = a.icon;
        c.iconUrl = a.icon;
        c.type = a.type;
        return c;
    }

    /** A topic as the parser gives it (a Banner) as the topic bars show it. */
    public static Topic toTopic(Banner b) {
        // Unlike toCategory, there is no null check, so a null Banner throws. The topic id is
        // taken from b.link.
        Topic t = new Topic();
        t.id = b.link;
        t.title = b.title;
        t.content = b.desc;
        t.icon = b.imageUrl;
        t.count = b.joinCount;
        return t;
    }
}
