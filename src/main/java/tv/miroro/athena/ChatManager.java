/*
 * Runs the app's chat client as one process-wide instance. It turns server events into session
 * state, dialogs and bus events, and it wraps the HTTP and socket calls the UI uses. configure
 * must run first to set the static bridge and client config. connect2 then builds a looper-bound
 * handler, registers the connection, live-status and message listeners, and starts the client.
 * Listener callbacks sort incoming messages and post them as handler messages, so session updates,
 * dialogs and bridge calls run on that looper. Invitation and mic-agree dialogs share two counters
 * and pending queues in ChatSessionManager, so a new dialog opens only while the counters are
 * zero.
 */
package tv.miroro.athena;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.model.IMMessageListener;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.event.IMErrorEvent;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.toolkit.antiaddiction.AntiAddictionHelper;
import tv.miroro.athena.toolkit.bridge.IMBridge;
import tv.miroro.athena.toolkit.http.HttpClient;
import tv.miroro.athena.toolkit.http.HttpHandler;
import tv.miroro.athena.toolkit.http.IMBeanFactory;
import tv.miroro.athena.toolkit.http.SimpleHttpHandler;
import tv.miroro.athena.toolkit.http.UploadHandler;
import tv.miroro.athena.toolkit.mic.MicInviteController;
import tv.miroro.athena.ui.dialog.IMAgreeDialog;
import tv.miroro.athena.ui.dialog.IMInvitationDialog;
import tv.miroro.athena.ui.fragment.IMMessageListFragment;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.ImMessageSendCallback;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.config.ChatConfig;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.http.Callback;
import tv.miroro.im.client.http.SimpleCallback;
import tv.miroro.im.client.http.category.HttpChatBlacklistExecutor;
import tv.miroro.im.client.http.category.HttpChatConfigExecutor;
import tv.miroro.im.client.http.category.HttpFriendExecutor;
import tv.miroro.im.client.http.category.HttpImUserExecutor;
import tv.miroro.im.client.http.category.HttpMicRoomInviteExecutor;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.FlowWrapper;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserAssistantChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTencentChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImQqverifyNotifyMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserChatNotifyClearMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserLeaveChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserOnChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.nike.CSFeedbackMgr;
import com.jalvebex.miroro.utils.WeakHandler;
import tv.miroro.zues.ZuesConstants;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.compressor.BitmapCompressor;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.IOUtils;
import tv.miroro.zues.utils.ImageUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoUtils;

/**
 * Single instance reached through getInstance. Apart from the static bridge, error and
 * configuration fields, its state lives only between connect2 and release.
 */
public class ChatManager {

    private static final String TAG = "ChatManager";

    /**
     * Its value of 100 sits outside the 1 to 21 range of the other message codes, so
     * removeMessages in getContactList touches only the periodic refresh. The interval is 10 × 60
     * × 1000 = 600000 ms, which is ten minutes between contact reloads.
     */
    private static final int MSG_REFRESH_CONTACTS = 100;
    private static final int CONTACT_REFRESH_INTERVAL = 10 * 60 * 1000;

    /**
     * Values of Message.what that the callback in initHandler switches on. Listener and request
     * callbacks post them so the real work runs on the looper given to connect2.
     */
    private static final int MSG_SESSION_MESSAGES = 1;
    private static final int MSG_CONTACT_STATUS = 2;
    private static final int MSG_SHARE_SUCCESS = 3;
    private static final int MSG_SHARE_FAILURE = 4;
    private static final int MSG_CONNECT_STATUS = 5;
    private static final int MSG_CLEAR_NOTIFY = 6;
    private static final int MSG_HANDLE_SHARE = 8;
    private static final int MSG_SHARE_NOTIFY = 9;
    private static final int MSG_MIC_INVITE = 10;
    private static final int MSG_MIC_ROOM_NOTIFY = 11;
    private static final int MSG_IMAGE_SEND_FAILED = 12;
    private static final int MSG_IMAGE_STATUS = 13;
    private static final int MSG_QQ_VERIFY = 14;
    private static final int MSG_BARRIER = 15;
    private static final int MSG_SHARE_CACHE = 16;
    private static final int MSG_SHOW_DIALOG = 17;
    private static final int MSG_DELAYED_DIALOG = 18;
    private static final int MSG_SAVE_SESSION = 19;
    private static final int MSG_MIC_ROOM_LIST = 20;
    private static final int MSG_MIC_ROOM_LEVEL = 21;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object.
     * release sets it back to null.
     */
    private volatile static ChatManager INSTANCE;

    /**
     * Null before connect2 and after uninit. The callbacks that check it drop their events while
     * it is null instead of posting them.
     */
    private WeakHandler handler;

    /**
     * Static, so it outlives release and is shared by every instance. It stays null until
     * configure runs, and the dialog, mic-room and contact paths dereference it.
     */
    private volatile static IMBridge bridge;

    /**
     * Holds the latest mapped connection status. The connection listener writes it from the
     * client's thread and getLastErrorEvent reads it from any thread, which is why it is volatile.
     * uninit clears it.
     */
    private static volatile IMErrorEvent lastErrorEvent;

    /**
     * Set once at the end of configure. Nothing in this class sets it back to false.
     */
    private static volatile boolean configured;

    /**
     * Count of invitation and mic-agree dialogs this manager has opened. Each show adds one, and
     * only resetInvitation, resetMicAgree, onLogout and uninit return a count to zero. While a
     * count is above zero, new requests are queued rather than shown.
     */
    private int inviteDialogCount = 0;
    private int micAgreeDialogCount = 0;
    /**
     * True from the end of connect2 until uninit. It blocks a second connect and gates the
     * leave-chat message in setSingleChatState.
     */
    private boolean connected = false;

    /**
     * Receives share messages of nav type 600 on the handler thread.
     */
    private final AntiAddictionHelper antiAddiction = new AntiAddictionHelper();

    private ChatManager() {
    }

    public static boolean isConfigured() {
        return configured;
    }

    /**
     * Copies the config into HttpClient and the static ImClientConfig setters. The configured flag
     * is set last, so within one thread isConfigured turns true only after every setter has run.
     * This must run before connect2, because the handler paths call the bridge without a null
     * check.
     */
    public static void configure(CSIMConfig config) {
        HttpClient.getInstance().setConfig(config);
        bridge = config.bridge;
        ImClientConfig.setHost(config.serverHost);
        ImClientConfig.setPort(config.serverPort);
        ImClientConfig.setAccessToken(config.accessToken);
        ImClientConfig.setHttpExecutor(config.httpExecutor);
        ImClientConfig.setMessageSigner(config.messageSigner);
        ImClientConfig.setLogger(config.logger);
        configured = true;
    }

    public static IMErrorEvent getLastErrorEvent() {
        return lastErrorEvent;
    }

    public static IMBridge getBridge() {
        return bridge;
    }

    /**
     * Only the exact HTTP status 401 counts. For example, 403 or 500 returns false.
     */
    public static boolean isUnauthorized(int httpCode) {
        return httpCode == 401;
    }

    /**
     * 检查用户是否登录IM
     */
    public static boolean checkLoggedIn(Context context, String toast) {
        // No current user means the user is not logged in. An optional toast is shown only for a
        // non-empty string, the user is sent to login through the bridge, and the method returns
        // false. A logged-in user gets true with no side effects.
        if (ChatSessionManager.getCurrentUserInfo() == null) {
            if (!Utils.isEmpty(toast)) {
                T.show(context, toast);
            }
            getBridge().goToLogin(context);
            return false;
        }
        return true;
    }

    public static void launchLogin(Context context, String toast) {
        // Used by sendImages and sendImage when there is no current user. It goes straight to the
        // bridge's login screen.
        bridge.goToLogin(context);
    }

    /**
     * Double-checked locking: only the first caller past the null check inside the lock builds the
     * instance. After release, the next call creates a new instance with connected false and no
     * handler, so connect2 has to run again.
     */
    public static ChatManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ChatManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChatManager();
                }
            }
        }
        return INSTANCE;
    }

    public static void release() {
        // Called from the handler when the connection status maps to event code 5. uninit runs
        // before INSTANCE is cleared, so the old object's handler is already gone when a new
        // instance can appear.
        if (INSTANCE != null) {
            INSTANCE.uninit();
            INSTANCE = null;
        }
    }

    /**
     * 反初始化操作。
     */
    private void uninit() {
        KasLog.debug(TAG, "unInit() <----");
        // connected is cleared first so that setSingleChatState stops sending leave messages.
        // Removing every queued message and nulling the handler makes the listener and HTTP
        // callbacks that check it skip posting.
        connected = false;
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        lastErrorEvent = null;
        // The counters are reset here without the close events that onLogout posts. The client is
        // then closed before ChatSessionManager releases its state.
        inviteDialogCount = 0;
        micAgreeDialogCount = 0;
        KasLog.debug(TAG, "ImClientExecutor.close()<----");
        ImClientExecutor.close();
        KasLog.debug(TAG, "ImClientExecutor.close()---->");
        ChatSessionManager.release();
        KasLog.debug(TAG, "unInit() ---->");
    }

    /**
     * 判断聊天模块是否初始化，聊天连接是否建立
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Starts the chat connection for the given user and binds all event handling to the given
     * looper. Listener registration must precede ImClientExecutor.init, and initHandler must
     * precede both, because every listener posts through the handler.
     */
    public void connect2(Looper looper, CSIMConnectInfo info) {
        KasLog.debug(TAG, "connect()<----");
        // A second call while connected does nothing. New user info therefore takes effect only
        // after release and a fresh connect2.
        if (connected) {
            KasLog.e(TAG, "connect() already inited---->");
            return;
        }
        // Session state gets the user info and is prepared before the handler and listeners exist,
        // so no incoming message is handled before this setup.
        ChatSessionManager.getInstance().setUserInfo(info.userInfo);
        ChatSessionManager.getInstance().prepare();
        initHandler(looper);
        ImClientConfig.setClientInfoFetcher(info.clientInfoFetcher);
        // Maps raw connection codes to IMErrorEvent codes: 900 and 500 map to 4, 901 to 2, 0 to 1,
        // 1000 to 5, and anything else to 6. For example, raw 1000 becomes event 5, which is
        // stored as the last error and then posted. The handler then puts it on the bus and calls
        // release.
        ImClientConfig.setConnectionListener((errorCode, errorStr) -> {
            IMErrorEvent event;
            switch (errorCode) {
                case 900:
                case 500:
                    KasLog.e(TAG, "im connect status : occurs error, error code=" + errorCode
                            + " error msg=" + errorStr);
                    event = new IMErrorEvent(4, errorStr);
                    setLastErrorEvent(event);
                    break;
                case 901:
                    KasLog.debug(TAG, "im connect status : logining, error code=" + errorCode
                            + " error msg=" + errorStr);
                    event = new IMErrorEvent(2, errorStr);
                    setLastErrorEvent(event);
                    break;
                case 0:
                    KasLog.debug(TAG, "im connect status : success , code=" + errorCode);
                    event = new IMErrorEvent(1, null);
                    setLastErrorEvent(event);
                    break;
                case 1000:
                    KasLog.e(TAG, "im connect status : startLogin , code=" + errorCode
                            + " error msg=" + errorStr);
                    event = new IMErrorEvent(5, errorStr);
                    setLastErrorEvent(event);
                    break;
                default:
                    KasLog.e(TAG, "im connect status : unknown error , code=" + errorCode
                            + " error msg=" + errorStr);
                    event = new IMErrorEvent(6, errorStr);
                    setLastErrorEvent(event);
            }
            // After release the status is still stored in lastErrorEvent but is no longer posted,
            // because the handler is null.
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_CONNECT_STATUS);
                msg.obj = event;
                handler.sendMessage(msg);
            }
        });
        // Live-status changes become contact updates with mOnlineStatus 1 for online and 2 for
        // offline. The handler updates the session contact for both, but calls the bridge only for
        // status 1.
        ImClientConfig.setUserLiveStatusListener(new AppImUserLiveStatusListener() {
            @Override
            public void online(ImUser user) {
                if (user == null || handler == null) {
                    KasLog.e(TAG, "param or handler is null!");
                    return;
                }
                KasLog.debug(TAG, user.getNickname() + " is online, id=" + user.getUid());
                KasImContact contact = IMBeanFactory.toContact(user);
                contact.mOnlineStatus = 1;
                Message msg = handler.obtainMessage(MSG_CONTACT_STATUS);
                msg.obj = contact;
                handler.sendMessage(msg);
            }

            @Override
            public void offline(ImUser user) {
                if (user == null || handler == null) {
                    KasLog.e(TAG, "param or handler is null!");
                } else {
                    KasLog.debug(TAG, user.getNickname() + " is offline, id=" + user.getUid());
                    KasImContact users = IMBeanFactory.toContact(user);
                    users.mOnlineStatus = 2;
                    Message msg = handler.obtainMessage(MSG_CONTACT_STATUS);
                    msg.obj = users;
                    handler.sendMessage(msg);
                }
            }
        });
        ImClientConfig.setMessageListener(new AppImMessageListener() {
            @Override
            public void onMessageReceived(ImMessage message) {
                if (message == null || handler == null) {
                    KasLog.e(TAG, "param or handler is null!");
                    return;
                }
                String messageType = message.getType();
                if (Utils.isEmpty(messageType)) {
                    return;
                }
                KasLog.debug(TAG, "onMessageReceived type=" + messageType);
                switch (messageType) {
                    case "ImUserChatNotifyClearMessage": {
                        ImUserChatNotifyClearMessage notifyClearMessage = (ImUserChatNotifyClearMessage) message;
                        KasLog.debug(TAG, "onUserChatNotifyClearMessageRecevied=" + notifyClearMessage.toString());
                        Message msg = handler.obtainMessage(MSG_CLEAR_NOTIFY);
                        msg.obj = notifyClearMessage;
                        handler.sendMessage(msg);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onChatMessageReceived(List<ImMessage> list) {
                if (Utils.isEmpty(list) || handler == null) {
                    KasLog.e(TAG, "param or handler is null!");
                    return;
                }
                // Filled by addToConversation, one list per conversation id. The 5 is only the
                // starting capacity.
                Map<String, ArrayList<KasImMessage>> updateMap = new HashMap<>(5);
                for (ImMessage msg : list) {
                    String messageType = msg.getType();
                    if (Utils.isEmpty(messageType)) {
                        continue;
                    }
                    switch (messageType) {
                        // The unsupported message is rebuilt as a plain text message. It keeps the
                        // content, target, sender, time, new flag and id, so it still shows in its
                        // conversation at the right place.
                        case "ImUserUnSupportChatMessage": {
                            ImUserUnSupportChatMessage unsupportMsg = (ImUserUnSupportChatMessage) msg;
                            KasLog.e(TAG, "receive unspport meesge:" + unsupportMsg.toString());
                            ImUserTextChatMessage textMessage = new ImUserTextChatMessage();
                            textMessage.setContent(unsupportMsg.getContent());
                            textMessage.setToUid(unsupportMsg.getToUid());
                            textMessage.setUser(unsupportMsg.getUser());
                            textMessage.setCreatedTime(unsupportMsg.getCreatedTime());
                            textMessage.setNew(unsupportMsg.isNew());
                            textMessage.setId(unsupportMsg.getId());
                            KasImMessage kasMessage = KasImMessage.createTextMessage(textMessage, 1);
                            addToConversation(updateMap, kasMessage);
                            break;
                        }
                        case "ImUserTextChatMessage": {
                            ImUserTextChatMessage textMessage = (ImUserTextChatMessage) msg;
                            KasLog.debug(TAG, "receive text msg : " + textMessage.toString());
                            KasImMessage kasMessage = null;
                            // Extra info is read as JSON. A "type" of "1" or "2" makes an emoji
                            // message using "resultid". For example, {"type":"2","resultid":"a"}
                            // gives an emoji message, while {"type":"3"}, a missing field or
                            // malformed JSON falls back to a plain text message.
                            String extraInfo = textMessage.getExtraInfo();
                            if (!Utils.isEmpty(extraInfo)) {
                                try {
                                    JSONObject root = new JSONObject(extraInfo);
                                    String type = root.optString("type");
                                    String id = root.optString("resultid");
                                    if ("1".equals(type) || "2".equals(type)) {
                                        kasMessage = KasImMessage.createEmojiMessage(textMessage, type, id);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (kasMessage == null) {
                                kasMessage = KasImMessage.createTextMessage(textMessage, 1);
                            }
                            addToConversation(updateMap, kasMessage);
                            break;
                        }
                        case "ImUserAudioChatMessage": {
                            ImUserAudioChatMessage audioMessage = (ImUserAudioChatMessage) msg;
                            KasLog.debug(TAG, "receive audio msg: " + audioMessage.toString());
                            KasImMessage kasMessage = KasImMessage.createVoiceMessage(audioMessage);
                            addToConversation(updateMap, kasMessage);
                            break;
                        }
                        case "ImUserImageChatMessage": {
                            ImUserImageChatMessage imageMessage = (ImUserImageChatMessage) msg;
                            // IMUtils.isCurrentSessionMessage decides between two paths. A match
                            // only updates the status of an existing image message. Otherwise a
                            // new received-image message is added to the update.
                            if (IMUtils.isCurrentSessionMessage(imageMessage)) {
                                //处理自己发出的图片消息的状态
                                KasLog.debug(TAG, "update image message status that I sent to others : " + imageMessage.toString());
                                if (null != handler) {
                                    Message message1 = handler.obtainMessage(MSG_IMAGE_STATUS);
                                    message1.obj = imageMessage;
                                    handler.sendMessage(message1);
                                }
                            } else {
                                KasLog.debug(TAG, "receive image message that others sent to me : " + imageMessage.toString());
                                KasImMessage kasMessage = KasImMessage.createImageReceiveMessage(imageMessage);
                                addToConversation(updateMap, kasMessage);
                            }
                            break;
                        }
                        case "ImUserShareChatMessage": {
                            ImUserShareChatMessage shareMessage = (ImUserShareChatMessage) msg;
                            KasLog.debug(TAG, "receive share msg: " + shareMessage.toString());
                            KasImMessage kasMessage = KasImMessage.createShareMessage(shareMessage);
                            // Share messages are routed by nav item type. Only types 302 and 303
                            // and unknown types reach the conversation update. The others go to
                            // dialogs, mic-room handling, anti-addiction or the session store.
                            NavItem item = ((ShareMessageBody) kasMessage.mMessageBody).mItem;
                            switch (item.getType()) {
                                case 6:
                                    // Type 6 is acted on only when mMsgDirect is 2; other
                                    // directions are dropped. Inside a mic room it is re-fed as a
                                    // one-item list through the mic-room path, which forwards it
                                    // to the bridge. Otherwise it goes to the invitation flow.
                                    if (kasMessage.mMsgDirect == 2) {
                                        if (bridge.isInMicRoom()) {
                                            List<ImMessage> micRoomList = new ArrayList<ImMessage>();
                                            micRoomList.add(shareMessage);
                                            onMicRoomMessageReceived(micRoomList);
                                        } else if (handler != null) {
                                            Message message1 = handler.obtainMessage(MSG_HANDLE_SHARE);
                                            message1.obj = kasMessage;
                                            handler.sendMessage(message1);
                                        }
                                    }
                                    break;
                                case 7:
                                    // Types 7 and 12 open the mic-agree dialog, and are ignored
                                    // while the bridge reports the user is in a mic room. The
                                    // handler also sends a different feedback event id for each
                                    // type.
                                    if (!bridge.isInMicRoom() && handler != null) {
                                        Message message1 = handler.obtainMessage(MSG_SHARE_NOTIFY);
                                        message1.obj = kasMessage;
                                        handler.sendMessage(message1);
                                    }
                                    break;
                                case 11:
                                    if (handler != null) {
                                        Message message1 = handler.obtainMessage(MSG_MIC_INVITE);
                                        message1.obj = kasMessage;
                                        handler.sendMessage(message1);
                                    }
                                    break;
                                case 12:
                                    if (!bridge.isInMicRoom() && handler != null) {
                                        Message message1 = handler.obtainMessage(MSG_MIC_ROOM_NOTIFY);
                                        message1.obj = kasMessage;
                                        handler.sendMessage(message1);
                                    }
                                    break;
                                case 302:
                                    addToConversation(updateMap, kasMessage);
                                    break;
                                case 303:
                                    // Type 303 always joins the conversation. When mMsgDirect is
                                    // 2, it is also checked for a dialog later, on the handler
                                    // thread.
                                    if (kasMessage.mMsgDirect == 2) {
                                        Message message1 = handler.obtainMessage(MSG_SHOW_DIALOG);
                                        message1.obj = kasMessage;
                                        handler.sendMessage(message1);
                                    }
                                    addToConversation(updateMap, kasMessage);
                                    break;
                                case 304: {
                                    // Type 304 is only saved into the session store and never
                                    // appears in this batch's update.
                                    Message message1 = handler.obtainMessage(MSG_SAVE_SESSION);
                                    message1.obj = kasMessage;
                                    handler.sendMessage(message1);
                                    break;
                                }
                                case 305: {
                                    // Type 305 schedules a dialog only when no session of chat
                                    // type 1 exists for the meta target key. The delay is 3000 ms
                                    // when mMsgDirect is 1 and 0 otherwise. The session is saved
                                    // in every case, and because that save is posted to the
                                    // handler, it lands after the check above.
                                    if (!ChatSessionManager.getInstance().containsSession(1, item.getMetaTargetKey())) {
                                        Message message1 = handler.obtainMessage(MSG_DELAYED_DIALOG);
                                        message1.obj = kasMessage;
                                        long delay = 0;
                                        if (kasMessage.mMsgDirect == 1) {
                                            delay = 3000;
                                        }
                                        handler.sendMessageDelayed(message1, delay);
                                    }
                                    Message message1 = handler.obtainMessage(MSG_SAVE_SESSION);
                                    message1.obj = kasMessage;
                                    handler.sendMessage(message1);
                                    break;
                                }
                                case 600:
                                    // Type 600 carries the raw share message, not the converted
                                    // one, to the anti-addiction helper.
                                    if (handler != null) {
                                        Message message1 = handler.obtainMessage(MSG_SHARE_CACHE);
                                        message1.obj = shareMessage;
                                        handler.sendMessage(message1);
                                    }
                                    break;
                                case 700: {
                                    // Type 700 passes its level to the handler, which forwards
                                    // only positive levels to the bridge.
                                    Message message1 = handler.obtainMessage(MSG_MIC_ROOM_LEVEL);
                                    message1.obj = shareMessage;
                                    handler.sendMessage(message1);
                                    break;
                                }
                                default:
                                    addToConversation(updateMap, kasMessage);
                            }
                            break;
                        }
                        case "ImUserAssistantChatMessage": {
                            ImUserAssistantChatMessage assistantMessage = (ImUserAssistantChatMessage) msg;
                            NavItem navItem = assistantMessage.getNavItem();
                            // Assistant messages with no nav item, or with one that IMUtils treats
                            // as a system item, are dropped.
                            if (navItem != null
                                    && !IMUtils.isSystemNavItem(navItem)) {
                                KasLog.debug(TAG, "receive system msg: " + assistantMessage.toString());
                                KasImMessage kasMessage = KasImMessage.createSystemMsg(assistantMessage);
                                addToConversation(updateMap, kasMessage);
                            }
                            break;
                        }
                        case "ImUserTencentChatMessage": {
                            ImUserTencentChatMessage tencentMessage = (ImUserTencentChatMessage) msg;
                            KasLog.debug(TAG, "receive tencent msg:" + tencentMessage.toString());
                            KasImMessage kasMessage = KasImMessage.createTencentMsg(tencentMessage);
                            addToConversation(updateMap, kasMessage);
                            break;
                        }
                        case "ImQqverifyNotifyMessage": {
                            ImQqverifyNotifyMessage qqverifyNotifyMessage = (ImQqverifyNotifyMessage) msg;
                            KasLog.debug(TAG, "receive qq auth message : " + qqverifyNotifyMessage.toString());
                            if (null != handler) {
                                Message message1 = handler.obtainMessage(MSG_QQ_VERIFY);
                                message1.obj = qqverifyNotifyMessage;
                                handler.sendMessage(message1);
                            }
                            break;
                        }
                        case "ImChatBarrierMessage": {
                            ImChatBarrierMessage barrierMessage = (ImChatBarrierMessage) msg;
                            // Code 1801 goes to IMUtils on the handler thread. Other barrier
                            // messages are kept only for chat type 0. Barrier messages matching
                            // neither check are dropped.
                            if (barrierMessage.getCode() == 1801) {
                                KasLog.debug(TAG, "special barriermsg " + barrierMessage.toString());
                                if (null != handler) {
                                    Message message1 = handler.obtainMessage(MSG_BARRIER);
                                    message1.obj = barrierMessage;
                                    handler.sendMessage(message1);
                                }
                            } else if (barrierMessage.getChatType() == 0) {
                                //把屏蔽消息小灰条加到会话消息列表里
                                KasLog.debug(TAG, "user notify receive " + barrierMessage.toString());
                                ImUserTextChatMessage textMessage = new ImUserTextChatMessage();
                                textMessage.setId(barrierMessage.getId());
                                // The barrier's target key is parsed into the receiver uid, so the
                                // notice lands in that user's conversation.
                                textMessage.setToUid(Utils.parseLong(barrierMessage.getTargetKey()));
                                textMessage.setContent(barrierMessage.getContent());
                                textMessage.setCreatedTime(barrierMessage.getCreatedTime());
                                textMessage.setUser(barrierMessage.getUser());
                                //把关系，设置属性都设置为特殊值
                                textMessage.setRelation(-1);
                                textMessage.setSettings(-1);
                                // The notice is built with 6 as the second argument, where chat
                                // messages here use 1.
                                KasImMessage kasMessage = KasImMessage.createTextMessage(textMessage, 6);
                                addToConversation(updateMap, kasMessage);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Posted once per batch, even when every message was diverted or dropped, so the
                // session and bus may receive an empty map.
                Message message = handler.obtainMessage(MSG_SESSION_MESSAGES);
                message.obj = updateMap;
                handler.sendMessage(message);
            }

            @Override
            public void onMicRoomMessageReceived(List<ImMessage> list) {
                // Finds the first share message of nav type 700 and stops there. Later type-700
                // messages in the same list get no separate level update.
                if (Utils.isEmpty(list) || handler == null) {
                    return;
                }
                ImUserShareChatMessage kickMessage = null;
                for (ImMessage msg : list) {
                    if (msg instanceof ImUserShareChatMessage) {
                        ImUserShareChatMessage shareMessage = (ImUserShareChatMessage) msg;
                        if (shareMessage.getNavItem().getType() == 700) {
                            //700类型的消息放到最后再发
                            kickMessage = shareMessage;
                            break;
                        }
                    }
                }
                // The whole list, including the type-700 message, is posted first and the level
                // update second. On the same looper the list is dispatched to the bridge before
                // the level is applied.
                Message message = handler.obtainMessage(MSG_MIC_ROOM_LIST);
                message.obj = list;
                handler.sendMessage(message);
                if (kickMessage != null) {
                    message = handler.obtainMessage(MSG_MIC_ROOM_LEVEL);
                    message.obj = kickMessage;
                    handler.sendMessage(message);
                }
            }
        });
        // Starts the client only after every listener and the handler are in place. The connected
        // flag is set only once init has returned.
        ImClientExecutor.init();
        connected = true;
        KasLog.debug(TAG, "connect()---->");
    }

    /**
     * 初始化handler
     */
    private void initHandler(Looper looper) {
        // Every case runs on the looper passed to connect2. The callback always returns false.
        handler = new WeakHandler(looper, msg -> {
            switch (msg.what) {
                case MSG_SESSION_MESSAGES: {
                    Map<String, ArrayList<KasImMessage>> messageMap = (Map<String, ArrayList<KasImMessage>>) msg.obj;
                    // Session state is updated before the bus event, so subscribers reading
                    // ChatSessionManager already see the new messages.
                    ChatSessionManager.getInstance().addMessages(messageMap);
                    RxBusHelper.post(new IMMessageEvent(1, messageMap));
                    break;
                }
                case MSG_CONTACT_STATUS: {
                    KasImContact contact = (KasImContact) msg.obj;
                    ChatSessionManager.getInstance().updateContact(contact);
                    if (contact.mOnlineStatus == 1) {
                        bridge.onContactOnline(contact);
                    }
                    break;
                }
                case MSG_SHARE_SUCCESS: {
                    // The caller's SimpleHttpHandler from shareItem is finished here, so it runs
                    // on the looper thread rather than the client's callback thread. A failure
                    // reports -1 with no message.
                    SimpleHttpHandler handler1 = (SimpleHttpHandler) msg.obj;
                    if (handler1 != null) {
                        handler1.onFinish();
                    }
                    break;
                }
                case MSG_SHARE_FAILURE: {
                    SimpleHttpHandler handler1 = (SimpleHttpHandler) msg.obj;
                    if (null != handler1) {
                        handler1.onFailure(-1, null);
                    }
                    break;
                }
                case MSG_CONNECT_STATUS: {
                    if (!(msg.obj instanceof IMErrorEvent)) {
                        break;
                    }
                    IMErrorEvent errorEvent = (IMErrorEvent) msg.obj;
                    RxBusHelper.post(errorEvent);
                    // Event code 5 comes from raw connection code 1000. It is posted to the bus
                    // before release, so subscribers see it even though the instance is torn down
                    // right after.
                    if (errorEvent.code == 5) {
                        release();
                    }
                    break;
                }
                case MSG_REFRESH_CONTACTS:
                    // Loads contacts with no caller handler. getContactList reschedules this
                    // message, so after the first completed load it repeats every ten minutes
                    // until release clears the queue.
                    getContactList(null);
                    break;
                case MSG_CLEAR_NOTIFY:
                    ImUserChatNotifyClearMessage clearMessage = (ImUserChatNotifyClearMessage) msg.obj;
                    ChatSessionManager.getInstance().onNotifyClear(clearMessage);
                    break;
                case MSG_HANDLE_SHARE: {
                    KasImMessage kasMessage = (KasImMessage) msg.obj;
                    handleShareMessage(kasMessage);
                    break;
                }
                case MSG_SHARE_NOTIFY: {
                    KasImMessage kasMessage = (KasImMessage) msg.obj;
                    // Both notify paths send a feedback event, with a different id for each,
                    // before the mic-agree dialog logic, which may still queue or drop the
                    // message.
                    CSFeedbackMgr.getInstance().onEvent("45");
                    showMicAgreeDialog(kasMessage);
                    break;
                }
                case MSG_MIC_INVITE: {
                    KasImMessage message = (KasImMessage) msg.obj;
                    MicInviteController.getInstance().onInvite(message);
                    break;
                }
                case MSG_MIC_ROOM_NOTIFY: {
                    KasImMessage message = (KasImMessage) msg.obj;
                    CSFeedbackMgr.getInstance().onEvent("68");
                    showMicAgreeDialog(message);
                    break;
                }
                case MSG_IMAGE_SEND_FAILED:
                    // A socket send failure after a successful upload marks the image body as
                    // state 3. The listener gets -2, which sets it apart from upload (-1), missing
                    // file (-3) and compression (-4) failures.
                    if (msg.obj instanceof KasImMessage) {
                        KasImMessage kasImMessage = (KasImMessage) msg.obj;
                        ImageMessageBody body = (ImageMessageBody) kasImMessage.mMessageBody;
                        body.mState = 3;
                        IMMessageListener listener = kasImMessage.getListener();
                        if (null != listener) {
                            listener.onFailure(-2);
                        }
                    }
                    break;
                case MSG_IMAGE_STATUS:
                    if (msg.obj instanceof ImUserImageChatMessage) {
                        ChatSessionManager.getInstance().updateImageMessage((ImUserImageChatMessage) msg.obj);
                    }
                    break;
                case MSG_QQ_VERIFY:
                    if (msg.obj instanceof ImQqverifyNotifyMessage) {
                        ImQqverifyNotifyMessage qqverifyNotifyMessage = (ImQqverifyNotifyMessage) msg.obj;
                        bridge.showQqVerify(qqverifyNotifyMessage.getContent());
                    }
                    break;
                case MSG_BARRIER:
                    if (msg.obj instanceof ImChatBarrierMessage) {
                        ImChatBarrierMessage barrierMessage = (ImChatBarrierMessage) msg.obj;
                        IMUtils.handleBarrierMessage(barrierMessage);
                    }
                    break;
                case MSG_SHARE_CACHE:
                    if (msg.obj instanceof ImUserShareChatMessage) {
                        ImUserShareChatMessage shareMesage = (ImUserShareChatMessage) msg.obj;
                        antiAddiction.handle(shareMesage);
                    }
                    break;
                case MSG_SHOW_DIALOG:
                    if (msg.obj instanceof KasImMessage) {
                        KasImMessage message = (KasImMessage) msg.obj;
                        String conversationId = IMMessageListFragment.getCurrentConversation();
                        // A dialog is shown only if the message passes IMUtils.isWithinOneMinute
                        // and the user is not viewing its conversation. For example, it is shown
                        // when no conversation is open, or when a different one is open.
                        if (IMUtils.isWithinOneMinute(message)
                                && (Utils.isEmpty(conversationId) || !conversationId.equals(message.mConversation))) {
                            handleShareMessage(message);
                        }
                    }
                    break;
                case MSG_DELAYED_DIALOG:
                    if (msg.obj instanceof KasImMessage) {
                        KasImMessage message = (KasImMessage) msg.obj;
                        // The age check runs on delivery, so for the 3000 ms delayed case the
                        // check is applied after the delay.
                        if (IMUtils.isWithinOneMinute(message)) {
                            showMicAgreeDialog(message);
                        }
                    }
                    break;
                case MSG_SAVE_SESSION:
                    //保存会话
                    if (msg.obj instanceof KasImMessage) {
                        KasImMessage message = (KasImMessage) msg.obj;
                        ChatSessionManager.getInstance().saveMessage(message);
                    }
                    break;
                case MSG_MIC_ROOM_LIST:
                    // Checked with instanceof because the object comes from either the mic-room
                    // listener or the type-6 reroute, both carrying a List of ImMessage.
                    if (msg.obj instanceof List) {
                        List<ImMessage> list = (List<ImMessage>) msg.obj;
                        dispatchMessages(list);
                    }
                    break;
                case MSG_MIC_ROOM_LEVEL:
                    if (msg.obj instanceof ImUserShareChatMessage) {
                        ImUserShareChatMessage kickMessage = (ImUserShareChatMessage) msg.obj;
                        // Zero or negative levels are ignored and never reach the bridge.
                        int level = kickMessage.getNavItem().getCurrentLevel();
                        if (level > 0) {
                            bridge.onMicRoomLevel(level);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    //按会话聚合消息
    private void addToConversation(Map<String, ArrayList<KasImMessage>> messageMap, KasImMessage message) {
        if (message != null) {
            String conversation = message.mConversation;
            if (!Utils.isEmpty(conversation)) {
                if (messageMap.containsKey(conversation)) {
                    ArrayList<KasImMessage> existingList = messageMap.get(conversation);
                    existingList.add(message);
                } else {
                    ArrayList<KasImMessage> newList = new ArrayList<>();
                    newList.add(message);
                    messageMap.put(conversation, newList);
                }
            }
        }
    }

    /**
     * Writes the static field, so the value is shared across instances and survives release until
     * uninit clears it.
     */
    public void setLastErrorEvent(IMErrorEvent error) {
        this.lastErrorEvent = error;
    }

    /**
     * Nav type 501 invitations are taken into the invitation flow unless the bridge says the host
     * handles them. Everything else is forwarded in order. The bridge is called only when at least
     * one message is left.
     */
    public void dispatchMessages(List<ImMessage> list) {
        List<ImMessage> filteredList = new ArrayList<ImMessage>();
        for (ImMessage message : list) {
            if (message instanceof ImUserShareChatMessage) {
                ImUserShareChatMessage userShareMessage = (ImUserShareChatMessage) message;
                if (userShareMessage.getNavItem().getType() == 501
                        && !bridge.isInvitationHandledByHost()) {
                    handleShareMessage(KasImMessage.createShareMessage(userShareMessage));
                } else {
                    filteredList.add(message);
                }
            } else {
                filteredList.add(message);
            }
        }
        if (!Utils.isEmpty(filteredList)) {
            bridge.onMicRoomMessages(filteredList);
        }
    }

    public void getContactList(final HttpHandler<List<KasImContact>> handler) {
        // Any pending refresh is cancelled first, so a manual load never leaves two refreshes
        // scheduled.
        if (this.handler != null) {
            this.handler.removeMessages(MSG_REFRESH_CONTACTS);
        }
        if (handler != null) {
            handler.onStart();
        }
        HttpFriendExecutor.getFriends(new Callback<List<ImUser>>() {
            @Override
            public void onSuccess(List<ImUser> list) {
                // A null list is reported as failure -1 and does not schedule another refresh,
                // unlike the error path below.
                if (list == null) {
                    if (handler != null) {
                        handler.onFailure(-1, null);
                    }
                    KasLog.e(TAG, "get Contactlist failed, list is null");
                } else {
                    List<KasImContact> contacts = new ArrayList<KasImContact>();
                    for (ImUser user : list) {
                        contacts.add(IMBeanFactory.toContact(user));
                    }
                    // Contacts are stored before onContactsUpdated and before the caller's
                    // onSuccess, so both see the new list.
                    ChatSessionManager.getInstance().setContacts(contacts);
                    ChatSessionManager.getInstance().onContactsUpdated();
                    KasLog.debug(TAG, "getContactList success");
                    if (handler != null) {
                        handler.onSuccess(contacts);
                    }
                    // Schedules the next load in 600000 ms, but only while connected. After
                    // release the handler is null and the cycle stops.
                    if (ChatManager.this.handler != null) {
                        ChatManager.this.handler.sendEmptyMessageDelayed(MSG_REFRESH_CONTACTS, CONTACT_REFRESH_INTERVAL);
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "getContactList error code=" + errorResponse.getErrorCode() + " msg=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
                if (ChatManager.this.handler != null) {
                    ChatManager.this.handler.sendEmptyMessageDelayed(MSG_REFRESH_CONTACTS, CONTACT_REFRESH_INTERVAL);
                }
            }
        });
    }

    public void sendMessage(ImMessage message, final HttpHandler<ImMessage> handler) {
        // onStart is called on the caller's thread before sending. onSuccess and onFailure come
        // later from the client's send callback, with no switch to the looper.
        if (handler != null) {
            handler.onStart();
        }
        ImClientExecutor.send(message, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage imMessage) {
                KasLog.debug(TAG, "send " + imMessage.toString() + " success");
                if (handler != null) {
                    handler.onSuccess(imMessage);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, ImMessage imMessage) {
                KasLog.e(TAG, "send " + imMessage.toString() + " fail code=" + errorResponse.getErrorCode() +
                        " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends a share message to the parsed receiver uid as the current user. Unlike sendMessage,
     * results are passed through the looper, so the caller's handler runs there. If the manager
     * has been released, or success returns a null message, the caller gets no result at all.
     */
    public void shareItem(String receiver, NavItem navItem, final SimpleHttpHandler handler) {
        if (handler != null) {
            handler.onStart();
        }
        ImUserShareChatMessage shareMsg = new ImUserShareChatMessage();
        shareMsg.setToUid(Utils.parseLong(receiver));
        shareMsg.setNavItem(navItem);
        shareMsg.setUser(ChatSessionManager.getInstance().getCurrentImUser());
        ImClientExecutor.send(shareMsg, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage imMessage) {
                if (imMessage != null && ChatManager.this.handler != null) {
                    KasLog.debug(TAG, "send " + imMessage.toString() + " success");
                    Message message = ChatManager.this.handler.obtainMessage(MSG_SHARE_SUCCESS);
                    message.obj = handler;
                    ChatManager.this.handler.sendMessage(message);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, ImMessage imMessage) {
                if (ChatManager.this.handler != null) {
                    KasLog.e(TAG, "send " + imMessage.toString() + " fail code=" + errorResponse.getErrorCode() +
                            " error=" + errorResponse.getErrorMessage());
                    Message message = ChatManager.this.handler.obtainMessage(MSG_SHARE_FAILURE);
                    message.obj = handler;
                    ChatManager.this.handler.sendMessage(message);
                }
            }
        });
    }

    public void setSingleChatState(final String targetKey, boolean isEnter) {
        // Entering always sends the on-chat message. Leaving sends only while connected, so a
        // leave after release is skipped.
        if (isEnter) {
            ImUserOnChatMessage singleChatMsg = new ImUserOnChatMessage();
            singleChatMsg.setTargetUid(Utils.parseLong(targetKey));
            ImClientExecutor.send(singleChatMsg, new ImMessageSendCallback() {
                @Override
                public void onSuccess(ImMessage message) {
                    KasLog.debug(TAG, "enterSingleChat " + message.toString() + " success");
                }

                @Override
                public void onError(ErrorResponse errorResponse, ImMessage message) {
                    KasLog.e(TAG, "enterSingleChat " + message.toString() + " fail code=" + errorResponse.getErrorCode() +
                            " error=" + errorResponse.getErrorMessage());
                }
            });
        } else if (connected) {
            ImUserLeaveChatMessage singleChatMsg = new ImUserLeaveChatMessage();
            singleChatMsg.setTargetUid(Utils.parseLong(targetKey));
            ImClientExecutor.send(singleChatMsg, new ImMessageSendCallback() {
                @Override
                public void onSuccess(ImMessage message) {
                    KasLog.debug(TAG, "leaveSingleChat " + message.toString() + " success");
                }

                @Override
                public void onError(ErrorResponse errorResponse, ImMessage message) {
                    KasLog.e(TAG, "leaveSingleChat " + message.toString() + " fail code=" + errorResponse.getErrorCode() +
                            " error=" + errorResponse.getErrorMessage());
                }
            });
        }
    }

    /**
     * Fetches one user by parsed uid. A null user from the server is still passed to onSuccess,
     * not treated as failure.
     */
    public void getLatestUserInfo(String uid, final HttpHandler<ImUser> handler) {
        if (handler != null) {
            handler.onStart();
        }
        HttpImUserExecutor.getUser(Utils.parseLong(uid), new Callback<ImUser>() {
            @Override
            public void onSuccess(ImUser user) {
                KasLog.debug(TAG, "getLatestUserInfo success user=" + (user == null ? "" : user.toString()));
                if (handler != null) {
                    handler.onSuccess(user);
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "getLatestUserInfo error "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * A null result becomes failure -1. Otherwise each user is converted in order. Unlike
     * getContactList, the result is not cached in session state.
     */
    public void getBlacklist(HttpHandler<List<KasImContact>> handler) {
        if (handler != null) {
            handler.onStart();
        }
        HttpChatBlacklistExecutor.getBlacklist(new Callback<List<ImUser>>() {
            @Override
            public void onSuccess(List<ImUser> result) {
                if (result == null) {
                    if (handler != null) {
                        handler.onFailure(-1, null);
                    }
                    KasLog.e(TAG, "get blacklist failed, list is null");
                } else {
                    List<KasImContact> list = new ArrayList<KasImContact>();
                    for (int i = 0; i < result.size(); i++) {
                        list.add(IMBeanFactory.toContact(result.get(i)));
                    }
                    KasLog.debug(TAG, "get blacklist success");
                    if (handler != null) {
                        handler.onSuccess(list);
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "get blacklist "
                        + " error "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * The uid is parsed to a long before the call. The caller's handler gets onFinish on success
     * or the server's code and message on failure.
     */
    private void addToBlacklist(final String uid, final SimpleHttpHandler handler) {
        if (handler != null) {
            handler.onStart();
        }
        HttpChatBlacklistExecutor.add(Utils.parseLong(uid), new SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.debug(TAG, "add to blackLisst " + uid + " success");
                if (handler != null) {
                    handler.onFinish();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "add to blacklist "
                        + " error "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    private void removeFromBlacklist(final String uid, final SimpleHttpHandler handler) {
        if (handler != null) {
            handler.onStart();
        }
        HttpChatBlacklistExecutor.remove(Utils.parseLong(uid), new SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.debug(TAG, "remove " + uid + " from blacklist success");
                if (handler != null) {
                    handler.onFinish();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "remove blacklist "
                        + " error "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * Picks add or remove by the flag. Both report to the same handler in the same way.
     */
    public void setBlacklisted(boolean isAdd, String uid, SimpleHttpHandler handler) {
        if (isAdd) {
            addToBlacklist(uid, handler);
        } else {
            removeFromBlacklist(uid, handler);
        }
    }

    /**
     * Fetches one page starting at offset. The returned count and breakpoint are copied so the
     * caller can request the next page. Conversion happens only when a handler was given, since
     * nothing else keeps the result.
     */
    public void getUndisturbedList(String offset, final HttpHandler<FlowWrapper<KasImContact>> handler) {
        if (handler != null) {
            handler.onStart();
        }
        HttpFriendExecutor.getUndisturbedList(offset, new Callback<FlowWrapper<ImUser>>() {
            @Override
            public void onSuccess(FlowWrapper<ImUser> wrapper) {
                if (wrapper == null) {
                    if (handler != null) {
                        handler.onFailure(-1, null);
                    }
                    KasLog.e(TAG, "get undisturbed list failed, list is null");
                } else {
                    KasLog.debug(TAG, "get undisturbed success");
                    if (handler != null) {
                        FlowWrapper<KasImContact> flowWrapper = new FlowWrapper<KasImContact>();
                        flowWrapper.setCount(wrapper.getCount());
                        flowWrapper.setBreakpoint(wrapper.getBreakpoint());
                        List<KasImContact> list = new ArrayList<KasImContact>();
                        flowWrapper.setItems(list);
                        List<ImUser> imUsers = wrapper.getItems();
                        for (int i = 0; i < imUsers.size(); i++) {
                            list.add(IMBeanFactory.toContact(imUsers.get(i)));
                        }
                        handler.onSuccess(flowWrapper);
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "get blacklist "
                        + " error "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    public void addUndisturbed(String uid, final SimpleHttpHandler handler) {
        if (handler != null) {
            handler.onStart();
        }
        HttpFriendExecutor.addUndisturbed(uid, new SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.debug(TAG, "add undisturbed success");
                if (handler != null) {
                    handler.onFinish();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "add undisturbed "
                        + " error "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * Unlike addUndisturbed, no onStart is sent, so the handler gets only onFinish or onFailure.
     */
    public void removeUndisturbed(String uid, final SimpleHttpHandler handler) {
        HttpFriendExecutor.removeUndisturbed(uid, new SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.debug(TAG, "add undisturbed success");
                if (handler != null) {
                    handler.onFinish();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "add undisturbed "
                        + " error "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    public void getChatConfigs(final HttpHandler<LinkedHashMap<Integer, String>> handler) {
        if (handler != null) {
            handler.onStart();
        }
        HttpChatConfigExecutor.getChatConfigs(new Callback<List<ChatConfig>>() {
            @Override
            public void onSuccess(List<ChatConfig> result) {
                if (result == null) {
                    KasLog.e(TAG, "get chatfonfigs failed ,list is null");
                    if (handler != null) {
                        handler.onFailure(-1, null);
                    }
                } else {
                    // LinkedHashMap keeps server order. If a type repeats, the later value
                    // replaces the earlier one but keeps the first one's position; for example,
                    // types 3, 5, 3 give keys 3 and 5 with the second value for 3.
                    LinkedHashMap<Integer, String> configs = new LinkedHashMap<Integer, String>();
                    for (ChatConfig config : result) {
                        configs.put(config.getType(), config.getValue());
                    }
                    ChatSessionManager.getInstance().setChatConfigs(configs);
                    if (handler != null) {
                        handler.onSuccess(configs);
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "get chatfonfigs "
                        + " error "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    public void setChatConfig(final ChatConfig config, final SimpleHttpHandler handler) {
        if (handler != null) {
            handler.onStart();
        }
        HttpChatConfigExecutor.setChatConfig(config, new SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.debug(TAG, "set chat config success " + config.toString());
                if (handler != null) {
                    handler.onFinish();
                }
                // The cached config is updated only after success and after the caller's onFinish,
                // so the cache never changes on failure.
                ChatSessionManager.getInstance().updateChatConfig(config.getType(), config.getValue());
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "set chatconfig failed "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * 获取会话配置
     */
    public void getConversationConfig(String uid, final HttpHandler<SimpleJSONObject> handler) {
        if (handler != null) {
            handler.onStart();
        }
        // Passes the server's config object through as is, and reports a null result as failure
        // -1.
        HttpImUserExecutor.getConversationConfig(Utils.parseLong(uid), new Callback<SimpleJSONObject>() {
            @Override
            public void onSuccess(SimpleJSONObject result) {
                if (result == null) {
                    KasLog.e(TAG, "getConversationConfig failed ,data is null");
                    if (handler != null) {
                        handler.onFailure(-1, null);
                    }
                } else {
                    KasLog.debug(TAG, "getConversationConfig success");
                    if (handler != null) {
                        handler.onSuccess(result);
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "set chatconfig failed "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    public void getOnlineMutualFriends(final HttpHandler<List<KasImContact>> handler) {
        if (handler != null) {
            handler.onStart();
        }
        // Converts the users in server order. Unlike the contact list, nothing is cached.
        HttpFriendExecutor.getOnlineMutualFriends(new Callback<List<ImUser>>() {
            @Override
            public void onSuccess(List<ImUser> result) {
                if (result == null) {
                    KasLog.e(TAG, "get online mutual friends failed ,list is null");
                    if (handler != null) {
                        handler.onFailure(-1, null);
                    }
                } else {
                    KasLog.debug(TAG, "get online mutual friends success");
                    List<KasImContact> contacts = new ArrayList<KasImContact>();
                    for (ImUser user : result) {
                        contacts.add(IMBeanFactory.toContact(user));
                    }
                    if (handler != null) {
                        handler.onSuccess(contacts);
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "get online mutual friends failed, "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    public void inviteToMicRoom(int roomType, String roomId, int speed, String rate, final SimpleHttpHandler handler) {
        if (handler != null) {
            handler.onStart();
        }
        // Passes all room arguments through unchanged and reports only success or the server
        // error.
        HttpMicRoomInviteExecutor.invite(roomType, roomId, speed, rate, new SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.debug(TAG, "invite to mic room success");
                if (handler != null) {
                    handler.onFinish();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                KasLog.e(TAG, "invite to mic room failed, "
                        + " code=" + errorResponse.getErrorCode()
                        + " error=" + errorResponse.getErrorMessage());
                if (handler != null) {
                    handler.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * 处理分享邀请消息：已有连麦弹窗时先缓存，否则弹出邀请框
     */
    private void handleShareMessage(KasImMessage kasMessage) {
        NavItem item = ((ShareMessageBody) kasMessage.mMessageBody).mItem;
        // Type 6 sends a feedback event first; the type does not affect the dialog logic.
        switch (item.getType()) {
            case 6:
                CSFeedbackMgr.getInstance().onEvent("42");
                break;
            default:
                break;
        }
        // While a mic-agree dialog is open, the invitation is only queued and waits for
        // showPendingDialog.
        if (micAgreeDialogCount > 0) {
            ChatSessionManager.getInstance().addPendingInvitation(kasMessage);
        } else {
            showInvitationDialog(kasMessage);
        }
    }

    /**
     * 分享链接是否弹窗
     */
    private void showInvitationDialog(@Nullable KasImMessage kasMessage) {
        // If the bridge suppresses dialogs or popups, or the host handles invitations, the
        // incoming message is dropped. Any open invitation dialog is told to close through event
        // 9, and the queue and counter are reset.
        boolean foreground = bridge.isDialogSuppressed() || bridge.isPopupSuppressed() || bridge.isInvitationHandledByHost();
        if (foreground) {
            if (inviteDialogCount > 0) {
                RxBusHelper.post(new IMMessageEvent(9, null));
            }
            resetInvitation();
            return;
        }
        // A null message, as passed by showPendingDialog, adds nothing and only re-checks the
        // queue.
        if (null != kasMessage) {
            ChatSessionManager.getInstance().addPendingInvitation(kasMessage);
        }
        String messageId = ChatSessionManager.getInstance().getPendingInvitationId();
        if (!Utils.isEmpty(messageId)) {
            // Opens the dialog only if none is counted and the current activity is a
            // FragmentActivity. With any other activity, the message stays queued and the count
            // stays zero. If a dialog is already counted, event 8 is posted instead of opening
            // another.
            if (inviteDialogCount == 0) {
                Activity baseActivity = bridge.getCurrentActivity();
                if (baseActivity instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) baseActivity;
                    IMInvitationDialog invitationDialog = new IMInvitationDialog();
                    invitationDialog.show(activity.getSupportFragmentManager(), "IMInvitationDialog");
                    inviteDialogCount++;
                }
            } else {
                RxBusHelper.post(new IMMessageEvent(8, null));
            }
        }
    }

    public void resetInvitation() {
        inviteDialogCount = 0;
        ChatSessionManager.getInstance().clearPendingInvitations();
    }

    private void showMicAgreeDialog(KasImMessage kasMessage) {
        String evenId = "1003";
        // The report is sent on every call, even when the dialog ends up queued or dropped.
        CSFeedbackMgr.report("1003", evenId, "110");
        // Queued while either dialog is counted, so an open invitation also holds mic-agree
        // requests back.
        if (inviteDialogCount > 0 || micAgreeDialogCount > 0) {
            ChatSessionManager.getInstance().addPendingMicAgree(kasMessage);
            return;
        }
        // Suppression drops the message without queuing it, unlike the counted-dialog case above.
        boolean foreground = bridge.isPopupSuppressed() || bridge.isDialogSuppressed();
        if (foreground) {
            return;
        }
        Activity baseActivity = bridge.getCurrentActivity();
        if (baseActivity instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) baseActivity;
            // Opens under the tag "micRoomAgree". The count goes up only when the activity can
            // host it.
            IMAgreeDialog.newInstance(kasMessage).show(activity.getSupportFragmentManager(), "micRoomAgree");
            micAgreeDialogCount++;
        }
    }

    public void resetMicAgree() {
        micAgreeDialogCount = 0;
        ChatSessionManager.getInstance().clearPendingMicAgrees();
    }

    /**
     * 显示待处理的弹窗
     * 优先显示连麦弹窗
     */
    public void showPendingDialog() {
        // Queued mic-agree requests go first. Only when none is left does the invitation path
        // re-check its own queue.
        KasImMessage kasMessage = ChatSessionManager.getInstance().pollPendingMicAgree();
        if (kasMessage != null) {
            showMicAgreeDialog(kasMessage);
        } else {
            showInvitationDialog((KasImMessage) null);
        }
    }

    public void onLogout() {
        // Queues are cleared before the close events, so closing dialogs cannot pull a pending
        // item. Event 9 closes an invitation dialog and event 11 closes a mic-agree dialog, each
        // only if one is counted.
        ChatSessionManager.getInstance().clearPendingMicAgrees();
        ChatSessionManager.getInstance().clearPendingInvitations();
        if (inviteDialogCount > 0) {
            RxBusHelper.post(new IMMessageEvent(9, null));
        }
        if (micAgreeDialogCount > 0) {
            RxBusHelper.post(new IMMessageEvent(11, null));
        }
        resetMicAgree();
        resetInvitation();
    }

    public void clearAccount(String userID, boolean needRemind) {
        // Session and database data for the user are cleared first. The voice directories, on
        // external storage and in the app cache, plus the shared cache and image directories, are
        // then deleted on the IO event thread.
        ChatSessionManager.getInstance().reset(false, true);
        IMDatabaseManager.getInstance().clearAccount(userID, needRemind);
        RxExecutor.action(null, EventThread.IO, () -> {
            File voiceFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvebex/miroro/im/voice");
            File internalVoiceFile = new File(Utils.appContext.getCacheDir() + "/jalvebex/miroro/im/voice");
            if (voiceFile.exists()) {
                IOUtils.delete(voiceFile.getAbsolutePath());
            }
            if (internalVoiceFile.exists()) {
                IOUtils.delete(internalVoiceFile.getAbsolutePath());
            }
            IOUtils.delete(ZuesConstants.Storage.CACHE_DIR);
            IOUtils.delete(ZuesConstants.Storage.IMAGE_DIR);
        });
        // After the in-memory data is cleared, events 3 and 6 tell subscribers to refresh.
        ChatSessionManager.getInstance().clearData();
        ChatSessionManager.getInstance().onDataCleared();
        RxBusHelper.post(new IMMessageEvent(3, null));
        RxBusHelper.post(new IMMessageEvent(6, null));
    }

    /**
     * 下载图片后发送到会话
     *
     * @param conversation 会话
     * @param originUrl    图片链接
     */
    public void sendLocalImage(final String conversation, String originUrl, final SimpleHttpHandler handler) {
        // On download failure the caller gets -1 with an empty string and nothing is sent.
        FrescoUtils.saveImage(originUrl, ZuesConstants.Storage.IMAGE_DIR, (isSuccess, localPath) -> {
            if (!isSuccess) {
                if (null != handler) {
                    handler.onFailure(-1, "");
                }
                return;
            }
            //生成一个图片
            MediaBean bean = new MediaBean();
            bean.setOriginalPath(localPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, giving the size without loading pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bean.getOriginalPath(), options);
            //大图方向会有旋转
            int degree = ImageUtils.getRotationDegree(bean.getOriginalPath());
            int width = options.outWidth;
            int height = options.outHeight;
            // A 90 or 270 degree rotation swaps the stored size. For example, a 4000×3000 file
            // with degree 90 is recorded as width 3000 and height 4000.
            if (degree == 90 || degree == 270) {//交换宽高
                bean.setWidth(height);
                bean.setHeight(width);
            } else {//不用交换宽高
                bean.setWidth(width);
                bean.setHeight(height);
            }
            List<MediaBean> sendList = new ArrayList<MediaBean>();
            sendList.add(bean);
            // onFinish runs once the image is queued for upload, before compression or sending
            // completes.
            sendImages(conversation, sendList);
            if (null != handler) {
                handler.onFinish();
            }
        });
    }

    /**
     * 向IM服务器发送图片
     *
     * @param conversation 会话
     * @param mediaList    本地选取的图片
     */
    public void sendImages(String conversation, List<MediaBean> mediaList) {
        // An empty conversation or list does nothing. A missing user sends the user to login and
        // sends nothing.
        if (Utils.isEmpty(conversation) || Utils.isEmpty(mediaList)) {
            return;
        }
        IMUserInfo imUserInfo = ChatSessionManager.getCurrentUserInfo();
        if (imUserInfo == null) {
            launchLogin(Utils.appContext, null);
            return;
        }
        // 创建自定义的图片消息
        ArrayList<KasImMessage> imageMessages = new ArrayList<>();
        // One timestamp is taken per call, so every image in the batch shares the same local id.
        String localId = String.valueOf(System.currentTimeMillis());
        for (MediaBean mediaBean : mediaList) {
            KasImMessage message = KasImMessage.createImageSendMessage(conversation, mediaBean, localId);
            // Compression is started before the messages are stored. It runs on the IO scheduler
            // and delivers on the main thread, so the store and the event 1 post below happen
            // first when this runs on the main thread.
            compressAndUpload(message, imUserInfo);
            imageMessages.add(message);
        }
        if (!Utils.isEmpty(imageMessages)) {
            //组装message并通知刷新
            LinkedHashMap<String, ArrayList<KasImMessage>> messageMap = new LinkedHashMap<>();
            messageMap.put(conversation, imageMessages);
            ChatSessionManager.getInstance().addMessages((Map<String, ArrayList<KasImMessage>>) messageMap);
            RxBusHelper.post(new IMMessageEvent(1, messageMap));
        }
    }

    @SuppressLint("CheckResult")
    private void compressAndUpload(KasImMessage message, IMUserInfo imUserInfo) {
        ImageMessageBody body = (ImageMessageBody) message.mMessageBody;
        BitmapCompressor.getInstance().compress(body.mLocalPath, BitmapCompressor.DEFAULT_OPTIONS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    KasLog.debug(TAG, "compress bitmap success , msg localId:" + message.mLocalId);
                    KasLog.debug(TAG, "bitmap origin width:" + body.mWidth + " compressed width:" + result.getWidth());
                    KasLog.debug(TAG, "bitmap origin height:" + body.mHeight + " compressed height:" + result.getHeight() + " imageFormat:" + result.getFormat());
                    body.mWidth = result.getWidth();
                    body.mHeight = result.getHeight();
                    body.mLocalPath = result.getFile().getAbsolutePath();
                    HttpClient.getInstance().uploadFile("13", imUserInfo.uid,
                            result.getFile(), new UploadHandler() {
                                @Override
                                public void onStart() {
                                    KasLog.debug(TAG, "begin to upload group image to qiniu , msg localId:"
                                            + message.mLocalId);
                                    IMMessageListener listener = message.getListener();
                                    if (null != listener) {
                                        listener.onStart();
                                    }
                                }

                                @Override
                                public void onProgress(int percent) {
                                    // Upload progress is capped at 95, so a reported 99 reaches
                                    // the listener as 95.
                                    if (percent >= 95) {
                                        percent = 95;
                                    }
                                    IMMessageListener listener = message.getListener();
                                    if (null != listener) {
                                        listener.onProgress(percent);
                                    }
                                }

                                @Override
                                public void onSuccess(String url) {
                                    KasLog.debug(TAG, "upload image to qiniu success, msg localId:" + message.mLocalId);
                                    body.mOriginUrl = url;
                                    sendImageToGroup(message);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorString) {
                                    KasLog.debug(TAG, "upload image to qiniu failed, msg localId:"
                                            + message.mLocalId);
                                    body.mState = 3;
                                    IMMessageListener listener = message.getListener();
                                    if (null != listener) {
                                        listener.onFailure(-1);
                                    }
                                }
                            });
                }, throwable -> {
                    KasLog.debug(TAG, "compressed bitmap failed, msg localId:"
                            + message.mLocalId);
                    body.mState = 3;
                    IMMessageListener listener = message.getListener();
                    if (null != listener) {
                        listener.onFailure(-4);
                    }
                });
    }

    private void sendImageToGroup(KasImMessage message) {
        ImMessage imMessage = null;
        // Only chat type 1 produces a socket message. For any other type, nothing is sent and no
        // listener is called.
        if (message.mChatType == 1) {
            imMessage = IMBeanFactory.createImageMessage(message);
        }
        if (null != imMessage) {
            getInstance().sendMessage(imMessage, new HttpHandler<ImMessage>() {
                @Override
                public void onStart() {
                    KasLog.debug(TAG, "begin to send group image message to socket, msg localId:"
                            + message.mLocalId);
                }

                @Override
                public void onSuccess(ImMessage result) {
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                    KasLog.debug(TAG, "group image message send to socket failed, msg localId:"
                            + message.mLocalId);
                    // Failure is passed to the looper, where the body is marked failed and the
                    // listener gets -2. After release, the failure is silently dropped.
                    if (null == handler) {
                        return;
                    }
                    Message msg = handler.obtainMessage(MSG_IMAGE_SEND_FAILED);
                    msg.obj = message;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    //补发本地图片到IM服务器
    public void sendImage(KasImMessage message) {
        // Resends one image message and marks it state 1 first. An existing remote URL skips
        // compression and upload. Otherwise the local path must be an existing non-directory file,
        // or the message fails with -3.
        IMUserInfo imUserInfo = ChatSessionManager.getCurrentUserInfo();
        if (imUserInfo == null) {
            launchLogin(Utils.appContext, null);
            return;
        }
        ImageMessageBody body = (ImageMessageBody) message.mMessageBody;
        body.mState = 1;
        if (!Utils.isEmpty(body.mOriginUrl)) {
            sendImageToGroup(message);
            return;
        }
        File file = new File(body.mLocalPath);
        if (file.exists() && !file.isDirectory()) {
            compressAndUpload(message, imUserInfo);
        } else {
            body.mState = 3;
            IMMessageListener listener = message.getListener();
            if (null != listener) {
                listener.onFailure(-3);
            }
        }
    }

    /**
     * Passes the status with the application context to the bridge, which must already be set by
     * configure.
     */
    public void setBridgeStatus(int status) {
        bridge.setStatus(Utils.appContext, status);
    }
}
