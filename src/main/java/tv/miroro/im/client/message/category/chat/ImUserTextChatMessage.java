package tv.miroro.im.client.message.category.chat;

/**
 * 私聊文本消息. Extra info (ImMessage) may mark it as a quote.
 */
public class ImUserTextChatMessage extends ImUserChatMessage {

    public static final String TYPE = "ImUserTextChatMessage";

    private String content = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "ImUserTextChatMessage{" + "content=" + content + "} " + super.toString();
    }
}
