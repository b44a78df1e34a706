/*
 * Client for the app's HTTP API. Each public method builds a parameter map, adds the shared device
 * fields and usually a token and `_sign`, sends the map through OkHttpClientManager as a GET query
 * or a POST form, and reports the outcome to an ApiActionHandler. Write requests first call
 * fetchTimestamp and put the digits-only server time under `_t`; only then do they sign and send,
 * and a missing timestamp ends the request as a network error. Responses pass through
 * parseResponse and handleErrorCode, which split code 0 (success) from server and HTTP errors.
 * Outcomes are posted as Messages to a DeliveryHandler on the main looper, so handler callbacks
 * run on the main thread. The Message `what` values form the contract between the posting helpers
 * and DeliveryHandler: 1 is a network error, 2 is a result, -1 is an unreadable body, and any
 * other value is an error code.
 */
package tv.miroro.record.network;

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

import tv.miroro.record.RecordManager;
import tv.miroro.record.R;
import tv.miroro.record.datastruct.AlrPubVideoInfo;
import tv.miroro.record.datastruct.ApiResponseInfo;
import tv.miroro.record.datastruct.MsgCountInfo;
import tv.miroro.record.datastruct.RecUploadQos;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.record.datastruct.Topic;
import tv.miroro.record.datastruct.UserCard;
import tv.miroro.record.event.BusProvider;
import tv.miroro.record.event.ReLoginEvent;
import tv.miroro.record.network.okhttp.OkHttpClientManager;
import tv.miroro.record.rtc.CSRtcEngineGetKey;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.ShaPreUtil;

public class ApiActionImpl implements ApiAction<ApiActionHandler>
{
	private static final String TAG = ApiActionImpl.class.getSimpleName();
    /**
     * Single shared instance, built on the first getInstance call. Building it also reads the
     * version name and creates the main-looper DeliveryHandler, so whatever RecordManager reports
     * at that moment is kept for the life of the instance.
     */
    private static ApiActionImpl instance = null;
    /**
     * Check on the timestamp body. matches() requires the entire string to be digits, so "12345"
     * passes, while "12345\n", "12a" and an empty body fail and are reported to the callback as a
     * null timestamp.
     */
    private Pattern digitsPattern = Pattern.compile("\\d+");
    
    public boolean enabled = false;
    
    /**
     * Read once in the constructor. It is sent as `_appVersion` by addCommonParams and embedded in
     * the user agent, so later changes to the reported version are not picked up.
     */
    private String appVersion;
    /**
     * Cached user agent. It is null until getUserAgent first builds it; after that the same string
     * is returned on every call.
     */
    private String userAgent = null;
    /**
     * Sent as `_identifier` by addCommonParams. It stays null until setIdentifier runs, and
     * buildFormBody then leaves the key out of POST bodies.
     */
    private String identifier;
    
    /**
     * Set through setAppSource and read only by sendMicHeartbeat, which sends it as `_appSource`.
     * It stays null until set.
     */
    private String appSource;

    /**
     * Target of every Message that notifyNetworkError, deliverResult and parseResponse post.
     * Because it is bound to the main looper, ApiActionHandler callbacks run on the main thread
     * whichever thread produced the response.
     */
    private DeliveryHandler handler = null;

    /**
     * Private, so the only instance comes from getInstance. The DeliveryHandler keeps just a weak
     * reference back to this object.
     */
    private ApiActionImpl()
    {
        handler = new DeliveryHandler(this);
        appVersion = RecordManager.getInstance().getVersionName();
    }
    
    public static ApiActionImpl getInstance()
    {
        if (instance == null) {
            instance = new ApiActionImpl();
        }
        return instance;
    }
    
    /**
     * Builds the string lazily and caches it. The device model and OS release each fall back to
     * "UnKnown" when null, and both are URL-encoded as UTF-8. An encoding failure leaves that
     * value unencoded rather than aborting.
     */
    public String getUserAgent()
    {
        if (userAgent == null) {
            String deviceModel = Build.MODEL;
            deviceModel = (deviceModel != null) ? deviceModel : "UnKnown";
            try
            {
                deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
                // URLEncoder writes spaces as '+'. Turning those back into spaces keeps the model
                // readable: "Phone A1" encodes to "Phone+A1" and returns to "Phone A1". A literal
                // '+' in the model was already encoded as "%2B", so it is not affected.
                deviceModel = deviceModel.replace("+", " ");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            String deviceOS = Build.VERSION.RELEASE;
            deviceOS = (deviceOS != null) ? deviceOS : "UnKnown";
            try
            {
                // Unlike the model, the OS release keeps the '+' that URLEncoder produces for
                // spaces.
                deviceOS = URLEncoder.encode(deviceOS, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // Example: appVersion V, model "Phone A1" and release "13" give "Android
            // AcmeVideo/V(Phone A1,Android 13)". There is no space between the version and the
            // parenthesis.
            userAgent = "Android AcmeVideo/" + appVersion + "(" + deviceModel + ",Android " + deviceOS + ")";
            userAgent = userAgent.trim();
        }
        return userAgent;
    }

    
    /**
     * 设置请求设备的唯一标识
     * 
     * @param identifier
     */
    public void setIdentifier(String identifier)
    {
        // Stored as-is and read by addCommonParams when each later request is built. Requests
        // built before this call carry a null `_identifier`.
        this.identifier = identifier;
    }
    
    /**
     * The stored value reaches the server only through sendMicHeartbeat.
     */
    public void setAppSource(String source)
    {
    	appSource = source;
    }
    
    /**
     * Posts a timeline entry. It first fetches a server timestamp and then sends a signed form
     * carrying content, categoryId and, when present, attachments with pixels. The raw JSON object
     * is delivered on code 0.
     */
    @Override
    public void addTimelineHappen(final String content, final String attachments, final String pixels, final String categoryId, final ApiActionHandler handler) {
    	
    	// Parameters are built inside the callback, so `_t`, the common fields, `_ltn` and the
    	// signature all describe the same moment. When the timestamp fetch fails, onTimestamp gets
    	// null and the post is never sent.
    	fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                	Map<String, String> params = new HashMap<String, String>();
                    params.put("content", content);
                    params.put("categoryId", categoryId);
                    params.put("_t", timestamp);
                    // pixels travels only together with attachments. With empty or null
                    // attachments neither key is added, and a null pixels value would be dropped
                    // by buildFormBody anyway.
                    if (!TextUtils.isEmpty(attachments)) {
                    	params.put("attachments", attachments);
                    	params.put("pixels", pixels);
                    }
                    
                    // The order matters. addCommonParams fills the device fields first;
                    // addSignature then adds the token and computes `_sign` over the whole map.
                    // Any key put after addSignature would not be covered by the signature.
                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/rec/space/timeline/happen/add.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // parseResponse has already posted any error or unreadable-body
                            // message. A null return therefore means there is nothing left to
                            // deliver, and only a code 0 reply reaches deliverResult.
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                    
                }
            }
        });
    }

    /**
     * Asks for unread message counts with a GET that carries the token (when present) and the
     * common fields but no `_sign`. The counts are delivered as MsgCountInfo inside an
     * ApiResponseInfo.
     */
    @Override
    public void getUnreadMessageCount(final ApiActionHandler handler) {
    	Map<String, String> params = new HashMap<String, String>();
        String token = ShaPreUtil.getInstance().getToken();
        // The token is added only when non-empty, the same rule addSignature uses. Without one,
        // the request still goes out.
        if (token != null && token.length() > 0) {
            params.put("token", token);
        }
        addCommonParams(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/system-message/rec/get-unread-count-v2.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Passing result lets parseResponse fill code and message even on an error reply.
                // That same object then reaches onCodeResult.
                ApiResponseInfo result = new ApiResponseInfo();
                JSONObject jObject = parseResponse(handler, response, result);

                if (jObject != null) {
                    JSONObject data = jObject.optJSONObject("data");
                    MsgCountInfo msgCountInfo = new MsgCountInfo();
                    // When data is absent, a fresh MsgCountInfo is delivered with none of its
                    // counts set from the reply. optInt yields 0 for any single missing key.
                    if (data != null) {
                        msgCountInfo.timelineCommentCount = data.optInt("timelineCommentCount");
                        msgCountInfo.messageBoardCount = data.optInt("messageBoardCount");
                        msgCountInfo.count = data.optInt("count");
                    }
                    
                    // parseResponse first stored the raw data text in result.data; it is replaced
                    // here by the parsed counts.
                    result.data = msgCountInfo;
                    
                    deliverResult(handler, result);
                }
            }
        });
    }

    /**
     * Reports upload quality for a room with a signed GET. The return value 0 is fixed and says
     * nothing about the request.
     */
    @Override
    public int reportUploadQos(long roomId, int liveSourceId, RecUploadQos qos, final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        params.put("liveSourceId", String.valueOf(liveSourceId));
        params.put("type", String.valueOf(qos.type));
        params.put("speed", String.valueOf(qos.speed));
        params.put("backlogVideo", String.valueOf(qos.backlogVideo));
        params.put("backlogAudio", String.valueOf(qos.backlogAudio));
        params.put("_osVersion", qos.osVersion);
        params.put("bitrate", String.valueOf(qos.bitrate));
        params.put("pushIP", qos.pushIp);

        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/qos/rec.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                notifyNetworkError(handler);
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                // The body is delivered as a raw string without parseResponse. HTTP or server
                // error replies therefore reach onSuccess as text instead of onError.
                String body = response.body().string();
                deliverResult(handler, body);
            }
        });
        
        return 0;
    }

    /**
     * Requests a push address with a signed GET and delivers an ApiResponseInfo holding pushUrl
     * and liveSourceId.
     */
    @Override
    public int getRookiePushUrl(boolean focus, final ApiActionHandler handler)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("focus", String.valueOf(focus));

        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/live-room/get-rookie-push-url.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                notifyNetworkError(handler);
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                ApiResponseInfo result = new ApiResponseInfo();
                JSONObject jObject = parseResponse(handler, response, result);

                if (jObject != null)
                {
                    JSONObject data = jObject.optJSONObject("data");
                    // With no data object, pushUrl and liveSourceId stay unset and nothing is
                    // saved, but the result is still delivered. When data is present, a missing
                    // pushUrl becomes "" and a missing liveSourceId becomes 0.
                    if (data != null) {
                        String pushUrl = data.optString("pushUrl");
                        int liveSourceId = data.optInt("liveSourceId");
                        result.pushUrl = pushUrl;
                        result.liveSourceId = liveSourceId;
                        
                        // The whole raw data object goes to ShaPreUtil, not just the two fields
                        // copied into result.
                        ShaPreUtil.getInstance().saveRoomInfo(data);
                    }
                    
                    deliverResult(handler, result);
                }
            }
        });
        
        return 0;
    }

    /**
     * Puts a room online. The room fields go into a map built before the timestamp fetch; the
     * timestamp callback then completes, signs and posts it. The raw JSON is delivered.
     */
    @Override
    public int startLiveRoom(final int style, final long roomId, final int liveSourceId, final String gameName, final String roomName, final ApiActionHandler handler)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        params.put("liveSourceId", String.valueOf(liveSourceId));
        params.put("gameName", gameName);
        params.put("roomName", roomName);
        params.put("style", String.valueOf(style));
        
        fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    // The map captured from the enclosing method is extended here, once the
                    // timestamp has arrived. This means signing happens after every field is in
                    // place.
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/live-room/online.htm";
                    
                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback()
                    {
                        public void onFailure(Call call, IOException e)
                        {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException
                        {
                            JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null)
                            {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
        
        return 0;
    }

    /**
     * Takes a room offline through a timestamped, signed POST and delivers the raw JSON on code 0.
     */
    @Override
    public int stopLiveRoom(final long roomId, final ApiActionHandler handler)
    {
        fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);
                    
                    String url = MiroRoLuApiParams.apiBaseUrl + "api/live-room/offline.htm";
                    
                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback()
                    {
                        public void onFailure(Call call, IOException e)
                        {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException
                        {
                            JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null)
                            {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }


    /**
     * Asks for an upload token. It fetches a timestamp like the write requests, but sends the
     * signed map as a GET query instead of a form.
     */
    @Override
    public int getUploadToken(final ApiActionHandler handler, final int type)
    {
        fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", String.valueOf(type));
                    params.put("_t", timestamp);
                    addCommonParams(params);
                    addSignature(params);
                    
                    String url = MiroRoLuApiParams.apiBaseUrl + "api/upload/up-token.htm";
                    
                    OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback()
                    {
                        public void onFailure(Call call, IOException e)
                        {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException
                        {
                            JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null)
                            {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });

        return 0;
    }

    /**
     * Fetches the category panel with a signed GET that carries only the common fields and the
     * token. The raw JSON is delivered.
     */
    @Override
    public int getCategoryPanel(final ApiActionHandler handler)
    {
        Map<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        addSignature(params);
        
        String url = MiroRoLuApiParams.apiBaseUrl + "api/category-panel/get.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                notifyNetworkError(handler);
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                JSONObject jObject = parseResponse(handler, response, null);

                if (jObject != null)
                {
                    deliverResult(handler, jObject);
                }
            }
        });

        return 0;
    }

    /**
     * Looks up game suggestions for the given name with a signed GET. A null name is put into the
     * map as null.
     */
    @Override
    public int getGameSuggestions(String name, final ApiActionHandler handler)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);

        addCommonParams(params);
        addSignature(params);
        
        String url = MiroRoLuApiParams.apiBaseUrl + "api/game/suggest.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                notifyNetworkError(handler);
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                JSONObject jObject = parseResponse(handler, response, null);

                if (jObject != null)
                {
                    deliverResult(handler, jObject);
                }
            }
        });

        return 0;
    }

    /**
     * Updates a room announcement. It waits for a server timestamp, then posts id, announcement
     * and `_t` as a signed form.
     */
    @Override
    public int updateAnnouncement(final long id, final String announcement, final ApiActionHandler handler)
    {
        fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("_t", timestamp);
                    params.put("announcement", announcement);
                    params.put("id", String.valueOf(id));

                    addCommonParams(params);
                    addSignature(params);
                    
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/room/update-announcement.htm";
                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });

        return 0;
    }

    /**
     * Reads live points with a GET that carries only roomId and token: no common fields and no
     * `_sign`. The token is put even when it is null or empty.
     */
    @Override
    public int getLivePoint(final long roomId, final ApiActionHandler handler)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        params.put("token", ShaPreUtil.getInstance().getToken());

        String url = MiroRoLuApiParams.apiBaseUrl + "api/live-point/get.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                notifyNetworkError(handler);
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                JSONObject jObject = parseResponse(handler, response, null);

                if (jObject != null)
                {
                    deliverResult(handler, jObject);
                }
            }
        });

        return 0;
    }

    /**
     * Reads the live-point ranking with roomId, token and the common fields, unsigned. The token
     * is put even when empty.
     */
    @Override
    public int getLivePointRank(final long roomId, final ApiActionHandler handler)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        params.put("token", ShaPreUtil.getInstance().getToken());
        addCommonParams(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/live-point/bang.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                notifyNetworkError(handler);
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                JSONObject jObject = parseResponse(handler, response, null);

                if (jObject != null)
                {
                    deliverResult(handler, jObject);
                }
            }
        });

        return 0;
    }

    /**
     * Publishes an uploaded video. The fixed fields go into a final map before the timestamp
     * fetch; the callback adds `_t`, signs and posts it.
     */
    @Override
    public int uploadGameZoneVideo(final String uri, final String gameName, final String name, final String desc, final String label, final String screenshot, final String watermarkState, final String categoryId, final ApiActionHandler handler)
    {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uri", uri);
        params.put("gameName", gameName);
        params.put("label", label);
        params.put("name", name);
        params.put("categoryId", categoryId);
        // desc and screenshot are sent only when non-null. The other string fields are always put,
        // and any of them that is null is later dropped by buildFormBody.
        if (desc != null) {
            params.put("desc", desc);
        }
        if (screenshot != null) {
            params.put("screenshot", screenshot);
        }
        params.put("watermarkState", watermarkState);

        fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/gamezone/upload/upload.htm";

                    FormBody formBody = buildFormBody(params);

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });

        return 0;
    }

    /**
     * Lists uploaded videos page by page. A signed GET carries type, pageSize and breakpoint. The
     * reply's items become AlrPubVideoInfo objects, delivered as an ArrayList that is empty when
     * data or items are missing.
     */
    @Override
    public int getGameZoneUploadList(final int type, final int pageSize, final String breakpoint, final ApiActionHandler handler)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("breakpoint", breakpoint);

        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/gamezone/upload/get-list.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                notifyNetworkError(handler);
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                JSONObject jObject = parseResponse(handler, response, null);
                if (jObject != null)
                {
                    JSONObject jData = jObject.optJSONObject("data");

                    ArrayList<AlrPubVideoInfo> uploads = new ArrayList<AlrPubVideoInfo>();
                    if (jData != null) {
                        JSONArray items = jData.optJSONArray("items");
                        int count = jData.optInt("count");
                        String breakPoint = jData.optString("breakpoint");
                        // Each item receives the page's total count and the next-page breakpoint.
                        // The caller can read both from any element without a separate wrapper.
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                AlrPubVideoInfo video = new AlrPubVideoInfo(items.optJSONObject(i));
                                // index is the total count, not the item's position. A reply with
                                // count 37 and 10 items gives index 37 on all 10.
                                video.index = count;
                                video.breakpoint = breakPoint;
                                // When the listing type equals STATUS_OK, each video's state is
                                // forced to STATUS_OK, whatever the item JSON set.
                                if (type == AlrPubVideoInfo.STATUS_OK) {
                                    video.state = AlrPubVideoInfo.STATUS_OK;
                                }
                                uploads.add(video);
                            }
                        }
                    }

                    deliverResult(handler, uploads);
                }
            }
        });

        return 0;
    }

    /**
     * Deletes an uploaded video through a timestamped, signed POST carrying videoId.
     */
    @Override
    public int deleteGameZoneVideo(final String videoId, final ApiActionHandler handler)
    {
        fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("videoId", videoId);
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/gamezone/upload/delete.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });

        return 0;
    }

    /**
     * Checks the stored token with a signed GET. A 401 reply goes through handleErrorCode, which
     * may post a ReLoginEvent before onError reaches the caller.
     */
    @Override
    public int verifyToken(final ApiActionHandler handler)
    {
        Map<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        addSignature(params);
        
        String url = MiroRoLuApiParams.apiBaseUrl + "api/token/verify.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                notifyNetworkError(handler);
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                JSONObject jObject = parseResponse(handler, response, null);

                if (jObject != null)
                {
                    deliverResult(handler, jObject);
                }
            }
        });

        return 0;
    }

    /**
     * Bans a user from a room's chat through a timestamped, signed POST with roomId and uid.
     */
    @Override
    public int banChatUser(final long roomId, final long uid, final ApiActionHandler handler)
    {
        fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null)
                {
                    notifyNetworkError(handler);
                }
                else
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("uid", String.valueOf(uid));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/chat/privilege/ban.htm";
                    
                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback()
                    {
                        public void onFailure(Call call, IOException e)
                        {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException
                        {
                        	JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null)
                            {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
        
        return 0;
    }

    /**
     * Asks a fixed external address for a push server. This request has no common fields, token or
     * signature. It delivers an ApiResponseInfo whose data is a list of zero or one address
     * strings.
     */
    @Override
    public int getPushServer(final ApiActionHandler handler)
    {
    	OkHttpClientManager.getInstance().get("http://dnlive.fastcdn.com/dnionpush", (Map) null, new okhttp3.Callback()
    	{
    		public void onFailure(Call call, IOException e)
            {
                notifyNetworkError(handler);
            }

            public void onResponse(Call call, Response response) throws IOException
            {
            	ApiResponseInfo result = new ApiResponseInfo();
            	result.data = new ArrayList<String>();
                try
                {
                    // The body is parsed whatever the HTTP status. The first entry of "sug" wins;
                    // "bak" is read only when "sug" is missing or empty. A malformed body throws
                    // JSONException, which is swallowed and leaves the list empty.
                    JSONObject jo = new JSONObject(response.body().string());
                    JSONArray ja = jo.optJSONArray("sug");
                    if (ja != null && ja.length() > 0) {
                    	((ArrayList<String>)result.data).add(ja.getString(0));
                    } else {
                    	ja = jo.optJSONArray("bak");
                    	if (ja != null && ja.length() > 0) {
                    		((ArrayList<String>)result.data).add(ja.getString(0));
                    	}
                    }
                }
                catch (JSONException e)
                {
                }
            	
            	// Always delivered through onSuccess. A failed parse or empty arrays show up to
            	// the handler as an empty list rather than an error.
            	deliverResult(handler, result);
            }
    	});

        return 0;
    }

    /**
     * Sends a recording heartbeat for a room with the app and package names, as a timestamped,
     * signed POST.
     */
    @Override
    public int sendRecHeartbeat(final long roomId, final String time, final String appName, final String packageName, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            public void onTimestamp(final String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("_t", timestamp);
                    params.put("appName", appName);
                    params.put("packageName", packageName);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/rec-duration/heartbeat.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }

        });

        return 0;
    }

    /**
     * Reads a room's online count with roomId and the common fields. The token and `_sign` are not
     * added.
     */
    @Override
    public int getOnlineCount(final long roomId, final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        addCommonParams(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/room/get-online-count.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jObject = parseResponse(handler, response, null);
                if (jObject != null) {
                    deliverResult(handler, jObject);
                }
            }
        });

        return 0;
    }

    /**
     * Changes the game shown for a live room through a timestamped, signed POST.
     */
    @Override
    public int updateLiveGame(final long roomId, final String gameName, final ApiActionHandler handler)
    {
        fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null)
                {
                    notifyNetworkError(handler);
                }
                else
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("gameName", gameName);
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/live-room/update-game.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback()
                    {
                        public void onFailure(Call call, IOException e)
                        {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException
                        {
                            JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null)
                            {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });

        return 0;
    }

    /**
     * Posts a chat message to chatBaseUrl rather than apiBaseUrl. Like startLiveRoom, roomId and
     * content are put before the timestamp fetch and signed afterwards.
     */
    @Override
    public int sendChatMessage(final long roomId, final String msg, final ApiActionHandler handler)
    {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        params.put("content", msg);

        fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.chatBaseUrl + "chat/send.htm";
                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback()
                    {
                        public void onFailure(Call call, IOException e)
                        {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException
                        {
                        	JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null)
                            {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
        
        return 0;
    }

    /**
     * Reads chat messages from chatBaseUrl with a signed GET. A null breakpoint omits the key,
     * which requests messages without a breakpoint.
     */
    @Override
    public int getChatMessages(final long roomId, final String breakpoint, final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        // This `_ltn` is overwritten when addCommonParams writes its own current time under the
        // same key.
        params.put("_ltn", String.valueOf(System.currentTimeMillis()));
        params.put("style", String.valueOf(2));
        if (breakpoint != null) {
            params.put("breakpoint", breakpoint);
        }

        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.chatBaseUrl + "chat/get.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jData = parseResponse(handler, response, null);

                if (jData != null) {
                    deliverResult(handler, jData);
                }
            }
        });
        return 0;
    }

    /**
     * Reports a finished upload with type, targetKey, uri and index, through a timestamped, signed
     * POST.
     */
    @Override
    public void notifyUpload(final String type, final String targetKey, final String uri, final String index, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback()
        {
            public void onTimestamp(final String timestamp)
            {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", type);
                    params.put("targetKey", targetKey);
                    params.put("uri", uri);
                    params.put("index", index);
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/upload/notify.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches share details for a target with a signed GET. The reply becomes a ShareInfo2: a
     * fresh, unfilled one when data or shareInfo is missing, otherwise one with thumbnail, title,
     * url, content and a list of source ints.
     */
    @Override
    public void getShareInfo(String type, String targetKey, final ApiActionHandler handler) {      
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("targetKey", targetKey);

        addCommonParams(params);
        addSignature(params);
        String url = MiroRoLuApiParams.apiBaseUrl + "api/share/info.htm";

        OkHttpClientManager.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jObject = parseResponse(handler, response, null);

                if (jObject != null) {
                    JSONObject data = jObject.optJSONObject("data");
                    ShareInfo2 shareInfo =new ShareInfo2();
                    if (data != null) {
                        JSONObject data_info = data.optJSONObject("shareInfo");
                        if(data_info != null)
                        {
                            ArrayList<Integer> source = new ArrayList<Integer>();
                            JSONArray source_array = data_info.optJSONArray("source");
                            if(source_array != null){
                                // Each source entry is read with optInt, so a non-numeric entry
                                // becomes 0 instead of being skipped.
                                for(int i = 0; i < source_array.length(); i++){
                                    source.add(source_array.optInt(i));
                                }
                            }

                            shareInfo.thumbnail = data_info.optString("thumbnail");
                            shareInfo.title = data_info.optString("title");
                            shareInfo.url = data_info.optString("url");
                            shareInfo.content = data_info.optString("content");
                            shareInfo.sources = source;
                        }
                    }

                    deliverResult(handler, shareInfo);
                }
            }
        });
    }

    /**
     * Lists a room's managers with a signed GET. Each entry in managerList becomes a UserCard with
     * uid, nickname, avatar, gender and the point value from its rank object.
     */
    @Override
    public void getRoomManagerList(String roomId, final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", roomId);

        addCommonParams(params);
        addSignature(params);
        
        String url = MiroRoLuApiParams.apiBaseUrl + "api/rec/room/manager/list.htm";

        OkHttpClientManager.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jObject = parseResponse(handler, response, null);

                if (jObject != null) {
                    JSONObject data = jObject.optJSONObject("data");
                    JSONArray managerList = data.optJSONArray("managerList");

                    // The list is sized to the array length, and entries keep the server's order.
                    List<UserCard> manager_list = new ArrayList<UserCard>(managerList.length());
                    int length = managerList.length();

                    for (int i = 0 ; i < length; i++) {
                        JSONObject jsonObject = managerList.optJSONObject(i);
                        UserCard userInfo = new UserCard();
                        
                        userInfo.uid = jsonObject.optString("uid");
                        userInfo.nickname = jsonObject.optString("nickname");
                        userInfo.avatar = jsonObject.optString("avatar");
                        userInfo.gender = jsonObject.optString("gender");
                        JSONObject rankObject = jsonObject.optJSONObject("rank");
                        userInfo.point = rankObject.optInt("point");
                        manager_list.add(userInfo);
                    }

                    deliverResult(handler, manager_list);
                }
            }
        });
    }

    /**
     * Adds a room manager found by keyword through a timestamped, signed POST.
     */
    @Override
    public void addRoomManager(final String keyword, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);

                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("keyword", keyword);
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);
                    
                    String url = MiroRoLuApiParams.apiBaseUrl + "api/rec/room/manager/add.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes a room manager by uid through a timestamped, signed POST.
     */
    @Override
    public void deleteRoomManager(final String uid, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", uid);
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/rec/room/manager/delete.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads a page of a room's blacklist, filtered by keyword, with a signed GET. It delivers an
     * ApiResponseInfo carrying the total count, the next breakpoint and a list of UserCards.
     */
    @Override
    public void getRoomBlacklist(String roomId, String keyword, String breakpoint
            , final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", roomId);
        params.put("keyword", keyword);
        params.put("breakpoint", breakpoint);

        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/room/blacklist/get-list.htm";

        OkHttpClientManager.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            	ApiResponseInfo result = new ApiResponseInfo();
                JSONObject jObject = parseResponse(handler, response, result);

                if (jObject != null) {
                    JSONObject data = jObject.optJSONObject("data");
                    // count becomes totalCount and breakpoint becomes nextCursor. The caller
                    // passes nextCursor back as breakpoint to fetch the next page.
                    result.totalCount = data.optInt("count");
                    result.nextCursor = data.optString("breakpoint");
                    JSONArray lists = data.optJSONArray("items");

                    List<UserCard> blackList = new ArrayList<UserCard>(lists.length());
                    int length = lists.length();

                    for (int i = 0 ; i < length; i++) {
                        JSONObject jsonObject = lists.optJSONObject(i);
                        UserCard userInfo = new UserCard();
                        
                        userInfo.uid = jsonObject.optString("uid");
                        userInfo.nickname = jsonObject.optString("nickname");
                        userInfo.avatar = jsonObject.optString("avatar");
                        userInfo.gender = jsonObject.optString("gender");
                        JSONObject rankJObject = jsonObject.optJSONObject("rank");
                        userInfo.point = rankJObject.optInt("point");
                        JSONObject metaJObject = jsonObject.optJSONObject("meta");
                        // silentTypeName comes from each entry's meta object and is the only field
                        // here that the manager list does not fill.
                        userInfo.silentTypeName = metaJObject.optString("silentTypeName");
                        blackList.add(userInfo);
                    }
                    
                    result.data = blackList;
                    
                    deliverResult(handler, result);
                }
            }
        });
    }

    /**
     * Lifts a chat ban for a room and keyword through a timestamped, signed POST.
     */
    @Override
    public void freeChatUser(String roomId, String keyword, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);

                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", roomId);
                    params.put("keyword", keyword);
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/chat/privilege/free.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Tells the server the camera is on. No room is passed in; the room id is read from ShaPreUtil
     * at the moment the timestamp arrives.
     */
    @Override
    public void openCamera(final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);

                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    // The room id is read from ShaPreUtil while the timestamp callback runs, not
                    // when openCamera is called.
                    params.put("roomId", String.valueOf(ShaPreUtil.getInstance().getRoomId()));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/live-room/open-camera.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirror of openCamera on the close-camera endpoint. It also reads the room id from ShaPreUtil
     * inside the timestamp callback.
     */
    @Override
    public void closeCamera(final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);

                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(ShaPreUtil.getInstance().getRoomId()));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/live-room/close-camera.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches recommended topics with a signed GET. The result's list always holds exactly two
     * lists, hot topics at index 0 and user topics at index 1, either of which may be empty.
     */
    @Override
    public void getTopicRecList(final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/space/topic/rec/list.htm";

        OkHttpClientManager.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jObject = parseResponse(handler, response, null);
                if (jObject != null) {
                    
                    // A fresh ApiResponseInfo is built here because parseResponse received null.
                    // code and message are copied by hand; on this path code is always 0.
                    ApiResponseInfo result = new ApiResponseInfo();
                    result.message = jObject.optString("message");
                    result.code = jObject.optInt("code");
                    List<List<Topic>> topicInfoLists = new ArrayList<List<Topic>>(2);
                    
                    //加入hotTopic
                    List<Topic> hotTopicList = new ArrayList<Topic>();
                    topicInfoLists.add(hotTopicList);
                    
                    //加入userTopic
                    List<Topic> userTopicList = new ArrayList<Topic>();
                    topicInfoLists.add(userTopicList);
                    result.list = topicInfoLists;
                    
                    JSONObject data = jObject.optJSONObject("data");
                    if (data != null) {
                        JSONArray hotTopics = data.optJSONArray("hotTopic");
                        if (hotTopics != null)
                        {
                            final int length = hotTopics.length();
                            for (int i = 0; i < length; ++i)
                            {
                                JSONObject topicObj = hotTopics.optJSONObject(i);
                                // Array entries that are not JSON objects are skipped, so list
                                // positions need not match the array's indices.
                                if (topicObj != null)
                                {
                                    Topic topicInfo = new Topic(topicObj.optInt("id")
                                            , topicObj.optString("icon")
                                            , topicObj.optString("title")
                                            , topicObj.optString("content")
                                            , topicObj.optInt("count"));
                                    
                                    hotTopicList.add(topicInfo);
                                }
                            }
                        }
                        
                        JSONArray userTopics = data.optJSONArray("userTopic");
                        if (userTopics != null)
                        {
                            final int length = userTopics.length();
                            for (int i = 0; i < length; ++i)
                            {
                                JSONObject topicObj = userTopics.optJSONObject(i);
                                if (topicObj != null)
                                {
                                    Topic topicInfo = new Topic(topicObj.optInt("id")
                                            , topicObj.optString("icon")
                                            , topicObj.optString("title")
                                            , topicObj.optString("content")
                                            , topicObj.optInt("count"));
                                    
                                    userTopicList.add(topicInfo);
                                }
                            }
                        }
                    }
                    deliverResult(handler, result);
                }
            }
        });
    }

    /**
     * Creates a mic room through a timestamped, signed POST and delivers the raw JSON on code 0.
     */
    @Override
    public void createMicRoom(final String gameId, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("_t", timestamp);
                    if (gameId != null) { // the game picked for the room; none, the game its creator streams
                        params.put("gameId", gameId);
                    }

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/manage/create.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads one mic room's details with a signed GET carrying roomId.
     */
    @Override
    public void getMicRoom(final long roomId, final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/get.htm";
        OkHttpClientManager.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jObject = parseResponse(handler, response, null);
                if (jObject != null) {
                    deliverResult(handler, jObject);
                }
            }
        });
    }

    /**
     * Sets whether a mic room is displayed, through a timestamped, signed POST.
     */
    @Override
    public void updateMicDisplay(final long roomId, final boolean display, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    // The boolean is sent as "1" or "0", not as "true" or "false".
                    params.put("display", String.valueOf(display?1:0));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/manage/update-display.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Renames a mic room through a timestamped, signed POST.
     */
    @Override
    public void updateMicName(final long roomId, final String name, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);

                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("name", name);
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/manage/update-name.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Changes a mic room's game through a timestamped, signed POST.
     */
    @Override
    public void updateMicGame(final long roomId, final String gameName, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("gameName", gameName);
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/manage/update-game.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Changes a mic room's capacity through a timestamped, signed POST; the int goes out as its
     * decimal string.
     */
    @Override
    public void updateMicCapacity(final long roomId, final int capacity, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("capacity", String.valueOf(capacity));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/manage/update-capacity.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Joins a mic room. key and f are optional and sent only when non-empty; f travels under the
     * name `_f`.
     */
    @Override
    public void enterMicRoom(final long roomId, final String key, final String f, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    if (!TextUtils.isEmpty(key)) {
                        params.put("key", key);
                    }
                    if (!TextUtils.isEmpty(f)) {
                        params.put("_f", f);
                    }
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/enter.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Leaves a mic room through a timestamped, signed POST with roomId.
     */
    @Override
    public void leaveMicRoom(final long roomId, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);

                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/leave.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a mic room heartbeat as a GET. Unlike the other requests, it does not use
     * addSignature: it adds the token itself and signs with a key from CSRtcEngineGetKey.
     */
    @Override
    public void sendMicHeartbeat(final long roomId, final int v, final int n, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("_t", timestamp);
                    params.put("v", String.valueOf(v));
                    params.put("n", String.valueOf(n));
                    // `_appSource` is put even when null, and the map is signed in that state.
                    params.put("_appSource", appSource);

                    addCommonParams(params);
                    // The token is added before signing, with the same non-empty rule addSignature
                    // uses. This keeps it inside the signed map.
                    String token = ShaPreUtil.getInstance().getToken();
                    if (!TextUtils.isEmpty(token)) {
                        params.put("token", token);
                    }
                    // signWithKey replaces MiroRoLuApiParams.sign here, so the server must check
                    // this endpoint against the other key. Everything put above is covered by it.
                    params.put("_sign", MiroRoLuApiParams.signWithKey(CSRtcEngineGetKey.getAgoraAppKey(),params));

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/heartbeat/beat.htm";

                    OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });



                }
            }
        });
    }

    /**
     * Removes a user from a mic room through a timestamped, signed POST with roomId and uid.
     */
    @Override
    public void kickMicUser(final long roomId, final long uid, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("uid", String.valueOf(uid));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/manage/kick.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a gift to a user in a mic room through a timestamped, signed POST.
     */
    @Override
    public void sendMicGift(final long roomId, final int giftId, final long uid, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("roomId", String.valueOf(roomId));
                    params.put("uid", String.valueOf(uid));
                    params.put("giftId", String.valueOf(giftId));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/gift/send.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows or unfollows a user. The form is the same either way; only the endpoint changes.
     */
    @Override
    public void subscribeUser(final long uid, final boolean subscribe, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", String.valueOf(uid));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    // true selects the subscribe endpoint and false the unsubscribe endpoint.
                    String url = MiroRoLuApiParams.apiBaseUrl + (subscribe?"api/subscriber/subscribe.htm":"api/subscriber/unsubscribe.htm");

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the short profile of a user in a mic room with a signed GET.
     */
    @Override
    public void getMicUserSimple(final long roomId, final long uid, final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        params.put("uid", String.valueOf(uid));
        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/user/get-simple.htm";
        OkHttpClientManager.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jObject = parseResponse(handler, response, null);
                if (jObject != null) {
                    deliverResult(handler, jObject);
                }
            }
        });
    }

    /**
     * Same parameters as getMicUserSimple but against the full user endpoint.
     */
    @Override
    public void getMicUser(final long roomId, final long uid, final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        params.put("uid", String.valueOf(uid));
        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/user/get.htm";
        OkHttpClientManager.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jObject = parseResponse(handler, response, null);
                if (jObject != null) {
                    deliverResult(handler, jObject);
                }
            }
        });
    }

    /**
     * Reports a mic room with a type string through a timestamped, signed POST.
     */
    @Override
    public void reportMicRoom(final long roomId, final String type, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", type);
                    params.put("roomId", String.valueOf(roomId));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/mic/room/report.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);
                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports a user by uid with an int type through a timestamped, signed POST.
     */
    @Override
    public void addReport(final long reportedUid, final int type, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("reportedUid", String.valueOf(reportedUid));
                    params.put("type", String.valueOf(type));
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/report/add.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads upload labels for a category with a signed GET and delivers the raw JSON.
     */
    @Override
    public void getGameZoneLabels(String categoryId, final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", categoryId);

        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/gamezone/upload/get-labels.htm";
        OkHttpClientManager.getInstance().get(url, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jData = parseResponse(handler, response, null);

                if (jData != null) {
                    deliverResult(handler, jData);
                }
            }
        });
    }

    /**
     * Uses the same endpoint as getTopicRecList with an added categoryId. It delivers the raw JSON
     * instead of the two parsed topic lists.
     */
    @Override
    public void getTopicRecListByCategory(final String cid, final ApiActionHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId",cid);
        addCommonParams(params);
        addSignature(params);

        String url = MiroRoLuApiParams.apiBaseUrl + "api/space/topic/rec/list.htm";

        OkHttpClientManager.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyNetworkError(handler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jObject = parseResponse(handler, response, null);
                if (jObject != null) {
                    deliverResult(handler, jObject);
                }
            }
        });
    }

    /**
     * Follows several users in one timestamped, signed POST. The uids string is passed through
     * unchanged.
     */
    @Override
    public void multiSubscribe(final String uids, final ApiActionHandler handler) {
        fetchTimestamp(new TimeStampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyNetworkError(handler);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uids", uids);
                    params.put("_t", timestamp);

                    addCommonParams(params);
                    addSignature(params);
                    FormBody formBody = buildFormBody(params);

                    String url = MiroRoLuApiParams.apiBaseUrl + "api/subscriber/multi-subscribe.htm";

                    OkHttpClientManager.getInstance().post(url, formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            notifyNetworkError(handler);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            JSONObject jObject = parseResponse(handler, response, null);

                            if (jObject != null) {
                                deliverResult(handler, jObject);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds the device and app fields that most requests carry. It must run before addSignature so
     * that these fields are covered by `_sign`. Existing keys with the same names are overwritten.
     */
    void addCommonParams(Map<String, String> params)
    {
        params.put("_modelName", Build.MODEL);
        params.put("_appkey", "YOUR_APP_KEY");
        params.put("_identifier", identifier);
        params.put("_appVersion", appVersion);
        // The current time is written on each call, replacing any `_ltn` the caller put earlier.
        params.put("_ltn", String.valueOf(System.currentTimeMillis()));
    }
    
    /**
     * Adds the token when one exists, then computes `_sign` over the whole map. It must be the
     * last change to the map; a key added afterwards would be sent unsigned.
     */
    void addSignature(Map<String, String> params)
    {
        String token = ShaPreUtil.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        
        params.put("_sign", MiroRoLuApiParams.sign(params));
    }
    
    /**
     * Copies the map into a form body and skips null values. A key put with null, such as an unset
     * `_identifier`, is simply absent from the POST.
     */
    FormBody buildFormBody(Map<String, String> params)
    {
    	FormBody.Builder builder = new FormBody.Builder();
        // HashMap iteration order is unspecified, so form fields may appear in any order. Nothing
        // here depends on that order.
        for (String k : params.keySet())
        {
        	String v = params.get(k);
        	if (v != null) {
        		builder.add(k, v);
        	}
        }
        return builder.build();
    }
    
    /**
     * Asks the server for its current time and hands it to callback, or hands null on a transport
     * failure, a non-2xx status or a body that is not all digits. The -1 return is fixed; the
     * result arrives only through the callback.
     */
    public int fetchTimestamp(final TimeStampCallback callback)
    {
        String url = MiroRoLuApiParams.apiBaseUrl + "api/timestamp/get.htm";
        OkHttpClientManager.getInstance().get(url, (Map) null, new okhttp3.Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                callback.onTimestamp(null);
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                if (response.isSuccessful())
                {
                    // Reading the body with string() consumes it, so this branch needs no explicit
                    // close.
                    String body = response.body().string();
                    if (digitsPattern.matcher(body).matches()) {
                        callback.onTimestamp(body);
                    } else {
                        callback.onTimestamp(null);
                    }
                }
                else
                {
                    // The body is never read on this branch, so the response is closed here to
                    // release it before reporting failure.
                    response.close();
                    callback.onTimestamp(null);
                }
            }
        });
        return -1;
    }

    /**
     * 服务器时间戳回调，获取失败时为 null
     *
     */
    public interface TimeStampCallback
    {
        /**
         * Called straight from the HTTP callback, not through DeliveryHandler. Implementations
         * therefore run on whatever thread OkHttpClientManager delivers on, and they send
         * follow-up requests from there.
         */
        void onTimestamp(String timestamp);
    }
        
    /**
     * Posts what 1 with the ApiActionHandler as obj. DeliveryHandler turns that into onError(1)
     * with the localized network-error string. A null handler posts nothing.
     */
    final void notifyNetworkError(ApiActionHandler handler)
    {
        if (handler != null)
        {
            Message message = this.handler.obtainMessage(1);
            message.obj = handler;
            message.sendToTarget();
        }
    }
    
    /**
     * Posts what 2 with a two-element array {handler, result}, which DeliveryHandler passes to
     * onSuccess. A null handler posts nothing.
     */
    void deliverResult(ApiActionHandler handler, Object result)
    {
        if (handler != null)
        {
            Message message = this.handler.obtainMessage(2);
            message.obj = new Object[] {handler, result};
            message.sendToTarget();
        }
    }
    
    /**
     * Turns a response into its JSON object only when the server code is 0, and returns null in
     * every other case after posting the matching Message. When result is non-null it is filled
     * with code, message and the raw data text before the code is judged.
     */
    JSONObject parseResponse(ApiActionHandler handler, Response response, ApiResponseInfo result)
    {
        JSONObject jObject = null;
        // A non-2xx status skips parsing and goes to the HTTP error branch below.
        if (response == null || response.isSuccessful()) {
            JSONObject jo = null;
            try
            {
                // Any failure while reading or parsing the body, IO or JSON, is swallowed and
                // leaves jo null.
                jo = new JSONObject(response.body().string());
            }
            catch (Exception e)
            {
            }
            if (jo == null)
            {
                // what -1 marks an unreadable body. DeliveryHandler reports it as onError(-1, "").
                Message message = this.handler.obtainMessage(-1);
                message.obj = handler;
                message.sendToTarget();
            }
            else
            {
                // A reply without a code defaults to -1, which handleErrorCode treats as an error,
                // so only an explicit 0 counts as success.
                int code = jo.optInt("code", -1);
                String message = jo.optString("message", "");
                // optString turns a data object or array into its JSON text, and a missing key
                // into "". Callers that parse data overwrite this value.
                String data = jo.optString("data");
                
                if (result != null) {
                    result.code = code;
                    result.message = message;
                    result.data = data;
                }
                
                if (handleErrorCode(handler, code, message))
                {
                    // The server code is used as the Message what, and obj is a three-element
                    // array even when result is null. That length is what routes the Message to
                    // DeliveryHandler's error branch.
                    Message msg = this.handler.obtainMessage(code);
                    msg.obj = new Object[] { handler, message, result };
                    msg.sendToTarget();
                }
                else
                {
                    jObject = jo;
                }
            }
        } else {
            // what is the HTTP status, for example 500, with a two-element array of handler and
            // reason phrase. DeliveryHandler calls onError only, never onCodeResult.
            Message message = this.handler.obtainMessage(response.code());
            message.obj = new Object[] { handler, response.message() };
            message.sendToTarget();
            response.close();
        }
        
        return jObject;
    }
    
    /** 返回 true 表示 code 为错误码 */
    private boolean handleErrorCode(ApiActionHandler handler, int code, final String message)
    {
        // Every code except 0 is an error, including codes with no special handling here. 401 and
        // 403 add a side effect but are still reported as errors afterwards.
        boolean isError = true;
        if (code == 401) {
            // The re-login event is posted when there is no handler or the handler asks for a
            // retry. Either way, the caller still receives the error.
            if (handler == null || handler.shouldRetry()) {
            	// Posting through the main-looper handler makes the bus event fire on the main
            	// thread, after the current response callback has returned.
            	this.handler.post(new Runnable() {
					
					@Override
					public void run() {
						BusProvider.getInstance().getBus().post(new ReLoginEvent(RecordManager.getInstance().getCurrentContext()));
					}
				});
                
            }
        } else if (code == 403) {
        	// For 403, the server's message text is shown as a toast on the main thread, in
        	// addition to the error delivered to the handler.
        	this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					MiroRoLuUtils.showAppToast(message);
				}
			});
        } else if (code == 0) {
            isError = false;
        }
        
        return isError;
    }
    
    /**
     * Static nested class, so it holds no implicit reference to its owner. Messages that arrive
     * after the owner has been collected are dropped.
     */
    private static class DeliveryHandler extends Handler {
    	private WeakReference<ApiActionImpl> owner;
    	
    	public DeliveryHandler(ApiActionImpl owner) {
    		super(Looper.getMainLooper());
            this.owner = new WeakReference(owner);
		}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		if (owner.get() != null) {
    			int what = msg.what;
                Object obj = msg.obj;
                // A three-element array comes only from a server error code, and it always goes to
                // the default branch, even when that code is 2, 1 or -1. Example: a reply of
                // {"code":2,"message":"x"} is posted as what 2 with {handler,"x",result}; the
                // selector becomes MIN_VALUE, and the handler gets onError(2,"x") instead of being
                // treated as a success.
                switch ((obj instanceof Object[] && ((Object[]) obj).length > 2) ? Integer.MIN_VALUE : what)
                {
                    // obj is the bare ApiActionHandler posted by parseResponse for an unreadable
                    // body.
                    case -1:
                    {
                        ApiActionHandler handlerT = (ApiActionHandler) obj;
                        if (handlerT != null)
                        {
                            handlerT.onError(-1, "");
                        }
                        break;
                    }
                    // Success path from deliverResult. objs[1] may be a JSONObject, an
                    // ApiResponseInfo, a list, a String or a ShareInfo2, depending on the request.
                    case 2:
                    {
                        Object[] objs = (Object[]) obj;
                        ApiActionHandler handlerT = (ApiActionHandler) objs[0];
                        Object resultT = objs[1];
                        if (handlerT != null)
                        {
                            handlerT.onSuccess(resultT);
                        }
                        break;
                    }
                    // Network failure from notifyNetworkError. The message text comes from a
                    // string resource, not from the exception.
                    case 1:
                    {
                        ApiActionHandler handlerT = (ApiActionHandler) obj;
                        if (handlerT != null)
                        {
                            handlerT.onError(1,  RecordManager.getInstance().getString(R.string.csrec_unalbe_user_network));
                        }
                        break;
                    }
                    // Reached by HTTP status errors (two elements) and server error codes (three
                    // elements). onCodeResult follows onError only in the second case, and its
                    // result may be null when the request passed no ApiResponseInfo.
                    default:
                    {
                        Object[] objs = (Object[]) obj;
                        ApiActionHandler handlerT = (ApiActionHandler) objs[0];
                        String messageT = (String) objs[1];
                        if (handlerT != null)
                        {
                            handlerT.onError(what, messageT);
                            if (objs.length > 2) {
                                Object result = objs[2];
                                handlerT.onCodeResult(what, messageT, result);
                            }
                        }
                        break;
                    }
                }
    		}
    	}
    }

}
