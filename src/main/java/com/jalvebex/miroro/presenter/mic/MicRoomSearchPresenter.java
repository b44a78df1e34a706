package com.jalvebex.miroro.presenter.mic;

import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.view.fragment.mic.MicRoomSearchFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * Searches the voice mic rooms by name or room id, a page at a time; the results stay in
 * dataList, which the fragment's adapter shows.
 */
public class MicRoomSearchPresenter extends BasePresenter<MicRoomSearchFragment> {
    public final List<ListItem> dataList = new ArrayList<ListItem>();
    private String keyword = "";
    private String breakpoint = "";

    public void search(String keyword) {
        this.keyword = keyword;
        breakpoint = "";
        request(true);
    }

    /** The next page; with none left the list only stops loading. */
    public void loadMore() {
        if (StringUtils.isEmpty(breakpoint)) {
            if (isAttached()) {
                view.setViewState(2);
            }
            return;
        }
        request(false);
    }

    private void request(final boolean first) {
        ApiClient.getInstance().get("api/mic/room/search.htm", new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.setViewState(1);
                }
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (!isAttached()) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                JSONArray rooms = data == null ? null : data.optJSONArray("items");
                if (first) {
                    dataList.clear();
                }
                for (int i = 0; rooms != null && i < rooms.length(); i++) {
                    JSONObject room = rooms.optJSONObject(i);
                    JSONObject admin = room.optJSONObject("admin");
                    ListItem item = new ListItem();
                    item.roomId = room.optString("roomId");
                    item.name = room.optString("name");
                    item.onlineCount = room.optString("onlineCount");
                    if (admin != null) {
                        item.nickname = admin.optString("nickname");
                        item.avatar = admin.optString("avatar");
                        item.gender = admin.optString("gender");
                    }
                    dataList.add(item);
                }
                breakpoint = data == null ? "" : data.optString("breakpoint");
                view.setViewState(dataList.isEmpty() ? PageStatus.EMPTY : 2);
                view.refreshAdapter();
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isAttached()) {
                    return;
                }
                if (first) {
                    view.setViewState(PageStatus.fromErrorCode(code));
                } else {
                    view.setViewState(2);
                    ToastUtils.showText(view.getContext(), message);
                }
            }
        }, "keyword", keyword, "breakpoint", breakpoint);
    }
}
