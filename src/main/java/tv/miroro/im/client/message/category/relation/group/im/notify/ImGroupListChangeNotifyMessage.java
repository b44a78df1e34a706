/*
 * Notification that the group list changed. It carries the affected group's GroupInfo and marks
 * the change as a join or a leave using the MODIFY_TYPE constants.
 */
package tv.miroro.im.client.message.category.relation.group.im.notify;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;

public class ImGroupListChangeNotifyMessage extends ImMessage {

	/**
	 * 加入群列表
	 */
	public static final int MODIFY_TYPE_JOIN = 0;
	/**
	 * 离开群列表
	 */
	public static final int MODIFY_TYPE_LEAVE = 1;

	/**
	 * 群组通知消息
	 */
	public static final String TYPE_IM_GROUP_LIST_NOTIFY_MESSAGE = "ImGroupListChangeNotifyMessage";
	/**
	 * 消息体详情
	 */
	private GroupInfo groupInfo = null;
	/**
	 * 变更类型
	 */
	private int modifyType = MODIFY_TYPE_JOIN;
	
	@Override
	public String getType() {
		return TYPE_IM_GROUP_LIST_NOTIFY_MESSAGE;
	}
	
	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	/**
	 * groupInfo starts as null, so getGroupInfo returns null and toString prints null until this
	 * is called.
	 */
	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public int getModifyType() {
		return modifyType;
	}

	/**
	 * Accepts any int, although only MODIFY_TYPE_JOIN (0) and MODIFY_TYPE_LEAVE (1) are defined; a
	 * new message starts at JOIN.
	 */
	public void setModifyType(int modifyType) {
		this.modifyType = modifyType;
	}

	@Override
	public String toString() {
		return "ImGroupListChangeNotifyMessage[" +
			   "groupInfo=" + groupInfo +
			   ", modifyType=" + modifyType +
			   "] ";
	}
	
}
