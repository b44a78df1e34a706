/*
 * Holds a server notice that a chat is barred: the reason code, the chat's kind and target,
 * display text, the user involved and a timestamp. ImChatBarrierMessageJsonDeserializer fills it
 * through the setters. getTargetType folds the chat kind into the target numbering that the
 * messages share.
 */
package tv.miroro.im.client.message.category.barrier;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

public class ImChatBarrierMessage extends ImMessage {

    public static final String TYPE_IM_CHAT_BARRIER_MESSAGE = "ImChatBarrierMessage";

    /**
     * Values for chatType; getTargetType treats every value other than NORMAL_CHAT as a group
     * chat, including values that match neither constant.
     */
    public static final int NORMAL_CHAT = 0;
    public static final int GROUP_CHAT = 1;

    @Override
    public String getType() {
        return TYPE_IM_CHAT_BARRIER_MESSAGE;
    }

    /**
     * Starts at -1; the deserializer replaces it with a negative, clock-based id rather than one
     * read from the payload.
     */
    private long id = -1;
    private int chatType = NORMAL_CHAT;
    private String targetKey = "";
    private String content = "";
    /**
     * Starts as an empty ImUser, so getUser returns an object until setUser is given something
     * else.
     */
    private ImUser user = new ImUser();
    private long createdTime = 0;
    /** Why the chat is barred; 1801: the user must verify a phone number first. */
    private int code = 0;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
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

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    @Override
    public int getTargetType() {
        // 1 for a normal chat, 2 for a group chat
        return NORMAL_CHAT == chatType ? 1 : 2;
    }

    /**
     * The reason code is left out of this string, and the superclass's text is appended after the
     * closing brace.
     */
    @Override
    public String toString() {
        return "ImChatBarrierMessage{" +
                "id=" + id +
                ", chatType=" + chatType +
                ", targetKey='" + targetKey + '\'' +
                ", content='" + content + '\'' +
                ", user=" + user +
                ", createdTime=" + createdTime +
                "} " + super.toString();
    }
}
