/*
 * Result callback for updating a group, returning the updated GroupInfo.
 */
package tv.miroro.im.client.message.category.relation.group;

import tv.miroro.im.client.ErrorResponse;

public interface UpdateGroupInfoCallback {
  void onSuccess(GroupInfo groupInfo);

  void onError(ErrorResponse error);
}
