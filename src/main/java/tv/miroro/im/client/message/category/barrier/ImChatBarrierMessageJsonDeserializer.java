/*
 * Builds an ImChatBarrierMessage from one JSON payload. Each scalar field gets a default when its
 * key is absent, and the nested user object is parsed with ImUserParser.
 */
package tv.miroro.im.client.message.category.barrier;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.user.ImUser;

public class ImChatBarrierMessageJsonDeserializer implements ImMessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImChatBarrierMessage imChatBarrierMessage = new ImChatBarrierMessage();
        int chatType = jsonObject.getInt("chatType", ImChatBarrierMessage.NORMAL_CHAT);
        // A missing targetKey becomes "-1", not the empty string the message starts with.
        String targetKey = jsonObject.getString("targetKey", "-1");
        String content =  jsonObject.getString("content", "");
        long createdTime =  jsonObject.getLong("createdTime", 0L);
        imChatBarrierMessage.setChatType(chatType);
        imChatBarrierMessage.setTargetKey(targetKey);
        imChatBarrierMessage.setContent(content);
        imChatBarrierMessage.setCreatedTime(createdTime);
        imChatBarrierMessage.setCode(jsonObject.getInt("code", 0));

        // The id comes from the clock, not the payload: at 5000 ms it would be -5000. So it is
        // always negative, and two calls get different ids only if they run in different
        // milliseconds.
        imChatBarrierMessage.setId(-1l * System.currentTimeMillis());

        ImJsonObject jsonUser = jsonObject.getJsonObject("user");
        ImUser user = ImUserParser.parse(jsonUser);
        imChatBarrierMessage.setUser(user);

        return imChatBarrierMessage;
    }
}
