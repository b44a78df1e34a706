/*
 * Wraps the group member HTTP endpoints as static calls that report back only through the caller's
 * callback. Each method fills a fresh parameter map, sends it to a fixed path through ImRequest,
 * and an anonymous ResponseCallback turns the reply text into a ClientResponse with
 * ResponseParser. If the success flag is set, the data part goes through a list or object parser
 * into onSuccess; otherwise the server's code and message become an ErrorResponse for onError. A
 * null body on failure is reported as the shared network error instead. No fields are kept, so
 * calls do not depend on one another.
 */
package tv.miroro.im.client.api;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.http.ImRequest;
import tv.miroro.im.client.http.NetworkErrors;
import tv.miroro.im.client.http.ClientResponse;
import tv.miroro.im.client.http.ResponseCallback;
import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.message.parser.json.GroupUserListParser;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.message.parser.json.NavItemListParser;
import tv.miroro.im.client.message.parser.json.ResponseParser;
import tv.miroro.im.client.message.category.relation.group.member.GetMemberCandidateCallback;
import tv.miroro.im.client.message.category.relation.group.member.GetMembersCallback;
import tv.miroro.im.client.message.category.relation.group.member.GetOnlineRoomsCallback;
import tv.miroro.im.client.message.category.relation.group.member.InviteMemberMessageCallback;
import tv.miroro.im.client.message.category.relation.group.member.JoinGroupCallback;
import tv.miroro.im.client.message.category.relation.group.member.LeaveGroupCallback;
import tv.miroro.im.client.message.category.relation.group.member.RemoveMemberCallback;
import tv.miroro.im.client.nav.NavItemListResponse;
import tv.miroro.im.client.user.ImGroupUser;
import tv.miroro.im.client.user.ImUser;

/**
 * 群成员相关的HTTP调用
 */
public class GroupMemberApi {
    /**
     * 获取群成员
     *
     * @param groupId  群id
     * @param callback 回调
     */
    public static void getMembers(long groupId, final GetMembersCallback callback) {
        // Only groupId is sent; the method returns at once and the member list arrives later
        // through the callback.
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        String apiUri = "/api/group/member/list.htm";
        ImRequest.get2(apiUri, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // parseArray is used because this endpoint's data is a JSON array of members; the
                // same parser is reused in onFailure so both paths read code and message the same
                // way.
                ClientResponse<JsonArray> parsed = ResponseParser.parseArray(response);
                if (parsed.isSuccess()) {
                    // GroupUserListParser turns the array elements into ImGroupUser objects before
                    // the list is handed on.
                    List<ImGroupUser> members = GroupUserListParser.parse(parsed.getData());
                    callback.onSuccess(members);
                } else {
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }

            // onFailure covers replies that did not arrive as normal responses.
            @Override
            public void onFailure(String response) {
                // A null body means no server reply could be read, so there is no code or message
                // to parse and the shared network error is passed on.
                if (response == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    // A non-null failure body is parsed only for its code and message; its data is
                    // ignored and onSuccess is never called from here.
                    ClientResponse<JsonArray> parsed = ResponseParser.parseArray(response);
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }
        });
    }

    /**
     * 邀请加入群聊
     *
     * @param groupId  群id
     * @param uids     用户id
     * @param callback 回调
     */
    public static void inviteMembers(long groupId, List<Long> uids, final InviteMemberMessageCallback callback) {
        // The ids go out as one comma-joined string under uidList, not as a repeated parameter;
        // joinIds turns a null or empty list into "".
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("uidList", joinIds(uids));
        String apiUri = "/api/group/member/invite.htm";
        ImRequest.post(apiUri, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The invite reply is read as an array, and on success it is parsed into
                // ImGroupUser entries for onSuccess, so the caller receives member objects rather
                // than a bare acknowledgement.
                ClientResponse<JsonArray> parsed = ResponseParser.parseArray(response);
                if (parsed.isSuccess()) {
                    List<ImGroupUser> members = GroupUserListParser.parse(parsed.getData());
                    callback.onSuccess(members);
                } else {
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }

            @Override
            public void onFailure(String response) {
                if (response == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<JsonArray> parsed = ResponseParser.parseArray(response);
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }
        });
    }

    /**
     * 申请加入群聊
     *
     * @param groupId  群id
     * @param memo     申请备注
     * @param callback 回调
     */
    public static void joinGroup(long groupId, String memo, final JoinGroupCallback callback) {
        // memo is optional: it is added only when it has at least one non-whitespace character, so
        // null, "" and "   " all leave it out, while a kept memo is sent as given, untrimmed.
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        if (memo != null && !memo.trim().isEmpty()) {
            params.put("memo", memo);
        }
        String apiUri = "/api/group/member/join.htm";
        ImRequest.post(apiUri, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Join, remove and leave read the reply as an object but use only its success
                // flag, code and message, so their onSuccess takes no arguments.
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

    /**
     * 删除群成员
     *
     * @param groupId  群id
     * @param uid      删除的用户id
     * @param callback 回调
     */
    public static void removeMember(long groupId, long uid, final RemoveMemberCallback callback) {
        // Both ids are sent as numbers, and no local check is made on either of them.
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("uid", uid);
        String apiUri = "/api/group/member/remove.htm";
        ImRequest.post(apiUri, params, new ResponseCallback() {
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

    /**
     * 离开群聊
     *
     * @param groupId  群id
     * @param callback 回调
     */
    public static void leaveGroup(long groupId, final LeaveGroupCallback callback) {
        // Leaving sends only groupId, with no uid parameter, unlike removeMember.
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        String apiUri = "/api/group/member/leave.htm";
        ImRequest.post(apiUri, params, new ResponseCallback() {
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

    /**
     * 获取群候选人
     *
     * @param groupId  群id
     * @param callback 回调
     */
    public static void getMemberCandidates(long groupId, final GetMemberCandidateCallback callback) {
        // Candidates are parsed with ImUserParser into plain ImUser objects, not ImGroupUser.
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        String apiUri = "/api/group/member/get-candidates.htm";
        ImRequest.get2(apiUri, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<JsonArray> parsed = ResponseParser.parseArray(response);
                if (parsed.isSuccess()) {
                    // ImUserParser.parse is called with array data here and returns a List; in
                    // UserApi the same method name takes object data and returns a single ImUser.
                    List<ImUser> members = ImUserParser.parse(parsed.getData());
                    callback.onSuccess(members);
                } else {
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }

            @Override
            public void onFailure(String response) {
                if (response == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<JsonArray> parsed = ResponseParser.parseArray(response);
                    callback.onError(new ErrorResponse(parsed.getCode(), parsed.getMessage()));
                }
            }
        });
    }

    /**
     * 获取群成员所有直播间在线信息
     *
     * @param groupId  群id
     * @param callback 回调
     */
    public static void getOnlineRooms(long groupId, final GetOnlineRoomsCallback callback) {
        // Unlike the other two list reads, this endpoint's data is one JSON object, so parseObject
        // is used in both paths and NavItemListParser builds a single NavItemListResponse from it.
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        String apiUri = "/api/group/member/online-room-list.htm";
        ImRequest.get2(apiUri, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ClientResponse<ImJsonObject> parsed = ResponseParser.parseObject(response);
                if (parsed.isSuccess()) {
                    NavItemListResponse members = NavItemListParser.parse(parsed.getData());
                    callback.onSuccess(members);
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

    /**
     * Builds the uidList value by appending each id followed by a comma, then cutting off the last
     * comma; for ids [3, 7] the builder holds "3,7," and the result is "3,7".
     */
    private static String joinIds(Collection<?> ids) {
        // A null or empty collection returns "" early; without this the final substring would get
        // end index -1 on an empty builder and throw.
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Object id : ids) {
            // String.valueOf turns a null element into the text "null" rather than failing.
            builder.append(String.valueOf(id)).append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }

}
