package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.user.ImUser;

public class ImUserImageChatMessageJsonDeserializer implements ImMessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserImageChatMessage imUserImageChatMessage = new ImUserImageChatMessage();
        imUserImageChatMessage.setPicture(jsonObject.getString("picture", ""));
        imUserImageChatMessage.setNormal(jsonObject.getString("normal", ""));
        imUserImageChatMessage.setThumbnail(jsonObject.getString("thumbnail", ""));
        imUserImageChatMessage.setWidth(jsonObject.getInt("width"));
        imUserImageChatMessage.setHeight(jsonObject.getInt("height"));
        imUserImageChatMessage.setCreatedTime(jsonObject.getLong("createdTime"));
        imUserImageChatMessage.setId(jsonObject.getLong("id"));
        imUserImageChatMessage.setNew(jsonObject.getBoolean("new"));
        imUserImageChatMessage.setRelation(jsonObject.getInt("relation", -1));
        imUserImageChatMessage.setSettings(jsonObject.getInt("settings", -1));
        imUserImageChatMessage.setToUid(jsonObject.getLong("toUid"));
        imUserImageChatMessage.setExtraInfo(jsonObject.getString("extraInfo", ""));

        ImJsonObject jsonUser = jsonObject.getJsonObject("user");
        ImUser user = ImUserParser.parse(jsonUser);
        imUserImageChatMessage.setUser(user);
        return imUserImageChatMessage;
    }
}
