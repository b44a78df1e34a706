package com.jalvebex.miroro.toolkit.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.jalvebex.miroro.MiroRoTVApp;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.base.bus.events.RefreshSubscribeEvent;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.myhttp.api.TencentApi;
import com.jalvebex.miroro.player.VideoPlayer;
import com.jalvebex.miroro.toolkit.analytics.EventTracker;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.usermanager.QQAuthManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.utils.App;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.dialog.UserLevelUpDialog;

import java.util.Map;

import org.json.JSONObject;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.toolkit.bridge.IMBridge;
import tv.miroro.athena.ui.activity.IMEntranceActivity;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;
import tv.miroro.record.common.bean.ImMicNavItem;
import tv.miroro.record.microom.MicRoomForTvApi;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Utils;

/**
 * @ Description:
 * Im dependency main
 */
public class IMBridgeImpl extends IMBridge {
    /**
     * Does nothing unless the user is logged in. Integer.parseInt throws NumberFormatException if
     * the target key is not a plain integer, unlike Utils.parseInt in openMicRoom.
     */
    @Override
    public void openNavTarget(Context context, NavItem navItem) {
        if (KasUtil.checkLogin(context, null)) {
            int openRoom = navItem.getRoomId();
            int ownerId = Integer.parseInt(navItem.getTargetKey());
            ImMicNavItem item = new ImMicNavItem();
            item.uid = ownerId;
            item.metaTargetKey = navItem.getMetaTargetKey();
            item.ss = navItem.getSs();
            item.fromSource = navItem.getFromSource();
            item.mc = navItem.getMc();
            // A positive room id opens the mic room tied to that room. It also opens the live room
            // as a type "1" item, compared as a string against VideoPlayer.sRoomId.
            if (openRoom > 0) {
                MicRoomForTvApi.openWithRoom(ownerId, item);

                if (!String.valueOf(openRoom).equals(VideoPlayer.sRoomId)) {
                    //当前窗主就打开过自己的房间,不需要在加载一次
                    ListItem data = new ListItem();
                    data.mType = "1";
                    data.mTargetKey = String.valueOf(openRoom);
                    NavItem.Meta meta = navItem.getMeta();
                    if (meta != null) {
                        data.mLiveType = meta.getLiveType();
                    }
                    KasUtil.openListItem(context, data, null);
                }

            } else {
                MicRoomForTvApi.open(ownerId, item);
            }
        }
    }

    /**
     * Opens the mic room in mode "d" with no login check, unlike openNavTarget.
     */
    @Override
    public void openMicRoom(Context context, String targetKey, String mc, String metaTargetKey) {
        int ownerId = Utils.parseInt(targetKey);
        ImMicNavItem item = new ImMicNavItem();
        item.mc = mc;
        item.uid = ownerId;
        item.mode = "d";
        item.metaTargetKey = metaTargetKey;
        MicRoomForTvApi.open(ownerId, item);
    }

    @Override
    public void openNavTargetWithParams(Context context, NavItem navItem, Map<String, String> params) {
        // getMeta() must be non-null here, because it is read without the check used by the other
        // methods.
        Activities.openRoom(context, String.valueOf(navItem.getMeta().getRoomId()), "2", navItem.getMeta().getCode(), params);
    }

    /**
     * Shown only when the top activity is a FragmentActivity, since the dialog needs its support
     * fragment manager. Otherwise the level-up is dropped.
     */
    @Override
    public void showLevelUpDialog(int level) {
        Activity activity = App.getTopActivity();
        if (activity instanceof FragmentActivity) {
            UserLevelUpDialog
                    .newInstance(level)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "userLevelupDialog");
        }
    }

    /**
     * The auth dialog comes first, and the real-name dialog is considered only once authenticated.
     * If neither applies, no dialog is shown and the listener is never called.
     */
    @Override
    public void showDialog(Context context, DialogInterface.OnDismissListener listener) {
        if (!KasUtil.isAuthenticated(context)) {
            KasUtil.showAuthDialog(context, false, listener);
        } else if (KasUtil.isRealNameRequired()) {
            KasUtil.showRealNameDialog(context,listener);
        }
    }

    @Override
    public void closeIm(Context context) {
        // Any other context is left as is.
        if (context instanceof IMEntranceActivity) {
            ((IMEntranceActivity) context).finish();
        } else if (context instanceof VideoPlayer) {
            ((VideoPlayer) context).hideImFragment();
        }
    }

    @Override
    public void openNavItem(Context context, NavItem navItem, JSONObject extra) {
        // Both mTargetKey and mUrl take the target key. Count and type are converted to strings,
        // and live and video types are copied only when meta exists.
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
        // Connection state is reported as the app's init flag.
        return MiroRoTVApp.mbInited;
    }

    @Override
    public boolean isAppVisible() {
        return KasConfigManager.getInstance().isForeground();
    }

    @Override
    public void attachFloatIcon(Activity activity) {
        // The activity argument is ignored; this only starts login.
        LoginManager.getInstance().requestLogin(-1);
    }

    @Override
    public Activity getCurrentActivity() {
        return App.getTopActivity();
    }

    @Override
    public void openContactChat(KasImContact contact) {
        // Handled by subscribers of MessageEvent code 24, which receive the contact.
        RxBusHelper.post(new MessageEvent(24, contact));
    }

    @Override
    public void updateSubscribeState(String habitatUid, boolean isCollected) {
        RxBusHelper.post(new RefreshSubscribeEvent(habitatUid, null, isCollected, false));
    }

    @Override
    public void queryTencent(int cid, int type, SimpleCallback jc) {
        TencentApi.query(cid, type, jc);
    }

    @Override
    public void bindQq(Context context, boolean isTip) {
        QQAuthManager.getInstance().bind(context, isTip, null);
    }

    @Override
    public void openQqAuth(String url) {
        // Dropped when no activity is on top.
        Activity activity = App.getTopActivity();
        if (activity != null) {
            QQAuthManager.getInstance().openAuth(activity, url);
        }
    }

    @Override
    public void openPageWithType(Context context, int pageType) {
        EventTracker.onPageShow(context, pageType);
    }

    @Override
    public void updateUnreadCount(final String targetKey, final int count) {
        // The count is shown as the anti-addiction dialog on VideoPlayer, and other activities
        // ignore it. The dialog is posted to the main thread, so the activity is checked for
        // finishing again when the task runs.
        Activity activity = ChatManager.getImBridge().getCurrentActivity();
        if (activity != null && activity instanceof VideoPlayer) {
            RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
                if (!activity.isFinishing()) {
                    ((VideoPlayer) activity).showAnitiAddictionDialog(targetKey, count);
                }
            });
        }
    }
}
