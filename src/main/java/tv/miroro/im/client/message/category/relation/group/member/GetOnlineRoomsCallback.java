/*
 * Delivers a NavItemListResponse of navigation entries on success, or an ErrorResponse on failure.
 */
package tv.miroro.im.client.message.category.relation.group.member;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.nav.NavItemListResponse;

public interface GetOnlineRoomsCallback {
    void onSuccess(NavItemListResponse navItemList);

    void onError(ErrorResponse errorResponse);
}
