/*
 * Result callback delivering a SimpleGroupInfo, or an error.
 */
package tv.miroro.im.client.message.category.relation.group;

import tv.miroro.im.client.ErrorResponse;

public interface GetSimpleGroupInfoCallback {
  void onSuccess(SimpleGroupInfo simpleGroupInfo);

  void onError(ErrorResponse errorResponse);
}
