/*
 * Approves a pending user relation request over HTTP. The request is identified only by the
 * metaTargetKey string, which is posted as is. The outcome reaches the caller as a no-argument
 * onSuccess or an ErrorResponse built from the reply's code and message.
 */
package tv.miroro.im.client.api;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.ClientResponse;
import tv.miroro.im.client.http.ImRequest;
import tv.miroro.im.client.http.NetworkErrors;
import tv.miroro.im.client.http.ResponseCallback;
import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.parser.json.ResponseParser;
import tv.miroro.im.client.message.category.relation.AuditUserRelationCallback;

/**
 * 用户关系相关的HTTP调用
 */
public class UserRelationApi {
    /**
     * 同意用户关系审核请求
     *
     * @param metaTargetKey 请求对应的目标key
     * @param callback      回调
     */
    public static void agreeRelationAudit(String metaTargetKey, final AuditUserRelationCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // metaTargetKey is put in without any check, so a null or empty key is passed on to
        // ImRequest unchanged.
        params.put("metaTargetKey", metaTargetKey);
        String apiUri = "/api/user/relation/audit/agree.htm";
        ImRequest.post(apiUri, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<ImJsonObject> parsed = ResponseParser.parseObject(response);
                // Only the success flag matters here; the object data is not read.
                if (parsed.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }

            @Override
            public void onFailure(String response) {
                if (response == null) {
                    // A null failure body has no code to parse, so the shared network error is
                    // reported instead.
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> parsed = ResponseParser.parseObject(response);
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }
        });
    }
}
