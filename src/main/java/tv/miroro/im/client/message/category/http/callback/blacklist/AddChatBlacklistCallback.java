/*
 * Callback for adding to the chat blacklist: success, or an ErrorResponse.
 */
package tv.miroro.im.client.message.category.http.callback.blacklist;

import tv.miroro.im.client.ErrorResponse;

public interface AddChatBlacklistCallback {
    void onSuccess();

    void onError(ErrorResponse erroResponse);
}
