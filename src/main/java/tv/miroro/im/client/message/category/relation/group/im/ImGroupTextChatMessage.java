/*
 * Plain text group chat message that adds a content string to the inherited group fields and
 * reports its kind with the text type constant.
 */
package tv.miroro.im.client.message.category.relation.group.im;

public class ImGroupTextChatMessage extends ImGroupChatMessage {

	/**
	 * 文本消息
	 */
	public static final String TYPE_GROUP_TEXT_CHAT_MESSAGE = "ImGroupTextChatMessage";
	private String content = "";

	@Override
	public String getType() {
		return TYPE_GROUP_TEXT_CHAT_MESSAGE;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Prints its own and inherited fields, then embeds super.toString(), which repeats the
		// base fields with getType().
		return "ImGroupTextChatMessage [content=" + content + ", getId()=" + getId() + ", getUser()=" + getUser()
				+ ", getGroupId()=" + getGroupId() + ", isNew()=" + isNew() + ", getCreatedTime()=" + getCreatedTime()
				+ ", toString()=" + super.toString() + ", getImClientId()=" + getImClientId() + ", getUnSupportTips()="
				+ getUnSupportTips() + ", getTargetType()=" + getTargetType() + ", getExtraInfo()=" + getExtraInfo()
				+ "]";
	}

}
