/*
 * Implements the IMBridge hooks the IM library calls back into the app, passing each on to app
 * code. Navigator and KasUtil open rooms, pages and login, RxBusHelper posts app events,
 * TencentApi runs group requests, and LiveAuthManager authorizes QQ. Several methods find the
 * screen in front through getCurrentActivity, which asks the Router's Main service for its top
 * activity. Those that show UI on that screen post to the main thread and skip an activity that is
 * finishing. No fields are kept; each call works from its arguments and app-wide singletons.
 */
package com.jalvebex.miroro.toolkit.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.jalvebex.miroro.MiroRoTV;
import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.R;
import com.jalvebex.miroro.auth.LiveAuthManager;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.myhttp.api.TencentApi;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.activity.im.IMEntranceActivity;
import com.jalvebex.miroro.view.dialog.UserLevelUpDialog;

import java.util.Map;

import org.json.JSONObject;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.toolkit.bridge.IMBridge;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Main;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;
import tv.miroro.record.auth.AuthCallback;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.T;

/**
 * @ Description:
 * Im dependency main
 */
public class IMBridgeImpl extends IMBridge {
    /**
     * Does nothing unless the user is logged in. Opens the mic room the item names (its meta
     * target key is the mic room's id, mc the invite's key).
     */
    @Override
    public void openNavTarget(Context context, NavItem navItem) {
        if (KasUtil.checkLogin(context, null)) {
            int openRoom = navItem.getRoomId();
            // The mic room opens first, with ss and the source passed through from the item.
            Navigator.openMicRoom(context, navItem.getMetaTargetKey(), navItem.getMc(), navItem.getSs(), navItem.getFromSource());
            // A positive room id is the live room the mic room belongs to: it opens too, as a type
            // "1" item, compared as a string against VideoPlayer.sRoomId.
            if (openRoom > 0) {
                // Example: room id 1024 with VideoPlayer.sRoomId "1024" skips the reopen; any
                // other value, including a null sRoomId, opens the room.
                if (!String.valueOf(openRoom).equals(VideoPlayer.sRoomId)) {
                    //当前窗主就打开过自己的房间,不需要在加载一次
                    ListItem data = new ListItem();
                    data.mType = "1";
                    data.mTargetKey = String.valueOf(openRoom);
                    NavItem.Meta meta = navItem.getMeta();
                    if (meta != null) {
                        // Without meta, the live type keeps the ListItem default.
                        data.mLiveType = meta.getLiveType();
                    }
                    KasUtil.openListItem(context, data, null);
                }
            }
        }
    }

    /**
     * Opens the mic room metaTargetKey of the owner targetKey with the invite's key mc.
     */
    @Override
    public void openMicRoom(Context context, String targetKey, String mc, String metaTargetKey) {
        // Only the mic room id and invite key are passed on; ss and source go as null.
        Navigator.openMicRoom(context, metaTargetKey, mc, null, null);
    }

    @Override
    public void openNavTargetWithParams(Context context, NavItem navItem, Map<String, String> params) {
        // Opens a type "1" target with the room id from the item's meta, which is read without a
        // null check; params, when given, travel as a JSONObject.
        LoginHelper.open(context, "1", String.valueOf(navItem.getMeta().getRoomId()), null, params == null ? null : new JSONObject(params));
    }

    @Override
    public void showLevelUpDialog(int level) {
        Activity activity = getCurrentActivity();
        // Only a FragmentActivity has the support fragment manager the dialog needs; on any other
        // screen nothing is shown.
        if (activity instanceof FragmentActivity) {
            UserLevelUpDialog
                    .newInstance(level)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "userLevelupDialog");
        }
    }

    /**
     * A guest is sent to the login page; the listener is not called.
     */
    @Override
    public void showDialog(Context context, DialogInterface.OnDismissListener listener) {
        if (!KasUtil.isAuthenticated(context)) {
            KasUtil.startLogin(context, null);
        }
    }

    @Override
    public void closeIm(Context context) {
        // An IMEntranceActivity is finished, while a VideoPlayer only closes its IM entrance; any
        // other context is ignored.
        if (context instanceof IMEntranceActivity) {
            ((IMEntranceActivity) context).finish();
        } else if (context instanceof VideoPlayer) {
            ((VideoPlayer) context).closeImEntrance();
        }
    }

    @Override
    public void openNavItem(Context context, NavItem navItem, JSONObject extra) {
        // Copies the item's display fields into a ListItem for KasUtil.openListItem; numbers
        // become strings (type 2 gives "2"), mUrl also gets the target key, and extra is passed
        // through.
        ListItem data = new ListItem();
        data.mAvatar = navItem.getAvatar();
        data.mCover = navItem.getCover();
        data.mCreater = navItem.getCreator();
        data.mName = navItem.getName();
        data.mGender = navItem.getGender();
        data.mOnlineCount = String.valueOf(navItem.getOnlineCount());
        data.mType = String.valueOf(navItem.getType());
        data.mTargetKey = navItem.getTargetKey();
        data.mUrl = navItem.getTargetKey();
        NavItem.Meta meta = navItem.getMeta();
        if (meta != null) {
            data.mLiveType = meta.getLiveType();
            data.mVideoType = meta.getVideoType();
        }

        KasUtil.openListItem(context, data, extra);
    }

    @Override
    public boolean isConnected() {
        // Answered from the app's mbInited flag, with no network check.
        return MiroRoTVApp.mbInited;
    }

    @Override
    public boolean isAppVisible() {
        return KasConfigManager.getInstance().isForeground();
    }

    @Override
    public void attachFloatIcon(Activity activity) {
        // The activity is not used; the call goes to LoginManager.requestLogin with -1.
        LoginManager.getInstance().requestLogin(-1);
    }

    @Override
    public Activity getCurrentActivity() {
        // The result is checked for null in bindQq, openQqAuth and showQqVerify.
        return Router.getInstance().getService(Main.class).getTopActivity();
    }

    @Override
    public void openContactChat(KasImContact contact) {
        // The contact rides as the payload of a MessageEvent posted on the app bus for its
        // subscribers.
        RxBusHelper.post(new MessageEvent(24, contact));
    }

    @Override
    public void updateSubscribeState(String habitatUid, boolean isCollected) {
        // Subscribers of RefreshSubscribeEvent on the app bus get the uid and the new state.
        RxBusHelper.post(new RefreshSubscribeEvent(habitatUid, isCollected));
    }

    @Override
    public void queryTencent(int cid, int type, SimpleCallback jc) {
        TencentApi.query(cid, type, jc);
    }

    /**
     * Authorizes QQ (a valid stored authorization counts); isTip: the result is shown as a toast.
     */
    @Override
    public void bindQq(Context context, boolean isTip) {
        // Uses the given context when it is an Activity, else the screen in front; if neither
        // exists the call is dropped.
        final Activity activity = context instanceof Activity ? (Activity) context : getCurrentActivity();
        if (activity == null) {
            return;
        }
        // With isTip false the callback is null, so no toast appears either way.
        LiveAuthManager.getInstance().authorizeQq(activity, false, !isTip ? null : new AuthCallback() {
            @Override
            public void onSuccess(boolean isCache, String uid, String token, String expireTime, String name, String icon) {
                T.show(activity, R.string.QQ_AUTH_SUCCESS);
            }

            @Override
            public void onFailure(String error) {
                T.show(activity, R.string.STR_UPDATE_SNSFAIL);
            }
        });
    }

    @Override
    public void openQqAuth(String url) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Navigator.openH5(activity, url, "");
        }
    }

    @Override
    public void openPageWithType(Context context, int pageType) {
        EventTracker.onPageShow(context, pageType);
    }

    @Override
    public void updateUnreadCount(final String targetKey, final int count) {
        // The screen is looked up through the bridge registered with ChatManager, and only a
        // VideoPlayer in front is acted on.
        Activity activity = ChatManager.getImBridge().getCurrentActivity();
        if (activity != null && activity instanceof VideoPlayer) {
            // Posted to the main thread, where the player's dialog is shown with the target key
            // and count unless the activity is finishing.
            RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
                if (!activity.isFinishing()) {
                    ((VideoPlayer) activity).showAnitiAddictionDialog(targetKey, count);
                }
            });
        }
    }

    @Override
    public void login(Context context, boolean canCancel) {
        // canCancel is passed through, with null as the second argument.
        Navigator.openUserLogin(context, null, canCancel);
    }

    @Override
    public void openWebPage(Context context, String url, String posId, String theme) {
        // posId and theme are not passed on; the page opens with an empty second argument.
        Navigator.openH5(context, url, "");
    }

    /** Back to the main screen, closing the screens above it. */
    @Override
    public void openHomePage(Context context) {
        Intent intent = new Intent(context, MiroRoTV.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The server asks to verify the QQ account: its text over the screen in front, whose button
     * authorizes QQ. Posted to the main thread; dropped when no activity is on top.
     */
    @Override
    public void showQqVerify(final String content) {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
                if (!activity.isFinishing()) {
                    // The OK button calls bindQq with isTip true, so the result of the
                    // authorization appears as a toast.
                    new AlertDialog.Builder(activity)
                            .setMessage(content)
                            .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> bindQq(activity, true))
                            .show();
                }
            });
        }
    }

    @Override
    public void replyGroupApply(long groupId, int result, SimpleCallback callback) {
        // Forwards the group id, the result code and the callback to TencentApi unchanged.
        TencentApi.replyGroupApply(groupId, result, callback);
    }
}
