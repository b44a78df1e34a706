package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 清空历史聊天的通知: the chat with targetUid was cleared on another client.
 */
public class ImUserChatNotifyClearMessage extends ImMessage {

    public static final String TYPE = "ImUserChatNotifyClearMessage";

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
        return "ImUserChatNotifyClearMessage{targetUid=" + targetUid + "}";
    }
}
