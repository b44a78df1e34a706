/*
 * Fetches, creates, updates and deletes groups over HTTP. Every method builds a parameter map,
 * sends it through HttpImExecutor by GET for reads or POST for writes, and gets the result back in
 * an anonymous HttpResultListener. The listener parses the body with ResponseDeserializer, picking
 * parseObject or parseArray to match the shape of the data. It then either converts the data with
 * a type-specific deserializer and calls the caller's onSuccess, or reports an ErrorResponse.
 * Error handling is the same everywhere: a null error body becomes HttpErrorResponse.create(), and
 * any other error body is parsed for its code and message. The methods are static and keep no
 * shared state.
 */
package tv.miroro.im.client.http.category;

import java.util.ArrayList;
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
import tv.miroro.im.client.message.json.util.FlowWrapperDeserializer;
import tv.miroro.im.client.message.json.util.GroupInfoDeserializer;
import tv.miroro.im.client.message.json.util.ResponseDeserializer;
import tv.miroro.im.client.message.json.util.SimpleGroupInfoDeserializer;

/**
 * <p>群组的HTTP请求管理器</p>
 */
public final class HttpGroupExecutor {

    /**
     * Loads the full group info for one groupId by GET. The data object becomes a GroupInfo
     * through GroupInfoDeserializer.
     */
    public static void getGroupInfo(final long groupId, final GetGroupInfoCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);

        HttpImExecutor.get("/api/group/get.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                // The parsed body carries its own success flag, so a transport success can still
                // end in callback.onError with the server's code and message.
                if (response.isSuccess()) {
                    GroupInfo info = GroupInfoDeserializer.parseGroupInfo(response.getData());
                    callback.onSuccess(info);
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }

            }

            @Override
            public void onError(String res) {
                // A null error body cannot be parsed, so a generic HttpErrorResponse is reported
                // and the method returns before parseObject would receive null.
                if (res == null) {
                    callback.onError(HttpErrorResponse.create());
                    return;
                }

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    /**
     * Uses the same endpoint as getGroupInfo, but sends one extra parameter and reads the result
     * as a SimpleGroupInfo.
     */
    public static void getSimpleGroupInfo(final long groupId, final GetSimpleGroupInfoCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);
        // This _fr entry is the only difference between this request and the one in getGroupInfo.
        // Without it the two requests would be identical.
        params.put("_fr", 0);

        HttpImExecutor.get("/api/group/get.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                if (response.isSuccess()) {
                    // The same data object is read with SimpleGroupInfoDeserializer, so the
                    // callback gets a SimpleGroupInfo, not a GroupInfo.
                    SimpleGroupInfo info = SimpleGroupInfoDeserializer.parseSimpleGroupInfo(response.getData());
                    callback.onSuccess(info);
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

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    /**
     * Calls the get-count-info endpoint but parses its data with the full GroupInfo deserializer.
     * It reports through GetGroupInfoCallback, the same callback type that getGroupInfo uses.
     */
    public static void getGroupCountInfo(final long groupId, final GetGroupInfoCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);

        HttpImExecutor.get("/api/group/get-count-info.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                if (response.isSuccess()) {
                    GroupInfo info = GroupInfoDeserializer.parseGroupInfo(response.getData());
                    callback.onSuccess(info);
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

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    public static void getGroupList(final GetGroupListCallback callback) {
        // Passes null as the parameter map, so this method adds no query values of its own to the
        // request.
        HttpImExecutor.get("/api/group/member/get-group-list.htm", null, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                // The data is an array here, so parseArray is used, and the result becomes a list
                // of GroupInfo.
                Response<SimpleJSONArray> response = ResponseDeserializer.parseArray(res);
                if (response.isSuccess()) {
                    List<GroupInfo> list = GroupInfoDeserializer.parseGroupInfoList(response.getData());
                    callback.onSuccess(list);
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

                // The error body is parsed as an array to match the success shape. Only its code
                // and message are used.
                Response<SimpleJSONArray> response = ResponseDeserializer.parseArray(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    /**
     * Fetches the groups of one uid, one batch at a time, by GET.
     */
    public static void getOwnGroupList(final long uid,
                                       final String breakpoint,
                                       final GetOwnGroupListCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        // breakpoint goes into the map as given. HashMap accepts null, so a null breakpoint is
        // stored as a null value for HttpImExecutor to handle.
        params.put("breakpoint", breakpoint);

        HttpImExecutor.get("/api/group/down-by-uid.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                if (response.isSuccess()) {
                    // The data object is wrapped by FlowWrapperDeserializer and passed on as
                    // FlowWrapper<SimpleJSONObject>. The entries stay raw JSON objects for the
                    // callback to read.
                    FlowWrapper<SimpleJSONObject> flowWrapper = FlowWrapperDeserializer.parseFlowWrapper(response.getData());
                    callback.onSuccess(flowWrapper);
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

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    /**
     * Sends name, announcement and logo from message by POST. The created group comes back in the
     * response data as a GroupInfo.
     */
    public static void createGroup(final ImAddGroupMessage message, final ImAddGroupCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // All three fields are read before the request, so a null message fails here and no
        // request is sent.
        params.put("name", message.getName());
        params.put("announcement", message.getAnnouncement());
        params.put("logo", message.getLogo());

        HttpImExecutor.post("/api/group/create.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoDeserializer.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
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

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    /**
     * Posts groupId and the new logo. The response data is parsed into the group's GroupInfo and
     * handed to the callback.
     */
    public static void updateGroupLogo(final long groupId, final String logo, final UpdateGroupInfoCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);
        params.put("logo", logo);

        HttpImExecutor.post("/api/group/update-logo.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoDeserializer.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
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

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    /**
     * The argument named Announcement is sent under the lowercase key announcement. As with the
     * other updates, success returns the group as a GroupInfo.
     */
    public static void updateGroupAnnouncement(final long groupId, final String Announcement, final UpdateGroupInfoCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);
        params.put("announcement", Announcement);

        HttpImExecutor.post("/api/group/update-announcement.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoDeserializer.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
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

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    /**
     * Posts groupId and the new name. It parses and reports the result the same way as
     * updateGroupLogo.
     */
    public static void updateGroupName(final long groupId, final String name, final UpdateGroupInfoCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);
        params.put("name", name);

        HttpImExecutor.post("/api/group/update-name.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                if (response.isSuccess()) {
                    GroupInfo groupInfo = GroupInfoDeserializer.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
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

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    /**
     * Sends the tag list as one JSON array string under the key tagNames, not as separate values.
     */
    public static void updateGroupTags(final long groupId, final List<String> tags, final UpdateGroupInfoCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);
        // A null tags list is sent as the string form of an empty SimpleJSONArray, so tagNames is
        // present in every request. A list of two tags becomes one string holding a two-element
        // array.
        if (tags == null) {
            params.put("tagNames", new SimpleJSONArray(new ArrayList<String>()).toString());
        } else {
            params.put("tagNames", new SimpleJSONArray(tags).toString());
        }


        HttpImExecutor.post("/api/group/update-tags.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                if (response.isSuccess()) {
                    // The returned GroupInfo is handed over as parsed from the response data.
                    // Nothing from tags is merged into it locally.
                    GroupInfo groupInfo = GroupInfoDeserializer.parseGroupInfo(response.getData());
                    callback.onSuccess(groupInfo);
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

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

    /**
     * Deletes a group by POST. Success carries no payload, so only the parsed success flag decides
     * between onSuccess and onError.
     */
    public static void deleteGroup(final long groupId, final DeleteGroupCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);

        HttpImExecutor.post("/api/group/delete.htm", params, new HttpResultListener() {
            @Override
            public void onSuccess(String res) {
                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                }
            }

            @Override
            public void onError(String res) {
                // As in the other methods, a missing error body is turned into
                // HttpErrorResponse.create() rather than parsed.
                if (res == null) {
                    callback.onError(HttpErrorResponse.create());
                    return;
                }

                Response<SimpleJSONObject> response = ResponseDeserializer.parseObject(res);
                callback.onError(new ErrorResponse(response.getCode(), response.getMessage()));
            }
        });
    }

}
