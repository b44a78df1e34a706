/*
 * Reads and writes chat settings for one group on the server. getGroupChatConfig sends the group
 * id through get2 and converts the returned array with GroupChatConfigParser. setGroupChatConfig
 * posts a single setting and takes the group id, type and value from the GroupChatConfig itself.
 * Replies from both go through ResponseParser, and non-zero codes and failures without a body are
 * mapped to ErrorResponse values for the caller.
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
import tv.miroro.im.client.message.parser.http.GroupChatConfigParser;
import tv.miroro.im.client.message.parser.json.ResponseParser;
import tv.miroro.im.client.message.category.http.callback.config.group.GetGroupChatConfigCallback;
import tv.miroro.im.client.message.category.http.callback.config.group.GroupChatConfig;
import tv.miroro.im.client.message.category.http.callback.config.group.SetGroupChatConfigCallback;

public final class GroupChatConfigApi {

    /**
     * The group id is the only parameter from the caller; ImRequest adds the client fields to a
     * copy of this map.
     */
    public static void getGroupChatConfig(long groupId, final GetGroupChatConfigCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ImRequest.get2("/api/group/chat/config/list.htm", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<JsonArray> res = ResponseParser.parseArray(response);
                if (res.isSuccess()) {
                    // The parsed list is passed on as it is; whether it is empty for a group with
                    // no settings depends on the server reply.
                    List<GroupChatConfig> chatConfigs = GroupChatConfigParser.parse(res.getData());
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
     * The target group comes from config.getGroupId(), so a config read from one group can be
     * written back unchanged; config must be non-null.
     */
    public static void setGroupChatConfig(GroupChatConfig config, final SetGroupChatConfigCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", config.getGroupId());
        params.put("type", config.getType());
        params.put("value", config.getValue());
        ImRequest.post("/api/group/chat/config/set-up.htm", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<ImJsonObject> res = ResponseParser.parseObject(response);
                if (res.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(res.getCode(), res.getMessage()));
                }
            }

            @Override
            public void onFailure(String error) {
                // A null error stands for a transport failure and maps to the shared network
                // error; otherwise the error body is parsed as an object for its code and message.
                if (error == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> res = ResponseParser.parseObject(error);
                    callback.onError(new ErrorResponse(res.getCode(), res.getMessage()));
                }
            }
        });
    }
}
