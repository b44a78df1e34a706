/*
 * Reads a shared-item chat payload into an ImUserShareChatMessage. The common chat fields and
 * extraInfo go through the setters, and the sender is parsed from the user object. The shared
 * target is parsed from navItem by ImNavItemParser, but only when that object is present.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImNavItemParser;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;

public class ImUserShareChatMessageJsonDeserializer implements ImMessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserShareChatMessage imUserShareChatMessage = new ImUserShareChatMessage();
        // createdTime, id, new and toUid are read without defaults. Relation and settings default
        // to -1, and extraInfo defaults to the empty string.
        long createdTime = jsonObject.getLong("createdTime");
        long id = jsonObject.getLong("id");
        boolean isNew = jsonObject.getBoolean("new");
        long toUid = jsonObject.getLong("toUid");
        imUserShareChatMessage.setCreatedTime(createdTime);
        imUserShareChatMessage.setId(id);
        imUserShareChatMessage.setNew(isNew);
        imUserShareChatMessage.setRelation(jsonObject.getInt("relation", -1));
        imUserShareChatMessage.setSettings(jsonObject.getInt("settings", -1));
        imUserShareChatMessage.setToUid(toUid);
        String extraInfo = jsonObject.getString("extraInfo", "");
        imUserShareChatMessage.setExtraInfo(extraInfo);
        ImJsonObject jsonUser = jsonObject.getJsonObject("user");
        ImUser user = ImUserParser.parse(jsonUser);
        imUserShareChatMessage.setUser(user);
        ImJsonObject jsonNavItem = jsonObject.getJsonObject("navItem");
        // With no navItem object the setter is skipped, so the parser is never handed null. The
        // message keeps whatever nav item it was constructed with.
        if (null != jsonNavItem) {
            NavItem navItem = ImNavItemParser.parse(jsonNavItem);
            imUserShareChatMessage.setNavItem(navItem);
        }
        return imUserShareChatMessage;
    }
}
