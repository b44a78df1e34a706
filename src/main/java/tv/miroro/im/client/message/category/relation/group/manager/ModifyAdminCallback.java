/*
 * Receives an admin change's outcome: a list of ImGroupUser through onSuccess, or an ErrorResponse
 * through onError.
 */
package tv.miroro.im.client.message.category.relation.group.manager;

import java.util.List;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.user.ImGroupUser;

public interface ModifyAdminCallback {
    void onSuccess(List<ImGroupUser> list);

    void onError(ErrorResponse errorResponse);
}
