/*
 * Builds an ImUserAssistantChatMessage from a payload in which every scalar key has a default. The
 * link target is not read as a nested object: the top-level targetKey, targetType, name and cover,
 * plus meta.applyKey, are gathered into a new NavItem. relation and settings are not read, so they
 * stay at the base class's -1.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;

public class ImUserAssistantChatMessageJsonDeserializer implements ImMessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserAssistantChatMessage imUserAssistantChatMessage = new ImUserAssistantChatMessage();
        String content = jsonObject.getString("content", "");
        long createdTime = jsonObject.getLong("createdTime", 0L);
        // A missing id becomes 0, not the -1 the base class starts with. A missing toUid becomes
        // -1, matching the base default.
        long id = jsonObject.getLong("id", 0L);
        boolean isNew = jsonObject.getBoolean("new", false);
        long toUid = jsonObject.getLong("toUid", -1L);
        String targetKey = jsonObject.getString("targetKey", "");
        int targetType = jsonObject.getInt("targetType", 0);
        String name = jsonObject.getString("name", "");
        String cover = jsonObject.getString("cover", "");
        // meta is fetched with optJsonObject and checked for null, so a payload without it leaves
        // metaTargetKey empty.
        ImJsonObject meta = jsonObject.optJsonObject("meta");
        String metaTargetKey = "";
        if (null != meta) {
            metaTargetKey = meta.getString("applyKey", "");
        }
        // A NavItem is built even when every target key is missing; it then has type 0 and empty
        // strings.
        NavItem navItem = new NavItem();
        navItem.setType(targetType);
        navItem.setTargetKey(targetKey);
        navItem.setName(name);
        navItem.setCover(cover);
        navItem.setMetaTargetKey(metaTargetKey);

        imUserAssistantChatMessage.setContent(content);
        imUserAssistantChatMessage.setCreatedTime(createdTime);
        imUserAssistantChatMessage.setId(id);
        imUserAssistantChatMessage.setNew(isNew);
        imUserAssistantChatMessage.setToUid(toUid);
        imUserAssistantChatMessage.setNavItem(navItem);

        ImJsonObject jsonUser = jsonObject.getJsonObject("user");
        ImUser user = ImUserParser.parse(jsonUser);
        imUserAssistantChatMessage.setUser(user);
        return imUserAssistantChatMessage;
    }
}
