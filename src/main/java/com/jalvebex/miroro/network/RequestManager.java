package com.jalvebex.miroro.network;

import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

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

    public void requestPlayUrl(ApiCallback cb, String roomId, String type, String message, String extra) {
        api().get("api/room/playUrl.htm", cb, "roomId", roomId, "type", type);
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

    public void followUsers(ApiCallback cb, String uids) {
        api().post("api/subscribe/batch.htm", cb, "uids", uids);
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
