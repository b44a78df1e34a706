/*
 * Loads the gang-up room filter for the fragment: loadData starts one request, and on success it
 * refills the public tabs and rooms lists and records the cursor and filter id for the view to
 * read. Every callback does nothing unless the view is attached. onStart sends status 1, and both
 * the success and failure paths send status 2 first. Success then ends in status 6 or a call to
 * updateTabs. A nonzero parse code or null data is passed to the same onFailure, so server errors
 * and transport errors end the same way.
 */
package com.jalvebex.miroro.presenter.gangup;

import com.jalvebex.miroro.constants.GameTabItem;
import com.jalvebex.miroro.constants.GangupRoom;
import com.jalvebex.miroro.constants.GangupRoomFilter;
import com.jalvebex.miroro.constants.ParserRet;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;
import com.jalvebex.miroro.myhttp.Parser_Gangup;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.view.fragment.gangup.GangupRoomFilterFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class GangupRoomFilterPresenter extends BasePresenter<GangupRoomFilterFragment> {
    /**
     * tabs and rooms are public so the view can read them after updateTabs. They are cleared and
     * refilled in place, so the list objects the view holds stay the same instances.
     */
    public ArrayList<GameTabItem> tabs = new ArrayList<>();
    public ArrayList<GangupRoom> rooms = new ArrayList<>();
    public String targetKey = "";
    public String breakPoint = "";

    public GangupRoomFilterPresenter() {
    }

    /**
     * Each successful load replaces rooms and tabs wholesale; nothing is appended, so a repeat
     * call never duplicates entries.
     */
    public void loadData() {
        MyHttpMgr.getInstance().getGangupRoomFilter(new MyHttpHandler() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    mView.onStatusChanged(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                // If the view detached before the response arrived, the result is dropped
                // entirely, and the lists, breakPoint and targetKey keep their old values.
                if (isViewAttached()) {
                    mView.onStatusChanged(2);
                    ParserRet ret = Parser_Gangup.parseRoomFilter(json);
                    int code = ret.code;
                    // onFailure here is this handler's own method, so in this case the view
                    // receives status 2 a second time before the error status.
                    if (code != 0 || ret.data == null) {
                        onFailure(code, ret.message);
                    } else {
                        GangupRoomFilter filter = (GangupRoomFilter) ret.data;
                        rooms.clear();
                        tabs.clear();
                        rooms.addAll(filter.rooms);
                        tabs.addAll(filter.tabs);
                        // breakPoint and targetKey are overwritten only on success, so a failed
                        // reload keeps the previous values.
                        breakPoint = filter.cursor;
                        targetKey = filter.filterId;
                        // Status 6 is sent only when both lists are empty. For example, zero rooms
                        // with three tabs still calls updateTabs.
                        if (KasUtil.isEmpty(rooms) && KasUtil.isEmpty(tabs)) {
                            mView.onStatusChanged(6);
                        } else {
                            mView.updateTabs();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isViewAttached()) {
                    mView.onStatusChanged(2);
                    // The error code is turned into a page status through
                    // PageStatus.fromErrorCode, and the message is not used.
                    mView.onStatusChanged(PageStatus.fromErrorCode(errorCode));
                }
            }
        });
    }
}
