/*
 * Result callback delivering one group's GroupInfo, or an error.
 */
package tv.miroro.im.client.message.category.relation.group;

import tv.miroro.im.client.ErrorResponse;

public interface GetGroupInfoCallback {
  void onSuccess(GroupInfo groupInfo);

  void onError(ErrorResponse errorResponse);
}
