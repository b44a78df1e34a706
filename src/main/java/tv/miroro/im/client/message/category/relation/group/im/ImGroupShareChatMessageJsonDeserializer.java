/*
 * Builds an ImGroupShareChatMessage from a JSON object. The base group fields and extraInfo are
 * copied with fallbacks, the nested user becomes a new ImUser, and the nested navItem is handed to
 * ImNavItemParser.
 */
package tv.miroro.im.client.message.category.relation.group.im;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.deserializer.parser.ImNavItemParser;
import tv.miroro.im.client.user.ImUser;

public class ImGroupShareChatMessageJsonDeserializer implements ImMessageDeserializer {

	@Override
	public ImMessage deserialize(ImJsonObject jsonObject) {
		ImGroupShareChatMessage message = new ImGroupShareChatMessage();
		message.setCreatedTime(jsonObject.get("createdTime", 0L));
		message.setId(jsonObject.get("id", -1L));
		message.setGroupId(jsonObject.get("groupId", -1L));
		message.setNew(jsonObject.get("new", false));
		message.setExtraInfo(jsonObject.get("extraInfo", ""));

		ImJsonObject userJsonObject = jsonObject.getJsonObject("user");
		ImUser user = new ImUser();
		user.setUid(userJsonObject.get("uid", -1L));
		user.setNickname(userJsonObject.get("nickname", ""));
		user.setAvatar(userJsonObject.get("avatar", ""));
		message.setUser(user);
		
		ImJsonObject navItemJsonObject = jsonObject.getJsonObject("navItem");
		// The parser runs only when navItem is present; otherwise the message keeps the empty
		// NavItem it was created with.
		if (navItemJsonObject != null) {
			message.setNavItem(ImNavItemParser.parse(navItemJsonObject));
		}
		
		return message;
	}

}
