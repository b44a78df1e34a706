package tv.miroro.record.api;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import tv.miroro.record.datastruct.AdminUserItem;
import tv.miroro.record.datastruct.ApiResponse;
import tv.miroro.record.datastruct.LiveStatistics;
import tv.miroro.record.datastruct.LocalVideoInfo;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.record.datastruct.TopicItem;
import tv.miroro.record.net.RecordApi;
import tv.miroro.record.utils.ShaPreUtil;

/**
 * The record screens' API client. Requests go through the app's HTTP core
 * (com.jalvebex.miroro.parser.ApiClient: its OkHttpClient, token and main-thread delivery) to
 * the record API's hosts (net.ApiConfig). A reply with code 0 reaches ApiCallback.onSuccess,
 * parsed into the type the method names (the whole reply object where it names JSONObject);
 * any other code, an HTTP error or an unreadable reply reaches onFailure.
 */
public class ApiClient {

    private static ApiClient instance;

    /** Turns the reply object into the result the callback expects. */
    private interface Parser {
        Object parse(JSONObject reply);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public String getUserAgent() {
        return RecordApi.getInstance().getUserAgent();
    }

    // ---- account and user ----

    /** Fetches the logged-in user and room again and keeps them in ShaPreUtil. */
    public void refreshUserInfo(ApiCallback<JSONObject> callback) {
        get("api/token/verify.htm", callback, new Parser() {
            @Override
            public Object parse(JSONObject reply) {
                ShaPreUtil.getInstance().saveLoginInfo(reply.optJSONObject("data"));
                return reply;
            }
        });
    }

    public void getUserInfo(long uid, ApiCallback<AdminUserItem> callback) {
        get("api/user-card/get.htm", callback, new Parser() {
            @Override
            public Object parse(JSONObject reply) {
                JSONObject data = reply.optJSONObject("data");
                return data == null ? null : AdminUserItem.parse(data.optJSONObject("userCardInfo"));
            }
        }, "uid", uid);
    }

    public void follow(long uid, boolean follow, Map<String, String> trackInfo, ApiCallback<JSONObject> callback) {
        subscribe(uid, follow, trackInfo, callback);
    }

    public void subscribe(long uid, boolean subscribe, Map<String, String> trackInfo, ApiCallback<JSONObject> callback) {
        Object[] params = {"targetUid", uid, "_fromView", null, "_fromPos", null};
        if (trackInfo != null) {
            params[3] = trackInfo.get("_fromView");
            params[5] = trackInfo.get("_fromPos");
        }
        post(subscribe ? "api/subscriber/subscribe.htm" : "api/subscriber/unsubscribe.htm", callback, null, params);
    }

    /** Follows every uid of a comma-separated list. */
    public void followUsers(String uids, ApiCallback<JSONObject> callback) {
        post("api/subscriber/multi-subscribe.htm", callback, null, "uids", uids);
    }

    public void reportUser(long uid, int type, ApiCallback<JSONObject> callback) {
        post("api/report/add.htm", callback, null, "reportedUid", uid, "type", type);
    }

    // ---- live room ----

    /** The push URL: data is "true" on the first live, streamUrl and liveMode come with it. */
    public void requestStreamUrl(boolean focus, int watermark, ApiCallback<ApiResponse<String>> callback) {
        get("api/live-room/get-rookie-push-url.htm", callback, new Parser() {
            @Override
            public Object parse(JSONObject reply) {
                ApiResponse<String> response = response(reply);
                JSONObject data = reply.optJSONObject("data");
                if (data != null) {
                    response.data = String.valueOf(data.optBoolean("firstTimeOnline"));
                    response.streamUrl = data.optString("pushUrl");
                    response.liveMode = data.optInt("liveMode");
                    ShaPreUtil.getInstance().saveRoomInfo(data);
                }
                return response;
            }
        }, "focus", focus, "wm", watermark);
    }

    public void createLive(int style, long roomId, int liveMode, String gameName, String roomName, String gameId,
                           ApiCallback<JSONObject> callback, int privacy) {
        post("api/live-room/online.htm", callback, null, "style", style, "roomId", roomId, "liveMode", liveMode,
                "gameName", gameName, "roomName", roomName, "gameId", gameId, "privacy", privacy);
    }

    /** Goes online in the local mode (liveMode 1) with the room's last settings. */
    public void startLocalLive(ApiCallback<JSONObject> callback) {
        post("api/live-room/online.htm", callback, null, "roomId", ShaPreUtil.getInstance().getRoomId(), "liveMode", 1);
    }

    public void stopLive(long roomId, ApiCallback<JSONObject> callback) {
        post("api/live-room/offline.htm", callback, null, "roomId", roomId);
    }

    public void fetchRoomStatus(ApiCallback<JSONObject> callback) {
        get("api/live-room/status.htm", callback, null, "roomId", ShaPreUtil.getInstance().getRoomId());
    }

    public void fetchRoomConfig(ApiCallback<JSONObject> callback) {
        get("api/live-room/config.htm", callback, null, "roomId", ShaPreUtil.getInstance().getRoomId());
    }

    /** The room's chat from cursor on (null: the latest). */
    public void getChatMessages(long roomId, String cursor, ApiCallback<JSONObject> callback) {
        request(false, tv.miroro.record.net.ApiConfig.chatHost + "chat/get.htm", callback, null, "roomId", roomId,
                "breakpoint", cursor);
    }

    /** The energy value of the live, its levels and gifts. */
    public void getLivePoint(long roomId, ApiCallback<JSONObject> callback) {
        get("api/live-point/get.htm", callback, null, "roomId", roomId);
    }

    public void getOnlineCount(long roomId, ApiCallback<JSONObject> callback) {
        get("api/room/get-online-count.htm", callback, null, "roomId", roomId);
    }

    /** Renames the live: name is the game shown, tag its panel. */
    public void updateRoomName(long roomId, String name, String tag, ApiCallback<JSONObject> callback) {
        post("api/live-room/update-game.htm", callback, null, "roomId", roomId, "gameName", name, "panelName", tag);
    }

    public void updateAnnounce(long roomId, String announcement, ApiCallback callback) {
        post("api/room/update-announcement.htm", callback, null, "id", roomId, "announcement", announcement);
    }

    public void sendHeartbeat(long roomId, String liveSourceId, int networkType, int signal, ApiCallback<JSONObject> callback) {
        post("api/rec-duration/heartbeat.htm", callback, null, "roomId", roomId, "liveSourceId", liveSourceId,
                "networkType", networkType, "signal", signal);
    }

    public void reportStatistics(long roomId, String pushUrl, LiveStatistics statistics, ApiCallback<JSONObject> callback) {
        post("api/qos/rec.htm", callback, null, "roomId", roomId, "pushUrl", pushUrl, "statistics", statistics);
    }

    public void sendChatMessage(long roomId, String content, ApiCallback<JSONObject> callback) {
        request(true, tv.miroro.record.net.ApiConfig.chatHost + "chat/send.htm", callback, null, "roomId", roomId, "content", content);
    }

    public void sendMessage(long roomId, String content, ApiCallback<JSONObject> callback) {
        sendChatMessage(roomId, content, callback);
    }

    /** Withdraws the shares listed (comma-separated keys). */
    public void cancelShares(String keys, ApiCallback<JSONObject> callback) {
        post("api/share/cancel.htm", callback, null, "keys", keys);
    }

    public void requestShareInfo(String type, String targetKey, ApiCallback<ShareInfo2> callback) {
        get("api/share/info.htm", callback, new Parser() {
            @Override
            public Object parse(JSONObject reply) {
                JSONObject data = reply.optJSONObject("data");
                return ShareInfo2.parse(data == null ? null : data.optJSONObject("shareInfo"));
            }
        }, "type", type, "targetKey", targetKey);
    }

    // ---- admins and bans ----

    public void getRoomAdmins(String roomId, String cursor, ApiCallback<ApiResponse<ArrayList<AdminUserItem>>> callback) {
        get("api/rec/room/manager/list.htm", callback, userList("managerList"), "roomId", roomId, "breakpoint", cursor);
    }

    public void addRoomAdmin(String keyword, ApiCallback callback) {
        post("api/rec/room/manager/add.htm", callback, null, "keyword", keyword);
    }

    public void addAdmin(String uid, ApiCallback callback) {
        addRoomAdmin(uid, callback);
    }

    public void deleteRoomAdmin(String uid, ApiCallback callback) {
        post("api/rec/room/manager/delete.htm", callback, null, "uid", uid);
    }

    public void getBannedUsers(String roomId, String keyword, String cursor,
                               ApiCallback<ApiResponse<ArrayList<AdminUserItem>>> callback) {
        get("api/room/blacklist/get-list.htm", callback, userList("items"), "roomId", roomId, "keyword", keyword,
                "breakpoint", cursor);
    }

    public void banSpeak(long roomId, long uid, ApiCallback<JSONObject> callback) {
        post("api/chat/privilege/ban.htm", callback, null, "roomId", roomId, "uid", uid);
    }

    /** Lifts the ban of the user that keyword (uid or name) names. */
    public void unbanUser(String roomId, String keyword, ApiCallback callback) {
        post("api/chat/privilege/free.htm", callback, null, "roomId", roomId, "keyword", keyword);
    }

    public void releaseBannedUser(String roomId, String uid, ApiCallback callback) {
        unbanUser(roomId, uid, callback);
    }

    // ---- tags, topics, videos and dynamics ----

    public void getTagCategories(ApiCallback<JSONObject> callback) {
        get("api/category-panel/get.htm", callback, null);
    }

    /** The categories of games a mic room can play. */
    public void fetchGameCategories(ApiCallback<JSONObject> callback) {
        get("api/mic/room/game/categories.htm", callback, null);
    }

    public void searchTags(String name, ApiCallback<JSONObject> callback) {
        get("api/game/suggest.htm", callback, null, "name", name);
    }

    /** The video categories to publish under. */
    public void getRoomTypes(String parentId, ApiCallback<JSONObject> callback) {
        get("api/gamezone/upload/get-categories.htm", callback, null, "parentId", parentId);
    }

    public void getLabels(int categoryId, ApiCallback<JSONObject> callback) {
        get("api/gamezone/upload/get-labels.htm", callback, null, "categoryId", categoryId);
    }

    public void getCategoryLabels(int categoryId, ApiCallback<JSONObject> callback) {
        getLabels(categoryId, callback);
    }

    public void getTopics(String categoryId, ApiCallback<JSONObject> callback) {
        get("api/space/topic/rec/list.htm", callback, null, "categoryId", categoryId);
    }

    public void getCategoryTopics(String categoryId, ApiCallback<JSONObject> callback) {
        getTopics(categoryId, callback);
    }

    public void getTopicList(ApiCallback<ApiResponse<ArrayList<TopicItem>>> callback) {
        get("api/space/topic/rec/list.htm", callback, new Parser() {
            @Override
            public Object parse(JSONObject reply) {
                // data holds two lists: the hot topics, then the user's own.
                ArrayList<ArrayList<TopicItem>> lists = new ArrayList<ArrayList<TopicItem>>();
                JSONObject data = reply.optJSONObject("data");
                for (String key : new String[]{"hotTopic", "userTopic"}) {
                    ArrayList<TopicItem> list = new ArrayList<TopicItem>();
                    JSONArray array = data == null ? null : data.optJSONArray(key);
                    for (int i = 0; array != null && i < array.length(); i++) {
                        list.add(new TopicItem(array.optJSONObject(i)));
                    }
                    lists.add(list);
                }
                ApiResponse<ArrayList> response = response(reply);
                response.data = lists;
                return response;
            }
        });
    }

    /** The user's uploads in one status, pageSize a page, from cursor on. */
    public void getVideoList(int status, int pageSize, String cursor, ApiCallback<ArrayList<LocalVideoInfo>> callback) {
        get("api/gamezone/upload/get-list.htm", callback, new Parser() {
            @Override
            public Object parse(JSONObject reply) {
                ArrayList<LocalVideoInfo> list = new ArrayList<LocalVideoInfo>();
                JSONObject data = reply.optJSONObject("data");
                JSONArray items = data == null ? null : data.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    LocalVideoInfo video = new LocalVideoInfo(items.optJSONObject(i));
                    video.total = data.optInt("count");
                    video.breakpoint = data.optString("breakpoint");
                    list.add(video);
                }
                return list;
            }
        }, "type", status, "pageSize", pageSize, "breakpoint", cursor);
    }

    public void deleteVideo(String videoId, ApiCallback<JSONObject> callback) {
        post("api/gamezone/upload/delete.htm", callback, null, "videoId", videoId);
    }

    public void updateVideo(String videoId, String category, String name, String desc, String labelId, String screenshot,
                            String categoryId, ApiCallback<JSONObject> callback) {
        post("api/gamezone/upload/update.htm", callback, null, "videoId", videoId, "gameName", category, "name", name,
                "desc", desc, "label", labelId, "screenshot", screenshot, "categoryId", categoryId);
    }

    public void uploadVideo(String uri, String category, String name, String desc, String label, String screenshot,
                            String watermarkState, String categoryId, ApiCallback<JSONObject> callback) {
        post("api/gamezone/upload/upload.htm", callback, null, "uri", uri, "gameName", category, "name", name,
                "desc", desc, "label", label, "screenshot", screenshot, "watermarkState", watermarkState,
                "categoryId", categoryId);
    }

    /** Posts a dynamic: attachments are the uploaded keys, pixels their sizes. */
    public void publishDynamic(String content, String attachments, String pixels, String categoryId, ApiCallback callback) {
        post("api/rec/space/timeline/happen/add.htm", callback, null, "content", content, "categoryId", categoryId,
                "attachments", TextUtils.isEmpty(attachments) ? null : attachments,
                "pixels", TextUtils.isEmpty(attachments) ? null : pixels);
    }

    public void publishTimeline(String content, String attachments, String pixels, String categoryId, ApiCallback callback) {
        publishDynamic(content, attachments, pixels, categoryId, callback);
    }

    /** Tells the server where an upload of type for targetKey went. */
    public void submitUploadResult(String type, String targetKey, String uri, String index, ApiCallback callback) {
        post("api/upload/notify.htm", callback, null, "type", type, "targetKey", targetKey, "uri", uri, "index", index);
    }

    /** An upload token for a file of type (1 image, 2 video). */
    public void getUploadToken(int type, ApiCallback<JSONObject> callback) {
        get("api/upload/up-token.htm", callback, null, "type", type);
    }

    // ---- mic rooms and games ----

    public void getMicRoomUserInfo(long roomId, long uid, ApiCallback<JSONObject> callback) {
        get("api/mic/room/user/get.htm", callback, null, "roomId", roomId, "uid", uid);
    }

    public void getGiftPanelInfo(long roomId, long uid, ApiCallback<JSONObject> callback) {
        get("api/mic/room/gift/panel.htm", callback, null, "roomId", roomId, "uid", uid);
    }

    public void sendGift(long roomId, int giftId, long uid, ApiCallback<JSONObject> callback) {
        post("api/mic/room/gift/send.htm", callback, null, "roomId", roomId, "giftId", giftId, "uid", uid);
    }

    /** Reports the room; ids is the JSON list of reasons. */
    public void reportRoom(long roomId, String ids, ApiCallback<JSONObject> callback) {
        post("api/mic/room/report.htm", callback, null, "roomId", roomId, "type", ids);
    }

    public void fetchAnnouncement(ApiCallback<JSONObject> callback) {
        get("api/room/announcement/get.htm", callback, null, "roomId", ShaPreUtil.getInstance().getRoomId());
    }

    public void getQQGroupUrl(int roomId, String openId, String token, String expireTime, ApiCallback<JSONObject> callback) {
        get("api/mic/room/qq-group/get.htm", callback, null, "roomId", roomId, "openId", openId, "accessToken", token,
                "expireTime", expireTime);
    }

    /** Records a game opened (action 1) or left (2, 3) in the room. */
    public void recordGamePlay(long roomId, String gameId, String url, int action, ApiCallback<JSONObject> callback) {
        post("api/mic/room/game/play.htm", callback, null, "roomId", roomId, "gameId", gameId, "url", url, "action", action);
    }

    public void reportGameJump(long roomId, String gameId, String url, int action, ApiCallback<JSONObject> callback) {
        recordGamePlay(roomId, gameId, url, action, callback);
    }

    public void reportRoomOpen(long roomId, String gameId, String url, int action, ApiCallback<JSONObject> callback) {
        recordGamePlay(roomId, gameId, url, action, callback);
    }

    public void startGame(long roomId, String gameId, String url, int action, ApiCallback<JSONObject> callback) {
        recordGamePlay(roomId, gameId, url, action, callback);
    }

    /** Pays amount coins for the game; the reply holds the transaction number. */
    public void consumeCsb(String amount, String gameCode, ApiCallback<JSONObject> callback) {
        post("api/game/csb/consume.htm", callback, null, "amount", amount, "gameCode", gameCode);
    }

    public void refundCsb(String transactionNo, String gameCode, ApiCallback<JSONObject> callback) {
        post("api/game/csb/refund.htm", callback, null, "transactionNo", transactionNo, "gameCode", gameCode);
    }

    // ---- the core ----

    private Parser userList(final String key) {
        return new Parser() {
            @Override
            public Object parse(JSONObject reply) {
                ApiResponse<ArrayList<AdminUserItem>> response = response(reply);
                response.data = new ArrayList<AdminUserItem>();
                JSONObject data = reply.optJSONObject("data");
                if (data != null) {
                    JSONArray array = data.optJSONArray(key);
                    for (int i = 0; array != null && i < array.length(); i++) {
                        response.data.add(AdminUserItem.parse(array.optJSONObject(i)));
                    }
                    response.cursor = data.optString("breakpoint", null);
                    response.total = data.optInt("total", response.data.size());
                }
                response.count = response.data.size();
                return response;
            }
        };
    }

    private static <T> ApiResponse<T> response(JSONObject reply) {
        ApiResponse<T> response = new ApiResponse<T>();
        response.code = reply.optInt("code");
        response.message = reply.optString("message");
        return response;
    }

    private void get(String path, ApiCallback callback, Parser parser, Object... params) {
        request(false, tv.miroro.record.net.ApiConfig.apiHost + path, callback, parser, params);
    }

    private void post(String path, ApiCallback callback, Parser parser, Object... params) {
        request(true, tv.miroro.record.net.ApiConfig.apiHost + path, callback, parser, params);
    }

    @SuppressWarnings("unchecked")
    private void request(boolean post, String url, final ApiCallback callback, final Parser parser, Object... params) {
        com.jalvebex.miroro.parser.ApiClient core = com.jalvebex.miroro.parser.ApiClient.getInstance();
        if (core.token == null && ShaPreUtil.getInstance().getToken() != null) {
            Object[] withToken = new Object[params.length + 2];
            System.arraycopy(params, 0, withToken, 0, params.length);
            withToken[params.length] = "token";
            withToken[params.length + 1] = ShaPreUtil.getInstance().getToken();
            params = withToken;
        }
        com.jalvebex.miroro.parser.ApiCallback reply = new com.jalvebex.miroro.parser.ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (callback == null) {
                    return;
                }
                int code = json.optInt("code", -1);
                if (code == 0) {
                    callback.onSuccess(parser == null ? json : parser.parse(json));
                } else {
                    ApiResponse<String> response = response(json);
                    response.data = json.optString("data");
                    callback.onFailure(code, response.message, response);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }
        };
        if (post) {
            core.post(url, reply, params);
        } else {
            core.get(url, reply, params);
        }
    }
}
