/*
 * Abstract base for group chat messages. It holds the fields that every group subtype shares on
 * top of ImMessage: message id, sender, group id, the new flag and creation time. Each subclass
 * supplies getType and its own payload, and the JSON deserializers set these fields through the
 * setters.
 */
package tv.miroro.im.client.message.category.relation.group.im;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

public abstract class ImGroupChatMessage extends ImMessage {

	/**
	 * The defaults here (-1 for the two ids, a fresh ImUser, false, 0) are the same values the
	 * deserializers pass as fallbacks to get.
	 */
	private long id = -1L;
	private ImUser user = new ImUser();
	private long groupId = -1L;
	private boolean isNew = false;
	private long createdTime = 0L;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ImUser getUser() {
		return this.user;
	}

	public void setUser(ImUser user) {
		this.user = user;
	}

	public long getGroupId() {
		return this.groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public boolean isNew() {
		return this.isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public long getCreatedTime() {
		return this.createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	@Override
	public String toString() {
		return "ImGroupChatMessage [id=" + id + ", user=" + user + ", groupId=" + groupId + ", isNew=" + isNew
				+ ", createdTime=" + createdTime + ", getType()=" + getType() + "]";
	}

}
