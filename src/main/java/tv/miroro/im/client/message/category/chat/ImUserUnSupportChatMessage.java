package tv.miroro.im.client.message.category.chat;

/**
 * A private message this client can't show; its content is the server's tip text.
 */
public class ImUserUnSupportChatMessage extends ImUserChatMessage {

    public static final String TYPE = "ImUserUnSupportChatMessage";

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
        return "ImUserUnSupportChatMessage{" + "content=" + content + "} " + super.toString();
    }
}
