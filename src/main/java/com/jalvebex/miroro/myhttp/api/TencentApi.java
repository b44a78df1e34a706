package com.jalvebex.miroro.myhttp.api;

import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.toolkit.tencent.model.QQGroupInfo;
import com.jalvebex.miroro.toolkit.tencent.model.QQGroupUser;

import org.json.JSONObject;

import tv.miroro.basis.router.facade.listener.SimpleCallback;

/**
 * The QQ (Tencent) calls the IM screens make on the app server: a reply with code 0 succeeds,
 * any other code fails with its message.
 */
public class TencentApi {

    public static void query(int cid, int type, SimpleCallback callback) {
        ApiClient.getInstance().get("api/tencent/query.htm", wrap(callback), "cid", cid, "type", type);
    }

    /** Agrees (result 0) to or refuses (-1, -3) the request to join the QQ group groupId. */
    public static void replyGroupApply(long groupId, int result, SimpleCallback callback) {
        ApiClient.getInstance().post("api/tencent/group/apply/reply.htm", wrap(callback), "groupId", groupId, "result", result);
    }

    /** The QQ groups of uid, or of the signed-in user when uid is null; data is their array. */
    public static void getGroups(String uid, ApiCallback callback) {
        ApiClient.getInstance().get("api/tencent/group/list.htm", callback, "uid", uid);
    }

    /** Sets who may join the group (QQGroupInfo.PERMISSION_*); data is the group. */
    public static void updatePermission(int groupId, int permission, ApiCallback callback) {
        ApiClient.getInstance().post("api/tencent/group/permission/update.htm", callback, "groupId", groupId, "permission", permission);
    }

    /** The users kept out of the group; data is their array. */
    public static void getBlackList(int groupId, ApiCallback callback) {
        ApiClient.getInstance().get("api/tencent/group/black/list.htm", callback, "groupId", groupId);
    }

    public static void removeBlack(int groupId, String uid, ApiCallback callback) {
        ApiClient.getInstance().post("api/tencent/group/black/remove.htm", callback, "groupId", groupId, "uid", uid);
    }

    public static QQGroupInfo parseGroup(JSONObject o) {
        QQGroupInfo info = new QQGroupInfo();
        info.setGroupId(o.optInt("groupId", -1));
        info.setGroupName(o.optString("groupName"));
        info.setGroupMemo(o.optString("groupMemo"));
        info.setGroupIcon(o.optString("groupIcon"));
        info.setGroupMaxCapacity(o.optLong("groupMaxCapacity"));
        info.setMemberCount(o.optLong("memberCount"));
        info.setGroupk(o.optString("groupk"));
        info.setEvokeUrl(o.optString("evokeUrl"));
        info.setPermission(o.optInt("permission"));
        info.setGroupType(o.optInt("groupType"));
        info.setGroupState(o.optInt("groupState"));
        JSONObject owner = o.optJSONObject("owner");
        if (owner != null) {
            parseUser(owner, info.getOwner());
        }
        return info;
    }

    public static <T extends QQGroupUser> T parseUser(JSONObject o, T user) {
        user.setUid(o.optString("uid"));
        user.setNickName(o.optString("nickName"));
        user.setHeadIcon(o.optString("headIcon"));
        user.setGender(o.optString("gender"));
        user.setDesc(o.optString("desc"));
        return user;
    }

    private static ApiCallback wrap(final SimpleCallback callback) {
        return new ApiCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String body, JSONObject json) {
                if (callback == null) {
                    return;
                }
                if (json.optInt("code", -1) == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(json.optInt("code", -1), json.optString("message"), null);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg, null);
                }
            }
        };
    }
}
