/*
 * Turns an audio chat payload into an ImUserAudioChatMessage. The scalar fields are copied through
 * the setters inherited from ImUserChatMessage and through the audio class's own setters. The
 * sender comes from the nested user object via ImUserParser.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.user.ImUser;

public class ImUserAudioChatMessageJsonDeserializer implements ImMessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserAudioChatMessage imUserAudioChatMessage = new ImUserAudioChatMessage();
        // These six keys are read with the one-argument getters, with no defaults. Relation,
        // settings and extraInfo below do fall back when absent.
        long createdTime = jsonObject.getLong("createdTime");
        int duration = jsonObject.getInt("duration");
        long id = jsonObject.getLong("id");
        boolean isNew = jsonObject.getBoolean("new");
        long toUid = jsonObject.getLong("toUid");
        String url = jsonObject.getString("url");
        imUserAudioChatMessage.setCreatedTime(createdTime);
        imUserAudioChatMessage.setDuration(duration);
        imUserAudioChatMessage.setId(id);
        imUserAudioChatMessage.setNew(isNew);
        // -1 is the value ImUserChatMessage already uses for "not given", so a missing key leaves
        // the message as if this were never set.
        imUserAudioChatMessage.setRelation(jsonObject.getInt("relation", -1));
        imUserAudioChatMessage.setSettings(jsonObject.getInt("settings", -1));
        imUserAudioChatMessage.setToUid(toUid);
        imUserAudioChatMessage.setUrl(url);
        String extraInfo = jsonObject.getString("extraInfo", "");
        imUserAudioChatMessage.setExtraInfo(extraInfo);
        ImJsonObject jsonUser = jsonObject.getJsonObject("user");
        ImUser user = ImUserParser.parse(jsonUser);
        imUserAudioChatMessage.setUser(user);
        return imUserAudioChatMessage;
    }
}
