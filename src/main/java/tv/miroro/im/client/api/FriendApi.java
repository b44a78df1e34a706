/*
 * Fetches two user lists from the server, the friend list and the mutual friend list, and delivers
 * each as a list of ImUser to a GetFriendsCallback. The two methods differ only in the endpoint
 * path. Each issues a get2 call with no parameters and parses the body as an array with
 * ResponseParser. On success it converts the data with ImUserParser.
 */
package tv.miroro.im.client.api;

import java.util.List;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.ClientResponse;
import tv.miroro.im.client.http.ImRequest;
import tv.miroro.im.client.http.NetworkErrors;
import tv.miroro.im.client.http.ResponseCallback;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.message.parser.json.ResponseParser;
import tv.miroro.im.client.message.category.relation.friend.GetFriendsCallback;
import tv.miroro.im.client.user.ImUser;

public class FriendApi {
    /**
     * Both methods share one callback type, so a caller that starts both at once needs separate
     * callback instances to tell the results apart.
     */
    public static void getFriends(final GetFriendsCallback callback) {
        ImRequest.get2("/api/friend/get-list.htm", null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<JsonArray> res = ResponseParser.parseArray(response);
                if (res.isSuccess()) {
                    List<ImUser> friends = ImUserParser.parse(res.getData());
                    callback.onSuccess(friends);
                } else {
                    callback.onError(new ErrorResponse(res.getCode(), res.getMessage()));
                }
            }

            @Override
            public void onFailure(String error) {
                // A null error means no reply arrived and yields the shared network error; a
                // non-null one is parsed so the server's code and message reach the caller.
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
     * Same flow as getFriends against the mutual-list endpoint; nothing marks which list a result
     * is, except which callback receives it.
     */
    public static void getMutualFriends(final GetFriendsCallback callback) {
        ImRequest.get2("/api/friend/get-mutual-list.htm", null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<JsonArray> res = ResponseParser.parseArray(response);
                if (res.isSuccess()) {
                    List<ImUser> friends = ImUserParser.parse(res.getData());
                    callback.onSuccess(friends);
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
}
