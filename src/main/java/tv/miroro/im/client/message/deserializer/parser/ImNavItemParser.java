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
            item.setRoomId(json.getInt("roomId", 0));
            item.setCreatorAvatar(json.getString("creatorAvatar", ""));
            item.setCreatorNickname(json.getString("creatorNickname", ""));
            item.setMc(json.getString("mc", ""));
            item.setMicSignature(json.getString("micSignature", ""));
            item.setMicGameId(json.getString("micGameId", ""));
            item.setGameModelIcon(json.getString("gameModelIcon", ""));
            item.setGameLaunchData(json.getString("gameLaunchData", ""));
            item.setCurrentLevel(json.getInt("currentLevel", 0));
            item.setAddictionMessage(json.getString("addictionMessage", ""));
            item.setAddictionOperation(json.getInt("addictionOperation", 0));
            ImJsonObject meta = json.getJsonObject("meta");
            if (meta != null) {
                item.getMeta().setRoomId(meta.getInt("roomId", 0));
                item.getMeta().setCode(meta.getString("code", ""));
                item.getMeta().setLiveType(meta.getString("liveType", ""));
                item.getMeta().setVideoType(meta.getString("videoType", ""));
            }
            JsonArray tags = json.getJsonArray("micTagList");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                ImJsonObject tag = tags.getJsonObject(i);
                NavItem.MicTag micTag = new NavItem.MicTag();
                micTag.setName(tag.getString("name", ""));
                micTag.setColor(tag.getString("color", ""));
                item.getMicTagList().add(micTag);
            }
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
