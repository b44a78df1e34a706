/*
 * Builds an ImMicRoomContentMessage from JSON, with the room parsed from a nested object and the
 * text content and creation time copied directly.
 */
package tv.miroro.im.client.message.category.mic.content;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.MicRoomParser;

public class ImMicRoomContentMessageJsonDeserializer implements ImMessageDeserializer {
  @Override
  public ImMessage deserialize(ImJsonObject json) {
    ImMicRoomContentMessage message = new ImMicRoomContentMessage();
    message.setRoom(MicRoomParser.parse(json.getObject("room")));
    // A missing content key yields an empty string, and a missing createdTime yields 0L.
    message.setContent(json.getString("content", ""));
    message.setCreatedTime(json.getLong("createdTime", 0L));
    return message;
  }
}
