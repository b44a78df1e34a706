package tv.miroro.im.client.message.category.mic.apply;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

/**
 * 上麦申请通知: a user asks the room's host for a mic seat. applyId is what the host answers with.
 */
public class ImMicRoomApplyNotifyMessage extends ImMessage {

    public static final String TYPE = "ImMicRoomApplyNotifyMessage";

    private long applyId = -1;
    private long micId = -1;
    private ImUser user = new ImUser();
    private long createdTime = 0;

    @Override
    public String getType() {
        return TYPE;
    }

    public long getApplyId() {
        return applyId;
    }

    public void setApplyId(long applyId) {
        this.applyId = applyId;
    }

    public long getMicId() {
        return micId;
    }

    public void setMicId(long micId) {
        this.micId = micId;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public String toString() {
        return "ImMicRoomApplyNotifyMessage{applyId=" + applyId + ", micId=" + micId + ", user=" + user + "}";
    }
}
