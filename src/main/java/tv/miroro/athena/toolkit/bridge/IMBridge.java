package tv.miroro.athena.toolkit.bridge;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.event.IMSubscribeEvent;
import tv.miroro.athena.model.im.KasImContact;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.zues.bus.RxBusHelper;

public abstract class IMBridge implements PageBridge, TencentBridge {

    /**
     * 处理业务模块发出的im事件总通道
     */
    public static final NotifyBridge notifyBridge = new NotifyBridge() {
        @Override
        public void notifySubscribe(String uid, boolean subscribed) {
            // The event is posted before subscriptions are refreshed, and its third argument is
            // always false here.
            RxBusHelper.post(new IMSubscribeEvent(uid, subscribed, false));
            ImApi.fetchContactList(null);
        }

        @Override
        public void notifyImMessage() {
            // Subscribers tell this apart from the read event only by the code: 203 here, 7 in
            // notifyMessageRead.
            RxBusHelper.post(new IMMessageEvent(203, null));
        }

        @Override
        public void notifyMessageRead() {
            RxBusHelper.post(new IMMessageEvent(7, null));
        }

        @Override
        public void updateFloatIcon(Activity activity) {
            FloatIMIconMgr mgr = FloatIMIconMgr.getInstance();
            // The float icon update is skipped when no manager instance is available.
            if (mgr != null) {
                mgr.hideWhenInBackground(activity);
            }
        }
    };

    public abstract Activity getCurrentActivity();

    public abstract boolean isAppVisible();

    public abstract boolean isConnected();

    public abstract void updateSubscribeState(String userId, boolean follow);

    public abstract void attachFloatIcon(Activity activity);

    public abstract void openContactChat(final KasImContact contact);

    public abstract void openPageWithType(Context context, int type);

    /** Shows the anti-addiction notice targetKey with the operation count. */
    public abstract void updateUnreadCount(String targetKey, int count);

    public abstract void openNavItem(Context context, NavItem navItem, JSONObject extra);

    /** Congratulates the user on reaching the given level. */
    public abstract void showLevelUpDialog(int level);

    /** Shows the server's request to verify the QQ account. */
    public abstract void showQqVerify(String content);

    /** Opens the mic room of targetKey with the invite code mc. */
    public abstract void openMicRoom(Context context, String targetKey, String mc, String metaTargetKey);

    /** Closes the IM screen or panel that context shows. */
    public abstract void closeIm(Context context);

    /** Agrees (result 0) to or refuses (-1, -3) the request to join the group groupId. */
    public abstract void replyGroupApply(long groupId, int result, SimpleCallback callback);

    /** Opens the login screen; canCancel: the user may leave it without logging in. */
    public abstract void login(Context context, boolean canCancel);
}
