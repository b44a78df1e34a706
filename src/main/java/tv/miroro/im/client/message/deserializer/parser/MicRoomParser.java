package tv.miroro.im.client.message.deserializer.parser;

import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.message.category.mic.MicRoom;

public final class MicRoomParser {

    public static MicRoom parse(ImJsonObject json) {
        MicRoom room = new MicRoom();
        if (json != null) {
            room.setRoomId(json.getLong("roomId", -1L));
            room.setName(json.getString("name", ""));
        }
        return room;
    }
}
