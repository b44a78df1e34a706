/*
 * Loads a list of dynamics and handles like and follow actions on its items. The list is either
 * the followees' feed (listType 100, only while logged in) or the list of one user, category or
 * topic. listType is fixed at construction; it picks the endpoint in requestList and sets the
 * _fromView extra on actions. refreshDynamics and reloadDynamics do nothing for other types. Pages
 * accumulate in dynamics with breakpoint as the cursor, and after each non-empty page the view's
 * tips show the unread reply, like and subscribe counts.
 */
package com.jalvebex.miroro.presenter.dynamics;

import android.view.View;

import com.jalvebex.miroro.constants.DynamicsUnReadBean;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Dynamics;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsListFragment;
import com.jalvebex.miroro.view.fragment.mine.UnReadCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.Utils;

public class DynamicsListPresenter extends BasePresenter<DynamicsListFragment> {

    /**
     * Every item loaded so far. The like and follow actions find their item in this list with
     * indexOf and pass that position to the view.
     */
    public List<TimeLine> dynamics = new ArrayList<>();
    private String breakpoint = "";

    /**
     * Stays -1 unless the constructor sets it; any value other than 100 and the three fragment
     * types makes refresh and reload do nothing.
     */
    private int listType = -1;
    /** The user, category or topic of the user, category and topic lists; filterType filters the user list (0 all, 1 posts, 2 videos). */
    public String targetId = "";
    public int filterType;
    /**
     * Reply and like counts are seeded from UnReadCenter; this class only ever sets
     * unreadSubscribeCount to 0.
     */
    public long unreadReplyCount;
    public long unreadLikeCount;
    public long unreadSubscribeCount;

    public DynamicsListPresenter(int listType) {
        this.listType = listType;

        DynamicsUnReadBean unReadBean = UnReadCenter.getInstance().getDynamicsUnRead();
        unreadReplyCount = unReadBean.mReplyCount;
        unreadLikeCount = unReadBean.mLikeCount;
    }

    /**
     * When asRefresh is true, loading restarts from the first page; otherwise it loads the page
     * after breakpoint. Either way, no dialog is shown.
     */
    public void refreshDynamics(boolean asRefresh) {
        switch (listType) {
            case 100:
            case DynamicsListFragment.USER_TYPE:
            case DynamicsListFragment.CATEGORY_HOT_TYPE:
            case DynamicsListFragment.TOPIC_HOT_TYPE:
                requestDynamics(asRefresh, false);
                break;
        }
    }

    /**
     * Always restarts from the first page, and passes withDialog as true.
     */
    public void reloadDynamics() {
        switch (listType) {
            case 100:
            case DynamicsListFragment.USER_TYPE:
            case DynamicsListFragment.CATEGORY_HOT_TYPE:
            case DynamicsListFragment.TOPIC_HOT_TYPE:
                requestDynamics(true, true);
                break;
        }
    }

    private void requestDynamics(boolean asRefresh, boolean withDialog) {
        if (asRefresh) {
            breakpoint = "";
        }

        // When logged out, the feed is not requested. breakpoint has already been reset above, but
        // the list and the view stay unchanged.
        if (listType == 100 && !LoginManager.getInstance().isLoggedIn()) {
            return;
        }

        requestList(new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    mView.showStatus(1);
                }
            }

            @Override
            public void onSuccess(String content, JSONObject obj) {
                if (!isViewAttached()) {
                    return;
                }
                mView.showStatus(2);

                ParserRet ret = Parser_Dynamics.parseDynamicsList(obj);
                int rc = ret.code;
                String msg = ret.message;
                if (rc != 0 || ret.data == null) {
                    onFailure(rc, msg);
                    return;
                }

                // A nonempty cursor means a later page. An empty page gives status 7 if items are
                // already loaded and status 6 if not; a nonempty page is appended.
                if (!Utils.isEmpty(breakpoint)) {
                    List<TimeLine> _dynamics = (List<TimeLine>) ret.data;
                    if (Utils.isEmpty(_dynamics)) {
                        if (!Utils.isEmpty(dynamics)) {
                            mView.showStatus(7);
                        } else {
                            mView.showStatus(6);
                        }
                    } else {
                        dynamics.addAll(_dynamics);
                        mView.reloadData();
                        mView.showReplyTips(unreadReplyCount, unreadLikeCount, unreadSubscribeCount);
                    }
                } else {
                    // The first page replaces the list; if it is empty, the list is cleared and
                    // status 6 is shown.
                    List<TimeLine> _dynamics = (List<TimeLine>) ret.data;
                    dynamics.clear();
                    if (Utils.isEmpty(_dynamics)) {
                        mView.showStatus(6);
                    } else {
                        dynamics.addAll(_dynamics);
                        mView.reloadData();
                        mView.showReplyTips(unreadReplyCount, unreadLikeCount, unreadSubscribeCount);
                    }
                }

                // Stored after the branch above, so the first-page test reads the cursor that the
                // request was sent with.
                breakpoint = ret.breakpoint;
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (!isViewAttached()) {
                    return;
                }
                mView.showStatus(2);

                // The first argument tells the fragment whether the list is empty.
                mView.onRequestFinished(Utils.isEmpty(dynamics), rc, msg);
            }
        }, withDialog);
    }

    /** The followees' feed, or the list of the user, category or topic given by listType. */
    private void requestList(ApiCallback h, boolean withDialog) {
        // Each endpoint gets targetId and breakpoint, and the user list also sends filterType as
        // type. withDialog is used only by the default feed call.
        switch (listType) {
            case DynamicsListFragment.USER_TYPE:
                ApiClient.getInstance().get("api/dynamics/userList.htm", h, "uid", targetId, "type", filterType, "breakpoint", breakpoint);
                break;
            case DynamicsListFragment.CATEGORY_HOT_TYPE:
                ApiClient.getInstance().get("api/dynamics/categoryHotList.htm", h, "categoryId", targetId, "breakpoint", breakpoint);
                break;
            case DynamicsListFragment.TOPIC_HOT_TYPE:
                ApiClient.getInstance().get("api/dynamics/topicHotList.htm", h, "topicId", targetId, "breakpoint", breakpoint);
                break;
            default:
                MyHttpMgr.getInstance().getDynamicsList(breakpoint, h, withDialog);
                break;
        }
    }

    /**
     * Zeroes all three counts and, if the view is attached, redraws the tips with them.
     */
    public void resetUnreadCounts() {
        unreadReplyCount = 0;
        unreadLikeCount = 0;
        unreadSubscribeCount = 0;
        if (isViewAttached()) {
            mView.showReplyTips(unreadReplyCount, unreadLikeCount, unreadSubscribeCount);
        }
    }

    /**
     * Likes one item of dynamics; a null item, an item not in the list or an item already liked is
     * ignored. The position is found before the request; the view gets it on success and -1 on
     * failure.
     */
    public void likeDynamic(final TimeLine timeLine, final View view) {
        if (timeLine == null) {
            return;
        }

        final int position = dynamics.indexOf(timeLine);
        if (position == -1) {
            return;
        }

        if (timeLine.mIsLiked) {
            return;
        }

        // _fromView is "30" for listType 100 and empty for the other lists; _tls comes from the
        // item.
        String fromView = "";
        if (listType == 100) {
            fromView = "30";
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

                // The flag and count change locally, for example a count of 9 becomes 10; the
                // guard above means the flag was false when the request was sent.
                timeLine.mIsLiked = !timeLine.mIsLiked;
                timeLine.mLikeCount++;

                mView.onLikeResult(true, position, 0, null, view);
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (!isViewAttached()) {
                    return;
                }

                mView.onLikeResult(false, -1, rc, msg, view);
            }
        }, KasUtil.buildJsonString(new Object[]{
                "_fromView", fromView,
                "_tls", timeLine._tls
        }));
    }

    /**
     * Follows or unfollows the item's creator, depending on mIsSubscribed when the call is made.
     * Items that are null or not in dynamics are ignored.
     */
    public void toggleSubscribe(final TimeLine timeLine) {
        if (timeLine == null) {
            return;
        }

        final int position = dynamics.indexOf(timeLine);
        if (position == -1) {
            return;
        }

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
                    onFailure(-1, null);
                    return;
                }

                int rc = obj.optInt("code", -1);
                String msg = obj.optString("message", "");
                if (rc != 0) {
                    onFailure(rc, msg);
                    return;
                }

                // mSubscribedState mirrors the flipped flag, as 1 or 0.
                timeLine.mIsSubscribed = !timeLine.mIsSubscribed;
                if (timeLine.mIsSubscribed) {
                    timeLine.mSubscribedState = 1;
                } else {
                    timeLine.mSubscribedState = 0;
                }
                mView.onSubscribeResult(true, timeLine.mIsSubscribed, position, 0, null);
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (!isViewAttached()) {
                    return;
                }

                // On failure the flag is unchanged, so the view gets the state from before the
                // attempt, with position -1.
                mView.onSubscribeResult(false, timeLine.mIsSubscribed, -1, rc, msg);
            }
        };

        // Only listType 100 sends a _fromView extra; the other lists pass null as the extra value.
        String fromView = null;
        switch (listType) {
            case 100:
                fromView = "30";
                break;
        }
        String fromValue = null;
        if (!Utils.isEmpty(fromView)) {
            fromValue = KasUtil.buildJsonString(new Object[]{
                    "_fromView", fromView
            });
        }

        if (subscribed) {
            MyHttpMgr.getInstance().unsubscribeUser(mHandler, null, timeLine.mCreator.mUid, fromValue);
        } else {
            MyHttpMgr.getInstance().subscribeUser(mHandler, null, timeLine.mCreator.mUid, fromValue);
        }
    }

}
