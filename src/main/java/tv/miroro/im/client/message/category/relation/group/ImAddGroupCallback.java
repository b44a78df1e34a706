/*
 * Result callback for adding a group, returning its GroupInfo on success.
 */
package tv.miroro.im.client.message.category.relation.group;

import tv.miroro.im.client.ErrorResponse;

public interface ImAddGroupCallback {
  void onSuccess(GroupInfo groupInfo);

  void onError(ErrorResponse error);
}
