/*
 * A user chat message whose type string is ImUserAssistantChatMessage, carrying text plus a
 * NavItem. Its deserializer builds that NavItem from flat payload keys.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.nav.NavItem;

public class ImUserAssistantChatMessage extends ImUserChatMessage {

    public static final String TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE = "ImUserAssistantChatMessage";

    @Override
    public String getType() {
        return TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE;
    }

    private String content = "";
    /**
     * Starts as an empty NavItem, so getNavItem returns an object until setNavItem replaces it.
     */
    private NavItem navItem = new NavItem();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public NavItem getNavItem() {
        return navItem;
    }

    public void setNavItem(NavItem navItem) {
        this.navItem = navItem;
    }

    @Override
    public String toString() {
        return "ImUserAssistantChatMessage{" +
                "content='" + content + '\'' +
                ", navItem=" + navItem +
                "} " + super.toString();
    }
}
