package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.nav.NavItem;

/**
 * 私聊分享消息: a room, video or page as a NavItem.
 */
public class ImUserShareChatMessage extends ImUserChatMessage {

    public static final String TYPE = "ImUserShareChatMessage";

    private NavItem navItem = new NavItem();

    public NavItem getNavItem() {
        return navItem;
    }

    public void setNavItem(NavItem navItem) {
        this.navItem = navItem;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "ImUserShareChatMessage{" + "navItem=" + navItem + "} " + super.toString();
    }
}
