package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.rtc.CSRtcRoomInfo;
import tv.miroro.record.ui.publicroom.PublicRoomActivity;
import tv.miroro.record.utils.ToastUtils;

/**
 * QQ授权：向主App（chushoutv://recReqQAuthLive|recReqQAuthRoom）请求授权，主App经
 * SchemeActivity（chushoutvrec://tvRespQAuthLive|tvRespQAuthRoom）带回openId和token；
 * 有了授权后向服务器取房间QQ群的加群地址
 */
public class QAuthLauncher {

    public interface QAuthCallback {
        /**
         * code为0表示授权成功，其它为错误码，msg为错误信息
         */
        void onAuthResult(int code, String msg);

        /**
         * code为0时url为加群地址
         */
        void onGroupUrlResult(int code, String msg, String url);
    }

    private static QAuthLauncher instance = new QAuthLauncher();

    private String openId;
    private String token;
    private String expireTime;
    private long roomId;
    private QAuthCallback callback;

    public static QAuthLauncher getInstance() {
        return instance;
    }

    private QAuthLauncher() {
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setCallback(QAuthCallback callback) {
        this.callback = callback;
    }

    /**
     * 换房间或离开房间时清掉记住的房间
     */
    public void setRoom(CSRtcRoomInfo room) {
        roomId = room != null ? room.getRoomId() : 0;
    }

    /**
     * 打开主App请求授权，reqSource决定回到直播间（recReqQAuthLive）还是连麦房间（recReqQAuthRoom）
     */
    public void requestAuth(Activity activity, String reqSource) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("chushoutv://" + reqSource + "?schemeTo="
                + Uri.encode("chushoutvrec://")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ToastUtils.canHandleIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    /**
     * 处理主App带回的授权结果：state=1时记下openId、token和过期时间，回调code 0；
     * 否则回调state和error
     */
    public void handleAuthResult(Activity activity, Uri data, QAuthCallback callback) {
        QAuthCallback cb = callback != null ? callback : this.callback;
        if (data == null) {
            return;
        }
        String state = data.getQueryParameter("state");
        if ("1".equals(state) && !TextUtils.isEmpty(data.getQueryParameter("uid"))) {
            openId = data.getQueryParameter("uid");
            token = data.getQueryParameter("token");
            expireTime = data.getQueryParameter("expireTime");
            if (cb != null) {
                cb.onAuthResult(0, null);
            }
        } else if (cb != null) {
            int code = 2;
            try {
                code = Integer.parseInt(state);
            } catch (Exception e) {
                // state缺失时按失败处理
            }
            cb.onAuthResult(code, data.getQueryParameter("error"));
        }
    }

    /**
     * 取房间QQ群的加群地址；还没有授权时先去主App请求授权
     */
    public void requestGroupUrl(Activity activity, int roomId, QAuthCallback callback) {
        this.roomId = roomId;
        if (callback != null) {
            this.callback = callback;
        }
        if (TextUtils.isEmpty(openId)) {
            requestAuth(activity, activity instanceof PublicRoomActivity ? "recReqQAuthRoom" : "recReqQAuthLive");
            return;
        }
        final QAuthCallback cb = this.callback;
        ApiClient.getInstance().getQQGroupUrl(roomId, openId, token, expireTime, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                if (cb != null) {
                    cb.onGroupUrlResult(0, null, data != null ? data.optString("url") : null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (cb != null) {
                    cb.onGroupUrlResult(errorCode, errorMsg, null);
                }
            }
        });
    }
}
