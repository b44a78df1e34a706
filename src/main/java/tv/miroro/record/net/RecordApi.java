/*
 * Wraps the app's HTTP endpoints behind one lazily created RecordApi object. Each call turns its
 * arguments into a parameter map, sends it through OkHttpClientManager, and reports the outcome to
 * a ResultCallback on the main thread. Many write calls first get a server timestamp from
 * fetchTimestamp and add it as _t. They then add the device fields with addCommonParams, add the
 * token and _sign with addSignedParams, and POST a form built by buildRequestBody; read calls skip
 * the timestamp and send the map as a GET query. Responses usually pass through parseResponse,
 * which hands back the JSON only for code 0 and otherwise queues a failure Message.
 * notifyNetworkError, notifySuccess and parseResponse all queue Messages on ApiHandler, whose what
 * value decides between onFailure, onSuccess and onResult.
 */
package tv.miroro.record.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.event.ReLoginEvent;
import tv.miroro.record.net.http.OkHttpClientManager;
import tv.miroro.record.datastruct.ChannelInfo;
import tv.miroro.record.datastruct.CountInfo;
import tv.miroro.record.datastruct.PagedResult;
import tv.miroro.record.datastruct.RecordVideoInfo;
import tv.miroro.record.datastruct.Topic;
import tv.miroro.record.datastruct.TransferInfo;
import tv.miroro.record.datastruct.UserCard;
import tv.miroro.record.rtc.CSRtcEngineGetKey;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.zues.bus.RxBusHelper;

/**
 * Shared state lives in this one object: identifier, appSource and appVersion are read when each
 * request's parameters are built. Set them through setIdentifier and setAppSource before the calls
 * that should carry them. Every public request method returns at once; its result arrives later
 * through the callback, never through the return value.
 */
public class RecordApi {

    private static final String TAG = RecordApi.class.getSimpleName();
    /**
     * Set by the first getInstance call and never cleared, so the same handler and cached user
     * agent serve the whole process.
     */
    private static RecordApi instance = null;

    /**
     * Sent as _identifier by addCommonParams. It stays null until setIdentifier runs, and
     * buildRequestBody drops a null value from POST bodies, so the field is simply absent from
     * those requests.
     */
    private String identifier;
    /**
     * Read only by heartbeatMicRoom, which sends it as _appSource and includes it in that
     * request's signature. It is null until setAppSource runs.
     */
    private String appSource;

    /**
     * Captured once in the constructor from RecordManager's getDeviceId and reused unchanged as
     * _appVersion in addCommonParams and inside the user agent string.
     */
    private String appVersion;

    public boolean enabled = false;

    /**
     * Compiled once because fetchTimestamp checks it on every timestamped request; matches()
     * requires the whole body to be digits, not just contain some.
     */
    private Pattern digitsPattern = Pattern.compile("\\d+");

    /**
     * Cache for getUserAgent; null means the string has not been built yet.
     */
    private String userAgent = null;

    /**
     * Created with this instance, so result Messages from any OkHttp callback thread end up on the
     * main looper; see ApiHandler for the meaning of each what value.
     */
    private ApiHandler handler = new ApiHandler(this);

    /**
     * Private, so the only instance comes from getInstance. The device id is read here, so
     * RecordManager must be able to supply it at the moment getInstance is first called.
     */
    private RecordApi() {
        appVersion = RecordManager.getInstance().getDeviceId();
    }

    /**
     * Returns the one shared RecordApi, creating it on the first call; later calls get that same
     * object, so setIdentifier and setAppSource affect every caller.
     */
    public static RecordApi getInstance() {
        if (instance == null) {
            instance = new RecordApi();
        }
        return instance;
    }

    /**
     * Builds the string on the first call and then returns the cached copy. Model and OS release
     * are URL-encoded as UTF-8 so that characters outside the safe set become percent escapes
     * inside the header value.
     */
    public String getUserAgent() {
        if (userAgent == null) {
            String modelName = Build.MODEL;
            // Build.MODEL can be null on unusual builds; the placeholder keeps null away from
            // URLEncoder.encode, which would throw on it.
            if (modelName == null) {
                modelName = "UnKnown";
            }
            try {
                modelName = URLEncoder.encode(modelName, "UTF-8");
                // URLEncoder writes a space as '+'; turning it back into a space keeps multi-word
                // model names readable, while other reserved characters stay escaped, e.g. "A(1)"
                // becomes "A%281%29".
                modelName = modelName.replace("+", " ");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String sysVersion = Build.VERSION.RELEASE;
            if (sysVersion == null) {
                sysVersion = "UnKnown";
            }
            try {
                // A release such as "8.1.0" contains only characters URLEncoder leaves alone and
                // passes through unchanged; no '+' replacement is done here.
                sysVersion = URLEncoder.encode(sysVersion, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Example: MODEL "Pixel 7", RELEASE "14" and appVersion v give "Android
            // ExampleApp/v(Pixel 7,Android 14)"; the version is followed directly by the
            // parenthesised model and OS.
            userAgent = "Android ExampleApp/" + appVersion + "(" + modelName + ",Android " + sysVersion + ")";
            userAgent = userAgent.trim();
        }
        return userAgent;
    }

    /**
     * 设置编译渠道信息
     */
    public void setIdentifier(String identifier) {
        // addCommonParams reads this field each time a request is built, so the new value applies
        // to requests started after this call.
        this.identifier = identifier;
    }

    public void setAppSource(String appSource) {
        // Only heartbeatMicRoom sends this value.
        this.appSource = appSource;
    }

    /**
     * 个人空间动态添加
     *
     * @param content     文本内容
     * @param attachments 图片key列表
     * @param pixels      图片分辨率，与attachments对应
     * @param categoryId  id
     * @param callback    结果回调接口
     */
    public void addTimelineHappen(final String content, final String attachments, final String pixels, final String categoryId, final ResultCallback callback) {
        // The timestamp is fetched first so that _t is in the map before signing. If
        // fetchTimestamp reports null, the callback gets the network-error path and no POST is
        // sent.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("content", content);
                    params.put("categoryId", categoryId);
                    params.put("_t", timestamp);
                    // attachments and pixels travel together: both go out only when attachments is
                    // non-empty, so pixels is ignored for a post with no images.
                    if (!TextUtils.isEmpty(attachments)) {
                        params.put("attachments", attachments);
                        params.put("pixels", pixels);
                    }
                    // Order matters: the common fields must already be in the map when
                    // addSignedParams computes _sign, so the signature covers them; a field put
                    // after signing would not be covered.
                    addCommonParams(params);
                    addSignedParams(params);
                    // buildRequestBody skips null values, so a null content or categoryId is left
                    // out of the form rather than sent as text.
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/rec/space/timeline/happen/add.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // When parseResponse returns null it has already queued the failure
                            // Message, so this path does nothing more.
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询未读留言数接口
     *
     * @param callback 结果回调接口
     */
    public void getUnreadMessageCount(final ResultCallback callback) {
        // Sent as an unsigned GET: the token is added directly when non-empty and no _sign is
        // computed.
        Map<String, String> params = new HashMap<>();
        String token = ShaPreUtil.getInstance().getToken();
        if (token != null && token.length() > 0) {
            params.put("token", token);
        }
        addCommonParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/system-message/rec/get-unread-count-v2.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Passing pagedResult lets parseResponse fill the code, message and raw data text,
                // which onResult receives if the server reports an error.
                PagedResult pagedResult = new PagedResult();
                JSONObject jsonObject = parseResponse(callback, response, pagedResult);
                if (jsonObject != null) {
                    JSONObject tempObject = jsonObject.optJSONObject("data");
                    // When the reply has no data object, the CountInfo is delivered as
                    // constructed, with none of its fields set here.
                    CountInfo countInfo = new CountInfo();
                    if (tempObject != null) {
                        countInfo.failed = tempObject.optInt("timelineCommentCount");
                        countInfo.done = tempObject.optInt("messageBoardCount");
                        countInfo.total = tempObject.optInt("count");
                    }
                    // Replaces the raw data string that parseResponse stored with the parsed
                    // counts.
                    pagedResult.data = countInfo;
                    notifySuccess(callback, pagedResult);
                }
            }
        });
    }

    /**
     * 发送qos数据接口
     *
     * @param roomId       房间id
     * @param liveSourceId 直播源id
     * @param transferInfo qos数据
     * @param callback     ResultCallback 结果回调接口
     * @return errCode
     */
    public int reportQos(final long roomId, final int liveSourceId, final TransferInfo transferInfo, final ResultCallback callback) {
        // A signed GET with no timestamp. Numeric TransferInfo fields are turned into text with
        // String.valueOf, while filePath and url are put as they are.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        params.put("liveSourceId", String.valueOf(liveSourceId));
        params.put("type", String.valueOf(transferInfo.state));
        params.put("speed", String.valueOf(transferInfo.totalBytes));
        params.put("backlogVideo", String.valueOf(transferInfo.doneBytes));
        params.put("backlogAudio", String.valueOf(transferInfo.startTime));
        params.put("_osVersion", transferInfo.filePath);
        params.put("bitrate", String.valueOf(transferInfo.endTime));
        params.put("pushIP", transferInfo.url);
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/qos/rec.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body text is handed to onSuccess as a String without going through
                // parseResponse, whatever the HTTP status or server code.
                notifySuccess(callback, response.body().string());
            }
        });
        // Always 0: the request is still in flight here, so this value tells nothing about its
        // outcome.
        return 0;
    }

    /**
     * 获取直播码接口
     *
     * @param focus    focus参数
     * @param wm       水印参数
     * @param callback 结果回调接口
     * @return errCode
     */
    public int getRookiePushUrl(final boolean focus, final int wm, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // focus is sent as "true" or "false" and wm as its decimal text.
        params.put("focus", String.valueOf(focus));
        params.put("wm", String.valueOf(wm));
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/live-room/get-rookie-push-url.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PagedResult pagedResult = new PagedResult();
                JSONObject jsonObject = parseResponse(callback, response, pagedResult);
                if (jsonObject != null) {
                    // The push details are packed into PagedResult's general fields: nextCursor
                    // holds pushUrl, offset holds liveSourceId, and data becomes the text "true"
                    // or "false" from firstTimeOnline. The whole data object is also passed to
                    // ShaPreUtil.saveRoomInfo before the callback is queued.
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String pushUrl = data.optString("pushUrl");
                        int liveSourceId = data.optInt("liveSourceId");
                        pagedResult.nextCursor = pushUrl;
                        pagedResult.offset = liveSourceId;
                        pagedResult.data = String.valueOf(data.optBoolean("firstTimeOnline"));
                        ShaPreUtil.getInstance().saveRoomInfo(data);
                    }

                    // If data was missing, onSuccess still fires with only what parseResponse set:
                    // code 0, the message and an empty data string.
                    notifySuccess(callback, pagedResult);
                }
            }
        });
        return 0;
    }

    /**
     * 游戏直播,状态更新->上线
     *
     * @param type       直播类型
     * @param roomId     房间ID
     * @param liveSource 直播源id
     * @param name       游戏name
     * @param roomName   房间名称
     * @param panelName  面板Name
     * @param callback   结果回调接口
     * @return errCode
     */
    public int goOnline(final int type, final long roomId, final int liveSource, final String name, final String roomName, final String panelName, final ResultCallback callback) {
        // The map is final and filled before the timestamp request so the callback can add _t to
        // the same map later. A null panelName is sent as an empty string instead of being dropped
        // from the form.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        params.put("liveSourceId", String.valueOf(liveSource));
        params.put("gameName", name);
        params.put("roomName", roomName);
        params.put("style", String.valueOf(type));
        params.put("panelName", panelName == null ? "" : panelName);
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    // Adding _t here, after the asynchronous timestamp arrives, is why the signing
                    // steps must also wait until now.
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/live-room/online.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }

    /**
     * 游戏直播,状态更新->下线
     *
     * @param liveSource 房间id
     * @param callback   结果回调接口
     * @return errCode
     */
    public int goOffline(final long liveSource, final ResultCallback callback) {
        // The argument named liveSource is sent under the key roomId.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(final String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("roomId", String.valueOf(liveSource));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/live-room/offline.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }

    /**
     * 获取上传令牌
     *
     * @param callback 结果回调接口
     * @param type     上传类型
     * @return errCode
     */
    public int getUploadToken(final ResultCallback callback, final int type) {
        // Unlike the POST calls here, this timestamped and signed request sends its parameters as
        // a GET query.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(final String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", String.valueOf(type));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    // The whole reply JSON is passed to onSuccess, so callers read the token
                    // fields out of its data object themselves.
                    OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/upload/up-token.htm", params, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }

    /**
     * 获取游戏面板
     *
     * @param callback 结果回调接口
     * @return errCode
     */
    public int getPanelList(final ResultCallback callback) {
        // Signed GET carrying only the common fields and the token; the parsed JSON reaches
        // onSuccess unchanged.
        Map<String, String> params = new HashMap<>();
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/category-panel/get.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
        return 0;
    }

    /**
     * 直播游戏搜索建议
     *
     * @param callback 结果回调接口
     * @return errCode
     */
    public int suggestGames(final String name, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // name is put as given; the reply JSON is delivered whole, with the suggestions left
        // inside data.
        params.put("name", name);
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/game/suggest.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
        return 0;
    }

    /**
     * 更新公告接口
     *
     * @param roomId   房间ID
     * @param content  公告内容
     * @param callback 结果回调接口
     * @return errCode
     */
    public int updateAnnouncement(final long roomId, final String content, final ResultCallback callback) {
        // Timestamped, signed POST; the room is identified by the key id here, not roomId.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(final String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("_t", timestamp);
                    params.put("announcement", content);
                    params.put("id", String.valueOf(roomId));
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/room/update-announcement.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }

    /**
     * 直播当前权益
     *
     * @param roomId   房间ID
     * @param callback 结果回调接口
     * @return errCode
     */
    public int getLivePoint(final long roomId, final ResultCallback callback) {
        // Sends only roomId and token: no common fields and no _sign. The token is put even when
        // it is null or empty.
        Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        String token = ShaPreUtil.getInstance().getToken();
        params.put("token", token);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/live-point/get.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
        return 0;
    }

    /**
     * 排行帮
     *
     * @param roomId   房间ID
     * @param callback 结果回调接口
     * @return errCode
     */
    public int getPointRanking(final long roomId, final ResultCallback callback) {
        // Adds the common fields but no _sign; the token is put without the emptiness check that
        // addSignedParams applies.
        Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        String token = ShaPreUtil.getInstance().getToken();
        params.put("token", token);
        addCommonParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/live-point/bang.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
        return 0;
    }

    /**
     * 游戏锦集视频上传,发布接口
     *
     * @param uri             上传后文件uri
     * @param gameName        游戏名
     * @param name            名称
     * @param label           标签
     * @param desc            简介
     * @param screenshot      截图
     * @param watermarkState  水印状态
     * @param categoryId      分类id
     * @param callback        结果回调接口
     * @return errCode
     */
    public int uploadGameZoneVideo(final String uri, final String gameName, final String name, final String desc, final String label, final String screenshot, String watermarkState, String categoryId, final ResultCallback callback) {
        // desc and screenshot are optional and are omitted when null. The other fields are put
        // whatever their value, and buildRequestBody later drops any of them that are null.
        final Map<String, String> params = new HashMap<>();
        params.put("uri", uri);
        params.put("gameName", gameName);
        params.put("label", label);
        params.put("name", name);
        params.put("categoryId", categoryId);
        if (desc != null) {
            params.put("desc", desc);
        }
        if (screenshot != null) {
            params.put("screenshot", screenshot);
        }
        params.put("watermarkState", watermarkState);
        // The map is completed with _t inside the callback, so everything put above is in place
        // before signing.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/gamezone/upload/upload.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }

    /**
     * 游戏锦集查询上传视频
     *
     * @param type       类型
     * @param pagesize   pagesize
     * @param breakppint 游标
     * @param callback   结果回调接口
     * @return errCode
     */
    public int getGameZoneUploadList(int type, final int pagesize, String breakppint, final ResultCallback callback) {
        // breakpoint carries the cursor for the page to read and is put even when null; type also
        // decides the state forced on items below.
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("pageSize", String.valueOf(pagesize));
        params.put("breakpoint", breakppint);
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/gamezone/upload/get-list.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    // The whole reply is read from data: items is the list, count and breakpoint
                    // are page-level values.
                    JSONObject data = jsonObject.optJSONObject("data");
                    ArrayList<RecordVideoInfo> list = new ArrayList<>();
                    if (data != null) {
                        JSONArray items = data.optJSONArray("items"); // 视频列表
                        int index = data.optInt("count");
                        String breakppint = data.optString("breakpoint");//游标
                        if (items != null) {
                            int itemLength = items.length();
                            for (int i = 0; i < itemLength; i++) {
                                // Each item is built from its JSON object and then stamped with
                                // the page values: index gets count and author gets breakpoint.
                                // Example: count 42 and breakpoint "abc" give index 42 and author
                                // "abc" on every item of that page.
                                RecordVideoInfo recordVideoInfo = new RecordVideoInfo(items.optJSONObject(i));
                                recordVideoInfo.index = index;
                                recordVideoInfo.author = breakppint;
                                // When the list was requested with type equal to STATUS_OK, every
                                // returned item is marked STATUS_OK, whatever state its
                                // constructor set.
                                if (type == RecordVideoInfo.STATUS_OK) {
                                    recordVideoInfo.state = RecordVideoInfo.STATUS_OK;
                                }
                                list.add(recordVideoInfo);
                            }
                        }
                    }
                    // An empty list is delivered when data or items is missing, so onSuccess
                    // always receives a list here.
                    notifySuccess(callback, list);
                }
            }
        });
        return 0;
    }

    /**
     * 游戏锦集视频上传删除
     *
     * @param videoId  视频id
     * @param callback 结果回调接口
     * @return errCode
     */
    public int deleteGameZoneVideo(final String videoId, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    // videoId is the only field specific to this request; the rest comes from the
                    // shared helpers.
                    Map<String, String> params = new HashMap<>();
                    params.put("videoId", videoId);
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/gamezone/upload/delete.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }

    /**
     * token校验，判断是否过期
     *
     * @param callback 结果回调接口
     * @return errCode
     */
    public int verifyToken(final ResultCallback callback) {
        // Only a code 0 reply reaches onSuccess. A 401 reply also posts ReLoginEvent through
        // handleErrorCode, and since both are queued on the main looper, that event runs before
        // onFailure.
        Map<String, String> params = new HashMap<>();
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/token/verify.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
        return 0;
    }

    /**
     * 禁言
     *
     * @param roomId   房间ID
     * @param uid      账户ID
     * @param callback 结果回调接口
     * @return errCode
     */
    public int banChatUser(final long roomId, final long uid, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    Map<String, String> params = null;
                    params = new HashMap<>();
                    // roomId and uid go in as decimal text, e.g. 123L becomes "123".
                    params.put("roomId", String.valueOf(roomId));
                    params.put("uid", String.valueOf(uid));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/chat/privilege/ban.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }

    /**
     * Queries a fixed URL outside apiHost with no parameters or signature. After any HTTP response
     * it ends in onSuccess, even for an error status or an unreadable body; only a transport
     * failure reaches onFailure.
     */
    public int fetchPushServer(final ResultCallback callback) {
        OkHttpClientManager.getInstance().get("https://dnlive.fastcdn.com/dnionpush", (Map) null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PagedResult pagedResult = new PagedResult();
                // data starts as an empty list, so callers always get a list, holding one server
                // or none.
                pagedResult.data = new ArrayList<String>();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Picks one server: the first entry of "sug" when that array is non-empty,
                    // otherwise the first entry of "bak". getJSONArray throws when a key is
                    // absent, so "bak" is read only when "sug" exists and is empty. Example:
                    // {"sug":[],"bak":["h1","h2"]} yields ["h1"].
                    JSONArray array = jsonObject.getJSONArray("sug");
                    if (array != null && array.length() > 0) {
                        ((ArrayList) pagedResult.data).add(array.getString(0));
                    } else {
                        array = jsonObject.getJSONArray("bak");
                        if (array != null && array.length() > 0) {
                            ((ArrayList) pagedResult.data).add(array.getString(0));
                        }
                    }
                } catch (JSONException e) {
                }

                // Reached after any JSONException as well, so a body that is not JSON still
                // produces onSuccess with an empty list.
                notifySuccess(callback, pagedResult);
            }
        });
        return 0;
    }

    /**
     * Timestamped, signed POST carrying roomId, appName and packageName.
     */
    public int sendRecDurationHeartbeat(final long roomId, String liveSourceId, final String appName, final String packageName, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("_t", timestamp);
                    params.put("appName", appName);
                    params.put("packageName", packageName);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/rec-duration/heartbeat.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }

    /**
     * Unsigned GET: common fields only, with channelId sent under the key roomId.
     */
    public int getOnlineCount(final long channelId, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(channelId));
        addCommonParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/room/get-online-count.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
        return 0;
    }

    /**
     * Unlike goOnline, a null panelName is not replaced by an empty string, so buildRequestBody
     * leaves the field out of the form.
     */
    public int updateLiveGame(final long id, final String name, final String panelName, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("roomId", String.valueOf(id));
                    params.put("gameName", name);
                    params.put("panelName", panelName);
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/live-room/update-game.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }

    /**
     * Posts to chatHost rather than apiHost. The map is filled before the timestamp request and
     * completed with _t inside the callback.
     */
    public int sendChatMessage(final long id, final String content, final ResultCallback callback) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(id));
        params.put("content", content);
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.chatHost + "chat/send.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }

    /**
     * Signed GET to chatHost; style is fixed at 2 and breakpoint is added only when non-null, so a
     * first-page request leaves it out.
     */
    public int getChatMessages(long channelId, String breakpoint, final ResultCallback callback) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(channelId));
        // addCommonParams overwrites _ltn a moment later with its own current time, so the value
        // put here does not reach the request.
        params.put("_ltn", String.valueOf(System.currentTimeMillis()));
        params.put("style", String.valueOf(2));
        if (breakpoint != null) {
            params.put("breakpoint", breakpoint);
        }
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.chatHost + "chat/get.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
        return 0;
    }

    /**
     * 上传完成后调用
     *
     * @param type       类型
     * @param targetKey  targetKey
     * @param uri        结果uri
     * @param transferId index
     * @param callback   结果回调接口
     */
    public void notifyUpload(final String type, final String targetKey,
                             final String uri, final String transferId, final ResultCallback callback) {
        // Timestamped, signed POST; transferId is sent under the key index.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("type", type);
                    params.put("targetKey", targetKey);
                    params.put("uri", uri);
                    params.put("index", transferId);
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/upload/notify.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取分享信息
     *
     * @param type      类型
     * @param targetKey targetKey
     * @param callback  结果回调接口
     */
    public void getShareInfo(final String type, String targetKey, final ResultCallback callback) {
        // Signed GET whose reply is reshaped into a ChannelInfo instead of being passed through as
        // raw JSON.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("targetKey", targetKey);
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/share/info.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    ChannelInfo channelInfo = new ChannelInfo();
                    // A missing data or shareInfo object still delivers an empty ChannelInfo to
                    // onSuccess.
                    if (dataObject != null) {
                        JSONObject infoObject = dataObject.optJSONObject("shareInfo");
                        if (infoObject != null) {
                            ArrayList<Integer> sourceIds = new ArrayList<>();
                            JSONArray array = infoObject.optJSONArray("source");
                            if (array != null) {
                                // Entries are read with optInt, so an entry that cannot be read as
                                // a number becomes 0 in the ids list.
                                for (int i = 0; i < array.length(); i++) {
                                    sourceIds.add(array.optInt(i));
                                }
                            }
                            channelInfo.title = infoObject.optString("thumbnail");
                            channelInfo.icon = infoObject.optString("title");
                            channelInfo.cover = infoObject.optString("url");
                            channelInfo.subtitle = infoObject.optString("content");
                            channelInfo.ids = sourceIds;
                        }
                    }
                    notifySuccess(callback, channelInfo);
                }
            }
        });
    }

    /**
     * 获取房间管理列表
     *
     * @param callback 结果回调接口
     */
    public void getRoomManagers(String roomId, final ResultCallback callback) {
        // Signed GET; the reply is expected to hold data.managerList, with a rank object on every
        // entry.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("roomId", roomId);
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/rec/room/manager/list.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    JSONArray array = dataObject.optJSONArray("managerList");
                    ArrayList<UserCard> admins = new ArrayList<UserCard>(array.length());
                    // Each manager becomes a UserCard with uid, nickname, avatar and gender copied
                    // as strings and point taken from rank.point; the list keeps the server's
                    // order.
                    for (int i = 0, n = array.length(); i < n; i++) {
                        JSONObject adminObject = array.optJSONObject(i);
                        UserCard admin = new UserCard();
                        admin.uid = adminObject.optString("uid");
                        admin.nickname = adminObject.optString("nickname");
                        admin.avatar = adminObject.optString("avatar");
                        admin.gender = adminObject.optString("gender");

                        JSONObject rankObject = adminObject.optJSONObject("rank");
                        admin.point = rankObject.optInt("point");
                        admins.add(admin);
                    }
                    notifySuccess(callback, admins);
                }
            }
        });
    }

    /**
     * 添加房间管理
     *
     * @param callback 结果回调接口
     */
    public void addRoomManager(final String keyword, final ResultCallback callback) {
        // Managers are added by keyword, while removeRoomManager takes a uid.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("keyword", keyword);
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/rec/room/manager/add.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 移除房间管理
     *
     * @param callback 结果回调接口
     */
    public void removeRoomManager(final String uid, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    // Only uid and _t are request-specific; the room is not named in the
                    // parameters.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", uid);
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/rec/room/manager/delete.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取黑名单列表
     *
     * @param callback 结果回调接口
     */
    public void getBlacklist(String roomId, String keyword, String breakpoint, final ResultCallback callback) {
        // Signed GET; keyword and breakpoint are put even when null.
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("keyword", keyword);
        params.put("breakpoint", breakpoint);
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/room/blacklist/get-list.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PagedResult pagedResult = new PagedResult();
                JSONObject jsonObject = parseResponse(callback, response, pagedResult);
                if (jsonObject != null) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // pageCount comes from count and cursor from breakpoint; cursor is the value
                    // that goes back as the breakpoint parameter to read the next page.
                    pagedResult.pageCount = dataObject.optInt("count");
                    pagedResult.cursor = dataObject.optString("breakpoint");

                    JSONArray array = dataObject.optJSONArray("items");
                    ArrayList<UserCard> blacks = new ArrayList<UserCard>(array.length());
                    for (int i = 0, n = array.length(); i < n; i++) {
                        JSONObject blackObject = array.optJSONObject(i);
                        UserCard black = new UserCard();
                        black.uid = blackObject.optString("uid");
                        black.nickname = blackObject.optString("nickname");
                        black.avatar = blackObject.optString("avatar");
                        black.gender = blackObject.optString("gender");

                        // Each entry is expected to carry both rank and meta objects;
                        // meta.silentTypeName is read here but not in the manager list.
                        JSONObject rankObject = blackObject.optJSONObject("rank");
                        black.point = rankObject.optInt("point");

                        JSONObject metaObject = blackObject.optJSONObject("meta");
                        black.silentTypeName = metaObject.optString("silentTypeName");
                        blacks.add(black);
                    }
                    // The UserCard list replaces the raw data text that parseResponse stored in
                    // pagedResult.
                    pagedResult.data = blacks;
                    notifySuccess(callback, pagedResult);
                }
            }
        });
    }

    /**
     * 自由发言
     *
     * @param callback 结果回调接口
     */
    public void freeChatPrivilege(final String roomId, final String keyword, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    // roomId and keyword are put even when null; buildRequestBody then omits a
                    // null one from the form.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("roomId", roomId);
                    params.put("keyword", keyword);
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/chat/privilege/free.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 关闭摄像头
     *
     * @param callback 结果回调接口
     */
    public void closeCamera(final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // The room comes from ShaPreUtil.getRoomId, read inside the timestamp
                    // callback, so it uses whatever room is stored when the timestamp arrives, not
                    // when closeCamera was called.
                    params.put("roomId", String.valueOf(ShaPreUtil.getInstance().getRoomId()));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/live-room/close-camera.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取话题列表
     *
     * @param callback 结果回调接口
     */
    public void getTopicRecList(final ResultCallback callback) {
        // Signed GET; the PagedResult is built only after success, so on a server error onResult
        // receives null as its third argument.
        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/space/topic/rec/list.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    PagedResult pagedResult = new PagedResult();
                    // code is always 0 at this point, since parseResponse returns the object only
                    // for that code.
                    pagedResult.message = jsonObject.optString("message");
                    pagedResult.index = jsonObject.optInt("code");

                    // items always holds exactly two lists in fixed order: index 0 for hotTopic
                    // and index 1 for userTopic, both present even when empty. Example: data with
                    // two hotTopic objects and no userTopic key gives lists of sizes 2 and 0.
                    ArrayList<List<Topic>> items = new ArrayList<List<Topic>>(2);
                    ArrayList<Topic> hotTopics = new ArrayList<Topic>();
                    ArrayList<Topic> userTopics = new ArrayList<Topic>();
                    items.add(hotTopics);
                    items.add(userTopics);
                    pagedResult.items = items;

                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        JSONArray array1 = dataObject.optJSONArray("hotTopic");
                        if (array1 != null) {
                            for (int i = 0, n = array1.length(); i < n; i++) {
                                JSONObject obj = array1.optJSONObject(i);
                                // Null array entries are skipped instead of failing the whole
                                // list.
                                if (obj != null) {
                                    hotTopics.add(new Topic(obj.optInt("id"), obj.optString("icon"), obj.optString("title"), obj.optString("content"), obj.optInt("count")));
                                }
                            }
                        }

                        JSONArray array2 = dataObject.optJSONArray("userTopic");
                        if (array2 != null) {
                            for (int i = 0, n = array2.length(); i < n; i++) {
                                JSONObject obj = array2.optJSONObject(i);
                                if (obj != null) {
                                    userTopics.add(new Topic(obj.optInt("id"), obj.optString("icon"), obj.optString("title"), obj.optString("content"), obj.optInt("count")));
                                }
                            }
                        }
                    }
                    notifySuccess(callback, pagedResult);
                }
            }
        });
    }

    /**
     * 创建小房间
     *
     * @param callback 结果回调接口
     */
    public void createMicRoom(final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Only _t, the common fields and the token are sent; the request names no
                    // room.
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/manage/create.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取小房间
     *
     * @param callback 结果回调接口
     */
    public void getMicRoom(final long roomId, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Signed GET; the raw reply JSON goes to onSuccess.
        params.put("roomId", String.valueOf(roomId));
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/mic/room/get.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
    }

    /**
     * 更新小房间是否公开
     *
     * @param callback 结果回调接口
     */
    public void updateMicDisplay(final long roomId, final boolean isDisplay, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("roomId", String.valueOf(roomId));
                    // display is sent as "1" or "0", not "true" or "false".
                    params.put("display", String.valueOf(isDisplay ? 1 : 0));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/manage/update-display.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新麦房名字
     *
     * @param roomId   麦房id
     * @param name     房间名字
     * @param callback 结果回调接口
     */
    public void updateMicRoomName(final long roomId, final String name, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("roomId", String.valueOf(roomId));
                    // Timestamped, signed POST; a null name is dropped from the form by
                    // buildRequestBody.
                    params.put("name", name);
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/manage/update-name.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新麦房游戏名
     *
     * @param roomId   麦房id
     * @param gameName 游戏名
     * @param callback 结果回调接口
     */
    public void updateMicGame(final long roomId, final String gameName, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("roomId", String.valueOf(roomId));
                    // Same flow as updateMicRoomName, with gameName as the changed field.
                    params.put("gameName", gameName);
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/manage/update-game.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新麦房容量
     *
     * @param roomId   麦房id
     * @param capacity 房间容量
     * @param callback 结果回调接口
     */
    public void updateMicCapacity(final long roomId, final int capacity, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("roomId", String.valueOf(roomId));
                    // capacity is sent as its decimal text.
                    params.put("capacity", String.valueOf(capacity));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/manage/update-capacity.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 进入麦房
     *
     * @param roomId   麦房id
     * @param callback 结果回调接口
     */
    public void enterMicRoom(final long roomId, final String key, final String field, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("roomId", String.valueOf(roomId));
                    // key and field are optional: a null or empty value leaves key or _f out of
                    // the map, and so out of the signature as well.
                    if (!TextUtils.isEmpty(key)) {
                        params.put("key", key);
                    }
                    if (!TextUtils.isEmpty(field)) {
                        params.put("_f", field);
                    }
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/enter.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 离开麦房
     *
     * @param roomId   麦房id
     * @param callback 结果回调接口
     */
    public void leaveMicRoom(final long roomId, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/leave.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 心跳
     *
     * @param roomId   麦房id
     * @param callback 结果回调接口
     */
    public void heartbeatMicRoom(final long roomId, final int v, final int n, final ResultCallback callback) {
        // Signs differently from the other calls: it adds _appSource and the token itself and
        // computes _sign with ApiConfig.signWithKey and the key from CSRtcEngineGetKey instead of
        // calling addSignedParams. The parameters then go out as a GET.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("_t", timestamp);
                    params.put("v", String.valueOf(v));
                    params.put("n", String.valueOf(n));
                    // appSource is null until setAppSource runs.
                    params.put("_appSource", appSource);
                    addCommonParams(params);
                    String token = ShaPreUtil.getInstance().getToken();
                    if (!TextUtils.isEmpty(token)) {
                        params.put("token", token);
                    }
                    // _sign is computed from the map as it stands, so the token and every other
                    // field must be put before this line to be covered.
                    params.put("_sign", ApiConfig.signWithKey(CSRtcEngineGetKey.getAgoraAppKey(), params));
                    OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/mic/room/heartbeat/beat.htm", params, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 踢人
     *
     * @param roomId   麦房id
     * @param uid      用户id
     * @param callback 结果回调接口
     */
    public void kickMicUser(final long roomId, final long uid, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // roomId and uid go as decimal text; the reply JSON is passed through.
                    params.put("roomId", String.valueOf(roomId));
                    params.put("uid", String.valueOf(uid));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/manage/kick.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 送礼物
     *
     * @param roomId   麦房id
     * @param uid      用户id
     * @param callback 结果回调接口
     */
    public void sendMicGift(final long roomId, final int giftId, final long uid, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // roomId, uid and giftId go as decimal text.
                    params.put("roomId", String.valueOf(roomId));
                    params.put("uid", String.valueOf(uid));
                    params.put("giftId", String.valueOf(giftId));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/gift/send.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置订阅/取消订阅主播
     *
     * @param uid      用户id
     * @param callback 结果回调接口
     */
    public void setSubscribed(final long uid, final boolean subscribe, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", String.valueOf(uid));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    // The same signed body goes to one of two paths chosen by subscribe.
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + (subscribe ? "api/subscriber/subscribe.htm" : "api/subscriber/unsubscribe.htm"), requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取简要用户信息
     *
     * @param uid      用户id
     * @param callback 结果回调接口
     */
    public void getMicUserSimple(final long roomId, final long uid, final ResultCallback callback) {
        // Same parameters as getMicUser but a different path.
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        params.put("uid", String.valueOf(uid));
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/mic/room/user/get-simple.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
    }

    /**
     * 获取详细用户信息
     *
     * @param uid      用户id
     * @param callback 结果回调接口
     */
    public void getMicUser(final long roomId, final long uid, final ResultCallback callback) {
        // Signed GET returning the raw reply JSON.
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        params.put("uid", String.valueOf(uid));
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/mic/room/user/get.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
    }

    /**
     * 投诉房间
     *
     * @param roomId   房间id
     * @param location 投诉类型
     * @param callback 结果回调接口
     */
    public void reportMicRoom(final long roomId, final String location, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // The location argument is sent under the key type.
                    params.put("type", location);
                    params.put("roomId", String.valueOf(roomId));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/report.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 投诉用户
     *
     * @param reportedUid 被投诉用户
     * @param type        投诉类型
     * @param callback    结果回调接口
     */
    public void addReport(final long reportedUid, final int type, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // reportedUid and type go as decimal text.
                    params.put("reportedUid", String.valueOf(reportedUid));
                    params.put("type", String.valueOf(type));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/report/add.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取可选择标签列表
     *
     * @param categoryId 分类id
     * @param callback   结果回调接口
     */
    public void getGameZoneLabels(String categoryId, final ResultCallback callback) {
        // Signed GET; categoryId is put as given.
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        addCommonParams(params);
        addSignedParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/gamezone/upload/get-labels.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
    }

    /**
     * 获取话题列表
     *
     * @param categoryId 分类id
     * @param callback   结果回调接口
     */
    public void getTopicRecListByCategory(String categoryId, final ResultCallback callback) {
        // Uses the same path as getTopicRecList with categoryId added, but hands back the raw JSON
        // instead of the two-list PagedResult.
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", categoryId);
        addCommonParams(params);
        addSignedParams(params);

        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/space/topic/rec/list.htm", params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {
                    notifySuccess(callback, jsonObject);
                }
            }
        });
    }

    /**
     * 批量订阅主播
     *
     * @param uids     uids
     * @param callback 结果回调接口
     */
    public void multiSubscribe(String uids, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(final String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // uids is passed through as one string; this method does no splitting or
                    // joining.
                    params.put("uids", uids);
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/subscriber/multi-subscribe.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param uid      用户id
     * @param callback 结果回调接口
     */
    public void getUserCard(long uid, final ResultCallback callback) {
        // Unsigned GET: common fields only. When data is present, userCardInfo is expected inside
        // it.
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        addCommonParams(params);
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/user-card/get.htm", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = parseResponse(callback, response, null);
                if (jsonObject != null) {

                    // When data is absent, an empty UserCard still reaches onSuccess.
                    UserCard userCard = new UserCard();
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        JSONObject userCardObject = dataObj.optJSONObject("userCardInfo");
                        userCard.uid = userCardObject.optString("uid");
                        userCard.nickname = userCardObject.optString("nickname");
                        userCard.avatar = userCardObject.optString("avatar");
                        userCard.gender = userCardObject.optString("gender");
                        userCard.professional = userCardObject.optInt("professional");
                        JSONObject metaObject = userCardObject.optJSONObject("meta");
                        // meta is optional; roomId is copied only when it exists.
                        if (metaObject != null) {
                            userCard.roomId = metaObject.optString("roomId");
                        }
                    }
                    notifySuccess(callback, userCard);
                }
            }
        });
    }

    /**
     * 拒绝所有连麦邀请
     *
     * @param callback 结果回调接口
     */
    public void refuseAllInvites(final String keys, final ResultCallback callback) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(final String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(callback);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // keys is sent as a single string.
                    params.put("keys", keys);
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignedParams(params);
                    FormBody requestBody = buildRequestBody(params);
                    OkHttpClientManager.getInstance().post(ApiConfig.apiHost + "api/mic/room/invite/refuse-all.htm", requestBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jsonObject = parseResponse(callback, response, null);
                            if (jsonObject != null) {
                                notifySuccess(callback, jsonObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Overwrites any earlier values for these five keys, including an _ltn the caller set. _ltn is
     * the device clock in milliseconds, separate from the server _t. MODEL, identifier or
     * appVersion may be null; nulls are skipped in POST bodies by buildRequestBody.
     */
    private void addCommonParams(Map<String, String> params) {
        params.put("_modelName", Build.MODEL);
        params.put("_appkey", "YOUR_APP_KEY");
        params.put("_identifier", identifier);
        params.put("_appVersion", appVersion);
        params.put("_ltn", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Must run after every other field is in the map, because _sign is computed over the map as it
     * stands here. The token goes in only when non-empty, so a logged-out request is signed
     * without it.
     */
    private void addSignedParams(Map<String, String> params) {
        String token = ShaPreUtil.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        params.put("_sign", ApiConfig.sign(params));
    }

    /**
     * Copies every non-null entry into a form body; nulls are skipped because FormBody.Builder.add
     * does not accept a null value. HashMap order is unspecified, so the field order in the body
     * follows no fixed sequence.
     */
    private FormBody buildRequestBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> iterator = params.keySet().iterator();
        String key;
        String value;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = params.get(key);
            if (value != null) {
                builder.add(key, value);
            }
        }
        return builder.build();
    }

    /**
     * 获取时间戳
     *
     * @param callback 时间戳回调，失败时传入null
     */
    public int fetchTimestamp(final TimestampCallback callback) {
        // GETs the server time with no parameters. onTimestamp gets the body only when the status
        // is successful and the whole body is digits: "12345" passes, while "12345\n" or a JSON
        // object fails and gives null. A transport failure also gives null. The callback runs on
        // whatever thread OkHttpClientManager delivers to; only ApiHandler moves results to the
        // main thread.
        OkHttpClientManager.getInstance().get(ApiConfig.apiHost + "api/timestamp/get.htm", (Map) null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onTimestamp(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads and closes the body; the return after a match skips the close
                    // below.
                    String timestamp = response.body().string();
                    if (digitsPattern.matcher(timestamp).matches()) {
                        callback.onTimestamp(timestamp);
                        return;
                    }
                }
                // Reached on a non-success status or a non-digit body; closing covers the case
                // where the body was never read.
                response.close();
                callback.onTimestamp(null);
            }
        });
        // Always -1; the timestamp arrives only through the callback.
        return -1;
    }

    /**
     * 请求失败
     */
    private void notifyNetworkError(ResultCallback callback) {
        // Queues what 1 with the bare callback as obj, which ApiHandler reports as onFailure(1,
        // the network-error string resource). A null callback queues nothing.
        if (callback != null) {
            Message msg = handler.obtainMessage(1);
            msg.obj = callback;
            msg.sendToTarget();
        }
    }

    /**
     * 请求成功
     */
    private void notifySuccess(ResultCallback callback, Object data) {
        if (callback != null) {
            // Queues what 2 with a two-element array, which ApiHandler unpacks into
            // onSuccess(data) on the main thread; two elements keep it out of the three-element
            // server-error path.
            Message msg = handler.obtainMessage(2);
            msg.obj = new Object[]{callback, data};
            msg.sendToTarget();
        }
    }

    /**
     * 解析JSONObject，并做校验
     */
    private JSONObject parseResponse(ResultCallback callback, Response response, PagedResult paged) {
        // Returns the JSON object only when the body parses and its code is 0; otherwise it queues
        // one failure Message and returns null. A non-2xx status queues what = status with
        // [callback, reason] and gives onFailure(status, reason). An unparseable body queues what
        // -1 and gives onFailure(-1, ""). Code c other than 0 queues what = c with [callback,
        // message, paged] and gives onFailure(c, message) then onResult(c, message, paged).
        JSONObject dataobj = null;
        if (response == null || response.isSuccessful()) {
            try {
                dataobj = new JSONObject(response.body().string());
            } catch (Exception e) {
            }
            if (dataobj == null) {
                Message msg = handler.obtainMessage(-1);
                msg.obj = callback;
                msg.sendToTarget();
            } else {
                // A missing code defaults to -1, which is non-zero and so reported as an error;
                // being in a three-element array, it reaches onFailure(-1, message) instead of the
                // unparseable-body branch.
                int code = dataobj.optInt("code", -1);
                String message = dataobj.optString("message", "");
                // optString on an object or array value returns its JSON text, so paged.data holds
                // the raw payload as a string until a caller replaces it.
                String data = dataobj.optString("data");
                // paged is filled before the code check, so success handlers and onResult on error
                // both see the code and message.
                if (paged != null) {
                    paged.index = code;
                    paged.message = message;
                    paged.data = data;
                }
                if (handleErrorCode(callback, code, message)) {
                    Message msg = handler.obtainMessage(code);
                    msg.obj = new Object[]{callback, message, paged};
                    msg.sendToTarget();
                } else {
                    return dataobj;
                }
            }
        } else {
            // The body is not read on this path, so the response is closed explicitly.
            response.close();
            Message msg = handler.obtainMessage(response.code());
            msg.obj = new Object[]{callback, response.message()};
            msg.sendToTarget();
        }

        return null;
    }

    /**
     * 返回码处理
     *
     * @return true:需要回调，false:无需再回调，告诉UI层处理了
     */
    private boolean handleErrorCode(ResultCallback callback, int code, final String message) {
        // Returns false only for code 0, meaning success and no Message. 401 and 403 still return
        // true, so onFailure fires as well as the side effect. Example: code 403 with message m
        // queues a toast of m, then parseResponse queues onFailure(403, m); both run on the main
        // looper in that order.
        boolean need2CallbackUI = true;

        if (code == 401) {
            // The re-login event is skipped only when a non-null callback's allowCallback()
            // returns false; onFailure still runs either way.
            if (callback == null || callback.allowCallback()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted through the handler so the bus post happens on the main thread.
                        RxBusHelper.post2(new ReLoginEvent(RecordManager.getInstance().getApplication()));
                    }
                });
            }
        } else if (code == 403) {
            // The server's message text is shown as it is; an empty message still produces the
            // toast call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 提示toast
                    CommonUtils.showAppToast(message);
                }
            });
        } else if (code == 0) {
            need2CallbackUI = false;
        }
        return need2CallbackUI;
    }

    /**
     * Receives the server timestamp as a digit string, or null after a transport failure, a
     * non-success status or a non-digit body.
     */
    public static interface TimestampCallback {
        void onTimestamp(String timestamp);
    }

    /**
     * Bound to the main looper, so every ResultCallback method called here runs on the UI thread,
     * whichever thread queued the Message. what -1, 1 and 2 are internal kinds; any other value is
     * an HTTP status or a server code.
     */
    private static class ApiHandler extends Handler {

        /**
         * Weak, so the handler alone does not keep RecordApi reachable; a collected instance makes
         * handleMessage drop the Message.
         */
        private WeakReference<RecordApi> host;

        public ApiHandler(RecordApi apiInstance) {
            super(Looper.getMainLooper());
            host = new WeakReference<RecordApi>(apiInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordApi instance = host.get();
            if (instance == null) {
                return;
            }
            final ResultCallback callback;
            final Object data;
            final Object[] extra;
            String message;
            // A three-element array always carries a server error code, which may equal one of the
            // internal types above, so it goes straight to the default branch.
            boolean serverError = msg.obj instanceof Object[] && ((Object[]) msg.obj).length > 2;
            // Example: the reply {"code":2,"message":"m"} queues what 2 with three elements;
            // without the guard it would reach case 2 and call onSuccess with m as the data.
            switch (serverError ? 0 : msg.what) {
                // Body missing or not JSON; obj is the bare callback and no message text is
                // available.
                case -1:
                    callback = (ResultCallback) msg.obj;
                    if (callback != null) {
                        callback.onFailure(-1, "");
                    }
                    break;
                // Transport failure from notifyNetworkError, including a missing timestamp; the
                // text comes from a string resource.
                case 1:
                    callback = (ResultCallback) msg.obj;
                    if (callback != null) {
                        callback.onFailure(1, RecordManager.getInstance().getString(R.string.csrec_unalbe_user_network));
                    }
                    break;
                // Success; obj is the [callback, data] pair from notifySuccess.
                case 2:
                    extra = (Object[]) msg.obj;
                    callback = (ResultCallback) extra[0];
                    data = extra[1];

                    if (callback != null) {
                        callback.onSuccess(data);
                    }

                    break;
                // HTTP statuses arrive here as two-element arrays and server codes as
                // three-element arrays. onResult is called only for the latter, after onFailure,
                // and its third argument is null when the caller passed no PagedResult.
                default:
                    extra = (Object[]) msg.obj;
                    callback = (ResultCallback) extra[0];
                    message = (String) extra[1];
                    if (callback != null) {
                        callback.onFailure(msg.what, message);

                        if (extra.length > 2) {
                            callback.onResult(msg.what, message, extra[2]);
                        }
                    }
                    break;
            }
        }
    }
}
