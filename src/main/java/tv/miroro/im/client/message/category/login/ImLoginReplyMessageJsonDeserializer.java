/*
 * Builds an ImLoginReplyMessage from a login reply JSON object by copying its code, message and
 * imClientId fields.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

/**
 * {
 * "code":xxx,
 * "message":"xxxxx",
 * "imClientId":"xxxxxxx"
 * }
 */
public class ImLoginReplyMessageJsonDeserializer implements ImMessageDeserializer {
  @Override
  public ImMessage deserialize(ImJsonObject messageJson) {
    ImLoginReplyMessage imLoginReplyMessage = new ImLoginReplyMessage();
    // Each field is read under exactly the key shown in the class comment, so a server-side rename
    // would leave that field unset or defaulted.
    imLoginReplyMessage.setCode(messageJson.getInt("code"));
    imLoginReplyMessage.setMessage(messageJson.getString("message"));
    imLoginReplyMessage.setImClientId(messageJson.getString("imClientId"));
    return imLoginReplyMessage;
  }
}
