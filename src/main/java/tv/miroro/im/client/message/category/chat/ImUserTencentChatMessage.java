package tv.miroro.im.client.message.category.chat;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.medal.Medal;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;

/**
 * A QQ (Tencent) notice in a private chat: who it is from, the item it points to and the sender's
 * medals.
 */
public class ImUserTencentChatMessage extends ImUserChatMessage {

    public static final String TYPE = "ImUserTencentChatMessage";

    private ImUser from = new ImUser();
    private NavItem navItem = new NavItem();
    private List<Medal> medalList = new ArrayList<>();

    public ImUser getFrom() {
        return from;
    }

    public void setFrom(ImUser from) {
        this.from = from;
    }

    public NavItem getNavItem() {
        return navItem;
    }

    public void setNavItem(NavItem navItem) {
        this.navItem = navItem;
    }

    public List<Medal> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<Medal> medalList) {
        this.medalList = medalList;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "ImUserTencentChatMessage{" + "from=" + from + ", navItem=" + navItem
                + ", medalList=" + medalList + "} " + super.toString();
    }
}
