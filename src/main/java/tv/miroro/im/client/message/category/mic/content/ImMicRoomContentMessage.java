package tv.miroro.im.client.message.category.mic.content;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.mic.MicRoom;

/**
 * 麦房间文本消息: a rich-text line shown in a mic room.
 */
public class ImMicRoomContentMessage extends ImMessage {

    public static final String TYPE = "ImMicRoomContentMessage";

    private MicRoom room = new MicRoom();
    private String content = "";
    private long createdTime = 0;

    @Override
    public String getType() {
        return TYPE;
    }

    public MicRoom getRoom() {
        return room;
    }

    public void setRoom(MicRoom room) {
        this.room = room;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public String toString() {
        return "ImMicRoomContentMessage{room=" + room + ", content='" + content + "', createdTime=" + createdTime + "}";
    }
}
