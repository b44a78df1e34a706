/*
 * Group message that shares a navigable item. The payload is a NavItem on top of the inherited
 * group chat fields, and getType returns the share type constant.
 */
package tv.miroro.im.client.message.category.relation.group.im;

import tv.miroro.im.client.nav.NavItem;

public class ImGroupShareChatMessage extends ImGroupChatMessage {

	/**
	 * 组分享消息
	 */
	public static final String TYPE_GROUP_SHARE_CHAT_MESSAGE = "ImGroupShareChatMessage";
	/**
	 * 消息体详情
	 */
	private NavItem navItem = new NavItem();
	
	@Override
	public String getType() {
		return TYPE_GROUP_SHARE_CHAT_MESSAGE;
	}
	
	public NavItem getNavItem() {
		return navItem;
	}

	/**
	 * Replaces the empty NavItem the field starts with, so getNavItem is non-null unless null is
	 * passed here.
	 */
	public void setNavItem(NavItem navItem) {
		this.navItem = navItem;
	}

	@Override
	public String toString() {
		return "ImGroupShareChatMessage [navItem=" + navItem + ", getId()=" + getId() + ", getUser()=" + getUser()
				+ ", getGroupId()=" + getGroupId() + ", isNew()=" + isNew() + ", getCreatedTime()=" + getCreatedTime()
				+ ", toString()=" + super.toString() + ", getImClientId()=" + getImClientId() + ", getUnSupportTips()="
				+ getUnSupportTips() + ", getTargetType()=" + getTargetType() + ", getExtraInfo()=" + getExtraInfo()
				+ "]";
	}

	
}
