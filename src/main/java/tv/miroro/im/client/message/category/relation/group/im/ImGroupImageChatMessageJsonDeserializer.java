/*
 * Builds a group image chat message from a JSON object, reading each field with a default when it
 * is absent: -1 for ids, false for the new flag, 0 for time and size, empty strings for texts.
 * Sender details come from the nested "user" object.
 */
package tv.miroro.im.client.message.category.relation.group.im;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.user.ImUser;

public class ImGroupImageChatMessageJsonDeserializer implements ImMessageDeserializer {

    @Override
    public ImMessage deserialize(ImJsonObject jsonObj) {
        ImGroupImageChatMessage chatMessage = new ImGroupImageChatMessage();
        chatMessage.setId(jsonObj.get("id", -1L));
        chatMessage.setGroupId(jsonObj.get("groupId", -1L));
        chatMessage.setNew(jsonObj.get("new", false));
        chatMessage.setCreatedTime(jsonObj.get("createdTime", 0L));

        // The sender's uid, nickname and avatar are read from the nested "user" object, with -1
        // and empty-string defaults.
        final ImJsonObject userReader = jsonObj.getJsonObject("user");
        final ImUser user = new ImUser();
        user.setUid(userReader.get("uid", -1L));
        user.setNickname(userReader.get("nickname", ""));
        user.setAvatar(userReader.get("avatar", ""));
        chatMessage.setUser(user);

        // The three image addresses default to empty strings and the size to 0 by 0.
        chatMessage.setPicture(jsonObj.get("picture", ""));
        chatMessage.setNormal(jsonObj.get("normal", ""));
        chatMessage.setThumbnail(jsonObj.get("thumbnail", ""));
        chatMessage.setWidth(jsonObj.get("width", 0));
        chatMessage.setHeight(jsonObj.get("height", 0));
        return chatMessage;
    }
}
