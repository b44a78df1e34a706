/*
 * Drives a topic's detail screen. loadDetail fetches the topic and rebuilds timeLines with its hot
 * entries first, then a first page of new ones. loadTimeLines pages further new entries using the
 * cursor each reply leaves behind. timeLines holds the parsed entries, and items holds view copies
 * that syncItems builds from them index for index, so a position in one names the same entry in
 * the other. Like and follow replies write to both lists. Parse errors go through the same
 * onFailure path as request errors, and all view calls happen only while the view is attached.
 */
package com.jalvebex.miroro.presenter.topic;

import android.view.View;

import com.jalvebex.miroro.constants.DynamicsItem;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.constants.TopicDetail;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Topics;
import com.jalvebex.miroro.data.StatsInfo;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.topic.TopicDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicDetailPresenter extends BasePresenter<TopicDetailFragment> {
    public String topicId;//话题id
    public String topicKey;//话题key
    /**
     * Null until the first successful detail reply; onFailure uses this to tell the view whether
     * anything has been shown yet.
     */
    private TopicDetail detail;
    /**
     * Entries in display order: those tagged "HOT" come first, then those tagged "NEW";
     * loadTimeLines relies on the NEW ones forming the tail.
     */
    public List<TimeLine> timeLines = new ArrayList<>();
    /** timeLines as the list shows them, rebuilt from timeLines whenever they change. */
    public List<DynamicsItem> items = new ArrayList<>();

    /**
     * Paging position for new entries; an empty string asks for the first page. It is taken from
     * the detail reply, then from each timeline page.
     */
    private String cursor = "";

    public TopicDetailPresenter(String topicId, String topicKey) {
        this.topicId = topicId;
        this.topicKey = topicKey;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicKey() {
        return topicKey;
    }

    /**
     * Fetches the topic and rebuilds timeLines from scratch, so new entries from earlier pages are
     * dropped.
     */
    public void loadDetail() {
        MyHttpMgr.getInstance().getTopicDetail(topicId, topicKey, new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    // Code 1 is sent when the request starts, and code 2 once any reply arrives.
                    view.showStatus(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject obj) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    ParserRet ret = Parser_Topics.parseTopicsDetail(obj);
                    int err = ret.code;
                    String msg = ret.message;
                    // A zero code with no data still counts as a failure and is reported with the
                    // parser's code and message.
                    if (err == 0 && ret.data != null) {
                        detail = (TopicDetail) ret.data;
                        // The list is cleared only on success, so a failed reload leaves the
                        // current list in place.
                        timeLines.clear();
                        if (!KasUtil.isEmpty(detail.hotTimeLines)) {
                            for (TimeLine timeLine : detail.hotTimeLines) {
                                timeLine.type = "HOT";
                            }
                            timeLines.addAll(detail.hotTimeLines);
                        }
                        // The first page of new entries is tagged "NEW" and placed last. A later
                        // first-page loadTimeLines replaces it as the trailing "NEW" block.
                        if (!KasUtil.isEmpty(detail.timeLines)) {
                            for (TimeLine timeLine : detail.timeLines) {
                                timeLine.type = "NEW";
                            }
                            timeLines.addAll(detail.timeLines);
                        }
                        // Rebuilt before showTopicDetail, so items already matches timeLines when
                        // the view is told.
                        syncItems();
                        view.showTopicDetail(detail);
                        // Later loadTimeLines(false) calls continue from this cursor.
                        cursor = detail.cursor;
                    } else {
                        this.onFailure(err, msg);
                    }
                }
            }

            @Override
            public void onFailure(int code, String err) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    // The first argument is true only while no detail has loaded, such as a
                    // failing first open. After one success, later reload errors pass false.
                    view.showError(detail == null, code, err);
                }
            }
        });
    }

    /**
     * Fetches a page of new entries. isRefresh restarts at the first page by clearing the cursor
     * before the request is made.
     */
    public void loadTimeLines(boolean isRefresh) {
        if (isRefresh) {
            cursor = "";
        }
        MyHttpMgr.getInstance().getTopicTimeLines(topicId, topicKey, cursor, new MyHttpHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String tag, JSONObject obj) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    ParserRet ret = Parser_Topics.parseTopicHotList(obj);
                    int err = ret.code;
                    String msg = ret.message;
                    if (err == 0 && ret.data != null) {
                        int startPosition = -1;
                        // The cursor is read when the reply arrives. If it is empty, this is a
                        // first page, so the trailing NEW block is removed, scanning from the end
                        // and stopping at the first entry of another type. For example, [HOT, HOT,
                        // NEW, NEW] keeps two entries and startPosition becomes 2.
                        if (KasUtil.isEmpty(cursor)) {
                            for (int i = timeLines.size() - 1; i >= 0; i--) {
                                TimeLine timeLine = timeLines.get(i);
                                if ("NEW".equals(timeLine.type)) {
                                    timeLines.remove(timeLine);
                                } else {
                                    break;
                                }
                            }
                            // Only compared with -1 below, as a flag that the list was trimmed.
                            startPosition = timeLines.size();
                        }
                        List<TimeLine> dataArray = (List<TimeLine>) ret.data;
                        // An empty page with an empty list shows nothing. Status 7 is used only
                        // when entries already exist. A stripped "NEW" tail is still taken off
                        // the list.
                        if (KasUtil.isEmpty(dataArray)) {
                            if (startPosition != -1) {
                                syncItems();
                                view.refreshAdapter();
                            }
                            if (!KasUtil.isEmpty(timeLines)) {
                                view.showStatus(7);
                            }
                        } else {
                            for (TimeLine timeLine : dataArray) {
                                timeLine.type = "NEW";
                            }
                            // On a first page these follow the hot block; otherwise they follow
                            // earlier new pages.
                            timeLines.addAll(dataArray);
                            syncItems();
                            view.refreshAdapter();
                        }
                        // Updated on every successful page, including an empty one.
                        cursor = ret.cursor;
                    } else {
                        this.onFailure(err, msg);

                    }
                }
            }

            @Override
            public void onFailure(int code, String err) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    // Passes false here, unlike loadDetail, which passes true while no detail has
                    // loaded.
                    view.showError(false, code, err);
                }
            }
        });
    }

    /**
     * Likes an entry once. An entry that is already liked, or that is not in timeLines, sends no
     * request, and there is no unlike path.
     */
    public void toggleLike(final TimeLine mt, final View animView) {
        if (mt != null) {
            // The position is fixed before the request and reused in the reply to update the entry
            // at the same index in items.
            final int postion = timeLines.indexOf(mt);
            if (postion != -1) {//找到当前点在哪个点赞
                if (mt.isLiked) {
                    return;
                }
                MyHttpMgr.getInstance().likeTimeLine(mt.id, new MyHttpHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String tag, JSONObject obj) {
                        if (isViewAttached()) {
                            if (obj != null) {
                                // The reply's own code decides success; a missing code reads as -1
                                // and goes to onFailure.
                                int err = obj.optInt("code", -1);
                                String msg = obj.optString("message", "");
                                if (err == 0) {
                                    // Because liked entries returned early, this flips false to
                                    // true, and the count rises by one, for example from 4 to 5.
                                    mt.isLiked = !mt.isLiked;
                                    mt.likeCount += 1;
                                    items.get(postion).liked = true;
                                    items.get(postion).likeCount = mt.likeCount;
                                    view.onPraiseResult(true, animView, postion, 0, null);
                                } else {
                                    this.onFailure(err, msg);
                                }
                            } else {
                                this.onFailure(-1, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String err) {
                        if (isViewAttached()) {
                            // On failure the view gets no animation view and position 0.
                            view.onPraiseResult(false, null, 0, code, err);
                        }
                    }
                });
            }
        }
    }

    /** refresh or not, the detail is loaded again: it brings the hot and the first new entries. */
    public void loadData(boolean refresh) {
        loadDetail();
    }

    /** The next page of new entries. */
    public void loadMore(boolean refresh) {
        loadTimeLines(refresh);
    }

    /**
     * items and timeLines share positions, so the index found in items picks the matching
     * TimeLine.
     */
    public void onLike(DynamicsItem item, View animView) {
        int position = items.indexOf(item);
        if (position != -1) {
            toggleLike(timeLines.get(position), animView);
        }
    }

    /** Follows the entry's author, or stops following; every entry of that author follows suit. */
    public void subscribe(final DynamicsItem item) {
        if (item == null || item.creator == null) {
            return;
        }
        // The direction comes from the item's current state: a followed author is unfollowed, and
        // an unfollowed one is followed.
        final boolean subscribe = !item.subscribed;
        ApiCallback callback = new MyHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject obj) {
                // A null reply or a missing code becomes -1 and is reported through onFailure.
                int err = obj == null ? -1 : obj.optInt("code", -1);
                if (err != 0) {
                    onFailure(err, obj == null ? null : obj.optString("message", ""));
                    return;
                }
                // Matches entries by creator uid and writes the flag into the TimeLine at the same
                // index, so a later syncItems keeps it. The lists are updated even when the view
                // is detached.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).creator != null && item.creator.uid.equals(items.get(i).creator.uid)) {
                        items.get(i).subscribed = subscribe;
                        timeLines.get(i).mIsSubscribed = subscribe;
                    }
                }
                if (isViewAttached()) {
                    view.refreshAdapter(); // the author's other entries too
                    // Position of the tapped item object, or -1 if items no longer holds it.
                    view.onSubscribeResult(true, subscribe, items.indexOf(item), 0, null);
                }
            }

            @Override
            public void onFailure(int code, String err) {
                if (isViewAttached()) {
                    // Failures report position -1.
                    view.onSubscribeResult(false, subscribe, -1, code, err);
                }
            }
        };
        if (subscribe) {
            ApiClient.getInstance().follow(callback, null, item.creator.uid, null);
        } else {
            ApiClient.getInstance().unfollow(callback, null, item.creator.uid, null);
        }
    }

    /**
     * After detaching, callbacks that still arrive skip their view calls.
     */
    public void release() {
        detachView();
    }

    /**
     * Creates a new DynamicsItem for each TimeLine in order, so items and timeLines have the same
     * size and order after each call. Item objects held elsewhere are no longer in items
     * afterwards.
     */
    private void syncItems() {
        items.clear();
        for (TimeLine timeLine : timeLines) {
            DynamicsItem item = new DynamicsItem();
            item.id = timeLine.mId;
            item.content = timeLine.mContent;
            item.liked = timeLine.isLiked;
            item.likeCount = timeLine.likeCount;
            item.commentCount = timeLine.mReplyCount;
            item.subscribed = timeLine.mIsSubscribed;
            item.trackingParams = timeLine._tls;
            item.attachments = timeLine.mAttachments;
            // The creator's uid fills both uid and id, and user points at the same StatsInfo as
            // creator. Entries without a creator get neither.
            if (timeLine.mCreator != null) {
                item.creator = new StatsInfo();
                item.creator.uid = timeLine.mCreator.mUid;
                item.creator.id = timeLine.mCreator.mUid;
                item.creator.nickname = timeLine.mCreator.mNickName;
                item.creator.avatar = timeLine.mCreator.mAvatar;
                item.creator.gender = timeLine.mCreator.mGender;
                item.user = item.creator;
            }
            items.add(item);
        }
    }
}
