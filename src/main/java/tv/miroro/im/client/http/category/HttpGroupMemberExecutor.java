/*
 * Sends group-membership requests over HTTP and turns the JSON replies into model objects for the
 * caller's callback. Each public method builds a parameter map holding the group id and any
 * call-specific fields, then passes it with an endpoint path to HttpImExecutor's get or post along
 * with an anonymous HttpResultListener. On success the listener parses the body as a response
 * envelope whose data is an array or an object, checks isSuccess, and then either deserializes the
 * payload or reports the envelope's code and message. On failure a null body yields
 * HttpErrorResponse.defaultError(); otherwise the body is parsed the same way to recover the
 * server's code and message. The class holds no state, so calls are independent of each other.
 */
package tv.miroro.im.client.http.category;

import java.util.Collection;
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
import tv.miroro.im.client.message.category.relation.group.member.GetMemberCandidateCallback;
import tv.miroro.im.client.message.category.relation.group.member.GetMembersCallback;
import tv.miroro.im.client.message.category.relation.group.member.GetOnlineRoomsCallback;
import tv.miroro.im.client.message.category.relation.group.member.InviteMemberMessageCallback;
import tv.miroro.im.client.message.category.relation.group.member.JoinGroupCallback;
import tv.miroro.im.client.message.category.relation.group.member.LeaveGroupCallback;
import tv.miroro.im.client.message.category.relation.group.member.RemoveMemberCallback;
import tv.miroro.im.client.message.json.util.ImGroupUserDeserializer;
import tv.miroro.im.client.message.json.util.ImUserDeserializer;
import tv.miroro.im.client.message.json.util.NavItemListResponseDeserializer;
import tv.miroro.im.client.message.json.util.ResponseDeserializer;
import tv.miroro.im.client.nav.NavItemListResponse;
import tv.miroro.im.client.user.ImGroupUser;
import tv.miroro.im.client.user.ImUser;

/**
 * Static entry points only; every method returns immediately and delivers its outcome through the
 * callback it was given.
 */
public class HttpGroupMemberExecutor {

    /**
     * Fetches the member list with a GET request; the payload is an array of group-user objects,
     * and each becomes an ImGroupUser in the same order.
     */
    public static void getMembers(long groupId, final GetMembersCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        HttpImExecutor.get("/api/group/member/list.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String result) {
                // The envelope is parsed with array-typed data, so a reply whose data is not an
                // array cannot be used here.
                Response<SimpleJSONArray> response = ResponseDeserializer.parseArrayResponse(result);
                if (response.isSuccess()) {
                    List<ImGroupUser> list = ImGroupUserDeserializer.parseGroupUserList(response.getData());

                    callback.onSuccess(list);
                } else {
                    // A well-formed reply can still report failure; the server's own code and
                    // message are forwarded as-is.
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String result) {
                // With no body to parse there is no server code or message, so a generic default
                // error is reported instead.
                if (result == null) {
                    callback.onError(HttpErrorResponse.defaultError());
                } else {
                    // Error bodies are assumed to use the same envelope as success replies, which
                    // is why the same array parser is used to read the code and message.
                    Response<SimpleJSONArray> response = ResponseDeserializer.parseArrayResponse(result);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }
        });
    }

    /**
     * Invites several users at once with a POST request; the ids go out as one comma-joined
     * string, so [7, 42] is sent as uidList "7,42", and a null or empty list sends an empty
     * string.
     */
    public static void inviteMembers(long groupId, List<Long> uids, final InviteMemberMessageCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("uidList", joinIds(uids));
        HttpImExecutor.post("/api/group/member/invite.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String result) {
                Response<SimpleJSONArray> response = ResponseDeserializer.parseArrayResponse(result);
                if (response.isSuccess()) {
                    List<ImGroupUser> users = ImGroupUserDeserializer.parseGroupUserList(response.getData());
                    // The reply lists the invited users as group members, parsed the same way as
                    // the member list.
                    callback.onSuccess(users);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String result) {
                if (result == null) {
                    callback.onError(HttpErrorResponse.defaultError());
                } else {
                    Response<SimpleJSONArray> response = ResponseDeserializer.parseArrayResponse(result);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }
        });
    }

    /**
     * Asks to join a group with a POST request; a successful reply carries no payload, so the
     * callback receives no arguments.
     */
    public static void joinGroup(long groupId, String memo, final JoinGroupCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        // A memo that is null, empty or only whitespace is left out of the request entirely; a
        // non-blank memo is sent untrimmed, so "  hi " goes out with its spaces.
        if (memo != null && !memo.trim().isEmpty()) {
            params.put("memo", memo);
        }
        HttpImExecutor.post("/api/group/member/join.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String result) {
                // The envelope is parsed as object-typed data only to read its status, because
                // nothing from the payload is used.
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObjectResponse(result);
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String result) {
                if (result == null) {
                    callback.onError(HttpErrorResponse.defaultError());
                } else {
                    Response<SimpleJSONObject> response = ResponseDeserializer.parseObjectResponse(result);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }
        });
    }

    /**
     * Removes one user, given as uid, from the group with a POST request; the reply is checked
     * only for success.
     */
    public static void removeMember(long groupId, long userId, final RemoveMemberCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("uid", userId);
        HttpImExecutor.post("/api/group/member/remove.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String result) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObjectResponse(result);
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String result) {
                if (result == null) {
                    callback.onError(HttpErrorResponse.defaultError());
                } else {
                    Response<SimpleJSONObject> response = ResponseDeserializer.parseObjectResponse(result);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }
        });
    }

    /**
     * Makes the current user leave the group; only the group id is sent, so the server must
     * identify the caller from the request itself.
     */
    public static void leaveGroup(long groupId, final LeaveGroupCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        HttpImExecutor.post("/api/group/member/leave.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String result) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObjectResponse(result);
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String result) {
                if (result == null) {
                    callback.onError(HttpErrorResponse.defaultError());
                } else {
                    Response<SimpleJSONObject> response = ResponseDeserializer.parseObjectResponse(result);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }
        });
    }

    /**
     * Fetches users who may be added to the group; the payload is parsed with ImUserDeserializer,
     * so the results are plain ImUser objects without group role or group id.
     */
    public static void getMemberCandidates(long groupId, final GetMemberCandidateCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        HttpImExecutor.get("/api/group/member/get-candidates.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String result) {
                Response<SimpleJSONArray> response = ResponseDeserializer.parseArrayResponse(result);
                if (response.isSuccess()) {
                    List<ImUser> users = ImUserDeserializer.parseUserList(response.getData());
                    callback.onSuccess(users);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String result) {
                if (result == null) {
                    callback.onError(HttpErrorResponse.defaultError());
                } else {
                    Response<SimpleJSONArray> response = ResponseDeserializer.parseArrayResponse(result);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }
        });
    }

    /**
     * Fetches the group's online rooms; unlike the list calls, the payload is a single object that
     * holds a name, a style and a nav item array.
     */
    public static void getOnlineRooms(long groupId, final GetOnlineRoomsCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        HttpImExecutor.get("/api/group/member/online-room-list.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String result) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObjectResponse(result);
                if (response.isSuccess()) {
                    // The data object must contain a navItemList array, because
                    // NavItemListResponseDeserializer reads that key with getJSONArray.
                    NavItemListResponse list = NavItemListResponseDeserializer.parseNavItemListResponse(response.getData());
                    callback.onSuccess(list);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String result) {
                if (result == null) {
                    callback.onError(HttpErrorResponse.defaultError());
                } else {
                    Response<SimpleJSONObject> response = ResponseDeserializer.parseObjectResponse(result);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }
        });
    }

    //-----------private method------------
    // Joins the elements into a comma-separated string; empty for null or empty input.
    private static String joinIds(Collection<?> array) {
        // The early return also protects the trim below, since an empty builder would make the
        // substring end index -1.
        if (array == null || array.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Object object : array) {
            stringBuilder.append(String.valueOf(object)).append(",");
        }

        // Every element is followed by a comma, so the last character is dropped; for [3, 5] the
        // builder holds "3,5," and the result is "3,5".
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }
}
