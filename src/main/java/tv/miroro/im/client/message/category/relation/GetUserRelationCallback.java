/*
 * Result callback delivering a single UserRelation or an error.
 */
package tv.miroro.im.client.message.category.relation;

import tv.miroro.im.client.ErrorResponse;

public interface GetUserRelationCallback {
  void onSuccess(UserRelation userRelation);

  void onError(ErrorResponse error);
}
