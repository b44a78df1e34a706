package tv.miroro.im.client.message.deserializer;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;

/**
 * Builds one message type from its JSON; DeserializerRegistry picks it by type and target type.
 */
public interface ImMessageDeserializer {

    ImMessage deserialize(ImJsonObject jsonObject);
}
