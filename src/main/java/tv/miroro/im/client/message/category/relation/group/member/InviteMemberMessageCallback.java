/*
 * Delivers a list of ImGroupUser through onSuccess, or an ErrorResponse describing the failure
 * through onError.
 */
package tv.miroro.im.client.message.category.relation.group.member;

import java.util.List;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.user.ImGroupUser;

public interface InviteMemberMessageCallback {
    void onSuccess(List<ImGroupUser> groupUserList);

    void onError(ErrorResponse errorResponse);
}
