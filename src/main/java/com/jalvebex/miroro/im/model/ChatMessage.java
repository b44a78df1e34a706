/*
 * Converts messages from the tv.miroro IM client into ChatMessage, the app-side record of one chat
 * entry, through one static factory per source kind: user and group text, quote, image, audio and
 * share, plus assistant notices. Every factory except fromAssistant first asks ImUtils whether the
 * current user sent the message, then starts from newOutgoing or newIncoming, which fill the
 * direction and the current-user side from ChatSessionManager. It then sets the peer, targetId,
 * sourceType, content, server id, new flag and time. The image factories reuse the quote factories
 * through a copied text message and attach the picture afterwards.
 */
package com.jalvebex.miroro.im.model;

import java.io.Serializable;

import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserAssistantChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupAudioChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupImageChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupShareChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupTextChatMessage;
import tv.miroro.im.client.user.ImUser;

import com.jalvebex.miroro.im.message.content.AudioContent;
import com.jalvebex.miroro.im.message.content.BaseContent;
import com.jalvebex.miroro.im.message.content.ButtonContent;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.im.message.content.RichTextContent;
import com.jalvebex.miroro.im.message.content.TextContent;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.im.voice.ImUtils;

public class ChatMessage implements Serializable {
    /**
     * 显示时间，发送时间或接受时间
     */
    public long time;
    /*消息类型  1:发送 2:接收*/
    public int type;
    /*消息来源 0:未定义 1:单对单 2:群聊 3:小助手*/
    public int sourceType;
    /**
     * Set once from the constructor argument: the quote and image factories use 2, audio 3, share
     * 4, the assistant 5, and the text factories take the caller's value.
     */
    public int category;
    /**
     * Server id copied from the source's getId; localId below starts at -1 and no factory in this
     * class assigns it.
     */
    public long messageId;
    /**
     * Only the audio factories set isSelf; every other factory leaves it at the constructor's
     * false, so on those messages only type records the direction.
     */
    public boolean isSelf = false;
    public long localId = -1;

    /**
     * 是不是未读消息
     */
    public boolean isNew;

    /**发送者*/
    public BaseUser sender;
    /**会话目标*/
    public BaseUser target;
    /**会话ID*/
    public String targetId;

    /** ChatMessage contents */
    public BaseContent content;

    /**
     * Time defaults to now and sourceType to 0; type, sender, target and content stay unset until
     * a factory fills them.
     */
    public ChatMessage(int cat) {
        category = cat;
        time = System.currentTimeMillis();
        isSelf = false;
        isNew = false;
        sourceType = 0;
    }

    /**
     * Outgoing start: type 1 and the sender is the session's current user; the caller must set
     * target and targetId.
     */
    private static ChatMessage newOutgoing(int cat) {
        ChatMessage msg = new ChatMessage(cat);
        msg.type = 1;
        msg.sender = ChatSessionManager.getInstance().getCurrentUser();
        return msg;
    }

    /**
     * Incoming start: type 2 and the target is the current user; the caller sets sender. The group
     * factories later overwrite this target with the group.
     */
    private static ChatMessage newIncoming(int cat) {
        ChatMessage msg = new ChatMessage(cat);
        msg.type = 2;
        msg.target = ChatSessionManager.getInstance().getCurrentUser();
        return msg;
    }

    /**
     * Copies uid (as a string), nickname and avatar into a new UserProfile; a null user gives a
     * null profile.
     */
    private static UserProfile userToProfile(ImUser user) {
        UserProfile profile;
        if (user == null) {
            profile = null;
        } else {
            profile = new UserProfile(String.valueOf(user.getUid()));
            profile.name = user.getNickname();
            profile.image = user.getAvatar();
        }
        return profile;
    }

    /**
     * targetId always names the other party, so both directions of one chat share an id: if user 7
     * sends to 42, targetId is "42", and if 42 sends to 7, the incoming message's targetId is also
     * "42".
     */
    public static ChatMessage fromUserText(ImUserTextChatMessage src, int cat) {
        ChatMessage dst;
        if (src == null) {
            dst = null;
        } else {
            // A true result sends the message down the outgoing path; false treats src.getUser()
            // as the sender.
            if (ImUtils.updateSelfFromUserMessage(src)) {
                dst = newOutgoing(cat);
                dst.targetId = String.valueOf(src.getToUid());
                // The recipient record is looked up, or made, through getOrCreateContact using the
                // recipient uid.
                dst.target = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(src.getToUid()));
            } else {
                dst = newIncoming(cat);
                dst.sender = userToProfile(src.getUser());
                dst.targetId = String.valueOf(src.getUser().getUid());
            }
            dst.isNew = src.isNew();
            dst.sourceType = 1;
            dst.content = new TextContent(src.getContent());
            dst.messageId = src.getId();
            // A created time of 0 counts as missing and is replaced by the local clock at
            // conversion.
            if (src.getCreatedTime() != 0){
                dst.time = src.getCreatedTime();
            }else {
                dst.time = System.currentTimeMillis();
            }
        }
        return dst;
    }

    /**
     * Same routing as fromUserText, but the category is fixed at 2 and the content is a
     * ButtonContent: the message text becomes its text, type its kind and data its resultId.
     */
    public static ChatMessage fromUserQuote(ImUserTextChatMessage src, String type, String data) {
        ChatMessage dst;
        if (src == null) {
            dst = null;
        } else {
            if (ImUtils.updateSelfFromUserMessage(src)) {
                dst = newOutgoing(2);
                dst.targetId = String.valueOf(src.getToUid());
                dst.target = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(src.getToUid()));
            } else {
                dst = newIncoming(2);
                dst.sender = userToProfile(src.getUser());
                dst.targetId = String.valueOf(src.getUser().getUid());
            }
            dst.isNew = src.isNew();
            dst.sourceType = 1;
            ButtonContent content = new ButtonContent();
            content.resultId = data;
            content.text = src.getContent();
            content.type = type;
            dst.content = content;
            dst.messageId = src.getId();
            if (src.getCreatedTime() != 0) {
                dst.time = src.getCreatedTime();
            } else {
                dst.time = System.currentTimeMillis();
            }
        }
        return dst;
    }

    /**
     * A picture, routed like fromUserQuote: category 2 with a ButtonContent of type TYPE_IMAGE
     * whose url is the picture's.
     */
    public static ChatMessage fromUserImage(ImUserImageChatMessage src) {
        // Only id, recipient, sender, creation time and new flag are copied, which is all the
        // routing in fromUserQuote reads; the picture url is set on the resulting ButtonContent
        // afterwards.
        ImUserTextChatMessage txt = new ImUserTextChatMessage();
        txt.setId(src.getId());
        txt.setToUid(src.getToUid());
        txt.setUser(src.getUser());
        txt.setCreatedTime(src.getCreatedTime());
        txt.setNew(src.isNew());
        ChatMessage dst = fromUserQuote(txt, ButtonContent.TYPE_IMAGE, null);
        ((ButtonContent) dst.content).url = src.getPicture();
        return dst;
    }

    /**
     * Category 3 with an AudioContent built from the source url and duration; unlike the text
     * factories it records isSelf for each direction.
     */
    public static ChatMessage fromUserAudio(ImUserAudioChatMessage src) {
        ChatMessage dst;
        if (src == null) {
            dst = null;
        } else {
            if (ImUtils.updateSelfFromUserMessage(src)) {
                dst = newOutgoing(3);
                dst.targetId = String.valueOf(src.getToUid());
                dst.target = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(src.getToUid()));
                dst.isSelf = true;
            } else {
                dst = newIncoming(3);
                dst.sender = userToProfile(src.getUser());
                dst.targetId = String.valueOf(src.getUser().getUid());
                dst.isSelf = false;
            }
            dst.isNew = src.isNew();
            dst.sourceType = 1;
            AudioContent content = new AudioContent(src.getUrl(), src.getDuration());
            dst.content = content;
            dst.messageId = src.getId();

            if (src.getCreatedTime() != 0) {
                dst.time = src.getCreatedTime();
            } else {
                dst.time = System.currentTimeMillis();
            }
        }
        return dst;
    }

    /**
     * Category 4; the NavContent carries the shared item from src.getNavItem().
     */
    public static ChatMessage fromUserShare(ImUserShareChatMessage src) {
        ChatMessage dst;
        if (src == null) {
            dst = null;
        } else {
            if (ImUtils.updateSelfFromUserMessage(src)) {
                dst = newOutgoing(4);
                dst.targetId = String.valueOf(src.getToUid());
                dst.target = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(src.getToUid()));
            } else {
                dst = newIncoming(4);
                dst.sender = userToProfile(src.getUser());
                dst.targetId = String.valueOf(src.getUser().getUid());
            }
            dst.isNew = src.isNew();
            dst.sourceType = 1;
            NavContent content = new NavContent();
            content.navItem = src.getNavItem();
            dst.content = content;
            dst.messageId = src.getId();
            if (src.getCreatedTime() != 0) {
                dst.time = src.getCreatedTime();
            } else {
                dst.time = System.currentTimeMillis();
            }
        }
        return dst;
    }

    /**
     * Group counterpart of fromUserQuote: direction comes from updateSelfFromGroupMessage and the
     * target is the group instead of a user.
     */
    public static ChatMessage fromGroupQuote(ImGroupTextChatMessage src, String type, String data) {
        ChatMessage dst;
        if (src == null) {
            dst = null;
        } else {
            if (ImUtils.updateSelfFromGroupMessage(src)) {
                dst = newOutgoing(2);
            } else {
                dst = newIncoming(2);
                dst.sender = userToProfile(src.getUser());
            }
            // Reuses the session's GroupInfo2 when ChatSessionManager knows the group; otherwise a
            // bare GroupInfo2 holding only the id is made, and this method does not register it.
            // On incoming messages this replaces the current user that newIncoming set as target.
            GroupInfo2 group = ChatSessionManager.getInstance().findSession(String.valueOf(src.getGroupId()));
            dst.target = group != null ? group : new GroupInfo2(String.valueOf(src.getGroupId()));
            // targetId is the group id mapped by ChatSessionManager.toGroupId, whereas the user
            // factories use the raw uid.
            dst.targetId = ChatSessionManager.toGroupId(String.valueOf(src.getGroupId()));
            dst.sourceType = 2;
            ButtonContent content = new ButtonContent();
            content.type = type;
            content.text = src.getContent();
            content.resultId = data;
            dst.content = content;
            dst.messageId = src.getId();
            dst.isNew = src.isNew();
            if (src.getCreatedTime() != 0) {
                dst.time = src.getCreatedTime();
            } else {
                dst.time = System.currentTimeMillis();
            }
        }
        return dst;
    }

    /**
     * A group picture, routed like fromGroupQuote (see fromUserImage).
     */
    public static ChatMessage fromGroupImage(ImGroupImageChatMessage src) {
        // Copies id, group id, sender, creation time and new flag so fromGroupQuote can route it;
        // the picture url is attached to the ButtonContent afterwards.
        ImGroupTextChatMessage txt = new ImGroupTextChatMessage();
        txt.setId(src.getId());
        txt.setGroupId(src.getGroupId());
        txt.setUser(src.getUser());
        txt.setCreatedTime(src.getCreatedTime());
        txt.setNew(src.isNew());
        ChatMessage dst = fromGroupQuote(txt, ButtonContent.TYPE_IMAGE, null);
        ((ButtonContent) dst.content).url = src.getPicture();
        return dst;
    }

    /**
     * Like fromGroupQuote, but with the caller's category and a plain TextContent.
     */
    public static ChatMessage fromGroupText(ImGroupTextChatMessage src, int cat) {
        ChatMessage dst;
        if (src == null) {
            dst = null;
        } else {
            if (ImUtils.updateSelfFromGroupMessage(src)) {
                dst = newOutgoing(cat);
            } else {
                dst = newIncoming(cat);
                dst.sender = userToProfile(src.getUser());
            }
            GroupInfo2 group = ChatSessionManager.getInstance().findSession(String.valueOf(src.getGroupId()));
            dst.target = group != null ? group : new GroupInfo2(String.valueOf(src.getGroupId()));
            dst.targetId = ChatSessionManager.toGroupId(String.valueOf(src.getGroupId()));
            dst.sourceType = 2;
            dst.content = new TextContent(src.getContent());
            dst.messageId = src.getId();
            dst.isNew = src.isNew();
            if (src.getCreatedTime() != 0) {
                dst.time = src.getCreatedTime();
            } else {
                dst.time = System.currentTimeMillis();
            }
        }
        return dst;
    }

    /**
     * Category 3; as in fromUserAudio, isSelf mirrors the direction.
     */
    public static ChatMessage fromGroupAudio(ImGroupAudioChatMessage src) {
        ChatMessage dst;
        if (src == null) {
            dst = null;
        } else {
            if (ImUtils.updateSelfFromGroupMessage(src)) {
                dst = newOutgoing(3);
                dst.isSelf = true;
            } else {
                dst = newIncoming(3);
                dst.isSelf = false;
                dst.sender = userToProfile(src.getUser());
            }
            GroupInfo2 group = ChatSessionManager.getInstance().findSession(String.valueOf(src.getGroupId()));
            dst.target = group != null ? group : new GroupInfo2(String.valueOf(src.getGroupId()));
            dst.targetId = ChatSessionManager.toGroupId(String.valueOf(src.getGroupId()));
            dst.sourceType = 2;
            AudioContent content = new AudioContent(src.getUrl(), src.getDuration());
            dst.content = content;
            dst.messageId = src.getId();
            dst.isNew = src.isNew();
            if (src.getCreatedTime() != 0) {
                dst.time = src.getCreatedTime();
            } else {
                dst.time = System.currentTimeMillis();
            }
        }
        return dst;
    }

    /**
     * Category 4 with a NavContent, and the same group routing as fromGroupQuote.
     */
    public static ChatMessage fromGroupShare(ImGroupShareChatMessage src) {
        ChatMessage dst;
        if (src == null) {
            dst = null;
        } else {
            if (ImUtils.updateSelfFromGroupMessage(src)) {
                dst = newOutgoing(4);
            } else {
                dst = newIncoming(4);
                dst.sender = userToProfile(src.getUser());
            }
            GroupInfo2 group = ChatSessionManager.getInstance().findSession(String.valueOf(src.getGroupId()));
            dst.target = group != null ? group : new GroupInfo2(String.valueOf(src.getGroupId()));
            dst.targetId = ChatSessionManager.toGroupId(String.valueOf(src.getGroupId()));
            dst.sourceType = 2;
            NavContent content = new NavContent();
            content.navItem = src.getNavItem();
            dst.content = content;
            dst.messageId = src.getId();
            dst.isNew = src.isNew();
            if (src.getCreatedTime() != 0) {
                dst.time = src.getCreatedTime();
            } else {
                dst.time = System.currentTimeMillis();
            }
        }
        return dst;
    }

    /**
     * Assistant notices are always incoming, category 5 and sourceType 3, with no direction check.
     * The sender is a fresh AssistantUser with the fixed id "100" and an empty name and image, and
     * targetId is that id mapped by toSystemId.
     */
    public static ChatMessage fromAssistant(ImUserAssistantChatMessage src) {
        ChatMessage dst = newIncoming(5);
        dst.sender = new AssistantUser("100");
        dst.sourceType = 3;
        dst.targetId = ChatSessionManager.toSystemId("100");
        // RichTextContent keeps both the nav item and the text, which is set through setContent.
        RichTextContent content = new RichTextContent();
        content.navItem = src.getNavItem();
        content.setContent(src.getContent());
        dst.content = content;
        if (src.getCreatedTime() != 0){
            dst.time = src.getCreatedTime();
        }else {
            dst.time = System.currentTimeMillis();
        }
        dst.isNew = src.isNew();
        dst.messageId = src.getId();
        return dst;
    }

    /**
     * Falls back to Object's default of class name plus hash code, so it shows none of the message
     * fields.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
