/*
 * Presenter that pages lists of Channel items into a DynamicsListFragment and sends like and
 * follow requests for single items. The type value picks one of four loaders: 100 the timeline
 * feed, 101 the topic and category timeline, 0 to 2 the tag timeline under tlcId, and 102 the
 * tlcId timeline. loadData, refresh and switchType all dispatch on that value. Every loader shares
 * the items list and the cursor string: a refresh empties cursor, the success callback clears
 * items when cursor is empty, appends the parsed page, then stores the returned key as the next
 * cursor. Callbacks check isAttached before touching view, and the two toggle methods find the
 * Channel in items by indexOf and report that index back.
 */
package com.jalvebex.miroro.dynamics;

import android.view.View;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ApiParser;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * 动态列表逻辑处理类
 */
public class DynamicsListPresenter extends BasePresenter<DynamicsListFragment> {
    /**
     * Public list that every loader fills; togglePraise and toggleCollect ignore any Channel not
     * found in it.
     */
    public List<Channel> items = new ArrayList<>();
    /**
     * Paging position sent with each request; empty means first page. It is replaced by the parsed
     * entry's key after every successful parse, even for an empty page, but left as is on failure,
     * so the next call repeats the same page.
     */
    private String cursor = "";
    /**
     * Selects the loader and the like source code; every constructor overwrites this 100 default,
     * and switchType may change it later.
     */
    private int type = 100;
    /**
     * Read by the tag and tlcId loaders and sent with likes; only the two-argument constructor and
     * switchType set it.
     */
    private String tlcId;
    /**
     * topicId and category are set only by the three-argument constructor and feed
     * loadCategoryFeed; topicId is also sent with likes.
     */
    private String topicId;
    private String category;

    public DynamicsListPresenter(int type) {
        this.type = type;
    }

    public DynamicsListPresenter(int type, String tlcId) {
        this.type = type;
        this.tlcId = tlcId;
    }

    public DynamicsListPresenter(int type, String topicId, String category) {
        this.type = type;
        this.topicId = topicId;
        this.category = category;
    }

    /**
     * Forwards canceled=false; a type outside 0, 1, 2, 100, 101 and 102 loads nothing. isRefresh
     * true restarts from the first page, false continues from cursor.
     */
    public void loadData(boolean isRefresh) {
        if (type == 100) {
            loadFeed(isRefresh, false);
        } else if (type == 101) {
            loadCategoryFeed(isRefresh, false);
        } else if (type == 0 || type == 1 || type == 2) {
            loadTagFeed(isRefresh, false);
        } else if (type == 102) {
            loadTopicFeed(isRefresh, false);
        }
    }

    /**
     * Same dispatch as loadData, but always a first-page load, and it forwards canceled=true as
     * the last ApiClient argument.
     */
    public void refresh() {
        if (type == 100) {
            loadFeed(true, true);
        } else if (type == 101) {
            loadCategoryFeed(true, true);
        } else if (type == 0 || type == 1 || type == 2) {
            loadTagFeed(true, true);
        } else if (type == 102) {
            loadTopicFeed(true, true);
        }
    }

    /**
     * 加载动态（需登录）
     *
     * @param isRefresh 是否刷新
     */
    private void loadFeed(boolean isRefresh, boolean canceled) {
        // The cursor is reset before the login check, so a logged-out refresh still loses the
        // paging position.
        if (isRefresh) {
            cursor = "";
        }
        // When not logged in, no request is made and the view gets no state change or callback.
        if (LoginManager.getInstance().isLoggedIn()) {
            ApiClient.getInstance().getTimelineFeed(cursor, new ApiCallback() {
                @Override
                public void onStart() {
                    if (isAttached()) {
                        // State 1 marks the request start; state 2 is sent on both the success and
                        // the failure path.
                        view.onStateChanged(1);
                    }
                }

                @Override
                public void onSuccess(String rawData, JSONObject result) {
                    if (!isAttached()) {
                        return;
                    }
                    view.onStateChanged(2);
                    CacheEntry cacheEntry = DynamicsParser.parseDynamicsList(result);
                    // The parser packs the result code in count, the message in tag, the page list
                    // in payload and the next cursor in key.
                    int returnCode = cacheEntry.count;
                    String message = cacheEntry.tag;
                    if (returnCode != 0 || cacheEntry.payload == null) {
                        // Goes through this callback's own onFailure, which sends state 2 again
                        // and reports the code, the message and whether items is empty.
                        onFailure(returnCode, message);
                        return;
                    }
                    // cursor still holds the value sent with this request, so empty here means a
                    // first-page response, and old items are replaced rather than appended to.
                    if (StringUtils.isEmpty(cursor)) {
                        items.clear();
                    }
                    List<Channel> list = (List<Channel>) cacheEntry.payload;
                    // An empty page gives state 6 when nothing is listed and state 7 when earlier
                    // pages are shown; notifyDataChanged is not called in either case.
                    if (StringUtils.isEmpty(list)) {
                        if (!StringUtils.isEmpty(items)) {
                            view.onStateChanged(7);
                        } else {
                            view.onStateChanged(6);
                        }
                    } else {
                        items.addAll(list);
                        view.notifyDataChanged();
                    }
                    cursor = cacheEntry.key;
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    if (isAttached()) {
                        view.onStateChanged(2);
                        // The first argument tells the view whether any items are listed, e.g.
                        // true after a failed first load and false after a failed later page.
                        view.onRequestFinished(StringUtils.isEmpty(items), errCode, errMsg);
                    }
                }
            },canceled);
        }
    }

    /**
     * 按主题和分类加载动态
     *
     * @param isRefresh 是否刷新
     */
    private void loadCategoryFeed(boolean isRefresh, boolean canceled) {
        if (isRefresh) {
            cursor = "";
        }
        // Same flow as loadFeed but with no login check, sending topicId and category and parsing
        // with ApiParser.parseTimelineList.
        ApiClient.getInstance().getTopicTimeline(topicId, category, cursor, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.onStateChanged(1);
                }
            }

            @Override
            public void onSuccess(String rawData, JSONObject result) {
                if (!isAttached()) {
                    return;
                }
                view.onStateChanged(2);
                CacheEntry cacheEntry = ApiParser.parseTimelineList(result);
                int returnCode = cacheEntry.count;
                String message = cacheEntry.tag;
                if (returnCode != 0 || cacheEntry.payload == null) {
                    onFailure(returnCode, message);
                    return;
                }
                if (StringUtils.isEmpty(cursor)) {
                    items.clear();
                }
                List<Channel> list = (List<Channel>) cacheEntry.payload;
                if (StringUtils.isEmpty(list)) {
                    if (!StringUtils.isEmpty(items)) {
                        view.onStateChanged(7);
                    } else {
                        view.onStateChanged(6);
                    }
                } else {
                    items.addAll(list);
                    view.notifyDataChanged();
                }
                cursor = cacheEntry.key;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isAttached()) {
                    view.onStateChanged(2);
                    view.onRequestFinished(StringUtils.isEmpty(items), errCode, errMsg);
                }
            }
        },canceled);
    }

    /**
     * 标签页切换
     */
    public void switchType(int type, String tlcId) {
        this.type = type;
        this.tlcId = tlcId;
        // Clears items and cursor and notifies first, so the old list is gone before the first
        // page for the new type arrives.
        items.clear();
        cursor = "";
        view.notifyDataChanged();
        // Dispatches on the type just set, with canceled left false.
        loadData(true);
    }

    /**
     * 按标签加载列表
     *
     * @param isRefresh 是否刷新
     */
    private void loadTagFeed(boolean isRefresh, boolean canceled) {
        // Maps type to the tag sent: 0 sends "0", 1 sends "2", 2 sends "1". The initial "0" covers
        // any other type, though loadData calls this only for 0 to 2.
        String tag = "0";
        if (type == 0) {
            tag = "0";
        } else if (type == 1) {
            tag = "2";
        } else if (type == 2) {
            tag = "1";
        }
        if (isRefresh) {
            cursor = "";
        }
        // Sends tlcId with that tag; the page is parsed by parseUserDynamicsList instead of
        // parseDynamicsList.
        ApiClient.getInstance().getTlcTagTimeline(tlcId, tag, cursor, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.onStateChanged(1);
                }
            }

            @Override
            public void onSuccess(String rawData, JSONObject result) {
                if (!isAttached()) {
                    return;
                }
                view.onStateChanged(2);
                CacheEntry cacheEntry = DynamicsParser.parseUserDynamicsList(result);
                // As in loadFeed, a non-zero code or missing payload goes through onFailure.
                if (cacheEntry.count != 0 || cacheEntry.payload == null) {
                    onFailure(cacheEntry.count, cacheEntry.tag);
                    return;
                }
                if (StringUtils.isEmpty(cursor)) {
                    items.clear();
                }
                List<Channel> list = (List<Channel>) cacheEntry.payload;
                if (StringUtils.isEmpty(list)) {
                    if (StringUtils.isEmpty(items)) {
                        view.onStateChanged(6);
                    } else {
                        view.onStateChanged(7);
                    }
                } else {
                    items.addAll(list);
                    view.notifyDataChanged();
                }
                cursor = cacheEntry.key;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isAttached()) {
                    view.onStateChanged(2);
                    view.onRequestFinished(StringUtils.isEmpty(items), errCode, errMsg);
                }
            }
        },canceled);
    }

    /**
     * 按 tlcId 加载feed
     *
     * @param isRefresh 是否刷新
     */
    private void loadTopicFeed(boolean isRefresh, boolean canceled) {
        if (isRefresh) {
            cursor = "";
        }
        // Same flow with tlcId alone; the page is parsed by parseNewTimelinePage.
        ApiClient.getInstance().getTlcTimeline(tlcId, cursor, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.onStateChanged(1);
                }
            }

            @Override
            public void onSuccess(String rawData, JSONObject result) {
                if (!isAttached()) {
                    return;
                }
                view.onStateChanged(2);
                CacheEntry cacheEntry = DynamicsParser.parseNewTimelinePage(result);
                if (cacheEntry.count != 0 || cacheEntry.payload == null) {
                    onFailure(cacheEntry.count, cacheEntry.tag);
                    return;
                }
                if (StringUtils.isEmpty(cursor)) {
                    items.clear();
                }
                List<Channel> list = (List<Channel>) cacheEntry.payload;
                if (StringUtils.isEmpty(list)) {
                    if (StringUtils.isEmpty(items)) {
                        view.onStateChanged(6);
                    } else {
                        view.onStateChanged(7);
                    }
                } else {
                    items.addAll(list);
                    view.notifyDataChanged();
                }
                cursor = cacheEntry.key;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isAttached()) {
                    view.onStateChanged(2);
                    view.onRequestFinished(StringUtils.isEmpty(items), errCode, errMsg);
                }
            }
        },canceled);
    }

    /**
     * 动态点赞
     */
    public void togglePraise(final Channel channel, final View itemView) {
        if (channel == null) {
            return;
        }
        // The item must be in items; its index is taken now and handed to onLikeResult once the
        // request succeeds.
        final int index = items.indexOf(channel);
        if (index == -1) {
            return;
        }
        // An item whose pinned flag is already set is skipped, so a successful request here always
        // turns that flag from false to true.
        if (channel.pinned) {
            return;
        }
        // Source code chosen by type: 100 gives "30", 101 gives "39", 0 to 2 give "15", 102 gives
        // "38"; any other type sends an empty string.
        String from = "";
        if(type==100){
            from = "30";
        }else if(type==101){
            from = "39";
        }else if(type==0||type==1||type==2){
            from = "15";
        }else if(type==102){
            from = "38";
        }
        // The item is identified by channel.name; the last argument is a key/value string built
        // from from, tlcId and topicId, either of which may be null depending on the constructor
        // used.
        ApiClient.getInstance().likeTimeline(channel.name, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String rawData, JSONObject result) {
                if (!isAttached()) {
                    return;
                }
                // A null result goes through onFailure with code -1 and no message.
                if(result==null){
                    onFailure(-1,null);
                    return;
                }
                // The raw JSON is read here rather than parsed: a missing code counts as -1, so
                // only an explicit 0 succeeds.
                int returnCode = result.optInt("code", -1);
                String message = result.optString("message", "");
                if (returnCode == 0) {
                    // The item is changed in place only after success, and endTime goes up by one
                    // at the same time.
                    channel.pinned = !channel.pinned;
                    channel.endTime++;
                    view.onLikeResult(true, index, 0, null, itemView);
                } else {
                    onFailure(returnCode, message);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isAttached()) {
                    // Failure reports index -1 and leaves channel unchanged.
                    view.onLikeResult(false, -1, errCode, errMsg, itemView);
                }
            }
        },LoginHelper.buildJsonString(new Object[]{"_fromView",from,"_tlctid",tlcId,"_tltopicid",topicId}));
    }

    /**
     * 关注/取消关注用户
     */
    public void toggleCollect(final Channel ch) {
        if (ch == null) {
            return;
        }
        // The item must be in items; its position is reported to onSubscribeResult on success.
        final int position = items.indexOf(ch);
        if (position == -1) {
            return;
        }
        // Taken before the request: true calls unsubscribe, false calls subscribe, both with
        // ch.stats.stats as the target.
        final boolean isFollowed = ch.live;
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onStart() {
                if (!isAttached()) {
                    return;
                }
            }

            @Override
            public void onSuccess(String rawData, JSONObject result) {
                if (!isAttached()) {
                    return;
                }
                if(result==null){
                    onFailure(-1,null);
                    return;
                }
                int returnCode = result.optInt("code", -1);
                String message = result.optString("message", "");
                if (returnCode == 0) {
                    // On success live flips and level follows it: 1 when live is now true, 0 when
                    // it is false.
                    ch.live = !ch.live;
                    if(ch.live){
                        ch.level=1;
                    }else{
                        ch.level=0;
                    }
                    view.onSubscribeResult(true, ch.live, position, 0, null);
                } else {
                    onFailure(returnCode, message);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isAttached()) {
                    // ch.live has not changed at this point, so the view gets the value from
                    // before the request, with position -1.
                    view.onSubscribeResult(false, ch.live, -1, errCode, errMsg);
                }
            }
        };
        if (isFollowed) {
            ApiClient.getInstance().unsubscribe(callback,null, ch.stats.stats,null);
        } else {
            ApiClient.getInstance().subscribe(callback,null, ch.stats.stats,null);
        }
    }
}
