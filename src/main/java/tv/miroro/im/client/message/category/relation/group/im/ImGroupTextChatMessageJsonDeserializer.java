/*
 * Builds an ImGroupTextChatMessage from a JSON object. Content, the base group fields and
 * extraInfo are copied with fallbacks that match the field initializers, and the nested user
 * object becomes a new ImUser.
 */
package tv.miroro.im.client.message.category.relation.group.im;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.user.ImUser;

public class ImGroupTextChatMessageJsonDeserializer implements ImMessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject jsonObject) {
		ImGroupTextChatMessage message = new ImGroupTextChatMessage();
		// The empty-string fallback keeps content as initialized when the key is absent.
		message.setContent(jsonObject.get("content", ""));
		message.setCreatedTime(jsonObject.get("createdTime", 0L));
		message.setId(jsonObject.get("id", -1L));
		message.setGroupId(jsonObject.get("groupId", -1L));
		message.setNew(jsonObject.get("new", false));
		message.setExtraInfo(jsonObject.get("extraInfo", ""));

		// uid falls back to -1, and the name fields fall back to empty strings.
		ImJsonObject userJsonObject = jsonObject.getJsonObject("user");
		ImUser user = new ImUser();
		user.setUid(userJsonObject.get("uid", -1L));
		user.setNickname(userJsonObject.get("nickname", ""));
		user.setAvatar(userJsonObject.get("avatar", ""));
		message.setUser(user);

		return message;
	}

}
