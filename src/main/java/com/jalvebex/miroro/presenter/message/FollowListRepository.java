package com.jalvebex.miroro.presenter.message;

import com.jalvebex.miroro.constants.FanUser;
import com.jalvebex.miroro.data.CacheEntry;
import com.jalvebex.miroro.data.Comment;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.parser.CommonParser;
import com.jalvebex.miroro.parser.ResponseParser;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.systemmsg.SystemMsgFollowFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

/**
 * The user's new fans, a page at a time, and following a fan back (or no longer).
 */
public class FollowListRepository extends BasePresenter<SystemMsgFollowFragment> {
    public final List<FanUser> items = new ArrayList<>();
    private String cursor = "";
    private final String fromView = LoginHelper.buildJsonString("_fromView", "17");

    public void requestData(boolean refresh) {
        if (refresh) {
            cursor = "";
        }
        RoomInfo user = LoginManager.getInstance().getUser();
        if (user == null) {
            if (isAttached()) {
                view.setLoadState(5);
            }
            return;
        }
        ApiClient.getInstance().getFollowMessages(String.valueOf(user.startTime), cursor, new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.setLoadState(1);
                }
            }

            @Override
            public void onSuccess(String tag, JSONObject jo) {
                if (!isAttached()) {
                    return;
                }
                view.setLoadState(2);
                CacheEntry entry = ResponseParser.parseFollowMessages(jo);
                if (entry.count != 0 || entry.payload == null) {
                    onFailure(entry.count, entry.tag);
                    return;
                }
                view.onLoadSuccess();
                if (StringUtils.isEmpty(cursor)) {
                    items.clear();
                }
                @SuppressWarnings("unchecked")
                List<Comment> page = (List<Comment>) entry.payload;
                for (Comment c : page) {
                    FanUser fan = new FanUser();
                    fan.uid = c.author;
                    fan.avatar = c.avatar;
                    fan.nickname = c.content;
                    fan.followTime = c.time;
                    fan.subscribeState = c.level;
                    items.add(fan);
                }
                if (page.isEmpty()) {
                    view.setLoadState(items.isEmpty() ? 6 : 7);
                } else {
                    view.notifyAdapterChanged();
                }
                cursor = entry.key;
            }

            @Override
            public void onFailure(int code, String message) {
                if (isAttached()) {
                    view.setLoadState(2);
                    view.showLoadError(items.isEmpty(), code, message);
                }
            }
        });
    }

    /** Follows the fan back, or stops following when already following. */
    public void toggleSubscribe(final FanUser fan) {
        if (fan == null) {
            return;
        }
        final boolean subscribe = fan.subscribeState == 0;
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject jo) {
                if (!isAttached()) {
                    return;
                }
                CacheEntry entry = CommonParser.parseResult(jo);
                if (entry.count != 0) {
                    onFailure(entry.count, entry.tag);
                    return;
                }
                fan.subscribeState = subscribe ? 1 : 0;
                view.onSubscribeResult(true, items.indexOf(fan), 0, null);
            }

            @Override
            public void onFailure(int code, String message) {
                if (isAttached()) {
                    view.onSubscribeResult(false, items.indexOf(fan), code, message);
                }
            }
        };
        if (subscribe) {
            ApiClient.getInstance().followUser(callback, null, fan.uid, fromView);
        } else {
            ApiClient.getInstance().unfollow(callback, null, fan.uid, fromView);
        }
    }
}
