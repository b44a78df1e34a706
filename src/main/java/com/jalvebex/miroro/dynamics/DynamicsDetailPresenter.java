/*
 * Loads one post and pages through its comments, and carries out follow, like, comment, delete and
 * reply selection for it. The first page, fetched with an empty cursor, binds the post to the view
 * and resets comments and the reply target; later pages only append. The post field stays null
 * until that first page succeeds, and until then follow, like and comment do nothing. On this
 * post, live holds the follow flag, pinned the liked flag, endTime the like count, updateTime the
 * comment count and members the comments.
 */
package com.jalvebex.miroro.dynamics;

import android.view.View;

import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.ContactRefreshEvent;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Channel;
import com.jalvebex.miroro.data.Rank;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.DynamicsParser;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.StringUtils;

public class DynamicsDetailPresenter extends BasePresenter<DynamicsDetailFragment> {

    /**
     * Used only for the detail request; like and comment use dynamic.name.
     */
    private String dynamicId;
    /**
     * Sent with the detail, like and comment requests.
     */
    private String fromView;
    private Channel dynamic;
    /**
     * Comments in page order, shared with the view's adapter.
     */
    public List<Rank> comments = new ArrayList<>();
    /**
     * An empty cursor marks the next response as the first page.
     */
    private String cursor = "";
    /**
     * The title of the comment being replied to; null sends a top-level comment.
     */
    private String selectedCommentId = null;

    public DynamicsDetailPresenter(String dynamicId, String from) {
        this.dynamicId = dynamicId;
        this.fromView = from;
    }

    public String getDynamicsId() {
        return dynamicId;
    }

    public Channel getDynamic() {
        return dynamic;
    }

    public void loadComments(boolean refresh) {
        // A refresh resets the cursor, so the response rebinds the post and replaces all comments.
        if(refresh) {
            cursor = "";
        }
        ApiClient.getInstance().getDynamicsDetail(dynamicId, cursor, new ApiCallback() {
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
                    CacheEntry entry = DynamicsParser.parseDynamicsDetail(object);
                    int errNo = entry.count;
                    String err = entry.tag;
                    if (errNo == 0 && entry.payload != null) {
                        // Both checks read the same cursor before it is updated below, so reset
                        // and rebind happen together only on the first page.
                        if(StringUtils.isEmpty(cursor)) {
                            dynamic = null;
                            comments.clear();
                            selectedCommentId = null;
                        }
                        Channel data = (Channel) entry.payload;
                        if(StringUtils.isEmpty(cursor)) {
                            dynamic = data;
                            view.bindDetail(dynamic);
                        }
                        List<Rank> list = data.members;
                        if (StringUtils.isEmpty(list)) {
                            // An empty page shows state 7 only when comments are already listed;
                            // an empty first page just notifies.
                            if (!StringUtils.isEmpty(comments)) {
                                view.showState(7);
                            }
                        } else {
                            comments.addAll(list);
                        }
                        view.notifyDataChanged();
                        // The key returned by the parser becomes the cursor for the next page.
                        cursor = entry.key;
                    } else {
                        onFailure(errNo, err);
                    }
                }
            }

            @Override
            public void onFailure(int errNo, String tag) {
                if (isAttached()) {
                    view.showState(2);
                    // Example: if the first load fails, dynamic is null and full is true; if a
                    // later page fails, the loaded post stays and full is false.
                    boolean full = (dynamic == null);
                    view.onLoadResult(full, errNo, tag);
                }
            }
        }, fromView);
    }

    public void toggleFollow() {
        if(dynamic != null) {
            // Read before the request, this decides between unfollow and follow; both callbacks
            // report !isFollowed, the state that was asked for.
            final boolean isFollowed = dynamic.live;
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onStart() {
                    if (!isAttached()) {
                    }
                }

                @Override
                public void onSuccess(String tag, JSONObject object) {
                    if (isAttached()) {
                        if (object == null) {
                            onFailure(-1, "");
                        } else {
                            int code = object.optInt("code", -1);
                            String message = object.optString("message", "");
                            if (code == 0) {
                                // Reported before the flag flips, with the requested state and a
                                // success mark.
                                view.onFollowResult(!isFollowed, true, -1, null);
                                // The flag flips only on code 0, and setFollowState receives 1 for
                                // followed or 0 otherwise.
                                dynamic.live = !dynamic.live;
                                if(dynamic.live) {
                                    view.setFollowState(1);
                                } else {
                                    view.setFollowState(0);
                                }
                                /* 发送关注刷新消息 */
                                RxBusHelper.sendEventLegacy(new ContactRefreshEvent());
                            } else {
                                onFailure(code, message);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errNo, String tag) {
                    if (isAttached()) {
                        view.onFollowResult(!isFollowed, false, errNo, tag);
                    }
                }
            };
            if (isFollowed) {
                // The target is the post author's uid from stats.
                ApiClient.getInstance().unfollow(callback, null, dynamic.stats.uid, null);
            } else {
                ApiClient.getInstance().follow(callback, null, dynamic.stats.uid, null);
            }
        }
    }

    public void toggleLike(final View target) {
        // A post already marked liked is not sent again.
        if(dynamic != null && !dynamic.pinned) {
            ApiClient.getInstance().likeDynamics(dynamic.name, new ApiCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String tag, JSONObject object) {
                    if (isAttached()) {
                        if (object == null) {
                            onFailure(-1, null);
                        } else {
                            int code = object.optInt("code", -1);
                            String message = object.optString("message", "");
                            if (code == 0) {
                                // On code 0 the liked flag flips and the like count goes up by one
                                // before the view redraws it.
                                dynamic.pinned = !dynamic.pinned;
                                dynamic.endTime++;
                                view.onLikeResult(true, target, -1, null);
                                view.updateLikeCount(dynamic);
                            } else {
                                onFailure(code, message);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errNo, String tag) {
                    if (isAttached()) {
                        view.onLikeResult(false, null, errNo, tag);
                    }
                }
            }, fromView);
        }
    }

    public void sendComment(String body) {
        if(dynamic != null) {
            String channeName = dynamic.name;
            // The selected comment's title is sent as the reply target, or null for a top-level
            // comment.
            String selectedRankName = (selectedCommentId == null) ? null : selectedCommentId;
            ApiClient.getInstance().commentDynamics(new ApiCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String tag, JSONObject object) {
                    if (isAttached()) {
                        if (object == null) {
                            onFailure(-1, null);
                        } else {
                            int code = object.optInt("code");
                            String message = object.optString("message");
                            if (code == 0) {
                                view.onCommentResult(true, 0, null);
                                // Reloads from the first page, which also replaces comments and
                                // clears selectedCommentId.
                                loadComments(true);
                            } else {
                                onFailure(code, message);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errNo, String tag) {
                    if (isAttached()) {
                        view.onCommentResult(false, errNo, tag);
                    }
                }
            }, channeName, selectedRankName, body, fromView);
        }
    }

    /**
     * An out-of-range index does nothing. The comment is taken at call time, and a success removes
     * that comment from wherever it is then.
     */
    public void deleteComment(final int index) {
        if(index >= 0 && index < comments.size()) {
            // Taken now, so the lookup after success finds this comment even if the list has
            // shifted.
            final Rank item = comments.get(index);
            // The comment's title is sent as its id.
            ApiClient.getInstance().deleteDynamicsComment(item.title, new ApiCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String tag, JSONObject object) {
                    if (isAttached()) {
                        if (object == null) {
                            onFailure(-1, "");
                        } else {
                            int code = object.optInt("code", -1);
                            String message = object.optString("message", "");
                            if (code == 0) {
                                // If a refresh has since dropped the comment, pos is -1 and only
                                // the count below changes.
                                int pos = comments.indexOf(item);
                                if (pos >= 0) {
                                    comments.remove(pos);
                                    view.onDeleteCommentResult(true, pos, -1, null);
                                }
                                if (dynamic != null) {
                                    // The count drops by one and is floored at zero: 3 becomes 2,
                                    // and 0 becomes -1 and then 0.
                                    dynamic.updateTime--;
                                    if (dynamic.updateTime <= 0) {
                                        dynamic.updateTime = 0;
                                    }
                                    view.updateCommentCount(dynamic);
                                    // Each successful delete posts a BusEvent with code 54 while
                                    // the post is loaded.
                                    BusEvent event = new BusEvent(54, null);
                                    RxBusHelper.sendEvent(event);
                                }
                            } else {
                                onFailure(code, message);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errNo, String tag) {
                    if (isAttached()) {
                        // A failure reports the index given by the caller, not a fresh lookup.
                        view.onDeleteCommentResult(false, index, errNo, tag);
                    }
                }
            });
        }
    }

    /**
     * A negative or too-large index clears the reply target and passes a null nick; example: index
     * 2 with two comments clears it.
     */
    public void selectComment(final int index) {
        String nick = null;
        if (index < 0) {
            selectedCommentId = null;
        } else if (index >= 0 && index < comments.size()) {
            Rank item = comments.get(index);
            selectedCommentId = item.title;
            // The hint shows the nickname from the comment's stats.
            nick = item.stats.nickname;
        } else {
            selectedCommentId = null;
        }
        if(isAttached()){
            view.showReplyHint(nick);
        }
    }

}
