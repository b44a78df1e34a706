/*
 * Lists, adds and removes group admins over HTTP. Each method sends groupId, and uid when changing
 * an admin, through HttpImExecutor. An anonymous HttpResultListener parses the reply as an array
 * and gives the caller a list of ImGroupUser or an ErrorResponse. The add and remove requests
 * share one method, and a boolean chooses the endpoint.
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
import tv.miroro.im.client.message.category.relation.group.manager.GetAdminCallback;
import tv.miroro.im.client.message.category.relation.group.manager.ModifyAdminCallback;
import tv.miroro.im.client.message.json.util.ImGroupUserDeserializer;
import tv.miroro.im.client.message.json.util.ResponseDeserializer;
import tv.miroro.im.client.user.ImGroupUser;

/**
 * <p>群管理员的HTTP请求管理器</p>
 */

public class HttpGroupManagerExecutor {

    /**
     * Loads a group's admins by GET. The data array becomes a list of ImGroupUser.
     */
    public static void getAdminList(long groupId, GetAdminCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);

        HttpImExecutor.get("/api/group/manager/list.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONArray> response = ResponseDeserializer.parseArray(res);
                if (response.isSuccess()) {
                    List<ImGroupUser> users = ImGroupUserDeserializer.parseGroupUserList(response.getData());
                    callback.onSuccess(users);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }

            }

            @Override
            public void onError(String res) {
                // A null error body is reported as a generic HttpErrorResponse. Any other error
                // body is parsed for its code and message.
                if (res == null) {
                    callback.onError(HttpErrorResponse.create());
                    return;
                }

                Response<SimpleJSONArray> response = ResponseDeserializer.parseArray(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    public static void modifyAdmin(long groupId, long uid, boolean add, ModifyAdminCallback callback) {
        // add picks the endpoint, and both requests carry the same groupId and uid. For example,
        // add=false with groupId 5 and uid 9 posts those two values to the remove endpoint.
        String url = add ? "/api/group/manager/add.htm" : "/api/group/manager/remove.htm";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);
        params.put("uid", uid);

        HttpImExecutor.post(url, params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                // Both add and remove expect an array of group users in the success data. The
                // callback receives that list as parsed, with the same parsing as getAdminList.
                Response<SimpleJSONArray> response = ResponseDeserializer.parseArray(res);
                if (response.isSuccess()) {
                    List<ImGroupUser> users = ImGroupUserDeserializer.parseGroupUserList(response.getData());
                    callback.onSuccess(users);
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

                // The error body is parsed as an array, the same shape as a success reply. Only
                // its code and message reach the callback.
                Response<SimpleJSONArray> response = ResponseDeserializer.parseArray(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }
}
