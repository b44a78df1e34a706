package tv.miroro.im.client.message.deserializer.parser;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.nav.NavItemListResponse;

/**
 * Shared items (rooms, videos, groups, pages) in the IM JSON; missing fields keep NavItem's defaults.
 */
public final class ImNavItemParser {

    public static NavItem parse(ImJsonObject json) {
        NavItem item = new NavItem();
        if (json != null) {
            item.setType(json.getInt("type", -1));
            item.setName(json.getString("name", ""));
            item.setCover(json.getString("cover", ""));
            item.setDesc(json.getString("desc", ""));
            item.setTargetKey(json.getString("targetKey", ""));
            item.setMetaTargetKey(json.getString("metaTargetKey", ""));
            item.setStyle(json.getInt("style", 1));
            item.setOnlineCount(json.getInt("onlineCount", 0));
            item.setCreator(json.getString("creator", ""));
            item.setGender(json.getString("gender", ""));
            item.setAvatar(json.getString("avatar", ""));
            item.setGameName(json.getString("gameName", ""));
            item.setSs(json.getString("ss", ""));
            item.setFromSource(json.getString("fromSource", ""));
        }
        return item;
    }

    public static NavItemListResponse parseList(ImJsonObject json) {
        NavItemListResponse response = new NavItemListResponse();
        if (json != null) {
            response.setName(json.getString("name", ""));
            response.setStyle(json.getInt("style", 1));
            JsonArray items = json.getJsonArray("navItemList");
            for (int i = 0; items != null && i < items.length(); i++) {
                response.getNavItemList().add(parse(items.getJsonObject(i)));
            }
        }
        return response;
    }
}
