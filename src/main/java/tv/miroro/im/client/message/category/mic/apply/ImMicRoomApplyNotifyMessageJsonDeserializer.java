package tv.miroro.im.client.message.category.mic.apply;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;

public class ImMicRoomApplyNotifyMessageJsonDeserializer implements ImMessageDeserializer {
  @Override
  public ImMessage deserialize(ImJsonObject json) {
    ImMicRoomApplyNotifyMessage message = new ImMicRoomApplyNotifyMessage();
    message.setApplyId(json.getLong("applyId", -1L));
    message.setMicId(json.getLong("micId", -1L));
    message.setUser(ImUserParser.parse(json.getJsonObject("user")));
    message.setCreatedTime(json.getLong("createdTime", 0L));
    return message;
  }
}
