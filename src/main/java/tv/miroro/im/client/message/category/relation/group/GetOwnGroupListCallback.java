/*
 * Result callback delivering the user's own groups as a FlowWrapper of raw ImJsonObject items, or
 * an error.
 */
package tv.miroro.im.client.message.category.relation.group;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.category.FlowWrapper;

public interface GetOwnGroupListCallback {
  void onSuccess(FlowWrapper<ImJsonObject> groupList);

  void onError(ErrorResponse error);
}
