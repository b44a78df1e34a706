/*
 * Reads and writes group chat settings over HTTP. Each method fills a parameter map, calls
 * HttpImExecutor with an anonymous HttpResultListener, and reports the result to the caller's
 * callback instead of returning it. The listener parses the raw body with ResponseDeserializer. A
 * reading arrives as an array of GroupChatConfig, and a write needs only the success flag. The two
 * methods share no state and can be called in any order.
 */
package tv.miroro.im.client.http.category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.HttpErrorResponse;
import tv.miroro.im.client.http.HttpImExecutor;
import tv.miroro.im.client.http.HttpResultListener;
import tv.miroro.im.client.http.Response;
import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.http.callback.config.group.GetGroupChatConfigCallback;
import tv.miroro.im.client.message.category.http.callback.config.group.GroupChatConfig;
import tv.miroro.im.client.message.category.http.callback.config.group.SetGroupChatConfigCallback;
import tv.miroro.im.client.message.json.util.GroupChatConfigDeserializer;
import tv.miroro.im.client.message.json.util.ResponseDeserializer;

/**
 * <p>群聊配置的HTTP请求管理器</p>
 */
public final class HttpGroupChatConfigExecutor {

    public static void getGroupChatConfigs(final long groupId,
                                           final GetGroupChatConfigCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);

        // The listener runs when HttpImExecutor reports back. The configs reach the caller only
        // through callback.onSuccess or callback.onError.
        HttpImExecutor.get("/api/group/chat/config/list.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONArray> response = ResponseDeserializer.parseArray(res);
                // A body that parses can still carry a failure flag. In that case its code and
                // message go to callback.onError instead of any data.
                if (response.isSuccess()) {
                    List<GroupChatConfig> configs = GroupChatConfigDeserializer.parseConfigList(response.getData());
                    callback.onSuccess(configs);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }

            }

            @Override
            public void onError(String res) {
                // A null error body leaves nothing to parse, so a generic HttpErrorResponse is
                // reported. Without this early return, parseArray would be handed null.
                if (res == null) {
                    callback.onError(HttpErrorResponse.create());
                    return;
                }

                // A non-null error body is parsed with the same array shape as a success body, and
                // its code and message are reported whatever its success flag says.
                Response<SimpleJSONArray> response = ResponseDeserializer.parseArray(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    public static void setGroupChatConfig(final GroupChatConfig groupConfig,
                                          final SetGroupChatConfigCallback callback) {
        // groupId, type and value are all read from groupConfig, so a null groupConfig fails here
        // before any request is sent.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupConfig.getGroupId());
        params.put("type", groupConfig.getType());
        params.put("value", groupConfig.getValue());

        HttpImExecutor.post("/api/group/chat/config/set-up.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                // This call has no payload for the caller. The body is parsed as an object only to
                // read the success flag, code and message.
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }

            }

            @Override
            public void onError(String res) {
                if (res == null) {
                    callback.onError(HttpErrorResponse.create());
                    return;
                }

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

}
