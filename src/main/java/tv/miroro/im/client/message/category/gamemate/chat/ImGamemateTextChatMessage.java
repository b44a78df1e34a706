package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;

/**
 * The text message of a companion-play (gamemate) chat: the same content as in a private chat,
 * sent with target type 4.
 */
public class ImGamemateTextChatMessage extends ImUserTextChatMessage {

    public static final String TYPE = "ImGamemateTextChatMessage";

    @Override
    public String getType() {
        return TYPE;
    }
}
