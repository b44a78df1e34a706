/*
 * Delivers plain ImUser entries, without group role or group id, on success, or an ErrorResponse
 * on failure.
 */
package tv.miroro.im.client.message.category.relation.group.member;

import java.util.List;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.user.ImUser;

public interface GetMemberCandidateCallback {

    void onSuccess(List<ImUser> users);

    void onError(ErrorResponse errorResponse);

}
