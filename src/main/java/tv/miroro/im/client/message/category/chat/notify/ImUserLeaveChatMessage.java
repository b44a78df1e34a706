package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * Sent when the user leaves the chat with targetUid.
 */
public class ImUserLeaveChatMessage extends ImMessage {

    public static final String TYPE = "ImUserLeaveChatMessage";

    private long targetUid = -1;

    @Override
    public String getType() {
        return TYPE;
    }

    public long getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(long targetUid) {
        this.targetUid = targetUid;
    }

    @Override
    public String toString() {
        return "ImUserLeaveChatMessage{targetUid=" + targetUid + "}";
    }
}
