/*
 * Builds an ImUserUnSupportChatMessage for a chat payload. The common chat fields are copied, the
 * server's unSupportTips text becomes the message content, and the target type is fixed rather
 * than read.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.user.ImUser;

public class ImUserUnSupportChatMessageJsonDeserializer implements ImMessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserUnSupportChatMessage imUserUnSupportChatMessage = new ImUserUnSupportChatMessage();
        // Only createdTime gets a default here (0). id, new and toUid are read with the
        // one-argument getters.
        long createdTime = jsonObject.getLong("createdTime", 0L);
        long id = jsonObject.getLong("id");
        boolean isNew = jsonObject.getBoolean("new");
        long toUid = jsonObject.getLong("toUid");
        imUserUnSupportChatMessage.setCreatedTime(createdTime);
        imUserUnSupportChatMessage.setId(id);
        imUserUnSupportChatMessage.setNew(isNew);
        imUserUnSupportChatMessage.setRelation(jsonObject.getInt("relation", -1));
        imUserUnSupportChatMessage.setSettings(jsonObject.getInt("settings", -1));
        imUserUnSupportChatMessage.setToUid(toUid);
        // A missing tip leaves the content as the empty string.
        String unSupportTips = jsonObject.getString("unSupportTips", "");
        imUserUnSupportChatMessage.setContent(unSupportTips);
        // Fixed at 1, the value ImChatBarrierMessage.getTargetType returns for a normal chat.
        imUserUnSupportChatMessage.setTargetType(1);

        ImJsonObject jsonUser = jsonObject.getJsonObject("user");
        ImUser user = ImUserParser.parse(jsonUser);
        imUserUnSupportChatMessage.setUser(user);
        return imUserUnSupportChatMessage;
    }
}
