package tv.miroro.athena;

import android.content.Context;

import com.jalvebex.miroro.prefs.Navigator;

import tv.miroro.athena.model.group.GroupInfo2;
import tv.miroro.athena.net.api.ApiCallback;
import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.api.GroupApi;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;
import tv.miroro.im.client.message.category.relation.group.UpdateGroupInfoCallback;
import tv.miroro.zues.utils.Utils;

/**
 * The group requests of the IM screens, over the IM server's HTTP API, and the login they may
 * need: a reply with code 401 means the session is gone and the user has to log in again.
 */
public class ChatApi {

    private static final ChatApi INSTANCE = new ChatApi();

    public static ChatApi getInstance() {
        return INSTANCE;
    }

    public static boolean isLoginRequired(int code) {
        return code == 401;
    }

    /** Opens the login screen; jsonReq is handed to it as its request. */
    public static void showLogin(Context context, String jsonReq) {
        Navigator.openUserLogin(context, jsonReq, true);
    }

    /** Sets the notice of a group; onSuccess gets the updated GroupInfo2. */
    public void updateGroupNotice(String groupId, String notice, final ApiCallback callback) {
        callback.onStart();
        GroupApi.updateGroupAnnouncement(Utils.parseLong(groupId), notice, new UpdateGroupInfoCallback() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                callback.onSuccess(GroupInfo2.from(groupInfo));
            }

            @Override
            public void onError(ErrorResponse error) {
                callback.onFailure(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }
}
