/*
 * Fetches message pages through MyHttpMgr using a breakpoint cursor, collects them in items, and
 * drives the view's status and data. A refresh clears the cursor. On success, a first page
 * replaces items, later pages append, and the breakpoint the server returns is kept for the next
 * call. An empty page resets the cursor and sends status 6 or 7.
 */
package com.jalvebex.miroro.view.fragment.messagecenter.Favor;

import android.text.TextUtils;

import com.jalvebex.miroro.bean.MessageReplyResponse;
import com.jalvebex.miroro.mvp.MvpHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.Utils;

public class FavorPresenter extends FavorContract.Presenter {
    public List<MessageReplyResponse.MessageReplyBean> items = new ArrayList<>();
    /**
     * The cursor for the next page. Empty means the first page, and it also tells onSuccess to
     * clear items.
     */
    private String breakpoint = "";

    public FavorPresenter() {
        super(new FavorModel());
    }

    @Override
    public void start() {
        // The first load is a refresh from the first page.
        loadFavorList(true);
    }

    @Override
    void loadFavorList(boolean refresh) {
        if (refresh) {
            // Clearing the cursor makes onSuccess treat the reply as a first page and clear items.
            breakpoint = "";
        }

        MyHttpMgr.getInstance().getFavorMessages(breakpoint, new MvpHttpHandler(this) {
            @Override
            public void onStart() {
                // loading
                getView().showStatus(1);
            }

            @Override
            public void onSuccess(String json, JSONObject jo) {
                // request finished
                getView().showStatus(2);

                // Status 2 has already been sent, so the spinners stop even when the JSON cannot
                // be parsed.
                MessageReplyResponse response = JsonUtils.fromJson(json, MessageReplyResponse.class);
                if (response != null && response.code == 0) {
                    // After a refresh the cursor is empty, so old items are dropped. After a page
                    // that returned a cursor, new items are appended to the existing ones.
                    if (TextUtils.isEmpty(breakpoint)) {
                        items.clear();
                    }

                    if (response.data != null && !Utils.isEmptyList(response.data.items)) {
                        items.addAll(response.data.items);

                        getView().showData(items);

                        // A null or empty breakpoint from the server makes the next load-more
                        // clear items, just as a refresh does.
                        breakpoint = response.data.breakpoint;
                    } else {
                        // An empty first page gives status 6. An empty page after 40 items already
                        // shown gives status 7.
                        if (items.size() == 0) {
                            // nothing to show
                            getView().showStatus(6);
                        } else {
                            // 加载更多没有数据
                            getView().showStatus(7);
                        }
                        breakpoint = "";
                    }

                } else {
                    // A non-zero code is passed on with the server's message. An unparsable reply
                    // is passed on as -1 with an empty message.
                    if (response != null) {
                        dispatchFailure(response.code, response.message);
                    } else {
                        dispatchFailure(-1, "");
                    }

                }
            }

            @Override
            public void onFailure(int code, String message) {
                getView().showStatus(2);
                // isFirst is true when no item has been loaded yet.
                getView().showApiError(items.size() == 0, code, message);
            }
        });


    }
}
