/*
 * Wraps the group HTTP endpoints as static asynchronous calls that keep no state between calls.
 * Each method packs its arguments into a parameter map and sends it with ImRequest.get2 (reads) or
 * ImRequest.post (changes). It passes an anonymous ResponseCallback that turns the reply into one
 * call on the caller's callback. On a response, ResponseParser reads the body as an object or
 * array envelope. If its success flag is set, the data goes to a type-specific parser and then to
 * onSuccess; otherwise the envelope's code and message become an ErrorResponse. On failure, a null
 * body is reported as NetworkErrors' network error, and a non-null body is parsed as the same kind
 * of envelope so the server's code and message still reach the caller.
 */
package tv.miroro.im.client.api;

import java.util.ArrayList;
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
import tv.miroro.im.client.message.parser.api.FlowWrapperParser;
import tv.miroro.im.client.message.deserializer.parser.GroupInfoParser;
import tv.miroro.im.client.message.parser.json.ResponseParser;
import tv.miroro.im.client.message.parser.api.SimpleGroupInfoParser;
import tv.miroro.im.client.message.category.FlowWrapper;
import tv.miroro.im.client.message.category.relation.group.DeleteGroupCallback;
import tv.miroro.im.client.message.category.relation.group.GetGroupInfoCallback;
import tv.miroro.im.client.message.category.relation.group.GetGroupListCallback;
import tv.miroro.im.client.message.category.relation.group.GetOwnGroupListCallback;
import tv.miroro.im.client.message.category.relation.group.GetSimpleGroupInfoCallback;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;
import tv.miroro.im.client.message.category.relation.group.ImAddGroupCallback;
import tv.miroro.im.client.message.category.relation.group.ImAddGroupMessage;
import tv.miroro.im.client.message.category.relation.group.SimpleGroupInfo;
import tv.miroro.im.client.message.category.relation.group.UpdateGroupInfoCallback;

public final class GroupApi {

    /**
     * Fetches full group details with groupId as a GET parameter. A successful object envelope is
     * turned into a GroupInfo by GroupInfoParser.parseGroupInfo before it reaches the callback,
     * which is used without a null check and so must be supplied.
     */
    public static void getGroupInfo(long groupId, final GetGroupInfoCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("groupId", groupId);
        // The request is asynchronous, so the method returns before either callback method runs;
        // results arrive only through the anonymous ResponseCallback.
        ImRequest.get2("/api/group/get.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                // The body is parsed once before the success check, so the same envelope yields
                // either the data for the parser or the code and message for the ErrorResponse.
                ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoParser.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                // A null body has nothing to parse, so it is mapped to the generic network error.
                // Any other body is read with the same parser as onResponse so that a server error
                // code is kept rather than replaced by the generic one.
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * Hits the same endpoint with the same groupId as getGroupInfo, but adds the _fr parameter and
     * decodes the data with SimpleGroupInfoParser, so the callback receives a SimpleGroupInfo
     * instead of a GroupInfo.
     */
    public static void getSimpleGroupInfo(long groupId, final GetSimpleGroupInfoCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("groupId", groupId);
        // _fr is sent with the fixed value 0 and is the only parameter that makes this request
        // differ from the one built in getGroupInfo.
        reqParams.put("_fr", 0);
        ImRequest.get2("/api/group/get.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                if (response.isSuccess()) {
                    SimpleGroupInfo groupInfo = SimpleGroupInfoParser.parse(response.getData());
                    callback.onSuccess(groupInfo);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * Reads a different endpoint than getGroupInfo, yet decodes the result with the same
     * GroupInfoParser and reports through the same GetGroupInfoCallback. Callers therefore get a
     * GroupInfo whose filled fields depend on what this endpoint returns.
     */
    public static void getGroupCountInfo(long groupId, final GetGroupInfoCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("groupId", groupId);
        ImRequest.get2("/api/group/get-count-info.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoParser.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * Takes no arguments and passes a null parameter map to get2. The data is expected as an array
     * envelope, so parseArray is used in both branches, and GroupInfoParser.parseGroupInfoList
     * turns the array into a list for onSuccess.
     */
    public static void getGroupList(final GetGroupListCallback callback) {
        ImRequest.get2("/api/group/member/get-group-list.htm", null, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<JsonArray> response = ResponseParser.parseArray(responseString);
                if (response.isSuccess()) {
                    List<GroupInfo> list = GroupInfoParser.parseGroupInfoList(response.getData());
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
                    // The failure body is also parsed as an array envelope, matching onResponse;
                    // only its code and message are used.
                    ClientResponse<JsonArray> response = ResponseParser.parseArray(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * uid and breakpoint are passed through unchanged, including a null breakpoint. The data is
     * not decoded into GroupInfo objects; FlowWrapperParser wraps it as a FlowWrapper of raw
     * ImJsonObject items, and the callback receives that wrapper.
     */
    public static void getOwnGroupList(long uid, String breakpoint, final GetOwnGroupListCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("uid", uid);
        reqParams.put("breakpoint", breakpoint);
        ImRequest.get2("/api/group/down-by-uid.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                if (response.isSuccess()) {
                    FlowWrapper<ImJsonObject> flowWrapper = FlowWrapperParser.parse(response.getData());
                    callback.onSuccess(flowWrapper);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * Sends only the message's name, announcement and logo, as a POST; any other fields of
     * ImAddGroupMessage are not transmitted. The reply data is parsed into a GroupInfo for
     * ImAddGroupCallback.
     */
    public static void createGroup(ImAddGroupMessage groupMessage, final ImAddGroupCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("name", groupMessage.getName());
        reqParams.put("announcement", groupMessage.getAnnouncement());
        reqParams.put("logo", groupMessage.getLogo());
        ImRequest.post("/api/group/create.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoParser.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * The update methods for logo, announcement, name and tags share one shape. Each posts the
     * groupId with one changed field to its own endpoint and hands the GroupInfo parsed from the
     * reply to UpdateGroupInfoCallback.
     */
    public static void updateGroupLogo(long groupId, String logo, final UpdateGroupInfoCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("groupId", groupId);
        reqParams.put("logo", logo);
        ImRequest.post("/api/group/update-logo.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoParser.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * Follows the updateGroupLogo flow, with the announcement text as the single changed field.
     */
    public static void updateGroupAnnouncement(long groupId, String announcement, final UpdateGroupInfoCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("groupId", groupId);
        reqParams.put("announcement", announcement);
        ImRequest.post("/api/group/update-announcement.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoParser.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * Follows the updateGroupLogo flow, with the new name as the single changed field.
     */
    public static void updateGroupName(long groupId, String name, final UpdateGroupInfoCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("groupId", groupId);
        reqParams.put("name", name);
        ImRequest.post("/api/group/update-name.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoParser.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * Tags are not posted as a list: they are wrapped in a JsonArray and its toString output is
     * sent as one string under the tagNames key.
     */
    public static void updateGroupTags(long groupId, List<String> tags, final UpdateGroupInfoCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("groupId", groupId);
        // A null list is replaced by an empty one, so a JsonArray can still be built and tagNames
        // is still sent. The reassignment only changes the local parameter and leaves the caller's
        // reference untouched.
        if (tags == null) {
            tags = new ArrayList<>();
        }
        JsonArray tagArray = new JsonArray(tags);
        reqParams.put("tagNames", tagArray.toString());
        ImRequest.post("/api/group/update-tags.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoParser.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

    /**
     * Posts only the groupId. On success any returned data is ignored and onSuccess is called with
     * no arguments; errors take the same envelope and null-body paths as the other calls.
     */
    public static void deleteGroup(long groupId, final DeleteGroupCallback callback) {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("groupId", groupId);
        ImRequest.post("/api/group/delete.htm", reqParams, new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onFailure(String responseString) {
                if (responseString == null) {
                    callback.onError(NetworkErrors.getNetworkError());
                } else {
                    ClientResponse<ImJsonObject> response = ResponseParser.parseObject(responseString);
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

        });
    }

}
