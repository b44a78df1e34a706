package tv.miroro.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvebex.miroro.im.model.Conversation;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.session.ChatSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.miroro.im.client.user.ImUser;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.rtc.Account;
import tv.miroro.record.rtc.RtcMicInfo;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.zues.utils.StringUtils;

/**
 * The clients of the record module (by name, e.g. "CSAndroid" for the mic room service), each
 * with its mic room session, and the logged-in user's account values.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private final HashMap<String, Account> accounts = new HashMap<>();

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * null when no client of that name was created.
     */
    public Account getAccount(String name) {
        return accounts.get(name);
    }

    /**
     * The account of the mic room client ("CSAndroid"), in which the room's games run.
     */
    public static Account getAccount() {
        getInstance().createRtcEngine("CSAndroid");
        return getInstance().getAccount("CSAndroid");
    }

    /**
     * The session of the named client, created on first use.
     */
    public synchronized RtcMicInfo createRtcEngine(String name) {
        Account account = accounts.get(name);
        if (account == null) {
            account = new Account(name);
            accounts.put(name, account);
        }
        return account.getMicInfo();
    }

    /**
     * null when the named client has no session yet.
     */
    public RtcMicInfo getMicInfo(String name) {
        Account account = accounts.get(name);
        return account != null ? account.getMicInfo() : null;
    }

    public Context getContext() {
        return RecordManager.getInstance().getApplication();
    }

    public String getToken() {
        return ShaPreUtil.getInstance().getToken();
    }

    public String getVersion() {
        return CommonUtils.getVersionName(getContext());
    }

    /**
     * Fetches the logged-in user again (rooms, token) into the stored login info.
     */
    public void refreshUserInfo() {
        ApiClient.getInstance().refreshUserInfo(null);
    }

    /**
     * The app's recharge page.
     */
    public void openRecharge(Activity activity) {
        com.jalvebex.miroro.prefs.Navigator.startRecharge(activity, null);
    }

    /**
     * A web page in the app's browser; args hold "h5url" and "h5title".
     */
    public void openWebPage(Activity activity, Bundle args) {
        com.jalvebex.miroro.prefs.Navigator.openH5(activity, args.getString("h5url"), args.getString("h5title"));
    }

    /**
     * The logged-in user's own page in the app, where the profile is edited.
     */
    public void openProfile(Activity activity) {
        com.jalvebex.miroro.prefs.Navigator.openUserRoomInfo(activity, ShaPreUtil.getInstance().getUid());
    }

    /**
     * The users of the app's recent private chats (IM conversations of type 1), in the order of
     * the conversation list.
     */
    public List<ImUser> getRecentUsers() {
        List<ImUser> users = new ArrayList<>();
        ChatSessionManager sessions = ChatSessionManager.getInstance();
        for (Conversation conversation : sessions.getConversations()) {
            if (conversation.type == 1) {
                UserProfile contact = sessions.getOrCreateContact(conversation.id);
                ImUser user = new ImUser();
                user.setUid(StringUtils.parseLong(contact.id));
                user.setNickname(contact.name);
                user.setAvatar(contact.image);
                users.add(user);
            }
        }
        return users;
    }

    /**
     * The app's dynamics category list as a picker; args "dynamicType" ("1" photo, "2" video). Its
     * result carries "categoryId" and "categoryName".
     */
    public void startCategoryPicker(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, com.jalvebex.miroro.view.activity.dynamics.DynamicsCategoryListActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("targetActivity", args.getString("dynamicType"));
        activity.startActivityForResult(intent, requestCode);
    }

    public static VideoHandler getVideoHandler() {
        return videoHandler;
    }

    private static final VideoHandler videoHandler = new VideoHandler();

    /**
     * Plays published videos in the app's player.
     */
    public static class VideoHandler {
        /**
         * extras: "videoid" of the video.
         */
        public void playVideo(Activity activity, Bundle extras) {
            com.jalvebex.miroro.prefs.LoginHelper.open(activity, "3", extras.getString("videoid"), null, null);
        }
    }

    private boolean debug = false;

    /**
     * Turns the record module's debug logging on or off.
     */
    public void toggleDebug() {
        debug = !debug;
        LogUtils.setDebugEnabled(debug);
    }

    public static UserNavigator getNavigator() {
        return navigator;
    }

    private static final UserNavigator navigator = new UserNavigator();

    /**
     * Opens users' pages of the app.
     */
    public static class UserNavigator {
        /**
         * args: "uid" of the user.
         */
        public void openUserIndex(Activity activity, Bundle args) {
            com.jalvebex.miroro.prefs.Navigator.openUserRoomInfo(activity, args.getString("uid"));
        }
    }
}
