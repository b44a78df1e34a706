package com.jalvebex.miroro.network;

import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.PrefsManager;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * The HTTP facade that the newer screens name. It sends through ApiClient, to the same base URL
 * and endpoints.
 */
public class RequestManager {

    /** Download result; see ApiClient.DownloadCallback. */
    public static abstract class DownloadCallback extends ApiClient.DownloadCallback {
    }

    public static String webHost = ApiClient.baseUrl;
    private static RequestManager instance;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public static String getUrl(int n) {
        return ApiClient.getUrl(n);
    }

    public static String getWebUrl(int n) {
        return ApiClient.getUrl(n);
    }

    private static ApiClient api() {
        return ApiClient.getInstance();
    }

    public void download(String url, File file, DownloadCallback cb) {
        api().download(url, file, cb);
    }

    public void getScreenAd(ApiCallback cb, String width, String height) {
        api().get("api/ad/screen.htm", cb, "width", width, "height", height);
    }

    /** Sends a danmu (message) to the room's chat; the reply carries the room's decoration for it. */
    public void requestPlayUrl(ApiCallback cb, String roomId, String type, String message, String extra) {
        api().post("chat/send.htm", cb, "roomId", roomId, "type", type, "content", message, "extra", extra);
    }

    /** The room, or without one the video, with its stream address (empty while the room is off air). */
    public void getPlayUrl(ApiCallback cb, String roomId, String videoId) {
        api().get("api/room/playUrl.htm", cb, "roomId", roomId, "videoId", videoId);
    }

    public void sendVerifyCode(ApiCallback cb, String phone, int bizType) {
        api().getVerifyCode(cb, phone, bizType);
    }

    public void verifyPhoneCode(int bizType, ApiCallback cb, String phone, String code) {
        api().checkVerifyCode(bizType, cb, phone, code);
    }

    public void modifyPassword(String oldPassword, String newPassword, ApiCallback cb) {
        api().post("api/user/modifyPassword.htm", cb, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    public void modifyNickname(ApiCallback cb, String nickname) {
        api().post("api/user/modifyNickname.htm", cb, "nickname", nickname);
    }

    public void getModifyCost(ApiCallback cb) {
        api().get("api/user/nicknameCost.htm", cb);
    }

    public void refreshBalance(ApiCallback cb) {
        api().requestBalance(cb);
    }

    /** Sends a pocket gift (type "1") by its item id to the room owner uid. */
    public void sendRoomGift(ApiCallback cb, String type, String itemId, String roomId, String uid) {
        api().post("api/gift/sendPocket.htm", savingBalance(failingOnCode(cb)), "type", type, "itemId", itemId, "roomId", roomId, "uid", uid);
    }

    /** Buys and sends one of the room's gifts with coins. */
    public void sendDaojuItem(ApiCallback cb, String roomId, String giftId, String uid) {
        api().post("api/gift/sendItem.htm", savingBalance(failingOnCode(cb)), "roomId", roomId, "giftId", giftId, "uid", uid);
    }

    /** cb, with the coins and pocket of a successful balance answer kept in PrefsManager first, where the panels read them. */
    public static ApiCallback savingBalance(final ApiCallback cb) {
        return new ApiCallback() {
            @Override
            public void onStart() {
                cb.onStart();
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if (json.optInt("code") == 0 && data != null) {
                    if (data.has("coins")) {
                        PrefsManager.getInstance().setPoint(data.optString("coins"), null);
                    }
                    if (data.optJSONObject("pocket") != null) {
                        PrefsManager.getInstance().setPocketJson(data.optJSONObject("pocket").toString(), null);
                    }
                }
                cb.onSuccess(body, json);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure(errCode, errMsg);
            }
        };
    }

    /** cb, with an answer whose code is not 0 handed to onFailure with that code and message. */
    private static ApiCallback failingOnCode(final ApiCallback cb) {
        return new ApiCallback() {
            @Override
            public void onStart() {
                cb.onStart();
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (json.optInt("code") != 0) {
                    cb.onFailure(json.optInt("code"), json.optString("message"));
                } else {
                    cb.onSuccess(body, json);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure(errCode, errMsg);
            }
        };
    }

    public void getAllUserTags(ApiCallback cb) {
        api().get("api/user/allTags.htm", cb);
    }

    public void updateUserTags(List<String> tags, ApiCallback cb) {
        api().post("api/user/updateTags.htm", cb, "tags", android.text.TextUtils.join(",", tags));
    }

    public void getFavoriteKeywords(ApiCallback cb) {
        api().get("api/user/keywords.htm", cb);
    }

    public void getRecommendUsers(ApiCallback cb, String keywordIds) {
        api().get("api/user/recommend.htm", cb, "keywords", keywordIds);
    }

    public void followUsers(ApiCallback cb, String roomIds) {
        api().post("api/subscribe/batch.htm", cb, "roomIds", roomIds);
    }

    public void getPushList(ApiCallback cb, String breakpoint) {
        api().get("api/subscribe/list.htm", cb, "breakpoint", breakpoint);
    }

    public void submitPushSettings(ApiCallback cb, String states) {
        api().post("api/subscribe/push.htm", cb, "states", states);
    }

    public void notifyUpdateSuccess(ApiCallback cb, String type, String targetKey, String index, String key) {
        api().post("api/upload/done.htm", cb, "type", type, "targetKey", targetKey, "index", index, "key", key);
    }

    public void getDiscoverBanners(ApiCallback cb) {
        api().get("api/home/banners.htm", cb);
    }

    public void getSubscribeList(String uid, String breakpoint, ApiCallback cb) {
        api().get("api/subscribe/list.htm", cb, "uid", uid, "breakpoint", breakpoint);
    }

    public void getFansList(String uid, String breakpoint, ApiCallback cb) {
        api().get("api/subscribe/list.htm", cb, "uid", uid, "targetKey", "fans", "breakpoint", breakpoint);
    }

    public void reportDynamics(String id, int reportType, ApiCallback cb) {
        api().post("api/report/add.htm", cb, "postId", id, "reason", reportType);
    }

    public void getManagers(ApiCallback cb, String roomId) {
        api().get("api/room/admins.htm", cb, "roomId", roomId);
    }

    public void addManager(String roomId, String uid, ApiCallback cb) {
        api().addAdmin(roomId, uid, cb);
    }

    public void deleteManager(ApiCallback cb, String uid) {
        api().post("api/room/deleteAdmin.htm", cb, "uid", uid);
    }

    public void getBlackList(ApiCallback cb, String ownerId, String breakpoint, String extra) {
        api().get("api/room/forbidden.htm", cb, "uid", ownerId, "breakpoint", breakpoint);
    }

    public void removeBlackList(ApiCallback cb, String ownerId, String uid) {
        api().post("api/room/unforbid.htm", cb, "uid", uid);
    }
}
