package com.jalvebex.miroro.presenter;

import com.jalvebex.miroro.constants.UserRoomInfo;
import com.jalvebex.miroro.network.RequestManager;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.base.ErrorMessages;
import com.jalvebex.miroro.view.fragment.PushFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push notices of followed anchors: the global switch (kept in the preferences) and one switch
 * per anchor (kept by the server), listed a page at a time.
 */
public class PushManager extends BasePresenter<PushFragment> {
    public boolean enabled = PrefsManager.getInstance().isSubscribeNotify();
    public final List<UserRoomInfo> userList = new ArrayList<>();
    private String breakpoint = "";

    public void load(final boolean refresh) {
        if (refresh) {
            breakpoint = "";
        }
        RequestManager.getInstance().getPushList(new ApiCallback() {
            @Override
            public void onStart() {
                if (isAttached()) {
                    view.showState(1);
                }
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                if (!isAttached()) {
                    return;
                }
                view.showState(2);
                int code = response == null ? -1 : response.optInt("code", -1);
                JSONObject data = response == null ? null : response.optJSONObject("data");
                if (code != 0 || data == null) {
                    onFailure(code, response == null ? null : response.optString("message"));
                    return;
                }
                if (refresh) {
                    userList.clear();
                }
                JSONArray items = data.optJSONArray("items");
                int count = items == null ? 0 : items.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        UserRoomInfo info = new UserRoomInfo();
                        info.roomId = item.optString("roomId");
                        info.id = info.roomId;
                        info.nickname = item.optString("nickname");
                        info.avatar = item.optString("avatar");
                        info.gender = item.optString("gender", "male");
                        info.fansCount = item.optString("fansCount");
                        info.pushEnabled = item.optBoolean("push", true);
                        userList.add(info);
                    }
                }
                breakpoint = data.optString("breakpoint");
                if (userList.isEmpty()) {
                    view.showState(6);
                } else {
                    view.showState(count == 0 ? 7 : 8);
                    view.refreshList();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAttached()) {
                    view.showState(2);
                    if (userList.isEmpty()) {
                        view.showState(ErrorMessages.getLoadState(code));
                    } else {
                        view.showError(false, code, msg);
                    }
                }
            }
        }, breakpoint);
    }

    /** The global switch: off silences every anchor's push. */
    public void setPushEnabled(boolean on) {
        enabled = on;
        if (isAttached()) {
            PrefsManager.getInstance().setSubscribeNotify(view.getActivity(), on);
        }
    }

    /** Sends one anchor's switch to the server. */
    public void updatePushSetting(UserRoomInfo info) {
        JSONArray states = new JSONArray();
        final boolean sent = info.pushEnabled;
        try {
            states.put(new JSONObject().put("roomId", info.roomId).put("push", info.pushEnabled));
        } catch (JSONException e) {
            return;
        }
        RequestManager.getInstance().submitPushSettings(new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String requestUrl, JSONObject response) {
                int code = response == null ? -1 : response.optInt("code", -1);
                if (code != 0) {
                    if (info.pushEnabled == sent) {
                        info.pushEnabled = !sent;
                    }
                    if (isAttached()) {
                        view.refreshList();
                    }
                    onFailure(code, response == null ? null : response.optString("message"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAttached()) {
                    view.showError(false, code, msg);
                }
            }
        }, states.toString());
    }

    public void destroy() {
        detach();
    }
}
