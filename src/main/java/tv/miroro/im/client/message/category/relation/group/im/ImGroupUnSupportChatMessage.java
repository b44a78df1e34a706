package tv.miroro.im.client.message.category.relation.group.im;

/**
 * A group message this client can't show; its content is the server's tip text.
 */
public class ImGroupUnSupportChatMessage extends ImGroupChatMessage {

	public static final String TYPE_GROUP_UN_SUPPORT_CHAT_MESSAGE = "ImGroupUnSupportChatMessage";

	private String content = "";

	@Override
	public String getType() {
		return TYPE_GROUP_UN_SUPPORT_CHAT_MESSAGE;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "ImGroupUnSupportChatMessage [content=" + content + ", " + super.toString() + "]";
	}
}
