/*
 * Result callback delivering a list of friends as ImUser objects, or an error.
 */
package tv.miroro.im.client.message.category.relation.friend;

import java.util.List;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.user.ImUser;

public interface GetFriendsCallback {
  void onSuccess(List<ImUser> imUserList);

  void onError(ErrorResponse error);
}
