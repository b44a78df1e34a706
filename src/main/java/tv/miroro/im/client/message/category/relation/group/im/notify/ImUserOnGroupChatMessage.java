package tv.miroro.im.client.message.category.relation.group.im.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * Sent when the user opens the chat of the group.
 */
public class ImUserOnGroupChatMessage extends ImMessage {

    public static final String TYPE = "ImUserOnGroupChatMessage";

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
        return "ImUserOnGroupChatMessage{groupId=" + groupId + "}";
    }
}
