/*
 * Builds an ImGroupUnSupportChatMessage from a JSON object. It reads the base group fields and the
 * sender, and puts the unSupportTips value into the message content.
 */
package tv.miroro.im.client.message.category.relation.group.im;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.user.ImUser;

public class ImGroupUnSupportChatMessageJsonDeserializer implements ImMessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject jsonObject) {
		ImGroupUnSupportChatMessage message = new ImGroupUnSupportChatMessage();
		// The text comes from the unSupportTips key, not from content.
		message.setContent(jsonObject.get("unSupportTips", ""));
		message.setCreatedTime(jsonObject.get("createdTime", 0L));
		message.setId(jsonObject.get("id", -1L));
		message.setGroupId(jsonObject.get("groupId", -1L));
		message.setNew(jsonObject.get("new", false));
		// The target type is fixed at 2 for every message this deserializer produces, whatever the
		// JSON holds.
		message.setTargetType(2);

		ImJsonObject userJsonObject = jsonObject.getJsonObject("user");
		ImUser user = new ImUser();
		user.setUid(userJsonObject.get("uid", -1L));
		user.setNickname(userJsonObject.get("nickname", ""));
		user.setAvatar(userJsonObject.get("avatar", ""));
		message.setUser(user);

		return message;
	}

}
