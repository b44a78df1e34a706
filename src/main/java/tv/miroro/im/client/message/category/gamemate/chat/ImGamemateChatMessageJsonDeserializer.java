package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;

/**
 * Reads the gamemate text, audio and image messages; they carry the fields of the private chat
 * messages of the same kind.
 */
public class ImGamemateChatMessageJsonDeserializer implements ImMessageDeserializer {

    private final String type;

    public ImGamemateChatMessageJsonDeserializer(String type) {
        this.type = type;
    }

    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserChatMessage message;
        if (ImGamemateAudioChatMessage.TYPE.equals(type)) {
            ImGamemateAudioChatMessage audio = new ImGamemateAudioChatMessage();
            audio.setUrl(jsonObject.getString("url", ""));
            audio.setDuration(jsonObject.getInt("duration", 0));
            message = audio;
        } else if (ImGamemateImageChatMessage.TYPE.equals(type)) {
            ImGamemateImageChatMessage image = new ImGamemateImageChatMessage();
            image.setPicture(jsonObject.getString("picture", ""));
            image.setNormal(jsonObject.getString("normal", ""));
            image.setThumbnail(jsonObject.getString("thumbnail", ""));
            image.setWidth(jsonObject.getInt("width", 0));
            image.setHeight(jsonObject.getInt("height", 0));
            message = image;
        } else {
            ImGamemateTextChatMessage text = new ImGamemateTextChatMessage();
            text.setContent(jsonObject.getString("content", ""));
            message = text;
        }
        message.setCreatedTime(jsonObject.getLong("createdTime", 0L));
        message.setId(jsonObject.getLong("id", 0L));
        message.setNew(jsonObject.getBoolean("new", false));
        message.setToUid(jsonObject.getLong("toUid", -1L));
        message.setExtraInfo(jsonObject.getString("extraInfo", ""));
        message.setTargetType(4);
        ImJsonObject jsonUser = jsonObject.getJsonObject("user");
        if (jsonUser != null) {
            message.setUser(ImUserParser.parse(jsonUser));
        }
        return message;
    }
}
