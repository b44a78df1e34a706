/*
 * Builds an ImMicRoomGiftMessage from JSON. The nested user, gift and room objects are each handed
 * to their own parser, and the scalar fields are copied directly. The result is a fully populated
 * message object for the dispatcher.
 */
package tv.miroro.im.client.message.category.mic;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImUserParser;
import tv.miroro.im.client.message.deserializer.parser.MicGiftParser;
import tv.miroro.im.client.message.deserializer.parser.MicRoomParser;
import tv.miroro.im.client.user.ImUser;

/**
 * {
 * "fromUser":xxxxxx,
 * "toUser":"xxxxxxx",
 * "combo":"xx",
 * "gift":"xxx",
 * "room":"xxx"
 * }
 */
public class ImMicRoomGiftMessageJsonDeserializer implements ImMessageDeserializer {
  @Override
  public ImMessage deserialize(ImJsonObject json) {
    ImMicRoomGiftMessage message = new ImMicRoomGiftMessage();
    // The same user parser handles both sender and recipient, taken from separate keys.
    ImUser fromUser = ImUserParser.parse(json.getObject("fromUser"));
    ImUser toUser = ImUserParser.parse(json.getObject("toUser"));
    MicGift gift = MicGiftParser.parse(json.getObject("gift"));
    MicRoom room = MicRoomParser.parse(json.getObject("room"));
    message.setGift(gift);
    message.setRoom(room);
    // combo is read with getInt even though the class comment shows it quoted.
    message.setCombo(json.getInt("combo"));
    message.setFromUser(fromUser);
    message.setToUser(toUser);
    // createdTime is absent from the class comment; when the key is missing it falls back to 0L.
    message.setCreatedTime(json.getLong("createdTime", 0L));
    return message;
  }
}
