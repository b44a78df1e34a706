/*
 * Wraps the server's chat blacklist endpoints for listing blocked users, adding one and removing
 * one by user id. Each method gives a path and parameters to ImRequest, whose HTTP layer later
 * calls an anonymous ResponseCallback. That callback parses the body through ResponseParser and
 * reports to the caller's typed callback once per outcome. Listing goes through get2 and expects a
 * JSON array of users. Add and remove go through post, which first fetches a server timestamp, and
 * the content of their returned object is ignored.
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
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.message.parser.json.ResponseParser;
import tv.miroro.im.client.message.category.http.callback.blacklist.AddChatBlacklistCallback;
import tv.miroro.im.client.message.category.http.callback.blacklist.GetChatBlacklistCallback;
import tv.miroro.im.client.message.category.http.callback.blacklist.RemoveChatBlacklistCallback;
import tv.miroro.im.client.user.ImUser;

public class ChatBlacklistApi {

    /**
     * Sends no parameters of its own; get2 puts an empty map in place of null before adding the
     * client fields.
     */
    public static void getChatBlacklist(final GetChatBlacklistCallback callback) {
        ImRequest.get2("/api/chat/blacklist/list.htm", null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<JsonArray> res = ResponseParser.parseArray(response);
                // A success code leads to the user list; any other code is passed on with the
                // server's code and message.
                if (res.isSuccess()) {
                    List<ImUser> blacklist = ImUserParser.parse(res.getData());
                    callback.onSuccess(blacklist);
                } else {
                    callback.onError(new ErrorResponse(res.getCode(), res.getMessage()));
                }
            }

            @Override
            public void onFailure(String error) {
                // A null error body means no server reply reached the client, so the shared fixed
                // network error is reported; otherwise the body is parsed like a normal response
                // to recover its code and message.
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
     * The id travels as the blackUid parameter; only success or failure is reported, with no data.
     */
    public static void addToBlacklist(long blackUid, final AddChatBlacklistCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("blackUid", blackUid);
        ImRequest.post("/api/chat/blacklist/add.htm", params, new ResponseCallback() {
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
                if (error == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> res = ResponseParser.parseObject(error);
                    callback.onError(new ErrorResponse(res.getCode(), res.getMessage()));
                }
            }
        });
    }

    /**
     * Mirrors addToBlacklist on the remove endpoint, with the same parameter and the same error
     * handling.
     */
    public static void removeFromBlacklist(long blackUid, final RemoveChatBlacklistCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("blackUid", blackUid);
        ImRequest.post("/api/chat/blacklist/remove.htm", params, new ResponseCallback() {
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
