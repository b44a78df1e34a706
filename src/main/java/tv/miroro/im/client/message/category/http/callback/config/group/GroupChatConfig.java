package tv.miroro.im.client.message.category.http.callback.config.group;

import tv.miroro.im.client.message.category.http.callback.config.ChatConfig;

/**
 * A chat setting of one group.
 */
public class GroupChatConfig extends ChatConfig {

    private long groupId = -1;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return "GroupChatConfig{groupId=" + groupId + ", " + super.toString() + "}";
    }
}
