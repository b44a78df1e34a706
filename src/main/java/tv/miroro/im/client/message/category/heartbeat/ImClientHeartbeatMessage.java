package tv.miroro.im.client.message.category.heartbeat;

import tv.miroro.im.client.message.ImMessage;

/**
 * 心跳: sent by the client while connected; the server answers with the same type.
 */
public class ImClientHeartbeatMessage extends ImMessage {

    public static final String TYPE = "ImClientHeartbeatMessage";

    @Override
    public String getType() {
        return TYPE;
    }
}
