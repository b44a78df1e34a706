/*
 * Delivers a single ImUser on success, or an ErrorResponse on failure.
 */
package tv.miroro.im.client.message.category.user;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.user.ImUser;

public interface GetUserCallback {

    void onSuccess(ImUser user);

    void onError(ErrorResponse errorResponse);
}
