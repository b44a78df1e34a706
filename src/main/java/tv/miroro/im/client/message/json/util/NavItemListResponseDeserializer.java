/*
 * Builds a NavItemListResponse from a JSON object, reading a name, a style that defaults to 1 and
 * a nav item array parsed by NavItemDeserializer.
 */
package tv.miroro.im.client.message.json.util;

import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.nav.NavItemListResponse;

public final class NavItemListResponseDeserializer {
    public static NavItemListResponse parseNavItemListResponse(SimpleJSONObject jsonObject) {
        NavItemListResponse navItemListResponse = new NavItemListResponse();
        navItemListResponse.setName(jsonObject.optString("name", ""));
        navItemListResponse.setStyle(jsonObject.optInt("style", 1));
        // This key is read with getJSONArray instead of an opt accessor, so it is treated as
        // required, unlike the name and style.
        SimpleJSONArray array = jsonObject.getJSONArray("navItemList");
        navItemListResponse.setNavItemList(NavItemDeserializer.parseNavItemList(array));
        return navItemListResponse;
    }
}
