/*
 * Callback for fetching the chat blacklist, delivering the listed users as ImUser objects or an
 * ErrorResponse.
 */
package tv.miroro.im.client.message.category.http.callback.blacklist;

import java.util.List;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.user.ImUser;

public interface GetChatBlacklistCallback {
    void onSuccess(List<ImUser> users);

    void onError(ErrorResponse erroResponse);
}
