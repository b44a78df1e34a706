/*
 * Result callback delivering a list of GroupInfo objects, or an error.
 */
package tv.miroro.im.client.message.category.relation.group;

import java.util.List;

import tv.miroro.im.client.ErrorResponse;

public interface GetGroupListCallback {
  void onSuccess(List<GroupInfo> groupInfoList);

  void onError(ErrorResponse errorResponse);
}
