/*
 * Builds an ImGroupAudioChatMessage from one JSON object. Each top-level key goes into the
 * matching setter, with fallbacks that equal the field initializers, so a missing key reads like a
 * freshly built message. The nested user object then becomes a new ImUser.
 */
package tv.miroro.im.client.message.category.relation.group.im;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.user.ImUser;

public class ImGroupAudioChatMessageJsonDeserializer implements ImMessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject jsonObject) {
		ImGroupAudioChatMessage message = new ImGroupAudioChatMessage();
		message.setCreatedTime(jsonObject.get("createdTime", 0L));
		message.setId(jsonObject.get("id", -1L));
		message.setGroupId(jsonObject.get("groupId", -1L));
		message.setNew(jsonObject.get("new", false));
		message.setUrl(jsonObject.get("url", ""));
		message.setDuration(jsonObject.get("duration", 0));
		message.setExtraInfo(jsonObject.get("extraInfo", ""));

		// A new ImUser replaces the default one the message was built with; only uid, nickname and
		// avatar are copied, with uid falling back to -1 and the two strings to empty.
		ImJsonObject userJsonObject = jsonObject.getJsonObject("user");
		ImUser user = new ImUser();
		user.setUid(userJsonObject.get("uid", -1L));
		user.setNickname(userJsonObject.get("nickname", ""));
		user.setAvatar(userJsonObject.get("avatar", ""));
		message.setUser(user);

		return message;
	}

}
