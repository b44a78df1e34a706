/*
 * Forwards anti-addiction data carried by a shared chat message to the IM bridge. A null message
 * or nav item is ignored. Otherwise, and only for nav type 600, the item's addiction message and
 * operation go to the bridge's updateUnreadCount.
 */
package tv.miroro.athena.toolkit.antiaddiction;

import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;

public class AntiAddictionHelper {

    public static final int STATE_ACTIVE = 1;

    public static final int STATE_NONE = 0;

    /**
     * 处理防沉迷消息
     */
    public static void handleAddictionMessage(ImUserShareChatMessage chatMessage) {
        if (null == chatMessage) {
            return;
        }
        NavItem navItem = chatMessage.getNavItem();
        if (null == navItem) {
            return;
        }
        // nav type 600 carries anti-addiction data
        if (navItem.getType() == 600) {
            ChatManager.getImBridge()
                    .updateUnreadCount(navItem.getAddictionMessage(),
                            navItem.getAddictionOperation());
        }
    }

}
