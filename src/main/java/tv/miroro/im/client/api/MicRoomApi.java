/*
 * Sends mic room invitation requests as static calls: one revokes an invite, and two send an
 * invite to the same path with type 1 or 2. Each posts roomId and the target id as a string under
 * targetKey. Each reports through a SimpleCallback that carries no data, only success or an
 * ErrorResponse built from the reply's code and message.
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
import tv.miroro.im.client.message.category.http.callback.SimpleCallback;

public class MicRoomApi {
    /**
     * 撤回上麦邀请
     * @param targetId 对方id
     * @param roomId 房间ID
     * @param callback 回调
     */
    public static void revokeInvite(long targetId, int roomId, final SimpleCallback callback) {
        // targetKey is sent as text (targetId + "") while roomId stays an int, so targetId 42 goes
        // out as "42".
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("targetKey", targetId + "");
        ImRequest.post("/api/mic/room/invite/revoke.htm", map, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<ImJsonObject> parsed = ResponseParser.parseObject(response);
                if (parsed.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }
            @Override
            public void onFailure(String response) {
                // Null means there is no readable reply, so the shared network error is passed on.
                if (response == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    // A non-null failure body is handed to onResponse, so it is judged by its
                    // parsed success flag: onSuccess if the flag is set, otherwise onError with
                    // its code and message. The two invite methods instead always call onError
                    // here.
                    onResponse(response);
                }
            }
        });
    }

    /**
     * 邀请上麦（type为1）
     * @param targetId 对方id
     * @param roomId 房间ID
     * @param callback 回调
     */
    public static void inviteTypeOne(long targetId, int roomId, final SimpleCallback callback) {
        // Raw Map types are used, so entries are unchecked; type 1 is the only difference from
        // inviteTypeTwo.
        Map map = new HashMap();
        map.put("type", 1);
        map.put("roomId", roomId);
        map.put("targetKey", targetId + "");
        String apiUri = "/api/mic/room/invite.htm";
        ImRequest.post(apiUri, map, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Only the success flag, code and message of the object reply are used; its data
                // is dropped.
                ClientResponse<ImJsonObject> parsed = ResponseParser.parseObject(response);
                if (parsed.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }
            @Override
            public void onFailure(String response) {
                if (response == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    // The failure body is parsed only for its code and message, never for its
                    // success flag.
                    ClientResponse<ImJsonObject> parsed = ResponseParser.parseObject(response);
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }
        });
    }

    /**
     * 邀请上麦（type为2）
     * @param targetId 对方id
     * @param roomId 房间ID
     * @param callback 回调
     */
    public static void inviteTypeTwo(long targetId, int roomId, final SimpleCallback callback) {
        // Same request as inviteTypeOne except that type is 2; both post to
        // /api/mic/room/invite.htm.
        Map map = new HashMap();
        map.put("type", 2);
        map.put("roomId", roomId);
        map.put("targetKey", targetId + "");
        String apiUri = "/api/mic/room/invite.htm";
        ImRequest.post(apiUri, map, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<ImJsonObject> parsed = ResponseParser.parseObject(response);
                if (parsed.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }
            @Override
            public void onFailure(String response) {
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
