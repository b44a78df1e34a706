/*
 * Signals a leave completed with no result, or failed with an ErrorResponse.
 */
package tv.miroro.im.client.message.category.relation.group.member;

import tv.miroro.im.client.ErrorResponse;

public interface LeaveGroupCallback {
    void onSuccess();

    void onError(ErrorResponse errorResponse);
}
