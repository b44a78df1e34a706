/*
 * Base for one-to-one user chat messages, holding the fields the chat deserializers fill: id,
 * sender, receiver uid, the new flag, creation time, relation and settings. Subclasses add their
 * own payload and type string. The deserializers write these fields through the setters here
 * before returning the message.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

public abstract class ImUserChatMessage extends ImMessage {
    /**
     * id and toUid start at -1 and keep that value unless a deserializer sets them.
     */
    private long id = -1;
    /**
     * Starts as an empty ImUser, so getUser returns an object until setUser is called.
     */
    private ImUser user = new ImUser();
    private long toUid = -1;
    private boolean isNew = false;
    private long createdTime = 0;
    /** The sender's relation to the receiver: 1 a friend, 0 a stranger, -1 not given. */
    private int relation = -1;
    /** The conversation's settings on the receiver's side (-1 not given). */
    private int settings = -1;

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getSettings() {
        return settings;
    }

    public void setSettings(int settings) {
        this.settings = settings;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * The parameter is named aNew because new is a reserved word; the deserializers fill it from
     * the JSON key "new".
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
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

    /**
     * relation and settings are not part of this string; the superclass's text follows the closing
     * brace.
     */
    @Override
    public String toString() {
        return "ImUserChatMessage{" +
                "id=" + id +
                ", user=" + user +
                ", toUid=" + toUid +
                ", isNew=" + isNew +
                ", createdTime=" + createdTime +
                "} " + super.toString();
    }

}
