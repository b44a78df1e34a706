/*
 * Pages through the room list of one category. The constructor can supply a preloaded first page,
 * which loadData() shows without a request. loadData(true) restarts from an empty cursor, and
 * loadData(false) continues from the cursor returned by the last successful response. rooms builds
 * up across pages and is cleared only when a response arrives while the cursor is empty. Every
 * callback does nothing unless the view is attached.
 */
package com.jalvebex.miroro.presenter.gangup;

import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Gangup;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.gangup.GangupRoomListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GangupRoomListPresenter extends BasePresenter<GangupRoomListFragment> {
    public List<GangupRoom> rooms = new ArrayList<>();
    /**
     * A null value means no page was preloaded. An empty list means the preloaded result had no
     * rooms.
     */
    public List<GangupRoom> initialRooms;

    private String category = "";
    private String cursor = "";

    public GangupRoomListPresenter(String categoryId, String cursor, List<GangupRoom> initialRooms) {
        this.category = categoryId;
        this.cursor = cursor;
        this.initialRooms = initialRooms;
    }

    public void loadData() {
        // With no preloaded page, loading falls back to a fresh network request from the first
        // page.
        if (initialRooms == null) {
            loadData(true);
            return;
        }
        // An empty preloaded list sends status 6 directly and makes no network request.
        if (initialRooms.size() == 0) {
            if (isViewAttached()) mView.onStatusChanged(6);
            return;
        }
        // The preloaded rooms are appended to rooms, not swapped in. The cursor given to the
        // constructor is kept, so a later loadData(false) continues after this preloaded page.
        if (isViewAttached()) {
            mView.onStatusChanged(2);
            rooms.addAll(initialRooms);
            mView.notifyDataChanged();
        }
    }

    public void loadData(final boolean isNew) {
        KasLog.debug("GangupRoomListPresenter", "getList");
        KasLog.debug("GangupRoomListPresenter", category);
        // Resetting the cursor makes the server return the first page, and it also makes the
        // success path clear rooms before adding to it.
        if (isNew) {
            cursor = "";
        }
        MyHttpMgr.getInstance().getGangupRoomList(cursor, category, new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    mView.onStatusChanged(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isViewAttached()) {
                    mView.onStatusChanged(2);
                    ParserRet ret = Parser_Gangup.parseRoomList(json);
                    int code = ret.code;
                    if (code != 0 || ret.data == null) {
                        onFailure(code, ret.message);
                    } else {
                        // This check reads the cursor sent with this request, before it is
                        // overwritten below. For example, the first call with cursor "" clears
                        // rooms, and a following call with cursor "abc" appends to them.
                        if (KasUtil.isEmpty(cursor)) rooms.clear();
                        List<GangupRoom> list = ((List<GangupRoom>) ret.data);
                        // An empty page sends status 6 if no rooms are loaded at all, or status 7
                        // otherwise. notifyDataChanged is not called in either case.
                        if (KasUtil.isEmpty(list)) {
                            if (KasUtil.isEmpty(rooms)) {
                                mView.onStatusChanged(6);
                            } else {
                                mView.onStatusChanged(7);
                            }
                        } else {
                            rooms.addAll(list);
                            mView.notifyDataChanged();
                        }
                        // The cursor advances even when the page was empty, so the next
                        // loadData(false) continues from the server's position.
                        cursor = ret.cursor;
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isViewAttached()) {
                    mView.onStatusChanged(2);
                    // showError is told whether any rooms are loaded, alongside the raw code and
                    // message.
                    mView.showError(rooms.isEmpty(), errorCode, message);
                }
            }
        });
    }
}
