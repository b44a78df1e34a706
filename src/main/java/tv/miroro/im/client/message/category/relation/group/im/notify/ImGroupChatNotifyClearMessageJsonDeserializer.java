/*
 * Builds an ImGroupChatNotifyClearMessage from a JSON object; only groupId is read, with a
 * fallback of -1, and no other key is used.
 */
package tv.miroro.im.client.message.category.relation.group.im.notify;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

public class ImGroupChatNotifyClearMessageJsonDeserializer implements ImMessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject jsonObject) {
		ImGroupChatNotifyClearMessage message = new ImGroupChatNotifyClearMessage();
		message.setGroupId(jsonObject.get("groupId", -1L));
		return message;
	}

}
