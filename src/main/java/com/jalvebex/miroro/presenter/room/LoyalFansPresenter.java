package com.jalvebex.miroro.presenter.room;

import com.jalvebex.miroro.constants.FanUser;
import com.jalvebex.miroro.constants.FansInfo;
import com.jalvebex.miroro.constants.FansItem;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.player.ui.LoyalFansFragment;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.base.PageStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;

/**
 * A room's loyal fans, first page first: the first three stand on the tab's header
 * (firstUser, secondUser, thirdUser), the others fill fansList a page at a time. With
 * needFansInfo the viewer's own fans card in the room comes along as myFansInfo.
 * The tab hears the page states 1 loading, 2 content, 3-5 errors, 6 no fans, 7 no more, 8 more.
 */
public class LoyalFansPresenter extends BasePresenter<LoyalFansFragment> {
    public final List<FansItem> fansList = new ArrayList<FansItem>();
    public FansItem firstUser;
    public FansItem secondUser;
    public FansItem thirdUser;
    public FansInfo myFansInfo;
    public String fansGroupName = "";
    private final String roomId;
    private final boolean needFansInfo;
    private String breakpoint = "";

    public LoyalFansPresenter(String roomId, boolean needFansInfo) {
        this.roomId = roomId;
        this.needFansInfo = needFansInfo;
    }

    /** The first page when refresh, else the next one; with none left the tab hears "no more". */
    public void loadData(final boolean refresh) {
        if (!refresh && StringUtils.isEmpty(breakpoint)) {
            if (isAttached()) {
                view.onStateChanged(7);
            }
            return;
        }
        ApiClient.getInstance().get("api/fansclub/list.htm", new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.onStateChanged(PageStatus.LOADING);
                }
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (!isAttached()) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                JSONArray items = data.optJSONArray("items");
                int i = 0;
                if (refresh) {
                    fansList.clear();
                    firstUser = item(items, i++);
                    secondUser = item(items, i++);
                    thirdUser = item(items, i++);
                    fansGroupName = data.optString("groupName");
                    myFansInfo = needFansInfo ? fansInfo(data.optJSONObject("fansInfo")) : null;
                }
                for (; items != null && i < items.length(); i++) {
                    fansList.add(item(items, i));
                }
                breakpoint = data.optString("breakpoint");
                if (firstUser == null) {
                    view.onStateChanged(PageStatus.EMPTY);
                } else {
                    view.onStateChanged(PageStatus.CONTENT);
                    if (!StringUtils.isEmpty(breakpoint)) {
                        view.onStateChanged(8);
                    }
                }
                view.refreshHeader(data.optLong("count"), fansGroupName);
                view.onLoadSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                if (isAttached()) {
                    view.onStateChanged(refresh ? PageStatus.fromErrorCode(code) : PageStatus.CONTENT);
                    view.onRequestResult(false, code, message);
                }
            }
        }, "roomId", roomId, "breakpoint", refresh ? "" : breakpoint);
    }

    private static FansItem item(JSONArray items, int i) {
        JSONObject o = items == null ? null : items.optJSONObject(i);
        if (o == null) {
            return null;
        }
        FansItem item = new FansItem();
        item.user = user(o.optJSONObject("user"));
        item.loyalIcon = o.optString("loyalIcon");
        item.managerIcon = o.optString("managerIcon");
        return item;
    }

    private static FansInfo fansInfo(JSONObject o) {
        if (o == null) {
            return null;
        }
        FansInfo info = new FansInfo();
        info.user = user(o.optJSONObject("user"));
        info.todayIntimacy = o.optLong("todayIntimacy");
        info.experience = o.optLong("experience");
        info.maxExperience = o.optLong("maxExperience");
        info.status = o.optInt("status");
        info.remainDays = o.optInt("remainDays");
        info.rankVisible = o.optBoolean("rankVisible");
        info.rankIcon = o.optString("rankIcon");
        return info;
    }

    private static FanUser user(JSONObject o) {
        FanUser user = new FanUser();
        if (o != null) {
            user.uid = o.optString("uid");
            user.nickname = o.optString("nickname");
            user.avatar = o.optString("avatar");
            user.gender = o.optString("gender");
            user.signature = o.optString("signature");
        }
        return user;
    }
}
