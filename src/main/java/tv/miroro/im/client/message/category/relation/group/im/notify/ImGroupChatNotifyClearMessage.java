package tv.miroro.im.client.message.category.relation.group.im.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 清空群聊历史的通知: the chat of the group was cleared on another client.
 */
public class ImGroupChatNotifyClearMessage extends ImMessage {

    public static final String TYPE = "ImGroupChatNotifyClearMessage";

    private long groupId = -1;

    @Override
    public String getType() {
        return TYPE;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return "ImGroupChatNotifyClearMessage{groupId=" + groupId + "}";
    }
}
