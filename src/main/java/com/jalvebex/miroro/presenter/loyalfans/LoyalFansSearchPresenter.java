package com.jalvebex.miroro.presenter.loyalfans;

import com.jalvebex.miroro.constants.LoyalFan;
import com.jalvebex.miroro.constants.TimeLineUser;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.activity.loyalfans.LoyalFansSearchActivity;
import com.jalvebex.miroro.view.base.PageStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;

/**
 * Searches the loyal fans (the users who back a room with gifts) by nickname or uid, a page at a
 * time, into fanList, which the page's adapter shows.
 */
public class LoyalFansSearchPresenter extends BasePresenter<LoyalFansSearchActivity> {
    public final List<LoyalFan> fanList = new ArrayList<LoyalFan>();
    private String keyword = "";
    private String breakpoint = "";

    public void search(String keyword) {
        this.keyword = keyword;
        breakpoint = "";
        request(true);
    }

    /** The next page; with none left the page hears "no more". */
    public void loadMore() {
        if (StringUtils.isEmpty(breakpoint)) {
            if (isAttached()) {
                view.showStatus(PageStatus.NO_MORE);
            }
            return;
        }
        request(false);
    }

    private void request(final boolean first) {
        ApiClient.getInstance().get("api/fansclub/search.htm", new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showStatus(PageStatus.LOADING);
                }
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (!isAttached()) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                JSONArray fans = data == null ? null : data.optJSONArray("items");
                if (first) {
                    fanList.clear();
                }
                for (int i = 0; fans != null && i < fans.length(); i++) {
                    JSONObject fan = fans.optJSONObject(i);
                    JSONObject user = fan.optJSONObject("user");
                    LoyalFan item = new LoyalFan();
                    item.userInfo = new TimeLineUser();
                    item.userInfo.mUid = user.optString("uid");
                    item.userInfo.mNickName = user.optString("nickname");
                    item.userInfo.mAvatar = user.optString("avatar");
                    item.userInfo.mGender = user.optString("gender");
                    item.userInfo.mSignature = user.optString("signature");
                    item.iconUrl = fan.optString("icon");
                    fanList.add(item);
                }
                breakpoint = data == null ? "" : data.optString("breakpoint");
                view.showStatus(fanList.isEmpty() ? PageStatus.EMPTY : PageStatus.CONTENT);
                view.updateUI();
            }

            @Override
            public void onFailure(int code, String message) {
                if (isAttached()) {
                    view.showStatus(first ? PageStatus.fromErrorCode(code) : PageStatus.CONTENT);
                }
            }
        }, "keyword", keyword, "breakpoint", breakpoint);
    }
}
