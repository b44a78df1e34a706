/*
 * Wraps the group administrator endpoints as static asynchronous calls that follow GroupApi's
 * pattern: parameters go out through ImRequest, and a ResponseCallback routes the parsed envelope
 * to the caller. Both calls expect an array envelope, which GroupUserListParser turns into a list
 * of ImGroupUser on success. Otherwise the envelope's code and message become an ErrorResponse,
 * and a failure with a null body is reported as NetworkErrors' network error.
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
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.message.parser.json.GroupUserListParser;
import tv.miroro.im.client.message.parser.json.ResponseParser;
import tv.miroro.im.client.message.category.relation.group.manager.GetAdminCallback;
import tv.miroro.im.client.message.category.relation.group.manager.ModifyAdminCallback;
import tv.miroro.im.client.user.ImGroupUser;

public class GroupManagerApi {

    /**
     * Lists a group's admins with a GET carrying groupId. Both branches parse the body with
     * parseArray, because the data is an array of users.
     */
    public static void getGroupAdmins(long groupId, final GetAdminCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("groupId", groupId);
        ImRequest.get2("/api/group/manager/list.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<JsonArray> response = ResponseParser.parseArray(responseString);
                if (response.isSuccess()) {
                    List<ImGroupUser> list = GroupUserListParser.parse(response.getData());
                    callback.onSuccess(list);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<JsonArray> response = ResponseParser.parseArray(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * isAdd only selects the endpoint, add or remove. Both send the same groupId and uid and
     * decode the reply as a list of ImGroupUser, so the callback receives a list on either path
     * rather than a single user or a flag.
     */
    public static void modifyGroupAdmin(long groupId, long uid, boolean isAdd, final ModifyAdminCallback callback) {
        String action;
        if (isAdd) {
            action = "/api/group/manager/add.htm";
        } else {
            action = "/api/group/manager/remove.htm";
        }
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("groupId", groupId);
        reqParams.put("uid", uid);
        ImRequest.post(action, reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<JsonArray> response = ResponseParser.parseArray(responseString);
                if (response.isSuccess()) {
                    List<ImGroupUser> list = GroupUserListParser.parse(response.getData());
                    callback.onSuccess(list);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    // The failure body is parsed as an array envelope, matching onResponse, and
                    // only its code and message are passed on.
                    ClientResponse<JsonArray> response = ResponseParser.parseArray(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

}
