package tv.miroro.athena.utils;

import android.content.Context;

import com.jalvebex.miroro.prefs.Navigator;

import org.json.JSONObject;

import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.toolkit.bridge.IMBridge;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.ChatSessionCore;

/**
 * Opens the host app's screens from the IM screens: its own pages through Navigator, rooms and
 * navigation items through the IMBridge the host registered.
 */
public class IMActivities {

    public static void openH5(Context context, String url, String title) {
        Navigator.openH5(context, url, title);
    }

    public static void openLink(Context context, String link) {
        Navigator.openH5(context, link, "");
    }

    public static void openChat(Context context, String userId, String name, String avatar) {
        Navigator.openImConversation(context, userId, name, avatar);
    }

    /** The profile page of userId; the current user's own gets the profile card instead. */
    public static void openUserProfile(Context context, String userId, JSONObject attr) {
        IMUserInfo self = ChatSessionCore.getUserInfo();
        Navigator.showUserProfile(context, attr, null, userId, self == null ? null : self.uid, true);
    }

    /** The login screen; context may be null (then a new task is started). */
    public static void showLogin(Context context) {
        Navigator.openUserLogin(context, null, true);
    }

    /** Joins the room or game party a navigation item points to. */
    public static void startGangUp(Context context, NavItem navItem) {
        enterRoom(context, navItem);
    }

    public static void enterRoom(Context context, NavItem navItem) {
        IMBridge bridge = ChatManager.getImBridge();
        if (bridge != null) {
            bridge.openNavTarget(context, navItem);
        }
    }

    public static void navigate(Context context, NavItem navItem, JSONObject extra) {
        IMBridge bridge = ChatManager.getImBridge();
        if (bridge != null) {
            bridge.openNavItem(context, navItem, extra);
        }
    }
}
