package com.jalvebex.miroro.myhttp.api;

import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;

import org.json.JSONObject;

import tv.miroro.basis.router.facade.listener.SimpleCallback;

/**
 * The QQ (Tencent) calls the IM screens make on the app server: a reply with code 0 succeeds,
 * any other code fails with its message.
 */
public class TencentApi {

    public static void query(int cid, int type, SimpleCallback callback) {
        ApiClient.getInstance().get("api/tencent/query.htm", wrap(callback), "cid", cid, "type", type);
    }

    /** Agrees (result 0) to or refuses (-1, -3) the request to join the QQ group groupId. */
    public static void replyGroupApply(long groupId, int result, SimpleCallback callback) {
        ApiClient.getInstance().post("api/tencent/group/apply/reply.htm", wrap(callback), "groupId", groupId, "result", result);
    }

    private static ApiCallback wrap(final SimpleCallback callback) {
        return new ApiCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (callback == null) {
                    return;
                }
                if (json.optInt("code", -1) == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(json.optInt("code", -1), json.optString("message"), null);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg, null);
                }
            }
        };
    }
}
