/*
 * Loads the users who liked one dynamic, page by page, into the public likes list that
 * DynamicsLikeListFragment shows. breakpoint is the paging cursor: a refresh clears it, and a
 * response that arrives while it is empty replaces the list instead of extending it.
 */
package com.jalvebex.miroro.presenter.dynamics;

import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.constants.TimeLineLikeBean;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Dynamics;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsLikeListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.Utils;

public class DynamicsLikeListPresenter extends BasePresenter<DynamicsLikeListFragment> {

    public List<TimeLineLikeBean> likes = new ArrayList<>();
    private String dynamicId;
    /**
     * Cursor from the last successful page; a refresh sets it to "" and each success replaces it.
     */
    private String breakpoint;

    public DynamicsLikeListPresenter(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    /**
     * When asRefresh is true, loading restarts from the first page; otherwise it fetches the page
     * after breakpoint.
     */
    public void loadLikes(boolean asRefresh) {
        if (asRefresh) {
            breakpoint = "";
        }

        MyHttpMgr.getInstance().getDynamicsLikeList(dynamicId, breakpoint, new MyHttpHandler() {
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
                mView.showState(2);

                ParserRet ret = Parser_Dynamics.parseLikeList(obj);
                int rc = ret.code;
                String msg = ret.message;

                if (rc != 0 || ret.data == null) {
                    onFailure(rc, msg);
                    return;
                }

                // The list is cleared and redrawn before the new page is checked, so an empty
                // first page ends with an empty list and showState(6).
                if (Utils.isEmpty(breakpoint)) {
                    likes.clear();
                    mView.refreshList();
                }

                List<TimeLineLikeBean> _likes = (List<TimeLineLikeBean>) ret.data;
                // An empty page shows state 6 when nothing is loaded and state 7 otherwise.
                if (Utils.isEmpty(_likes)) {
                    if (Utils.isEmpty(likes)) {
                        mView.showState(6);
                    } else {
                        mView.showState(7);
                    }
                } else {
                    likes.addAll(_likes);
                    mView.refreshList();
                }

                // The cursor advances only on success; after a failure, the next call retries the
                // same page.
                breakpoint = ret.breakpoint;
            }

            @Override
            public void onFailure(int rc, String msg) {
                if (!isViewAttached()) {
                    return;
                }
                mView.showState(2);

                // The first argument tells the fragment whether no likes are loaded at all.
                mView.onRequestFinished(likes.isEmpty(), rc, msg);
            }
        });
    }
}
