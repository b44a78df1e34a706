/*
 * Result callback for a user-relation audit request; success carries no data.
 */
package tv.miroro.im.client.message.category.relation;

import tv.miroro.im.client.ErrorResponse;

public interface AuditUserRelationCallback {
  void onSuccess();

  void onError(ErrorResponse error);
}
