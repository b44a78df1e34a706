/*
 * Loads a topic's detail and its paged channels into the shared items list, and applies like and
 * favorite changes to channels in that list, reporting each result to the attached fragment.
 * loadDetail replaces items with the detail's channels and sets cursor from the detail. loadMore
 * fetches the page at cursor and appends it, clearing first when cursor is empty. Every callback
 * checks isAttached before using the view, so responses after detach are dropped. The toggles act
 * only on channels present in items and change a channel's flags only after the server returns
 * code 0.
 */
package com.jalvebex.miroro.topic;

import android.view.View;

import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.data.Feed;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.ApiParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.view.fragment.topic.TopicDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * @brief 专题详情
 */
public class TopicDetailPresenter extends BasePresenter<TopicDetailFragment> {
    public String topicId;
    public String sourceType;
    public List<Channel> items = new ArrayList<>();
    /**
     * An empty cursor means the next loadMore starts from the first page.
     */
    private String cursor = "";
    /**
     * detail stays null until a detail load succeeds; onError passes detail==null to tell the view
     * whether nothing has been shown.
     */
    private Feed detail;

    public TopicDetailPresenter(String topicId, String type) {
        this.topicId = topicId;
        sourceType = type;
    }

    /**
     * @brief 取得专题详情
     */
    public void loadDetail(boolean reload) {
        ApiClient.getInstance().getTopicDetail(topicId, sourceType, new ApiCallback() {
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
                    CacheEntry result=ApiParser.parseDetail(jo);
                    // parseDetail returns the error code in count, the message in tag and a Feed
                    // in payload.
                    int errorCode=result.count;
                    String message=result.tag;
                    if(errorCode==0&&result.payload!=null){
                        detail=(Feed) result.payload;
                        items.clear();
                        if(!StringUtils.isEmpty(detail.channels)){
                            items.addAll(detail.channels);
                        }
                    view.showDetail(detail);
                    cursor=detail.cursor;
                    }else{
                        // A code 0 result with a null payload also lands here, as onError(0,
                        // message).
                        onError(errorCode,message);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (isAttached()) {
                    view.setViewState(2);
                    view.showError(detail==null, code, msg);
                }
            }
        }, reload);
    }

    // 分页加载专题下的内容
    public void loadMore(boolean reload) {
        // The reload flag is passed through to ApiClient unchanged.
        ApiClient.getInstance().getTopicChannels(topicId, sourceType, cursor, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String json, JSONObject jo) {
                if (isAttached()) {
                    view.setViewState(2);
                    CacheEntry result = ApiParser.parseChannelList(jo);
                    int errorCode = result.count;
                    String message = result.tag;
                    if (errorCode == 0 && result.payload != null) {
                        // With an empty cursor, items is cleared and the view notified before the
                        // new page is appended, so a first page replaces anything shown.
                        if (StringUtils.isEmpty(cursor)) {
                            items.clear();
                            view.notifyDataChanged();
                        }
                        List<Channel> list = (List<Channel>) result.payload;
                        // An empty page sets state 7 only when items already holds channels; with
                        // no items only state 2 remains.
                        if (StringUtils.isEmpty(list)) {
                            if (!StringUtils.isEmpty(items)) {
                                view.setViewState(7);
                            }
                        } else {
                            items.addAll(list);
                            view.notifyDataChanged();
                        }
                        // result.key becomes the next cursor; an empty key makes the following
                        // loadMore clear items again.
                        cursor = result.key;
                    } else {
                        onError(errorCode, message);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (isAttached()) {
                    view.setViewState(2);
                    // Paging errors always pass false, unlike loadDetail, which passes whether
                    // detail is null.
                    view.showError(false, code, msg);
                }
            }
        }, reload);
    }

    //@brief 点赞，取消点赞
    public void toggleLike(final Channel channel, final View v) {
        if (channel == null) return;
        // position is fixed before the request and passed unchanged to onLikeResult.
        final int position = items.indexOf(channel);
        if (position == -1) return;
        // A channel with pinned set sends no request, so this path only moves pinned from false to
        // true.
        if (channel.pinned) {
            return;
        }
        ApiClient.getInstance().likeTopic(channel.name, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String json, JSONObject jo) {
                if (isAttached()) {
                    if (jo == null) {
                        onError(-1, null);
                    } else {
                        int errorCode = jo.optInt("code", -1);
                        String msg = jo.optString("message", "");
                        if (errorCode == 0) {
                            channel.pinned = !channel.pinned;
                            // endTime is raised by one with each successful like.
                            channel.endTime++;
                            view.onLikeResult(true, v, position, 0, null);
                        } else {
                            onError(errorCode, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (isAttached()) {
                    view.onLikeResult(false, null, 0, code, msg);
                }
            }
        }, LoginHelper.buildJsonString(new Object[]{"_fromView", "34", "_tltopicid", topicId}));
    }


    //@brief 收藏和取消收藏
    public void toggleFavorite(final Channel channel) {
        if (channel == null) return;
        final int position = items.indexOf(channel);
        if (position == -1) return;
        // isFavor is fixed when the call is made and chooses removeFavorite or addFavorite.
        final boolean isFavor=channel.live;
        ApiCallback callback =new ApiCallback() {
            @Override
            public void onStart() {
                if(isAttached()){

                }
            }

            @Override
            public void onSuccess(String json, JSONObject jo) {
                if (isAttached()) {
                    if (jo == null) {
                        onError(-1, null);
                    } else {
                        int errorCode = jo.optInt("code", -1);
                        String msg = jo.optString("message", "");
                        if (errorCode == 0) {
                            channel.live = !channel.live;
                            // level mirrors live: 1 after favoriting, 0 after removing.
                            if(channel.live){
                                channel.level=1;
                            }else{
                                channel.level=0;
                            }
                            view.onFavoriteResult(true, channel.live, position, 0, null);
                        } else {
                            onError(errorCode, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (isAttached()) {
                    // Failures report position -1 and the unchanged live flag.
                    view.onFavoriteResult(false, channel.live, -1, code, msg);
                }
            }
        };
        if (isFavor) {
            // channel.stats must be non-null, since its id picks the favorite to change.
            ApiClient.getInstance().removeFavorite(callback, null, channel.stats.id, null);
        } else {
            ApiClient.getInstance().addFavorite(callback, null, channel.stats.id, null);
        }
    }
}
