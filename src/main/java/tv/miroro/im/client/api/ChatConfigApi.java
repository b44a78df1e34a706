/*
 * Reads and writes the current user's chat settings on the server. getChatConfig fetches an array
 * and turns it into ChatConfig entries through ChatConfigParser; setChatConfig posts the type and
 * value of one entry. Both route replies through ResponseParser, forward a non-zero code and its
 * message as an ErrorResponse, and report the shared network error when a failure carries no body.
 */
package tv.miroro.im.client.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.ClientResponse;
import tv.miroro.im.client.http.ImRequest;
import tv.miroro.im.client.http.NetworkErrors;
import tv.miroro.im.client.http.ResponseCallback;
import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.message.parser.http.ChatConfigParser;
import tv.miroro.im.client.message.parser.json.ResponseParser;
import tv.miroro.im.client.message.category.http.callback.config.ChatConfig;
import tv.miroro.im.client.message.category.http.callback.config.GetChatConfigCallback;
import tv.miroro.im.client.message.category.http.callback.config.SetChatConfigCallback;

public final class ChatConfigApi {

    /**
     * Sends only the client fields that ImRequest appends to every request.
     */
    public static void getChatConfig(final GetChatConfigCallback callback) {
        ImRequest.get2("/api/chat/config/list.htm", null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<JsonArray> res = ResponseParser.parseArray(response);
                if (res.isSuccess()) {
                    // Only the data array is parsed; the code and message are dropped once success
                    // is confirmed.
                    List<ChatConfig> chatConfigs = ChatConfigParser.parse(res.getData());
                    callback.onSuccess(chatConfigs);
                } else {
                    callback.onError(new ErrorResponse(res.getCode(), res.getMessage()));
                }
            }

            @Override
            public void onFailure(String error) {
                if (error == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<JsonArray> res = ResponseParser.parseArray(error);
                    callback.onError(new ErrorResponse(res.getCode(), res.getMessage()));
                }
            }
        });
    }

    /**
     * config must be non-null, since its getters are read before any request is sent; one call
     * updates a single type/value pair.
     */
    public static void setChatConfig(ChatConfig config, final SetChatConfigCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", config.getType());
        params.put("value", config.getValue());
        ImRequest.post("/api/chat/config/set-up.htm", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<ImJsonObject> res = ResponseParser.parseObject(response);
                if (res.isSuccess()) {
                    // The response data is not read, so success carries no updated settings back.
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(res.getCode(), res.getMessage()));
                }
            }

            @Override
            public void onFailure(String error) {
                if (error == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    // The error body is parsed as an object here, matching the success path of
                    // this endpoint.
                    ClientResponse<ImJsonObject> res = ResponseParser.parseObject(error);
                    callback.onError(new ErrorResponse(res.getCode(), res.getMessage()));
                }
            }
        });
    }
}
