/*
 * Pages through the home gang-up room list for one fixed category. loadRooms(true) resets the
 * cursor and loadRooms(false) continues from the last one the server returned. rooms builds up
 * across pages and is cleared when a response arrives for a request with an empty cursor. Empty
 * pages send state 6 or 7 depending on whether rooms holds anything. Every callback does nothing
 * unless the view is attached.
 */
package com.jalvebex.miroro.presenter.home;

import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Gangup;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.home.HomeGangupFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeGangupPresenter extends BasePresenter<HomeGangupFragment> {
    /**
     * The fragment reads this list directly after refreshList, and it is modified in place.
     */
    public List<GangupRoom> rooms = new ArrayList<>();
    private String cursor = "";

    public void loadRooms(final boolean isNew) {
        if (isNew) {
            cursor = "";
        }
        // The category argument is a fixed literal, so this presenter always requests the same
        // category.
        MyHttpMgr.getInstance().getGangupRoomList(cursor, "18", new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    mView.showPageState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isViewAttached()) {
                    mView.showPageState(2);
                    ParserRet ret = Parser_Gangup.parseRoomList(json);
                    int code = ret.code;
                    if (code != 0 || ret.data == null) {
                        onFailure(code, ret.message);
                    } else {
                        // This check uses the cursor sent with this request. For example,
                        // loadRooms(true) sends "" and replaces the list, while a later
                        // loadRooms(false) with cursor "abc" appends to it.
                        if (KasUtil.isEmpty(cursor)) rooms.clear();
                        List<GangupRoom> list = ((List<GangupRoom>) ret.data);
                        if (KasUtil.isEmpty(list)) {
                            if (KasUtil.isEmpty(rooms)) {
                                mView.showPageState(6);
                            } else {
                                mView.showPageState(7);
                            }
                        } else {
                            rooms.addAll(list);
                            mView.refreshList();
                        }
                        // The cursor advances even after an empty page, so loadRooms(true) is the
                        // only way back to the first page.
                        cursor = ret.cursor;
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isViewAttached()) {
                    mView.showPageState(2);
                    // The first argument tells the fragment whether any rooms are loaded when the
                    // error happens.
                    mView.showError(rooms.isEmpty(), errorCode, message);
                }
            }
        });
    }
}
