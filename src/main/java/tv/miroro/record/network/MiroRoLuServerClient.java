/*
 * Builds and sends the app's HTTP API calls through one HttpClient owned by a lazily created
 * singleton. Most endpoint methods put their own fields into a fresh HttpParams, pass it through
 * addCommonParams (device model and app key) and then addSignedParams (token and _sign), and hand
 * it to request, which prefixes the API base URL and dispatches a GET or POST. Calls that need a
 * server time first run fetchTimestamp and build their request inside its callback, so they finish
 * asynchronously. Base URLs are static fields of MiroRoLuApiParams that loadServerAddress can
 * overwrite, so it must run before the requests it should affect.
 */
package tv.miroro.record.network;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.sytafen.android.network.HttpClient;
import com.sytafen.android.network.HttpHandler;
import com.sytafen.android.network.HttpParams;
import com.sytafen.android.network.HttpResponse;

import java.io.File;

import tv.miroro.record.RecordManager;
import tv.miroro.record.datastruct.RecUploadQos;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ShaPreUtil;

public class MiroRoLuServerClient implements ApiAction<HttpHandler> {
    private static final String className = MiroRoLuServerClient.class.getSimpleName();
    /**
     * The shared instance; getInstance also assigns its httpClient, so an instance made any other
     * way would have a null client.
     */
    private static MiroRoLuServerClient instance = null;
    private HttpClient httpClient = null;
    private String cachedToken = null;

    /**
     * Creates the instance and its HttpClient on the first call and returns that same object
     * afterwards, so every request goes through one client.
     */
    public static MiroRoLuServerClient getInstance() {
        if (instance == null) {
            instance = new MiroRoLuServerClient();
            instance.httpClient = new HttpClient();
        }

        return instance;
    }

    // Reads an override file: first line is the API host, second line the chat host.
    public static void loadServerAddress() {
        // The override file sits under the app's internal files directory and is optional.
        String path = RecordManager.getInstance().getApplication().getFilesDir().getAbsolutePath() + "/jalvebex/miroro.kas";
        String content = null;
        File file = new File(path);
        if (file != null && file.exists()) {
            content = MiroRoLuUtils.readFileContent(path);
            Log.d("", " server config content == " + content);
        }
        // Without the file, content stays null and the default base URLs in MiroRoLuApiParams are
        // kept.
        if (content != null) {
            // Lines must end in CRLF; a file with bare LF endings splits into a single element,
            // fails the length check and is ignored. Lines after the second are ignored as well.
            String addrInfo[] = content.split("\r\n");
            if (addrInfo != null && addrInfo.length >= 2) {
                MiroRoLuApiParams.apiBaseUrl = "http://" + addrInfo[0] + "/jellyfish-server/";
                MiroRoLuApiParams.rootUrl = "http://" + addrInfo[0];
                MiroRoLuApiParams.chatBaseUrl = "http://" + addrInfo[1] + "/jellyfish-chatroom/";
                // Also points UpdateManager at the first host, so update checks follow the same
                // override.
                UpdateManager.setServerUrl(addrInfo[0]);
            }
        }
    }

    /**
     * Adds the stored login token when it is non-empty, then adds _sign computed by
     * MiroRoLuApiParams.sign from the params as they stand at that moment. Fields put afterwards
     * are not covered by the signature, which is why callers apply this last, after
     * addCommonParams. A null argument yields a new HttpParams holding only the token (if any) and
     * _sign.
     */
    public HttpParams addSignedParams(HttpParams params) {
        if (params == null) {
            params = new HttpParams();
        }
        String token = ShaPreUtil.getInstance().getToken();
        if (token != null && token.length() > 0) {
            params.put("token", token);
        }
        String sign = MiroRoLuApiParams.sign(params);

        params.put("_sign", sign);

        return params;
    }

    /**
     * Puts the device model and app key into the given object and returns that same object; null
     * input gives a new HttpParams holding just these two fields.
     */
    public HttpParams addCommonParams(HttpParams params) {
        if (params == null) {
            params = new HttpParams();
        }
        params.put("_modelName", Build.MODEL);
        params.put("_appkey", "YOUR_APP_KEY");

        return params;
    }

    /**
     * Sends one QoS sample for the room and source; qos must be non-null because its fields are
     * read directly.
     */
    public int reportQos(long roomId, int liveSourceId, RecUploadQos qos, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("roomId", roomId);
        params.put("liveSourceId", liveSourceId);
        params.put("type", qos.type);
        // Concatenating with "" sends speed and both backlog values as their text form.
        params.put("speed", "" + qos.speed);
        params.put("backlogVideo", "" + qos.backlogVideo);
        params.put("backlogAudio", "" + qos.backlogAudio);
        params.put("_appVersion", qos.appVersion);
        params.put("_osVersion", qos.osVersion);
        params.put("bitrate", qos.bitrate);
        params.put("pushIP", qos.pushIp);
        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.GET, "api/qos/rec.htm", params, httpHandler);
    }

    @Override
    public int getRookiePushUrl(long roomId, int liveSourceId, int wm, boolean focus, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("roomId", roomId);
        params.put("wm", wm);
        params.put("liveSourceId", liveSourceId);
        params.put("focus", focus);
        String version = MiroRoLuUtils.getAppVersion(RecordManager.getInstance().getApplication());
        params.put("_appVersion", version);
        params = addSignedParams(addCommonParams(params));

        return request(HttpClient.Method.GET, "api/live-room/get-rookie-push-url.htm", params, httpHandler);
    }

    @Override
    public int goOnline(int style, long roomId, int liveSourceId, String gameName, String roomName, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("roomId", roomId);
        params.put("liveSourceId", liveSourceId);
        params.put("gameName", gameName);
        params.put("roomName", roomName);
        params.put("style", style);
        params = addSignedParams(addCommonParams(params));

        return request(HttpClient.Method.POST, "api/live-room/online.htm", params, httpHandler);
    }

    @Override
    public int goOffline(long roomId, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("roomId", roomId);
        params = addSignedParams(addCommonParams(params));

        return request(HttpClient.Method.POST, "api/live-room/offline.htm", params, httpHandler);
    }

    public int login(String username, String password, String imei, String time, final HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("username", username);
        // Only the MD5 hash of the password is put into the request, computed by MD5Check.
        params.put("password", MD5Check.hash(password));
        params.put("_t", time);
        // A null imei leaves the field out entirely, so the signature then covers one field fewer.
        if (imei != null) {
            params.put("imei", imei);
        }
        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.POST, "api/miroro-login.htm", params, httpHandler);
    }

    /**
     * Requests an upload token; QiNiuUpLoad calls this with the timestamp from fetchTimestamp, its
     * own handler and the type given to its constructor.
     */
    public int getUpToken(String time, final HttpHandler httpHandler, int type) {
        HttpParams params = new HttpParams();
        params.put("type", type);
        params.put("_t", time);
        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.GET, "api/upload/up-token.htm", params, httpHandler);
    }

    public int getCategoryPanel(HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.GET, "api/category-panel/get.htm", params, httpHandler);
    }

    public int suggestGame(String name, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("name", name);

        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.GET, "api/game/suggest.htm", params, httpHandler);
    }

    public int updateAnnouncement(long roomId, String announcement, String time, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();

        params.put("_t", time);
        params.put("announcement", announcement);
        params.put("id", roomId);

        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.POST, "api/room/update-announcement.htm", params, httpHandler);
    }

    /**
     * Unlike most calls, sends only roomId and the raw token, with no common fields and no _sign.
     */
    public int getLivePoint(long roomId, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();

        params.put("roomId", roomId);
        params.put("token", ShaPreUtil.getInstance().getToken());
        return request(HttpClient.Method.GET, "api/live-point/get.htm", params, httpHandler);
    }

    /**
     * Adds the common fields but no signature.
     */
    public int getPointRank(long roomId, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();

        params.put("roomId", roomId);
        params.put("token", ShaPreUtil.getInstance().getToken());
        params = addCommonParams(params);
        return request(HttpClient.Method.GET, "api/live-point/bang.htm", params, httpHandler);
    }

    public int uploadGameVideo(String time, String uri, String gameName, String name, String desc, String screenshot, String watermarkState, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();

        params.put("uri", uri);
        params.put("gameName", gameName);
        params.put("_t", time);
        params.put("name", name);
        // desc and screenshot are optional and left out when null; every other field is always
        // put.
        if (desc != null) {
            params.put("desc", desc);
        }
        if (screenshot != null) {
            params.put("screenshot", screenshot);
        }
        params.put("watermarkState", watermarkState);

        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.POST, "api/gamezone/upload/upload.htm", params, httpHandler);
    }

    public int getUploadList(int type, int pageSize, String breakpoint, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("type", type);
        params.put("pageSize", pageSize);
        params.put("breakpoint", breakpoint);

        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.GET, "api/gamezone/upload/get-list.htm", params, httpHandler);
    }

    public int deleteUploadVideo(String videoId, String time, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();

        params.put("videoId", videoId);
        params.put("_t", time);
        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.POST, "api/gamezone/upload/delete.htm", params, httpHandler);
    }

    public int banUser(long roomId, long uid, String time, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();

        params.put("roomId", roomId);
        params.put("uid", uid);
        params.put("_t", time);
        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.POST, "api/chat/privilege/ban.htm", params, httpHandler);
    }

    /**
     * Bypasses request: it fetches a fixed absolute URL on another host with no params, common
     * fields or signature, so apiBaseUrl has no effect on it.
     */
    public int requestPushServer(HttpHandler httpHandler) {
        return httpClient.get("http://dnlive.fastcdn.com/dnionpush", httpHandler);
    }

    /**
     * Reports a recording heartbeat for the room with the given app name and package name, signed
     * like the other calls.
     */
    public int sendHeartbeat(long roomId, String sign, String time, String appName, String packageName, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("roomId", roomId);
        params.put("_t", time);
        params.put("appName", appName);
        params.put("packageName", packageName);
        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.POST, "api/rec-duration/heartbeat.htm", params, httpHandler);
    }

    /**
     * Common fields only; no token and no signature are added.
     */
    public int getOnlineCount(long roomId, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("roomId", roomId);
        params = addCommonParams(params);
        return request(HttpClient.Method.GET, "api/room/get-online-count.htm", params, httpHandler);
    }

    public int getUnreadCount(HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.GET, "api/system-message/rec/get-unread-count.htm", params, httpHandler);
    }

    public int updateGame(long roomId, String gameName, String time, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();

        params.put("roomId", roomId);
        params.put("gameName", gameName);
        params.put("_t", time);
        params = addSignedParams(addCommonParams(params));
        return request(HttpClient.Method.POST, "api/live-room/update-game.htm", params, httpHandler);
    }

    /**
     * Receives the raw body text from fetchTimestamp on success, or "-1" on failure.
     */
    public interface TimeStampCallback {
        void onTimestamp(String timestamp);
    }

    // Delivers the server timestamp, or "-1" on failure, to the callback.
    public int fetchTimestamp(final TimeStampCallback callback) {
        // Null params make request substitute an empty HttpParams, so this call goes out without
        // common fields or a signature.
        request(HttpClient.Method.GET, "api/timestamp/get.htm", null, new HttpHandler() {
            @Override
            public void onSuccess(HttpResponse response) {
                // The whole body text is passed on unparsed; callers put it straight into their _t
                // field.
                String data = response.getText();
                callback.onTimestamp(data);
            }

            @Override
            public void onFailure(HttpResponse response) {
                callback.onTimestamp("-1");
            }
        });
        // Returns -1 whatever the client returned; the outcome reaches the caller only through the
        // callback.
        return -1;
    }

    /**
     * Dispatcher for calls on the API host. Null params become empty, and a null handler becomes a
     * no-op one so fire-and-forget callers need not supply one. The result is whatever
     * HttpClient.get or post returns; any method other than GET or POST sends nothing and returns
     * 0.
     */
    public int request(HttpClient.Method method, String path, HttpParams httpParams, HttpHandler httpHandler) {
        if (httpParams == null) {
            httpParams = new HttpParams();
        }
        // apiBaseUrl is read on every call, so a later loadServerAddress changes all requests
        // built after it.
        String url = MiroRoLuApiParams.apiBaseUrl + path;
        LogUtils.debug(className, "request url == " + url);
        if (httpHandler == null) {
            httpHandler = new HttpHandler() {
                @Override
                public void onSuccess(HttpResponse response) {

                }

                @Override
                public void onFailure(HttpResponse response) {
                }
            };
        }
        if (method == HttpClient.Method.GET) {
            return httpClient.get(url, httpParams, httpHandler);
        } else if (method == HttpClient.Method.POST) {
            return httpClient.post(url, httpParams, httpHandler);
        } else {
            return 0;
        }
    }

    /**
     * Goes to the chat host directly instead of through request, so the handler is passed to
     * HttpClient exactly as given, with no substitute for null.
     */
    public int sendChatMessage(long roomId, String msg, HttpHandler httpHandler) {

        HttpParams params = new HttpParams();

        params.put("roomId", roomId);
        params.put("content", msg);

        params = addSignedParams(addCommonParams(params));
        String url = MiroRoLuApiParams.chatBaseUrl + "chat/send.htm";
        LogUtils.debug(className, "request url == " + url);

        return httpClient.post(url, params, httpHandler);
    }

    public int getChatMessages(long roomId, String breakpoint, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();

        params.put("roomId", roomId);
        // _ltn carries the current wall-clock time in milliseconds.
        params.put("_ltn", System.currentTimeMillis());
        params.put("style", 2);
        // breakpoint is left out when null.
        if (breakpoint != null) {
            params.put("breakpoint", breakpoint);
        }

        params = addSignedParams(addCommonParams(params));
        String url = MiroRoLuApiParams.chatBaseUrl + "chat/get.htm";
        LogUtils.debug(className, "request url == " + url);

        return httpClient.get(url, params, httpHandler);
    }

    /**
     * Two steps: fetch the server timestamp, then post from inside the callback. Nothing checks
     * for the "-1" failure value, so the post goes out with _t set to "-1" when the timestamp
     * request fails.
     */
    public void addTimelineHappen(final String content, final String attachments, final String sizeString, final HttpHandler httpHandler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                HttpParams params = new HttpParams();
                params.put("content", content);
                params.put("_t", timestamp);
                // pixels is sent only together with attachments; with null or empty attachments
                // both are left out even if sizeString is set.
                if (!TextUtils.isEmpty(attachments)) {
                    params.put("attachments", attachments);
                    params.put("pixels", sizeString);
                }
                // Common fields go in before signing so the signature covers them.
                params = addCommonParams(params);
                params = addSignedParams(params);
                request(HttpClient.Method.POST, "api/rec/space/timeline/happen/add.htm", params, httpHandler);
            }
        });
    }

    /**
     * Sends the token when present and the common fields, but no signature; the result comes only
     * through the handler.
     */
    public void getUnreadMessageCountV2(HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        String token = ShaPreUtil.getInstance().getToken();
        if (token != null && token.length() > 0) {
            params.put("token", token);
        }
        params = addCommonParams(params);
        request(HttpClient.Method.GET, "api/system-message/rec/get-unread-count-v2.htm", params, httpHandler);
    }

    public void getShareInfo(String type, String targetKey, final HttpHandler httpHandler) {
        HttpParams params = new HttpParams();

        params.put("type", type);
        params.put("targetKey", targetKey);
        params = addSignedParams(addCommonParams(params));
        request(HttpClient.Method.GET, "api/share/info.htm", params, httpHandler);
    }

    public void getRoomManagerList(String roomId, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("roomId", roomId);
        params = addSignedParams(addCommonParams(params));
        request(HttpClient.Method.GET, "api/rec/room/manager/list.htm", params, httpHandler);
    }

    /**
     * Same two-step flow as addTimelineHappen: the POST is built only once the timestamp arrives,
     * and _t is "-1" if that fetch failed.
     */
    public void addRoomManager(final String keyword, final HttpHandler httpHandler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                HttpParams params = new HttpParams();
                params.put("keyword", keyword);
                params.put("_t", timestamp);
                params = addCommonParams(params);
                params = addSignedParams(params);
                request(HttpClient.Method.POST, "api/rec/room/manager/add.htm", params, httpHandler);
            }
        });
    }

    /**
     * Removes a room manager by uid, using the same timestamp-then-POST flow.
     */
    public void deleteRoomManager(final String uid, final HttpHandler httpHandler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                HttpParams params = new HttpParams();
                params.put("uid", uid);
                params.put("_t", timestamp);
                params = addCommonParams(params);
                params = addSignedParams(params);
                request(HttpClient.Method.POST, "api/rec/room/manager/delete.htm", params, httpHandler);
            }
        });
    }

    /**
     * All three values are put as given, including null ones.
     */
    public void getBlacklist(String roomId, String keyword, String breakpoint, HttpHandler httpHandler) {
        HttpParams params = new HttpParams();
        params.put("roomId", roomId);
        params.put("keyword", keyword);
        params.put("breakpoint", breakpoint);
        params = addSignedParams(addCommonParams(params));
        request(HttpClient.Method.GET, "api/room/blacklist/get-list.htm", params, httpHandler);
    }

    /**
     * Same timestamp-then-POST flow, sending the room, the keyword and _t.
     */
    public void freeChatPrivilege(final String roomId, final String keyword, final HttpHandler httpHandler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                HttpParams params = new HttpParams();
                params.put("roomId", roomId);
                params.put("keyword", keyword);
                params.put("_t", timestamp);
                params = addCommonParams(params);
                params = addSignedParams(params);
                request(HttpClient.Method.POST, "api/chat/privilege/free.htm", params, httpHandler);
            }
        });
    }
}
