/*
 * Builds request URLs for the subscriber, mic, web and playground services and hands them, with
 * form parameters, to a pluggable IMHttpExecutor, which makes the network call and reports back
 * through HttpHandler callbacks. Base URLs, the app version and the executor live in static
 * volatile fields that setConfig fills and every method reads, including the static getPageUrl, so
 * setConfig must run before any request. Until then the prefixes are empty strings and the
 * executor is IMHttpExecutor.NO_OP, so calls are dropped without any callback. A lazily created
 * singleton gives access to the instance methods.
 */
package tv.miroro.athena.toolkit.http;


import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.CSIMConfig;
import tv.miroro.zues.utils.Utils;

public class HttpClient {

    // Account verify
    public static final int PAGE_VERIFY = 1;
    // Common problem
    public static final int PAGE_HELP = 2;
    // Reset password
    public static final int PAGE_PASSWORD = 3;

    /**
     * Returns a web page URL for one of the PAGE_ constants by appending a fixed path to the web
     * base URL; any other id, such as 0, yields an empty string.
     */
    public static String getPageUrl(int pageId) {
        String url = "";
        switch (pageId) {
            case PAGE_VERIFY:
                url = webUrl + "m/anchor/verify/process.htm?step=1&isVerify=false";
                break;
            case PAGE_HELP:
                url = webUrl + "m/help/detail.htm?helpQua=3&helpIndex=new";
                break;
            case PAGE_PASSWORD:
                url = webUrl + "m/password.htm?isVerify=false";
                break;
        }
        return url;
    }

    private static volatile HttpClient instance;

    /**
     * Double-checked locking: the first check keeps later calls free of the lock, the second check
     * inside the lock stops two threads that both saw null from each creating an instance, and
     * volatile makes the fully built object visible to other threads.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private static volatile String subscriberUrl = "";
    private static volatile String micUrl = "";
    private static volatile String webUrl = "";
    private static volatile String playgroundUrl = "";
    private static volatile String appVersion = "";
    private static volatile IMHttpExecutor httpExecutor = IMHttpExecutor.NO_OP;

    private HttpClient() {
        // NO-OP
    }

    /**
     * Replaces the shared static settings read by every request and by getPageUrl; each field is
     * volatile, so other threads see the new values without locking.
     */
    public void setConfig(CSIMConfig config) {
        subscriberUrl = config.deviceId;
        micUrl = config.appVersion;
        webUrl = config.channel;
        playgroundUrl = config.region;
        appVersion = config.language;
        httpExecutor = config.httpExecutor;
    }

    /**
     * Refuse all invites.
     */
    public void refuseAllInvites(List<String> ids, HttpHandler<JSONObject> t) {
        String url = micUrl + "api/mic/room/invite/refuse-all.htm";
        StringBuilder keys = new StringBuilder();
        // Joins the ids with commas, so [a, b, c] becomes "a,b,c"; an empty list sends keys as an
        // empty string.
        if (!Utils.isEmpty(ids)) {
            for (int i = 0; i < ids.size(); i++) {
                if (i > 0) {
                    keys.append(",");
                }
                keys.append(ids.get(i));
            }
        }
        httpExecutor.sendPost(url, t, "keys", keys.toString());
    }

    /**
     * SubscriberAPI:subscribe.
     *
     * @param t         callback
     * @param targetId  sysUid
     * @param bizId     biz id
     */
    public void subscribe(HttpHandler<JSONObject> t, String targetId, String bizId) {
        String fromView = null;
        String fromPos = null;
        String listKey = null;
        String schemeSrc = null;
        // bizId is an optional JSON object carrying source-tracking fields; when it is null or
        // empty, all four values stay null.
        if (bizId != null && bizId.length() > 0) {
            JSONObject bizIdObject;
            try {
                // If bizId is not valid JSON, the constructor throws before any field is read, so
                // all four values stay null and the subscribe request is still sent.
                bizIdObject = new JSONObject(bizId);
                // optString returns an empty string, not null, for a key missing from valid JSON.
                fromView = bizIdObject.optString("_fromView");
                fromPos = bizIdObject.optString("_fromPos");
                listKey = bizIdObject.optString("_listKey");
                schemeSrc = bizIdObject.optString("_schemeSource");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        String url = subscriberUrl + "api/subscriber/subscribe.htm?";
        httpExecutor.sendPost(url, t, "uid", targetId,
                "_fromView", fromView,
                "_fromPos", fromPos,
                "_schemeSource", schemeSrc,
                "_listKey", listKey);
    }

    /**
     * SubscriberAPI:unsubscribe.
     *
     * @param t         callback
     * @param targetId  sysUid
     * @param bizId     biz id
     */
    public void unsubscribe(HttpHandler<JSONObject> t, String targetId, String bizId) {
        String fromView = null;
        String fromPos = null;
        String listKey = null;
        String schemeSrc = null;
        // Extracts the same tracking fields as subscribe, with the same null and invalid-JSON
        // outcomes.
        if (bizId != null && bizId.length() > 0) {
            JSONObject bizIdObject;
            try {
                bizIdObject = new JSONObject(bizId);
                fromView = bizIdObject.optString("_fromView");
                fromPos = bizIdObject.optString("_fromPos");
                listKey = bizIdObject.optString("_listKey");
                schemeSrc = bizIdObject.optString("_schemeSource");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        String url = subscriberUrl + "api/subscriber/unsubscribe.htm?";
        httpExecutor.sendPost(url, t, "uid", targetId,
                "_fromView", fromView,
                "_fromPos", fromPos,
                "_schemeSource", schemeSrc,
                "_listKey", listKey);
    }

    /**
     * Download file.
     */
    public void downloadFile(String bizId, File f, HttpHandler<File> t) {
        // Both file transfers go straight to the executor; bizId is passed unchanged and no URL is
        // built here.
        httpExecutor.downloadFile(bizId, f, t);
    }

    /**
     * Upload file.
     */
    public void uploadFile(String bizId, String name, File f, UploadHandler t) {
        httpExecutor.uploadFile(bizId, name, f, t);
    }

    /**
     *  Common:发送短信验证码.
     *
     * @param t HttpHandler
     * @param phoneNum 手机号
     * @param sendType 发送类型
     */
    public void sendSms(HttpHandler<JSONObject> t, String phoneNum, int sendType) {
        String url = webUrl + "api/sms/send.htm";
        // sendType is passed as a boxed Integer among the name, value pairs.
        httpExecutor.sendPost(url, t, "phoneNum", phoneNum, "sendType", sendType);
    }

    /**
     * Common:绑定手机.
     *
     * @param t HttpHandler
     * @param phoneNum 手机号
     * @param verifyCode 验证码
     */
    public void verifyPhone(HttpHandler<JSONObject> t, String phoneNum, String verifyCode) {
        String url = webUrl + "api/phone/verify.htm";
        httpExecutor.sendPost(url, t, "phoneNum", phoneNum, "phoneVerifyCode", verifyCode);
    }

    /**
     * Mic API: /api/mic/room/live/user/agree.htm.
     *
     * @param t         callback
     * @param targetKey targetKey
     * @param mc        mc
     */
    public void agreeMic(String targetKey, String mc, HttpHandler<JSONObject> t) {
        String url = micUrl + "api/mic/room/live/user/agree.htm?";
        httpExecutor.sendPost(url, t, "targetKey", targetKey, "mc", mc);
    }

    /**
     * Mic API: /api/mic/room/live/user/offline.htm.
     *
     * @param t callback
     */
    public void goOffline(HttpHandler<JSONObject> t) {
        String url = micUrl + "api/mic/room/live/user/offline.htm?";
        httpExecutor.sendPost(url, t);
    }


    /**
     * Get game list.
     */
    public void getGameList(String toUid, HttpHandler<JSONObject> t) {
        String url = playgroundUrl + "api/playground/game/list.htm";
        // This is the only GET here; it adds a fixed _f=m pair and the app version from setConfig.
        httpExecutor.sendGet(url, t, "_f", "m", "_xappVersion", appVersion, "toUid", toUid);
    }

    /**
     * Invite a user to start game.
     */
    public void inviteGame(String userId, String gameId, String categoryId, HttpHandler<JSONObject> t) {
        String url = playgroundUrl + "api/playground/game/invite.htm";
        // The category id is sent under the parameter name mode.
        httpExecutor.sendPost(url, t, "toUid", userId, "gameId", gameId, "mode", categoryId, "_xappVersion", appVersion);
    }

    /**
     * Agree a game invite.
     */
    public void agreeGameInvite(String targetKey, HttpHandler<JSONObject> t) {
        String url = playgroundUrl + "api/playground/game/invite/agree.htm";
        httpExecutor.sendPost(url, t, "targetKey", targetKey, "_xappVersion", appVersion);
    }

}
