/*
 * Delivers the group's users as ImGroupUser entries, carrying role and group id, or an
 * ErrorResponse on failure.
 */
package tv.miroro.im.client.message.category.relation.group.member;

import java.util.List;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.user.ImGroupUser;

public interface GetMembersCallback {

    void onSuccess(List<ImGroupUser> users);

    void onError(ErrorResponse errorResponse);
}
