/*
 * Turns messages from the IM client library into the app's KasImMessage model for one-to-one
 * chats, group chats and the assistant. Each user or group factory asks IMUtils whether to build
 * the message as sent (true) or received (false); newSentMessage or newReceivedMessage then sets
 * the direction and puts the self contact from ChatSessionManager on the matching side. The
 * factory then fills in the other party, chatId, chatType, a body for the message kind, the id,
 * the isNew flag and the timestamp. One-to-one chats use the other user's uid as chatId, group
 * chats an id from toGroupConversationId, and the assistant one from toSystemConversationId. A
 * created time of 0 is replaced by the current time.
 */
package com.jalvebex.miroro.im.bean;

import com.jalvebex.miroro.im.bean.messagebody.ImageMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.MessageBody;
import com.jalvebex.miroro.im.bean.messagebody.ShareMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.SystemMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.TextMessageBody;
import com.jalvebex.miroro.im.bean.messagebody.VoiceMessageBody;
import com.jalvebex.miroro.im.controller.ChatSessionManager;
import com.jalvebex.miroro.im.utils.IMUtils;

import java.io.Serializable;

import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserAssistantChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupAudioChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupShareChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupTextChatMessage;
import tv.miroro.im.client.user.ImUser;

public class KasImMessage implements Serializable
{
    /**
     * Values stored in direction.
     */
    public static class Direct {
        /**
         * Receive message
         */
        public static final int RECEIVE = 2;
        /**
         * Send message
         */
        public static final int SEND = 1;
    }

    /**
     * Codes stored in type; the text factories take their type from the caller instead of one of
     * these constants.
     */
    public static class Type {
        /**
         * Image message
         */
        public static final int IMAGE = 2;
        /**
         * Voice message
         */
        public static final int VOICE = 3;
        /**
         * Share message
         */
        public static final int SHARE = 4;
        /**
         * System message
         */
        public static final int SYSTEM = 5;
    }

    /**
     * Can hold a contact, a group or a system user; in group messages the receiver is the group.
     */
    public KasImUser sender;
    public KasImUser receiver;
    public int direction;
    public int type;
    // 1 single chat, 2 group chat, 3 assistant
    public int chatType;
    /**
     * Milliseconds since the epoch: the creation time by default, then replaced by each factory.
     */
    public long timestamp;
    public long messageId;
    public String chatId;
    public MessageBody body;
    /**
     * Set only by the audio factories: true when the message is built as sent, false when
     * received.
     */
    public boolean isOwn;//for voice
    public boolean isNew;
    /**
     * Starts at -1; no factory here changes it.
     */
    public long seqId = -1;

    /**
     * chatType stays 0 until a factory sets it to 1, 2 or 3.
     */
    public KasImMessage(int type) {
        this.type = type;
        this.timestamp = System.currentTimeMillis();
        this.isOwn = false;
        this.isNew = false;
        chatType = 0;
    }

    /**
     * Leaves receiver and chatId for the caller to fill.
     */
    private static KasImMessage newSentMessage(int type) {
        KasImMessage message = new KasImMessage(type);
        message.direction = Direct.SEND;
        message.sender = ChatSessionManager.getInstance().getSelfContact();
        return message;
    }

    /**
     * Leaves sender and chatId for the caller to fill.
     */
    private static KasImMessage newReceivedMessage(int type) {
        KasImMessage message = new KasImMessage(type);
        message.direction = Direct.RECEIVE;
        message.receiver = ChatSessionManager.getInstance().getSelfContact();
        return message;
    }

    /**
     * Copies only uid, nickname and avatar; the other contact fields keep their defaults, such as
     * gender "male" and relation 2.
     */
    private static KasImContact toContact(ImUser imUser) {
        if (imUser == null) {
            return null;
        }
        KasImContact contact = new KasImContact(String.valueOf(imUser.getUid()));
        contact.nickname = imUser.getNickname();
        contact.avatarUrl = imUser.getAvatar();
        return contact;
    }

    /**
     * Text message between two users; the caller's type is stored unchanged, and null input gives
     * null.
     */
    public static KasImMessage fromUserText(ImUserTextChatMessage message, int type) {
        if (message == null) {
            return null;
        }

        KasImMessage kasImMessage;
        // In both branches chatId is the other user's uid, so both directions share one
        // conversation: if the self user 7 sends to 9, chatId is "9", and if 9 sends to 7, chatId
        // is also "9".
        if (IMUtils.updateContactFromUserMessage(message)) {
            kasImMessage = newSentMessage(type);
            kasImMessage.chatId = String.valueOf(message.getToUid());
            kasImMessage.receiver = ChatSessionManager.getInstance().getContact(kasImMessage.chatId);
        } else {
            kasImMessage = newReceivedMessage(type);
            kasImMessage.sender = toContact(message.getUser());
            kasImMessage.chatId = String.valueOf(message.getUser().getUid());
        }
        kasImMessage.isNew = message.isNew();
        kasImMessage.chatType = 1;
        kasImMessage.body = new TextMessageBody(message.getContent());
        kasImMessage.messageId = message.getId();
        // A created time of 0 falls back to the time of conversion.
        if (message.getCreatedTime()!=0) {
            kasImMessage.timestamp=message.getCreatedTime();
        } else  {
            kasImMessage.timestamp=System.currentTimeMillis();
        }

        return kasImMessage;
    }

    /**
     * Image message between two users: the text argument goes into body.type, the message content
     * into body.text and url into body.resultId.
     */
    public static KasImMessage fromUserImage(ImUserTextChatMessage message, String text, String url) {
        if (message == null) {
            return null;
        }

        KasImMessage kasImMessage;
        if (IMUtils.updateContactFromUserMessage(message)) {
            kasImMessage = newSentMessage(KasImMessage.Type.IMAGE);
            kasImMessage.chatId = String.valueOf(message.getToUid());
            kasImMessage.receiver = ChatSessionManager.getInstance().getContact(kasImMessage.chatId);
        } else {
            kasImMessage = newReceivedMessage(KasImMessage.Type.IMAGE);
            kasImMessage.sender = toContact(message.getUser());
            kasImMessage.chatId = String.valueOf(message.getUser().getUid());
        }
        kasImMessage.isNew = message.isNew();
        kasImMessage.chatType = 1;
        ImageMessageBody imageMessageBody = new ImageMessageBody();
        imageMessageBody.resultId = url;
        imageMessageBody.text = message.getContent();
        imageMessageBody.type = text;
        kasImMessage.body = imageMessageBody;
        kasImMessage.messageId=message.getId();
        if (message.getCreatedTime()!=0) {
            kasImMessage.timestamp=message.getCreatedTime();
        } else  {
            kasImMessage.timestamp=System.currentTimeMillis();
        }

        return kasImMessage;
    }

    /**
     * Voice message between two users; the body holds the audio URL and duration from the message.
     */
    public static KasImMessage fromUserAudio(ImUserAudioChatMessage message) {
        if (message == null) {
            return null;
        }

        KasImMessage kasImMessage;
        if (IMUtils.updateContactFromUserMessage(message)) {
            kasImMessage = newSentMessage(KasImMessage.Type.VOICE);
            kasImMessage.chatId = String.valueOf(message.getToUid());
            kasImMessage.receiver = ChatSessionManager.getInstance().getContact(kasImMessage.chatId);
            kasImMessage.isOwn = true;
        } else {
            kasImMessage = newReceivedMessage(KasImMessage.Type.VOICE);
            kasImMessage.sender = toContact(message.getUser());
            kasImMessage.chatId = String.valueOf(message.getUser().getUid());
            kasImMessage.isOwn = false;
        }
        kasImMessage.isNew = message.isNew();
        kasImMessage.chatType = 1;
        kasImMessage.body = new VoiceMessageBody(message.getUrl(), message.getDuration());
        kasImMessage.messageId = message.getId();
        if (message.getCreatedTime()!=0) {
            kasImMessage.timestamp=message.getCreatedTime();
        } else  {
            kasImMessage.timestamp=System.currentTimeMillis();
        }

        return kasImMessage;
    }

    /**
     * Share message between two users; the body holds the message's nav item.
     */
    public static KasImMessage fromUserShare(ImUserShareChatMessage message) {
        if (message == null) {
            return null;
        }

        KasImMessage kasImMessage;
        if (IMUtils.updateContactFromUserMessage(message)) {
            kasImMessage = newSentMessage(KasImMessage.Type.SHARE);
            kasImMessage.chatId = String.valueOf(message.getToUid());
            kasImMessage.receiver = ChatSessionManager.getInstance().getContact(kasImMessage.chatId);
        } else {
            kasImMessage = newReceivedMessage(KasImMessage.Type.SHARE);
            kasImMessage.sender = toContact(message.getUser());
            kasImMessage.chatId = String.valueOf(message.getUser().getUid());
        }
        kasImMessage.isNew = message.isNew();
        kasImMessage.chatType = 1;
        ShareMessageBody shareMessageBody = new ShareMessageBody();
        shareMessageBody.navItem = message.getNavItem();
        kasImMessage.body = shareMessageBody;
        kasImMessage.messageId = message.getId();
        if (message.getCreatedTime() != 0) {
            kasImMessage.timestamp = message.getCreatedTime();
        } else  {
            kasImMessage.timestamp = System.currentTimeMillis();
        }

        return kasImMessage;
    }

    /**
     * Image message in a group: the sent branch keeps the self contact from newSentMessage as
     * sender, and the received branch converts the message's user; the body fields map as in
     * fromUserImage.
     */
    public static KasImMessage fromGroupImage(ImGroupTextChatMessage message, String text, String url) {
        if (message == null) {
            return null;
        }

        KasImMessage kasImMessage;
        if (IMUtils.updateContactFromGroupMessage(message)) {
            kasImMessage = newSentMessage(KasImMessage.Type.IMAGE);
        } else {
            kasImMessage = newReceivedMessage(KasImMessage.Type.IMAGE);
            kasImMessage.sender = toContact(message.getUser());
        }
        // If the group is not cached in ChatSessionManager, a new KasImGroup with only its id set
        // stands in as receiver, so receiver is never null here.
        KasImGroup group = ChatSessionManager.getInstance().getGroup(String.valueOf(message.getGroupId()));
        kasImMessage.receiver = group != null ? group : new KasImGroup(String.valueOf(message.getGroupId()));
        // chatId comes from the group id, not from either user, so all members' messages fall into
        // one conversation.
        kasImMessage.chatId = ChatSessionManager.toGroupConversationId(String.valueOf(message.getGroupId()));
        kasImMessage.chatType = 2;
        ImageMessageBody imageMessageBody = new ImageMessageBody();
        imageMessageBody.type = text;
        imageMessageBody.text = message.getContent();
        imageMessageBody.resultId = url;
        kasImMessage.body = imageMessageBody;
        kasImMessage.messageId = message.getId();
        kasImMessage.isNew = message.isNew();
        if (message.getCreatedTime()!=0) {
            kasImMessage.timestamp=message.getCreatedTime();
        } else  {
            kasImMessage.timestamp=System.currentTimeMillis();
        }

        return kasImMessage;
    }

    /**
     * Text message in a group; the caller's type is stored unchanged, and receiver and chatId are
     * set as in fromGroupImage.
     */
    public static KasImMessage fromGroupText(ImGroupTextChatMessage message, int type) {
        if (message == null) {
            return null;
        }

        KasImMessage kasImMessage;
        if (IMUtils.updateContactFromGroupMessage(message)) {
            kasImMessage = newSentMessage(type);
        } else {
            kasImMessage = newReceivedMessage(type);
            kasImMessage.sender = toContact(message.getUser());
        }
        KasImGroup group = ChatSessionManager.getInstance().getGroup(String.valueOf(message.getGroupId()));
        kasImMessage.receiver = group != null ? group : new KasImGroup(String.valueOf(message.getGroupId()));
        kasImMessage.chatId = ChatSessionManager.toGroupConversationId(String.valueOf(message.getGroupId()));
        kasImMessage.chatType = 2;
        kasImMessage.body = new TextMessageBody(message.getContent());
        kasImMessage.messageId = message.getId();
        kasImMessage.isNew = message.isNew();
        if (message.getCreatedTime()!=0) {
            kasImMessage.timestamp=message.getCreatedTime();
        } else  {
            kasImMessage.timestamp=System.currentTimeMillis();
        }

        return kasImMessage;
    }

    /**
     * Voice message in a group; isOwn follows the sent or received branch, as in fromUserAudio.
     */
    public static KasImMessage fromGroupAudio(ImGroupAudioChatMessage message) {
        if (message == null) {
            return null;
        }

        KasImMessage kasImMessage;
        if (IMUtils.updateContactFromGroupMessage(message)) {
            kasImMessage = newSentMessage(KasImMessage.Type.VOICE);
            kasImMessage.isOwn = true;
        } else {
            kasImMessage = newReceivedMessage(KasImMessage.Type.VOICE);
            kasImMessage.isOwn = false;
            kasImMessage.sender = toContact(message.getUser());
        }
        KasImGroup group = ChatSessionManager.getInstance().getGroup(String.valueOf(message.getGroupId()));
        kasImMessage.receiver = group != null ? group : new KasImGroup(String.valueOf(message.getGroupId()));
        kasImMessage.chatId = ChatSessionManager.toGroupConversationId(String.valueOf(message.getGroupId()));
        kasImMessage.chatType = 2;
        kasImMessage.body = new VoiceMessageBody(message.getUrl(), message.getDuration());
        kasImMessage.messageId = message.getId();
        kasImMessage.isNew = message.isNew();
        if (message.getCreatedTime()!=0) {
            kasImMessage.timestamp=message.getCreatedTime();
        } else  {
            kasImMessage.timestamp=System.currentTimeMillis();
        }

        return kasImMessage;
    }

    /**
     * Share message in a group; the body holds the message's nav item.
     */
    public static KasImMessage fromGroupShare(ImGroupShareChatMessage message) {
        if (message == null) {
            return null;
        }

        KasImMessage kasImMessage;
        if (IMUtils.updateContactFromGroupMessage(message)) {
            kasImMessage = newSentMessage(KasImMessage.Type.SHARE);
        } else {
            kasImMessage = newReceivedMessage(KasImMessage.Type.SHARE);
            kasImMessage.sender = toContact(message.getUser());
        }
        KasImGroup group = ChatSessionManager.getInstance().getGroup(String.valueOf(message.getGroupId()));
        kasImMessage.receiver = group != null ? group : new KasImGroup(String.valueOf(message.getGroupId()));
        kasImMessage.chatId = ChatSessionManager.toGroupConversationId(String.valueOf(message.getGroupId()));
        kasImMessage.chatType = 2;
        ShareMessageBody shareMessageBody = new ShareMessageBody();
        shareMessageBody.navItem = message.getNavItem();
        kasImMessage.body = shareMessageBody;
        kasImMessage.messageId = message.getId();
        kasImMessage.isNew = message.isNew();
        if (message.getCreatedTime()!=0) {
            kasImMessage.timestamp=message.getCreatedTime();
        } else  {
            kasImMessage.timestamp=System.currentTimeMillis();
        }

        return kasImMessage;
    }

    /**
     * Assistant notice, always built as received: the sender is a KasImSystem with id "100", and
     * chatId comes from toSystemConversationId with the same id. The body is a SystemMessageBody
     * with the nav item and content.
     */
    public static KasImMessage fromAssistant(ImUserAssistantChatMessage message) {
        KasImMessage kasImMessage = newReceivedMessage(Type.SYSTEM);
        kasImMessage.sender =  new KasImSystem("100");
        kasImMessage.chatType = 3;
        kasImMessage.chatId = ChatSessionManager.toSystemConversationId("100");
        SystemMessageBody messageBody = new SystemMessageBody();
        messageBody.navItem = message.getNavItem();
        messageBody.setContent(message.getContent());
        kasImMessage.body = messageBody;
        if (message.getCreatedTime()!=0) {
            kasImMessage.timestamp=message.getCreatedTime();
        } else  {
            kasImMessage.timestamp=System.currentTimeMillis();
        }
        kasImMessage.isNew = message.isNew();
        kasImMessage.messageId=message.getId();
        return kasImMessage;
    }

    @Override
    public String toString() {
        // Delegates to Object, so it prints the class name and hash code, not the message fields.
        return super.toString();
    }
}
