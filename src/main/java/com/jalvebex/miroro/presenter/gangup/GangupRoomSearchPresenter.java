/*
 * Looks up a single room by key and reports the result to the search activity. The response is
 * read directly instead of through a ParserRet: a missing code defaults to -1 and a missing
 * message to "", so a response without a code counts as failure. Code 0 with a data object parses
 * one room and calls showRoom, while code 0 without data sends state 6. Every callback does
 * nothing unless the view is attached, and each outcome after onStart first sends state 2.
 */
package com.jalvebex.miroro.presenter.gangup;

import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Gangup;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.activity.gangup.GangupRoomSearchActivity;
import com.jalvebex.miroro.view.base.PageStatus;

import org.json.JSONObject;

public class GangupRoomSearchPresenter extends BasePresenter<GangupRoomSearchActivity> {

    public GangupRoomSearchPresenter() {
    }

    /**
     * Nothing is stored on the presenter, so overlapping searches each update the view when they
     * return.
     */
    public void searchRooms(String key) {
        MyHttpMgr.getInstance().searchGangupRoom(key, new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    mView.showState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isViewAttached()) {
                    mView.showState(2);
                    // A null body is treated as a failure with code -1, which goes through
                    // PageStatus.fromErrorCode like any other error.
                    if (json == null) {
                        onFailure(-1, "");
                    } else {
                        int code = json.optInt("code", -1);
                        String msg = json.optString("message", "");
                        JSONObject data = json.optJSONObject("data");
                        if (code == 0) {
                            // optJSONObject returns null when "data" is missing or is not an
                            // object, so both cases end with state 6.
                            if (data != null) {
                                final GangupRoom room = Parser_Gangup.parseRoom(data);
                                mView.showRoom(room);
                            } else {
                                mView.showState(6);
                            }
                        } else {
                            //在GangupRoomSearchActivity中显示
                            onFailure(code, msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isViewAttached()) {
                    mView.showState(2);
                    // Only the code decides the state shown, and the message is not used.
                    mView.showState(PageStatus.fromErrorCode(errorCode));
                }
            }
        });
    }
}
