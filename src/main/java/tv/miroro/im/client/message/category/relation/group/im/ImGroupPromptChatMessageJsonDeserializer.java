/*
 * Builds an ImGroupPromptChatMessage from a JSON object. It copies the base group fields and
 * content, then builds the sender from the nested user object.
 */
package tv.miroro.im.client.message.category.relation.group.im;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.user.ImUser;

public class ImGroupPromptChatMessageJsonDeserializer implements ImMessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject jsonObject) {
		ImGroupPromptChatMessage message = new ImGroupPromptChatMessage();
		message.setCreatedTime(jsonObject.get("createdTime", 0L));
		message.setId(jsonObject.get("id", -1L));
		message.setGroupId(jsonObject.get("groupId", -1L));
		message.setNew(jsonObject.get("new", false));
		// No extraInfo is read here, so it keeps whatever ImMessage starts it with.
		message.setContent(jsonObject.get("content", ""));

		// uid falls back to -1, and nickname and avatar fall back to empty strings.
		ImJsonObject userJsonObject = jsonObject.getJsonObject("user");
		ImUser user = new ImUser();
		user.setUid(userJsonObject.get("uid", -1L));
		user.setNickname(userJsonObject.get("nickname", ""));
		user.setAvatar(userJsonObject.get("avatar", ""));
		message.setUser(user);

		return message;
	}

}
