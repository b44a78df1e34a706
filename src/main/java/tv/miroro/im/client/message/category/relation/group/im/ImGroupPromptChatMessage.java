/*
 * Group prompt message: a group chat message whose payload is a single content string, identified
 * by its own type constant.
 */
package tv.miroro.im.client.message.category.relation.group.im;

public class ImGroupPromptChatMessage extends ImGroupChatMessage {

	/**
	 * 组提示消息
	 */
	public static final String TYPE_GROUP_PROMPT_CHAT_MESSAGE = "ImGroupPromptChatMessage";
	
	private String content = "";

	@Override
	public String getType() {
		return TYPE_GROUP_PROMPT_CHAT_MESSAGE;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Unlike the sibling message types, this lists no id and does not include
		// super.toString().
		return "ImGroupPromptChatMessage[" +
				", content=" + content +
				", getUser()=" + getUser() +
				", getGroupId()=" + getGroupId() +
				", isNew()=" + isNew() +
				", getCreatedTime()=" + getCreatedTime() +
				", getImClientId()=" + getImClientId() +
				"]";
	}
	
}
