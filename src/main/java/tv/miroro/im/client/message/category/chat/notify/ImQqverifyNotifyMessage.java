package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * The server asks the user to verify the QQ account; content is the text to show.
 */
public class ImQqverifyNotifyMessage extends ImMessage {

    public static final String TYPE = "ImQqverifyNotifyMessage";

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
        return "ImQqverifyNotifyMessage{" + "content=" + content + "}";
    }
}
