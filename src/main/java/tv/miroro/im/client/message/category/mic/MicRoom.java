package tv.miroro.im.client.message.category.mic;

/**
 * 麦房间: the room a mic-room message belongs to; callers match it by id.
 */
public class MicRoom {

    private long roomId = -1;
    private String name = "";

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "MicRoom{roomId=" + roomId + ", name='" + name + "'}";
    }
}
