/*
 * Result callback for deleting a group; success carries no data.
 */
package tv.miroro.im.client.message.category.relation.group;

import tv.miroro.im.client.ErrorResponse;

public interface DeleteGroupCallback {
  void onSuccess();

  void onError(ErrorResponse error);
}
