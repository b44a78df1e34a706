package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;

/**
 * The image message of a companion-play (gamemate) chat: the same content as in a private chat,
 * sent with target type 4.
 */
public class ImGamemateImageChatMessage extends ImUserImageChatMessage {

    public static final String TYPE = "ImGamemateImageChatMessage";

    @Override
    public String getType() {
        return TYPE;
    }
}
