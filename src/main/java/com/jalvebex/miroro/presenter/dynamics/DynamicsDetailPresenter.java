/*
 * Drives the detail screen of one dynamic. It loads the dynamic and its comments page by page,
 * sends subscribe, like, reply and delete requests for it, and reports each result to the attached
 * DynamicsDetailFragment. loadComments is the entry point: the first page, loaded with an empty
 * breakpoint, fills timeLine, and toggleSubscribe, likeDynamic and sendComment return early until
 * timeLine is set. breakpoint is the paging cursor that every load shares, and selectComment sets
 * replyTargetId, which chooses what sendComment replies to. A successful reply reloads from the
 * first page, and a successful delete removes the comment locally and posts refresh events on the
 * bus.
 */
package com.jalvebex.miroro.presenter.dynamics;

import android.text.TextUtils;
import android.view.View;

import com.jalvebex.miroro.base.bus.event.RefreshEvent;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.constants.TimeLineComment;
import com.jalvebex.miroro.constants.TimeLineWrapper;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Dynamics;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Utils;

public class DynamicsDetailPresenter extends BasePresenter<DynamicsDetailFragment> {
    /**
     * Id passed to getDynamicsDetail; sendComment uses timeLine.mId instead.
     */
    private String dynamicId;
    /**
     * Extra JSON passed as-is to the detail request, and used as the base object of the like and
     * reply payloads, to which _tls is added.
     */
    private String extraJson;
    private TimeLine timeLine;
    /**
     * Comments from every page loaded so far, in arrival order. The positions passed to
     * selectComment and deleteComment index into this list.
     */
    public List<TimeLineComment> comments = new ArrayList<>();
    /**
     * Paging cursor from the last successful page. When it is empty, the next response counts as
     * the first page and rebuilds all state.
     */
    private String breakpoint = "";

    private int commentPermission; //评论控制权限

    /**
     * Id of the comment that sendComment replies to, or null to reply to the dynamic itself; a
     * first-page load clears it.
     */
    private String replyTargetId = null;

    public DynamicsDetailPresenter(String dynamicId, String extraJson) {
        this.dynamicId = dynamicId;
        this.extraJson = extraJson;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public TimeLine getTimeLine() {
        return timeLine;
    }

    public int getCommentPermission() {
        return commentPermission;
    }

    public void setCommentPermission(int commentPermission) {
        this.commentPermission = commentPermission;
    }

    /**
     * Fetches the page after breakpoint, or the first page when reset is true. The cursor is
     * captured before the call, so a response whose cursor no longer matches breakpoint is
     * ignored.
     */
    public void loadComments(boolean reset) {
        if (reset) {
            breakpoint = "";
        }

        final String requestBreakpoint = breakpoint;
        MyHttpMgr.getInstance().getDynamicsDetail(dynamicId, breakpoint, new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    mView.showState(1);
                }
            }

            @Override
            public void onSuccess(String content, JSONObject obj) {
                if (!isViewAttached()) {
                    return;
                }
                // A response sent with a cursor that has since been replaced is dropped.
                if (!TextUtils.equals(requestBreakpoint, breakpoint)) {
                    return;
                }
                mView.showState(2);

                ParserRet ret = Parser_Dynamics.parseDynamicsDetail(obj);
                int rc = ret.code;
                String msg = ret.message;
                TimeLineWrapper wrapper = (TimeLineWrapper) ret.data;
                // A nonzero code or a missing timeline is routed through onFailure, so the view
                // sees it the same way as a failed request.
                if (rc != 0 || wrapper.timeline == null) {
                    onFailure(rc, msg);
                    return;
                }

                // An empty cursor means this response is the first page, so everything from an
                // earlier load (detail, comments, reply target, permission) is dropped before the
                // new data goes in.
                if (Utils.isEmpty(breakpoint)) {
                    timeLine = null;
                    comments.clear();
                    replyTargetId = null;
                    commentPermission = 0;
                }

                TimeLine _timeLine = wrapper.timeline;
                // The permission is taken from every page, not only the first.
                commentPermission = wrapper.commentPermissionType;

                // Only the first page replaces timeLine and rebinds the header; later pages only
                // append comments.
                if (Utils.isEmpty(breakpoint)) {
                    timeLine = _timeLine;
                    mView.bindDetail(timeLine);
                }

                List<TimeLineComment> _comments = _timeLine.mComments;
                // An empty page when comments are already shown gives showState(7). An empty first
                // page leaves the list empty and only refreshes it.
                if (Utils.isEmpty(_comments)) {
                    if (!Utils.isEmpty(comments)) {
                        mView.showState(7);
                    }
                } else {
                    comments.addAll(_comments);
                }
                mView.refreshComments();

                // The cursor advances last, so the first-page checks above still see the cursor
                // that this response was requested with.
                breakpoint = ret.breakpoint;
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (!isViewAttached()) {
                    return;
                }
                mView.showState(2);

                // isFirst is true until a page has loaded. A 404 on the first load reaches the
                // view as -2, while later failures keep their own code.
                final boolean isFirst = timeLine == null;
                if (isFirst && rc == 404) {
                    rc = -2;
                }
                mView.onRequestFinished(isFirst, rc, msg);
            }
        }, extraJson);
    }

    /**
     * Follows or unfollows the dynamic's creator, depending on the current mIsSubscribed. The
     * local flag flips only after the server answers with code 0.
     */
    public void toggleSubscribe() {
        if (timeLine == null) {
            return;
        }

        // Captured before the request, so both callbacks report !subscribed as the intended new
        // state, even on failure.
        final boolean subscribed = timeLine.mIsSubscribed;
        MyHttpHandler mHandler = new MyHttpHandler() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {

                }
            }

            @Override
            public void onSuccess(String reason, JSONObject obj) {
                if (!isViewAttached()) {
                    return;
                }

                if (obj == null) {
                    onFailure(-1, "");
                    return;
                }

                // A missing code reads as -1 and counts as a failure.
                int rc = obj.optInt("code", -1);
                String msg = obj.optString("message", "");
                if (rc != 0) {
                    onFailure(rc, msg);
                    return;
                }

                // The view is told first; then the local flag flips and the matching animation
                // plays, 1 after subscribing and 0 after unsubscribing.
                mView.onSubscribeChanged(!subscribed, true, -1, null);
                timeLine.mIsSubscribed = !timeLine.mIsSubscribed;
                if (timeLine.mIsSubscribed) {
                    mView.updateSubscribeStateWithAnim(1);
                } else {
                    mView.updateSubscribeStateWithAnim(0);
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (!isViewAttached()) {
                    return;
                }

                mView.onSubscribeChanged(!subscribed, false, rc, msg);
            }
        };

        // Sent as _fromView in the extra JSON of both the subscribe and the unsubscribe call.
        String fromView = "32";
        String fromValue = KasUtil.buildJsonString(new Object[]{
                "_fromView", fromView
        });

        if (subscribed) {
            MyHttpMgr.getInstance().unsubscribeUser(mHandler, null, timeLine.mCreator.mUid, fromValue);
        } else {
            MyHttpMgr.getInstance().subscribeUser(mHandler, null, timeLine.mCreator.mUid, fromValue);
        }
    }

    /**
     * Likes the dynamic once; a dynamic that is already liked is ignored, so this method never
     * unlikes. The view passed in is handed back to the fragment on success.
     */
    public void likeDynamic(final View view) {
        if (timeLine == null) {
            return;
        }

        if (timeLine.mIsLiked) {
            return;
        }

        // The extras are extraJson plus _tls. If extraJson fails to parse, jsonObject stays null
        // and an empty string is sent instead.
        JSONObject jsonObject = null;
        try {
            if (!Utils.isEmpty(extraJson)) {
                jsonObject = new JSONObject(extraJson);
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("_tls", timeLine._tls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpMgr.getInstance().likeDynamics(timeLine.mId, new MyHttpHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String content, JSONObject obj) {
                if (!isViewAttached()) {
                    return;
                }

                if (obj == null) {
                    onFailure(-1, null);
                    return;
                }
                int rc = obj.optInt("code", -1);
                String msg = obj.optString("message", "");
                if (rc != 0) {
                    onFailure(rc, msg);
                    return;
                }

                // The count is raised locally rather than reloaded, for example from 4 to 5.
                // Because of the guard above, the flag is false when the request is sent, so this
                // flip marks the dynamic as liked.
                timeLine.mIsLiked = !timeLine.mIsLiked;
                timeLine.mLikeCount++;

                mView.onSubscribeResult(true, view, -1, null);
                mView.updateLikeState(timeLine);
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (!isViewAttached()) {
                    return;
                }

                mView.onSubscribeResult(false, null, rc, msg);
            }
        }, jsonObject != null ? jsonObject.toString() : "");
    }

    /**
     * A negative or out-of-range position clears the reply target and sets a null hint. A valid
     * position targets that comment, and the hint shows its author's nickname.
     */
    public void selectComment(int position) {
        String hintName = null;
        if (position < 0) {
            replyTargetId = null;
        } else if (position >= 0 && position < comments.size()) {
            final TimeLineComment comment = comments.get(position);
            replyTargetId = comment.mId;
            hintName = comment.mCreator.mNickName;
        } else {
            replyTargetId = null;
        }

        if (isViewAttached()) {
            mView.setCommentHint(hintName);
        }
    }

    /**
     * Posts content as a reply to the dynamic, or to the comment chosen with selectComment, using
     * the same extras as likeDynamic.
     */
    public void sendComment(final String content) {
        if (timeLine == null) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            if (!Utils.isEmpty(extraJson)) {
                jsonObject = new JSONObject(extraJson);
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("_tls", timeLine._tls);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String dynamicId = timeLine.mId;
        // Null when no comment is selected.
        String replyId = replyTargetId != null ? replyTargetId : null;

        MyHttpMgr.getInstance().replyDynamics(new MyHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String content, JSONObject obj) {
                if (!isViewAttached()) {
                    return;
                }

                if (obj == null) {
                    onFailure(-1, null);
                    return;
                }
                // optInt without a default returns 0 when code is absent, so such a response is
                // taken as success here.
                int rc = obj.optInt("code");
                String msg = obj.optString("message");
                if (rc != 0) {
                    onFailure(rc, msg);
                    return;
                }

                mView.onReplySent(true, 0, null);
                // After a reply is sent, the list reloads from the first page, which also clears
                // replyTargetId and replaces timeLine.
                loadComments(true);
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (!isViewAttached()) {
                    return;
                }

                mView.onReplySent(false, rc, msg);
            }
        }, dynamicId, replyId, content, jsonObject == null ? "" : jsonObject.toString());
    }

    /**
     * Deletes the comment at position; an out-of-range position does nothing. The index is
     * captured at call time, and the same index is removed from comments on success.
     */
    public void deleteComment(final int position) {
        if (position < 0 || position >= comments.size()) {
            return;
        }

        final TimeLineComment comment = comments.get(position);
        final String commentId = comment.mId;
        MyHttpMgr.getInstance().deleteDynamicsComment(commentId, new MyHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String content, JSONObject obj) {
                if (!isViewAttached()) {
                    return;
                }

                if (obj == null) {
                    onFailure(-1, "");
                    return;
                }
                int rc = obj.optInt("code", -1);
                String msg = obj.optString("message", "");
                if (rc != 0) {
                    onFailure(rc, msg);
                    return;
                }

                comments.remove(position);
                mView.onCommentDeleted(true, position, -1, null);
                // The reply count drops by one and is clamped at 0 (1 becomes 0, and 0 stays 0).
                // Then 31 is posted on the bus, as the MessageEvent and the RefreshEvent that the lists read.
                if (timeLine != null) {
                    timeLine.mReplyCount--;
                    if (timeLine.mReplyCount <= 0) {
                        timeLine.mReplyCount = 0;
                    }
                    mView.updateCommentCount(timeLine);
                    RxBusHelper.post(new MessageEvent(31, null));
                    RxBusHelper.post(new RefreshEvent(31, null));
                }
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (!isViewAttached()) {
                    return;
                }

                mView.onCommentDeleted(false, position, rc, msg);
            }
        });
    }
}
