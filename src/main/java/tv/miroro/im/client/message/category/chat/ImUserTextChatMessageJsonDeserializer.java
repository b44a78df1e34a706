/*
 * Converts a text chat payload into an ImUserTextChatMessage. It copies the content and the common
 * chat fields through setters, then parses the sender from the nested user object with
 * ImUserParser.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.user.ImUser;

public class ImUserTextChatMessageJsonDeserializer implements ImMessageDeserializer{
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserTextChatMessage imUserTextChatMessage = new ImUserTextChatMessage();
        // content is read without a default, unlike extraInfo below, which falls back to the empty
        // string.
        String content = jsonObject.getString("content");
        long createdTime = jsonObject.getLong("createdTime");
        long id = jsonObject.getLong("id");
        boolean isNew = jsonObject.getBoolean("new");
        long toUid = jsonObject.getLong("toUid");
        imUserTextChatMessage.setContent(content);
        imUserTextChatMessage.setCreatedTime(createdTime);
        imUserTextChatMessage.setId(id);
        imUserTextChatMessage.setNew(isNew);
        // An absent relation or settings gives -1, the same value the base class starts with, so a
        // missing key looks unset.
        imUserTextChatMessage.setRelation(jsonObject.getInt("relation", -1));
        imUserTextChatMessage.setSettings(jsonObject.getInt("settings", -1));
        imUserTextChatMessage.setToUid(toUid);
        String extraInfo = jsonObject.getString("extraInfo", "");
        imUserTextChatMessage.setExtraInfo(extraInfo);

        ImJsonObject jsonUser = jsonObject.getJsonObject("user");
        ImUser user = ImUserParser.parse(jsonUser);
        imUserTextChatMessage.setUser(user);
        return imUserTextChatMessage;
    }
}
