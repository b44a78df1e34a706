/*
 * Fetches one user's profile over HTTP. getUser sends uid, parses the object reply with
 * ResponseParser and, on success, builds an ImUser with ImUserParser for the callback. A failed
 * reply gives an ErrorResponse, and a null failure body gives the shared network error.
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
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.message.parser.json.ResponseParser;
import tv.miroro.im.client.message.category.user.GetUserCallback;
import tv.miroro.im.client.user.ImUser;

/**
 * 用户相关的HTTP调用
 */
public class UserApi {
    /**
     * 获取用户信息
     *
     * @param uid      用户id
     * @param callback 回调
     */
    public static void getUser(long uid, final GetUserCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        String apiUri = "/api/user/get.htm";
        ImRequest.get2(apiUri, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<ImJsonObject> parsed = ResponseParser.parseObject(response);
                if (parsed.isSuccess()) {
                    // Here ImUserParser.parse takes the object data and returns one ImUser, unlike
                    // the list form used for group member candidates.
                    ImUser user = ImUserParser.parse(parsed.getData());
                    callback.onSuccess(user);
                } else {
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }

            @Override
            public void onFailure(String response) {
                // Null means no reply could be read, so there is no code or message to parse.
                if (response == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> parsed = ResponseParser.parseObject(response);
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }
        });
    }
}
