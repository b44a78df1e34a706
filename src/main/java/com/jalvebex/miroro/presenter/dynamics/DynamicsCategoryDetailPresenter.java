/*
 * Drives a category detail screen: loadDetail fetches the category and flattens it into timeLines
 * as one optional header row, then the hot timelines, then the new ones, each tagged through
 * listMode. loadMore pages further new timelines with the cursor from the previous reply,
 * replacing the trailing NEW block when it fetches a first page. toggleLike sends at most one like
 * request per timeline at a time, tracked in pendingLikes. Callbacks touch the view only while
 * isViewAttached holds.
 */
package com.jalvebex.miroro.presenter.dynamics;

import android.view.View;

import com.jalvebex.miroro.constants.DynamicsCategory;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.TimeLine;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Dynamics;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsCategoryDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicsCategoryDetailPresenter extends BasePresenter<DynamicsCategoryDetailFragment> {
    public String categoryId;
    /**
     * Flat list the fragment renders, ordered HEADER, HOT, NEW; loadMore relies on the NEW entries
     * sitting at the end.
     */
    public List<TimeLine> timeLines = new ArrayList<>();
    /**
     * Continuation token from the last reply; an empty value marks a first-page request.
     */
    private String cursor = "";
    /**
     * Null until loadDetail succeeds; onFailure passes category == null so the view can tell a
     * failed first load from a later error.
     */
    private DynamicsCategory category;
    /**
     * Timelines whose like request is still in flight, so repeated taps don't send duplicate
     * requests.
     */
    private final List<TimeLine> pendingLikes = new ArrayList<>();

    public DynamicsCategoryDetailPresenter(String categoryId) {
        this.categoryId = categoryId;
    }

    public void loadDetail() {
        MyHttpMgr.getInstance().requestDynamicsCategoryDetail (categoryId, new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject object) {
                if (isViewAttached()) {
                    view.showState(2);

                    ParserRet ret = Parser_Dynamics.parseCategoryDetail(object);
                    if (ret.code == 0 && ret.data != null) {
                        category = (DynamicsCategory) ret.data;
                        // Rebuilds the list from scratch. Example: two header items, three hot and
                        // four new timelines give 1 + 3 + 4 = 8 entries, the single header row
                        // wrapping both items.
                        timeLines.clear();
                        if (!KasUtil.isEmpty(category.headerItems)) {
                            TimeLine timeLine = new TimeLine();
                            timeLine.listMode = "HEADER";
                            timeLine.items.addAll(category.headerItems);
                            timeLines.add(timeLine);
                        }
                        if (!KasUtil.isEmpty(category.hotTimeLines)) {
                            for (TimeLine timeLine : category.hotTimeLines) {
                                timeLine.listMode = "HOT";
                            }
                            timeLines.addAll(category.hotTimeLines);
                        }
                        if (!KasUtil.isEmpty(category.newTimeLines)) {
                            for (TimeLine timeLine : category.newTimeLines) {
                                timeLine.listMode = "NEW";
                            }
                            timeLines.addAll(category.newTimeLines);
                        }
                        // Later loadMore calls continue from this cursor.
                        cursor = category.cursor;
                        view.showCategory(category);
                    } else {
                        onFailure(ret.code, ret.message);
                    }
                }
            }

            @Override
            public void onFailure(int errorid, String msg) {
                if (isViewAttached()) {
                    view.showState(2);
                    view.showError(category == null, errorid, msg);
                }
            }
        });
    }

    public void loadMore(final boolean isRefreshingInit) {
        // A refresh forces a first page by clearing the cursor; an empty cursor with an empty list
        // also falls through to a first-page request.
        if (isRefreshingInit) {
            cursor = "";
        } else if (KasUtil.isEmpty(cursor) && !KasUtil.isEmpty(timeLines)) {
            // An empty cursor after a loaded page means there is nothing further to fetch.
            if (isViewAttached()) {
                view.showState(7);
            }
            return;
        }
        // Captured before the request because cursor is overwritten when the reply arrives.
        final boolean firstPage = KasUtil.isEmpty(cursor);
        MyHttpMgr.getInstance().requestDynamicsCategoryTimeLines (categoryId, cursor, new MyHttpHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject object) {
                if (isViewAttached()) {
                    view.showState(2);
                    ParserRet ret = Parser_Dynamics.parseTimeLines(object);
                    int code = ret.code;
                    String msg = ret.message;
                    if (code == 0 && ret.data != null) {
                        //获取更新位置
                        int updatedPosition = -1;
                        // Walking from the end removes only the trailing NEW entries and stops at
                        // the first HOT or HEADER row. Example: [HEADER, HOT, NEW, NEW] shrinks to
                        // two entries, so updatedPosition is 2 and the new page starts there.
                        if (firstPage) {
                            //移除之前的刷新列表
                            for (int i = timeLines.size() - 1; i >= 0; i--) {
                                TimeLine timeLine = timeLines.get(i);
                                if ("NEW".equals(timeLine.listMode)) {
                                    timeLines.remove(timeLine);
                                } else {
                                    break;
                                }
                            }
                            updatedPosition = timeLines.size();
                        }
                        List<TimeLine> tips = (List<TimeLine>) ret.data;

                        // An empty first page still reports updatedPosition, so the view learns
                        // the old NEW rows are gone.
                        if (KasUtil.isEmptyList (tips)) {
                            //没有新数据时，列表非空才更新状态
                            if (!KasUtil.isEmpty(timeLines)){
                                view.showState(7);
                            }
                            if (updatedPosition != -1) {
                                view.onTimeLinesLoaded(true, updatedPosition);
                            }
                        }else{
                            for (TimeLine timeLine : tips){
                                timeLine.listMode = "NEW";
                            }
                            timeLines.addAll(tips);
                            if (updatedPosition != -1) {
                                view.onTimeLinesLoaded(true, updatedPosition);
                            } else {
                                // On a later page nothing was removed, so false and -1 tell the
                                // view rows were only appended.
                                view.onTimeLinesLoaded(false, -1);
                            }
                        }
                        // Stored whether or not the page had data, so the next call continues from
                        // the server's cursor.
                        cursor = ret.cursor;
                    } else {
                        onFailure(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(int errorid, String msg) {
                if (isViewAttached()) {
                    view.showState(2);
                    view.showError(false, errorid, msg);
                }
            }
        });

    }

    public void toggleLike(final TimeLine timeLine, final View v) {
        if (timeLine != null) {
            // The position is taken now and reported on success, so it refers to the list as it
            // stood at the tap.
            final int position = timeLines.indexOf(timeLine);
            // Only timelines present in timeLines, not yet liked and with no request in flight are
            // sent.
            if (position != -1 && !timeLine.liked && !pendingLikes.contains(timeLine)) {
                pendingLikes.add(timeLine);
                MyHttpMgr.getInstance().likeTimeLine (timeLine.id, new MyHttpHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String tag, JSONObject result) {
                        // Removed before the attachment check, so the timeline can be liked again
                        // once its request ends, even with the view gone.
                        pendingLikes.remove(timeLine);
                        if (isViewAttached()) {
                            if (result == null) {
                                // A null reply is handled as a failure with error id -1.
                                onFailure(-1, null);
                            } else {
                                int ret = result.optInt("code", -1);
                                String msg = result.optString("message", "");
                                if (ret == 0) {
                                    timeLine.liked = !timeLine.liked;
                                    timeLine.likeCount++;
                                    // likeCount grows by one on the local object so the view can
                                    // redraw without a reload.
                                    view.onLikeResult(true, v, position, 0, null);
                                } else {
                                    onFailure(ret, msg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorid, String msg) {
                        pendingLikes.remove(timeLine);
                        if (isViewAttached()) {
                            view.onLikeResult(false, null, 0, errorid, msg);
                        }
                    }
                });
            }
        }
    }
}
