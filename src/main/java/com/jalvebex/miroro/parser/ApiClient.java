package com.jalvebex.miroro.parser;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client: one OkHttpClient, the API token, the base URL and the app's endpoints.
 * Every endpoint is a GET or POST of key/value pairs to baseUrl + "api/<area>/<action>.htm"; the
 * token rides along when there is one. Results reach the ApiCallback on the main thread.
 * The base URL is the system property "miroro.api.base" (for this machine:
 * http://127.0.0.1:&lt;port&gt;/), else the production host.
 */
public class ApiClient {

    public static class HttpResponse {
        public int code;
        public String body;
    }

    /** Download result, on the main thread; override what you need. */
    public static abstract class DownloadCallback {
        public void onStart() {
        }

        public void onProgress(int progress) {
        }

        public void onSuccess(File file) {
        }

        public void onFailure() {
        }
    }

    public static String baseUrl = System.getProperty("miroro.api.base", "http://api.live.example/");
    public static OkHttpClient httpClient = new OkHttpClient();
    private static ApiClient instance;

    /** The H5 pages, by the index callers use: pairs of index and path. */
    private static final Object[] H5_PAGES = {1, "task", 2, "billboard", 3, "news", 4, "recharge", 5, "statement",
            6, "phone", 8, "bankcard", 9, "props", 10, "propstore", 11, "benefit", 13, "findpwd", 14, "agreement",
            15, "about", 16, "service", 17, "help", 18, "group_agreement", 19, "password", 20, "events",
            21, "gamecenter", 22, "gamegift", 26, "loyal_open", 27, "loyal", 28, "loyal_fans", 29, "realname", 47, "noble"};

    public OkHttpClient client = httpClient;
    public String token;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Drops the instance and its token; the next getInstance starts afresh. */
    public static synchronized void release() {
        if (instance != null) {
            instance.client.dispatcher().cancelAll();
        }
        instance = null;
    }

    /** The H5 page with index n. */
    public static String getUrl(int n) {
        for (int i = 0; i < H5_PAGES.length; i += 2) {
            if (H5_PAGES[i].equals(n)) {
                return baseUrl + "m/" + H5_PAGES[i + 1] + ".htm";
            }
        }
        throw new IllegalArgumentException("no H5 page " + n);
    }

    public static String getH5Url(int n) {
        return getUrl(n);
    }

    /** The H5 page with index n, for the logged-in user. */
    public static String buildUrl(int n) {
        String token = getInstance().token;
        return token == null ? getUrl(n) : getUrl(n) + "?token=" + token;
    }

    public String getUserAgent() {
        return "miroro-android";
    }

    // ---- the core ----

    /** GET url (absolute, or relative to baseUrl) with key/value pairs. */
    public void get(String url, ApiCallback callback, Object... params) {
        HttpUrl.Builder b = HttpUrl.get(absolute(url)).newBuilder();
        for (int i = 0; params != null && i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                b.addQueryParameter(String.valueOf(params[i]), String.valueOf(params[i + 1]));
            }
        }
        if (token != null) {
            b.addQueryParameter("token", token);
        }
        execute(new Request.Builder().url(b.build()), callback);
    }

    /** POST url (absolute, or relative to baseUrl) with key/value pairs as a form. */
    public void post(String url, ApiCallback callback, Object... params) {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; params != null && i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                b.add(String.valueOf(params[i]), String.valueOf(params[i + 1]));
            }
        }
        if (token != null) {
            b.add("token", token);
        }
        execute(new Request.Builder().url(absolute(url)).post(b.build()), callback);
    }

    /** url as is when absolute, else relative to baseUrl (where uploaded files' keys are served too). */
    public static String absolute(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return baseUrl + (url.startsWith("/") ? url.substring(1) : url);
    }

    private void execute(Request.Builder request, final ApiCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        request.header("User-Agent", getUserAgent());
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try (ResponseBody rb = response.body()) {
                    body = rb == null ? "" : rb.string();
                } catch (IOException e) {
                    deliver(callback, -1, String.valueOf(e.getMessage()));
                    return;
                }
                deliver(callback, response.code(), body);
            }
        });
    }

    private void deliver(final ApiCallback callback, final int status, final String body) {
        if (callback == null) {
            return;
        }
        JSONObject json = null;
        if (status == 200) {
            try {
                json = new JSONObject(body);
            } catch (Exception ignored) {
            }
        }
        final JSONObject result = json;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onSuccess(body, result);
                } else {
                    callback.onFailure(status == 200 ? -1 : status, body);
                }
            }
        });
    }

    /** Fetches url into file, reporting progress in percent. */
    public void download(String url, final File file, final DownloadCallback callback) {
        callback.onStart();
        client.newCall(new Request.Builder().url(absolute(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        post(callback, -1);
                        return;
                    }
                    long total = body.contentLength(), done = 0;
                    int last = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != last) {
                                last = percent;
                                post(callback, percent);
                            }
                        }
                    }
                    post(callback, 101);
                } catch (IOException e) {
                    file.delete();
                    post(callback, -1);
                }
            }

            /** -1 failure, 0..100 progress, 101 done. */
            private void post(final DownloadCallback cb, final int what) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (what < 0) {
                            cb.onFailure();
                        } else if (what > 100) {
                            cb.onSuccess(file);
                        } else {
                            cb.onProgress(what);
                        }
                    }
                });
            }
        });
    }

    // ---- account ----

    public void login(ApiCallback cb, String account, String password, String imei, String fromView) {
        post("api/user/login.htm", cb, "account", account, "password", password, "imei", imei, "_fromView", fromView);
    }

    public void loginBySns(ApiCallback cb, int type, String uid, String accessToken, String imei, String fromView) {
        post("api/user/loginBySns.htm", cb, "type", type, "uid", uid, "accessToken", accessToken, "imei", imei, "_fromView", fromView);
    }

    public void loginByWechat(ApiCallback cb, String expiresIn, String uid, String accessToken, String imei, String fromView) {
        post("api/user/loginBySns.htm", cb, "type", 3, "uid", uid, "accessToken", accessToken, "expiresIn", expiresIn, "imei", imei, "_fromView", fromView);
    }

    public void logout(ApiCallback cb) {
        post("api/user/logout.htm", cb);
    }

    public void getVerifyCode(ApiCallback cb, String phone, int bizType) {
        post("api/user/sendVerifyCode.htm", cb, "phone", phone, "bizType", bizType);
    }

    public void checkVerifyCode(int bizType, ApiCallback cb, String phone, String code) {
        post("api/user/checkVerifyCode.htm", cb, "phone", phone, "bizType", bizType, "code", code);
    }

    public void register(ApiCallback cb, String account, String verifyCode, String password, String nickname, String avatar, String gender) {
        post("api/user/register.htm", cb, "account", account, "verifyCode", verifyCode, "password", password, "nickname", nickname, "avatar", avatar, "gender", gender);
    }

    public void getUserProfile(String uid, String roomId, ApiCallback cb) {
        get("api/user/profile.htm", cb, "uid", uid, "roomId", roomId);
    }

    /** The coins and pocket of the answer are kept in PrefsManager (RequestManager.savingBalance). */
    public void requestBalance(ApiCallback cb) {
        get("api/user/balance.htm", com.jalvebex.miroro.network.RequestManager.savingBalance(cb));
    }

    public void requestUnreadMessages(ApiCallback cb) {
        get("api/message/unread.htm", cb);
    }

    public void addAvatar(String url, ApiCallback cb) {
        post("api/user/addAvatar.htm", cb, "url", url);
    }

    public void replaceAvatar(String avatarId, String url, ApiCallback cb) {
        post("api/user/replaceAvatar.htm", cb, "id", avatarId, "url", url);
    }

    public void deleteAvatar(String avatarId, ApiCallback cb) {
        post("api/user/deleteAvatar.htm", cb, "id", avatarId);
    }

    // ---- follows ----

    public void subscribe(ApiCallback cb, String roomId, String uid, String fromView) {
        post("api/subscribe/add.htm", cb, "roomId", roomId, "uid", uid, "_fromView", fromView);
    }

    public void unsubscribe(ApiCallback cb, String roomId, String uid, String fromView) {
        post("api/subscribe/cancel.htm", cb, "roomId", roomId, "uid", uid, "_fromView", fromView);
    }

    public void follow(ApiCallback cb, String roomId, String uid, String fromView) {
        subscribe(cb, roomId, uid, fromView);
    }

    public void followUser(ApiCallback cb, String roomId, String uid, String fromView) {
        subscribe(cb, roomId, uid, fromView);
    }

    public void unfollow(ApiCallback cb, String roomId, String uid, String fromView) {
        unsubscribe(cb, roomId, uid, fromView);
    }

    public void cancelFollow(ApiCallback cb, String roomId, String uid, String fromView) {
        unsubscribe(cb, roomId, uid, fromView);
    }

    // ---- lives and lists ----

    public void getHomeLive(ApiCallback cb, String breakpoint, boolean useCache) {
        get("api/home/live.htm", cb, "breakpoint", breakpoint);
    }

    public void loadFollowLive(String breakpoint, ApiCallback cb) {
        get("api/subscribe/lives.htm", cb, "breakpoint", breakpoint);
    }

    public void getListItems(ApiCallback cb, String targetKey, String breakpoint, boolean refresh, String fromView) {
        get("api/list/items.htm", cb, "targetKey", targetKey, "breakpoint", breakpoint);
    }

    public void getNavigation(ApiCallback cb, String categoryId, String breakpoint, boolean refresh, String filter) {
        get("api/category/navigation.htm", cb, "categoryId", categoryId, "breakpoint", breakpoint, "filter", filter);
    }

    public void loadNavigation(ApiCallback cb, String targetKey, String breakpoint, boolean refresh, String filter) {
        getNavigation(cb, targetKey, breakpoint, refresh, filter);
    }

    public void loadGameNavigation(ApiCallback cb, String targetKey, int type, String breakpoint, boolean refresh, String filter) {
        get("api/game/navigation.htm", cb, "targetKey", targetKey, "type", type, "breakpoint", breakpoint, "filter", filter);
    }

    public void getLiveFilters(ApiCallback cb) {
        get("api/category/filters.htm", cb);
    }

    public void requestGameDownloadList(ApiCallback cb) {
        get("api/game/downloads.htm", cb);
    }

    public void updateRoomStatus(String roomId, boolean online) {
        post("api/room/status.htm", null, "roomId", roomId, "online", online);
    }

    // ---- search ----

    public void getHotWords(ApiCallback cb) {
        get("api/search/hotWords.htm", cb);
    }

    public void getSearchSuggestions(ApiCallback cb, String keyword) {
        get("api/search/suggest.htm", cb, "keyword", keyword);
    }

    public void search(ApiCallback cb, String keyword) {
        get("api/search/all.htm", cb, "keyword", keyword);
    }

    public void searchTabs(String keyword, ApiCallback cb) {
        get("api/search/im.htm", cb, "keyword", keyword);
    }

    public void searchGroups(ApiCallback cb, String targetKey, String breakpoint, boolean refresh, JSONObject params) {
        get("api/search/groups.htm", cb, "targetKey", targetKey, "breakpoint", breakpoint, "params", params);
    }

    public void getRecommendGroups(ApiCallback cb) {
        get("api/group/recommend.htm", cb);
    }

    public void getImTags(ApiCallback cb) {
        get("api/group/tags.htm", cb);
    }

    public void rejectGangupInvites(List<String> roomIds, ApiCallback cb) {
        post("api/gangup/reject.htm", cb, "roomIds", android.text.TextUtils.join(",", roomIds));
    }

    // ---- dynamics and topics ----

    public void getTimelineFeed(String breakpoint, ApiCallback cb, boolean canceled) {
        get("api/timeline/feed.htm", cb, "breakpoint", breakpoint);
    }

    public void getTlcTimeline(String tlcId, String breakpoint, ApiCallback cb, boolean canceled) {
        get("api/timeline/feed.htm", cb, "category", tlcId, "breakpoint", breakpoint);
    }

    public void getTlcTagTimeline(String tlcId, String tag, String breakpoint, ApiCallback cb, boolean canceled) {
        get("api/timeline/feed.htm", cb, "category", tlcId, "tag", tag, "breakpoint", breakpoint);
    }

    public void getTopicTimeline(String topicId, String category, String breakpoint, ApiCallback cb, boolean canceled) {
        get("api/timeline/feed.htm", cb, "topicId", topicId, "category", category, "breakpoint", breakpoint);
    }

    public void getTopicsMainPage(String breakpoint, ApiCallback cb, boolean useCache) {
        get("api/timeline/home.htm", cb, "breakpoint", breakpoint);
    }

    public void getDynamicsDetail(String id, String breakpoint, ApiCallback cb, String fromView) {
        get("api/timeline/detail.htm", cb, "id", id, "breakpoint", breakpoint);
    }

    public void getDynamicsLikeList(String id, String breakpoint, ApiCallback cb) {
        get("api/timeline/likers.htm", cb, "id", id, "breakpoint", breakpoint);
    }

    public void getTimelineTipList(String id, String breakpoint, ApiCallback cb) {
        get("api/timeline/tips.htm", cb, "id", id, "breakpoint", breakpoint);
    }

    public void getDynamicsCategories(ApiCallback cb) {
        get("api/timeline/categories.htm", cb);
    }

    public void getDynamicsCategoryDetail(String categoryId, ApiCallback cb, boolean refresh) {
        get("api/timeline/category.htm", cb, "id", categoryId);
    }

    public void getDynamicsCategoryNewList(String categoryId, String breakpoint, ApiCallback cb, boolean refresh) {
        get("api/timeline/feed.htm", cb, "category", categoryId, "breakpoint", breakpoint);
    }

    public void likeDynamics(String id, ApiCallback cb, String extra) {
        post("api/timeline/like.htm", cb, "id", id, "extra", extra);
    }

    public void likeDynamic(String id, ApiCallback cb, String extra) {
        likeDynamics(id, cb, extra);
    }

    public void likeTimeline(String id, ApiCallback cb, String extra) {
        likeDynamics(id, cb, extra);
    }

    public void likeTopic(String id, ApiCallback cb, String extra) {
        likeDynamics(id, cb, extra);
    }

    public void commentDynamics(ApiCallback cb, String id, String replyId, String content, String fromView) {
        post("api/timeline/comment.htm", cb, "id", id, "replyId", replyId, "content", content);
    }

    public void replyComment(ApiCallback cb, String id, String replyUid, String content, String fromView) {
        post("api/timeline/comment.htm", cb, "id", id, "replyUid", replyUid, "content", content);
    }

    public void deleteDynamics(String id, ApiCallback cb) {
        post("api/timeline/delete.htm", cb, "id", id);
    }

    public void deleteDynamicsComment(String commentId, ApiCallback cb) {
        post("api/timeline/deleteComment.htm", cb, "id", commentId);
    }

    public void getTopicList(String listId, boolean tab, String breakpoint, ApiCallback cb) {
        get("api/topic/list.htm", cb, "listId", listId, "tab", tab, "breakpoint", breakpoint);
    }

    public void getTopicDetail(String topicId, String sourceType, ApiCallback cb, boolean reload) {
        get("api/topic/detail.htm", cb, "id", topicId, "sourceType", sourceType);
    }

    public void getTopicChannels(String topicId, String sourceType, String breakpoint, ApiCallback cb, boolean reload) {
        get("api/timeline/feed.htm", cb, "topicId", topicId, "breakpoint", breakpoint);
    }

    public void addFavorite(ApiCallback cb, String roomId, String topicId, String fromView) {
        post("api/topic/favorite.htm", cb, "id", topicId, "add", true);
    }

    public void removeFavorite(ApiCallback cb, String roomId, String topicId, String fromView) {
        post("api/topic/favorite.htm", cb, "id", topicId, "add", false);
    }

    // ---- messages ----

    public void getLikeMessages(String breakpoint, ApiCallback cb) {
        get("api/message/likes.htm", cb, "breakpoint", breakpoint);
    }

    public void getReplyMessages(ApiCallback cb, String breakpoint) {
        get("api/message/replies.htm", cb, "breakpoint", breakpoint);
    }

    public void getFollowMessages(String uid, String breakpoint, ApiCallback cb) {
        get("api/message/fans.htm", cb, "uid", uid, "breakpoint", breakpoint);
    }

    public void getSystemMessages(String breakpoint, ApiCallback cb) {
        get("api/message/system.htm", cb, "breakpoint", breakpoint);
    }

    // ---- reports and room management ----

    public void reportUser(ApiCallback cb, String uid, String roomId, String reason) {
        post("api/report/add.htm", cb, "uid", uid, "roomId", roomId, "reason", reason);
    }

    public void report(ApiCallback cb, String uid, String roomId, String reason) {
        reportUser(cb, uid, roomId, reason);
    }

    public void reportRoom(ApiCallback cb, String uid, String roomId, String reason) {
        reportUser(cb, uid, roomId, reason);
    }

    public void addAdmin(String roomId, String uid, ApiCallback cb) {
        post("api/room/addAdmin.htm", cb, "roomId", roomId, "uid", uid);
    }

    public void forbidUser(String roomId, String uid, ApiCallback cb) {
        post("api/room/forbid.htm", cb, "roomId", roomId, "uid", uid);
    }

    public void cancelOrder(String tradeNo) {
        post("api/pay/cancel.htm", null, "tradeNo", tradeNo);
    }
}
