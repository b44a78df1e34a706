package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;

/**
 * The audio message of a companion-play (gamemate) chat: the same content as in a private chat,
 * sent with target type 4.
 */
public class ImGamemateAudioChatMessage extends ImUserAudioChatMessage {

    public static final String TYPE = "ImGamemateAudioChatMessage";

    @Override
    public String getType() {
        return TYPE;
    }
}
