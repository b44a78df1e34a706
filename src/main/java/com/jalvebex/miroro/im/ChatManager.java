/*
 * Connects the app to the IM client library and wraps its request APIs. init2 registers the
 * library's logger, connection-state, presence, message and HTTP hooks in ClientConfig, then
 * starts ImClientExecutor. Library callbacks turn their payloads into app models and post them as
 * numbered messages to one handler on the main looper. The handler's cases update
 * ChatSessionManager and send bus events. The public methods each wrap one IM call for friends,
 * groups, blacklists, chat settings or mic-room invites, and all but the chat enter/leave notices
 * report through an optional ImListener. The singleton must be set up with init2 before use and
 * torn down with release, which the logout state also triggers.
 */
package com.jalvebex.miroro.im;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.base.bus.events.ImErrorEvent;
import com.jalvebex.miroro.database.ChatDatabaseManager;
import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.model.Conversation;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.session.ChatSessionManager;
import com.jalvebex.miroro.im.voice.ImDataConverter;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import com.jalvebex.miroro.parser.ApiCallback;
import com.jalvebex.miroro.parser.ApiClient;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.PrefsManager;
import com.jalvebex.miroro.view.dialog.im.IMGangupInviteDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.ClientInfo;
import tv.miroro.im.client.ClientInfoFetcher;
import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.ImMessageSendCallback;
import tv.miroro.im.client.app.AppImClientStateListener;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.http.HttpClient;
import tv.miroro.im.client.http.ResponseCallback;
import tv.miroro.im.client.api.ChatBlacklistApi;
import tv.miroro.im.client.api.ChatConfigApi;
import tv.miroro.im.client.api.FriendApi;
import tv.miroro.im.client.api.GroupApi;
import tv.miroro.im.client.api.GroupChatConfigApi;
import tv.miroro.im.client.api.GroupManagerApi;
import tv.miroro.im.client.api.GroupMemberApi;
import tv.miroro.im.client.api.MicRoomApi;
import tv.miroro.im.client.api.UserApi;
import tv.miroro.im.client.api.UserRelationApi;
import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.FlowWrapper;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserAssistantChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserChatNotifyClearMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserLeaveChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserOnChatMessage;
import tv.miroro.im.client.message.category.http.callback.SimpleCallback;
import tv.miroro.im.client.message.category.http.callback.blacklist.AddChatBlacklistCallback;
import tv.miroro.im.client.message.category.http.callback.blacklist.GetChatBlacklistCallback;
import tv.miroro.im.client.message.category.http.callback.blacklist.RemoveChatBlacklistCallback;
import tv.miroro.im.client.message.category.http.callback.config.ChatConfig;
import tv.miroro.im.client.message.category.http.callback.config.GetChatConfigCallback;
import tv.miroro.im.client.message.category.http.callback.config.SetChatConfigCallback;
import tv.miroro.im.client.message.category.http.callback.config.group.GetGroupChatConfigCallback;
import tv.miroro.im.client.message.category.http.callback.config.group.GroupChatConfig;
import tv.miroro.im.client.message.category.http.callback.config.group.SetGroupChatConfigCallback;
import tv.miroro.im.client.message.category.relation.AuditUserRelationCallback;
import tv.miroro.im.client.message.category.relation.friend.GetFriendsCallback;
import tv.miroro.im.client.message.category.relation.group.DeleteGroupCallback;
import tv.miroro.im.client.message.category.relation.group.GetGroupInfoCallback;
import tv.miroro.im.client.message.category.relation.group.GetGroupListCallback;
import tv.miroro.im.client.message.category.relation.group.GetOwnGroupListCallback;
import tv.miroro.im.client.message.category.relation.group.GetSimpleGroupInfoCallback;
import tv.miroro.im.client.message.category.relation.group.GroupInfo;
import tv.miroro.im.client.message.category.relation.group.ImAddGroupCallback;
import tv.miroro.im.client.message.category.relation.group.ImAddGroupMessage;
import tv.miroro.im.client.message.category.relation.group.SimpleGroupInfo;
import tv.miroro.im.client.message.category.relation.group.UpdateGroupInfoCallback;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupAudioChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupImageChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupPromptChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupShareChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupTextChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.ImGroupUnSupportChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.notify.ImGroupChatNotifyClearMessage;
import tv.miroro.im.client.message.category.relation.group.im.notify.ImGroupListChangeNotifyMessage;
import tv.miroro.im.client.message.category.relation.group.im.notify.ImUserLeaveGroupChatMessage;
import tv.miroro.im.client.message.category.relation.group.im.notify.ImUserOnGroupChatMessage;
import tv.miroro.im.client.message.category.relation.group.manager.GetAdminCallback;
import tv.miroro.im.client.message.category.relation.group.manager.ModifyAdminCallback;
import tv.miroro.im.client.message.category.relation.group.member.GetMemberCandidateCallback;
import tv.miroro.im.client.message.category.relation.group.member.GetMembersCallback;
import tv.miroro.im.client.message.category.relation.group.member.GetOnlineRoomsCallback;
import tv.miroro.im.client.message.category.relation.group.member.InviteMemberMessageCallback;
import tv.miroro.im.client.message.category.relation.group.member.JoinGroupCallback;
import tv.miroro.im.client.message.category.relation.group.member.LeaveGroupCallback;
import tv.miroro.im.client.message.category.relation.group.member.RemoveMemberCallback;
import tv.miroro.im.client.message.category.user.GetUserCallback;
import tv.miroro.im.client.message.category.user.im.ImUserLiveStatusMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.nav.NavItemListResponse;
import tv.miroro.im.client.user.ImGroupUser;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.record.RecordManager;
import tv.miroro.record.RtcService;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.zues.MessageHandler;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.callback.ActionCallback;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.zues.utils.FileUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

/**
 * Per-instance state (handler, inited, invite count) sits beside static state (connectStatus and
 * the appKey and appSecret settings). release discards the instance, which drops the per-instance
 * state, while unInit2 clears connectStatus explicitly because it outlives the instance.
 */
public class ChatManager {

    // The IM server's host and the IM HTTP base are settings (system properties); unset, the client
    // does not connect and IM HTTP goes to the placeholder host.
    public static String appKey = System.getProperty("miroro.im.host", "");
    public static String appSecret = System.getProperty("miroro.im.api", "");

    /**
     * Created lazily by getInstance and dropped by release. After a release, the next getInstance
     * returns a new, uninitialized manager, and init2 must run on it again before any wrapper or
     * listener can work.
     */
    private static ChatManager instance;
    /**
     * Created in init2 and set to null in unInit2. Every library callback checks it before
     * posting, so events that arrive after release are logged and dropped rather than delivered to
     * destroyed sessions.
     */
    private MessageHandler handler;

    /**
     * Last non-success connection event reported by the client. Null means either the last report
     * was a successful connect or nothing has been reported since release. It is static and
     * volatile because the state listener writes it from whatever thread the IM client reports on,
     * while other code reads it through getConnectStatus.
     */
    private static volatile ImErrorEvent connectStatus;
    /**
     * Counts shown mic-room invite dialogs that have not been reset. handleInvite only raises it
     * from zero, so in this code it is 0 or 1. resetInviteState, the active-RTC branch of
     * handleInvite and unInit2 set it back to 0.
     */
    private int inviteDialogCount = 0;
    /**
     * Set true only as the last step of init2 and false as the first step of unInit2. It stops a
     * second init2 from registering the hooks again, and it gates the leave-chat notices in
     * switchSingleChat and switchGroupChat.
     */
    private boolean inited = false;

    private ChatManager() {
    }

    /**
     * Double-checked creation. The lock is taken only while instance is null, and the second check
     * inside the block keeps two callers that both saw null from building two managers.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Tears down the current instance and forgets it. The handler also reaches it when the client
     * reports logout (state 5), so UI-driven teardown and logout end the same way. A call when no
     * instance exists does nothing.
     */
    public static void release() {
        if (instance != null) {
            instance.unInit2();
            instance = null;
        }
    }

    /**
     * Must run once per instance before any wrapper is used, because the handler, every
     * ClientConfig hook and ImClientExecutor are all set up here. The context supplies the main
     * looper for the handler and the apk source reported in ClientInfo. The fetcher keeps the
     * context for as long as it stays registered.
     */
    public void init2(final Context context) {
        Logger.debug("ChatManager", "init()<----");
        if (inited) {
            Logger.error("ChatManager", "init() already inited---->");
            return;
        }
        // The handler is built before any hook is registered, so every listener callback after
        // registration finds a handler to post to instead of falling into its null branch.
        createHandler(context);
        // The static appKey and appSecret must be set before init2, because they are copied into
        // ClientConfig only here. The port is 8178 unless the miroro.im.port setting says otherwise.
        ClientConfig.setHost(appKey);
        ClientConfig.setToken(appSecret);
        ClientConfig.setPort(Integer.getInteger("miroro.im.port", 8178));

        //设置日志
        ClientConfig.setLogger(new ImLogger() {
            // Routes every IM library log line to the app logger under the imSdk tag. The
            // two-argument error keeps only the exception's toString, so no stack trace reaches
            // the log.
            @Override
            public void info(String s) {
                Logger.info("imSdk", s);
            }

            @Override
            public void warn(String s) {
                Logger.warn("imSdk", s);
            }

            @Override
            public void error(String s) {
                Logger.error("imSdk", s);
            }

            @Override
            public void error(String s, Exception e) {
                Logger.error("imSdk", s + " exception=" + e.toString());
            }
        });

        //设置客户端状态监听器
        ClientConfig.setClientStateListener(new AppImClientStateListener() {
            // Maps client codes to ImErrorEvent states: 500 or 900 give state 4, 901 gives 2, 0
            // gives 1 and 1000 gives 5. Each of these codes except 0 stores its event as
            // connectStatus. Unknown codes are only logged and post nothing. For example, code 901
            // with message m stores and posts ImErrorEvent(2, 901, m), and code 1000 later makes
            // the handler release the manager.
            @Override
            public void onStateChanged(int code, String msg) {
                ImErrorEvent event = null;
                if (code == 500 || code == 900) {
                    Logger.error("ChatManager", "im connect status : occurs error, error code=" + code + " error msg=" + msg);
                    event = new ImErrorEvent(4, code, msg);
                    setConnectStatus(event);
                } else if (code == 901) {
                    Logger.debug("ChatManager", "im connect status : logining, error code=" + code + " error msg=" + msg);
                    event = new ImErrorEvent(2, code, msg);
                    setConnectStatus(event);
                } else if (code == 0) {
                    Logger.debug("ChatManager", "im connect status : success , code=" + code);
                    event = new ImErrorEvent(1, code, null);
                    // On success the stored status is cleared to null instead of storing the
                    // state-1 event, so getConnectStatus returns null once connected. The state-1
                    // event is still posted to the handler and broadcast.
                    setConnectStatus(null);
                } else if (code == 1000) {
                    Logger.error("ChatManager", "im connect status : logout , code=" + code + " error msg=" + msg);
                    event = new ImErrorEvent(5, code, msg);
                    setConnectStatus(event);
                } else {
                    Logger.error("ChatManager", "im connect status : unknown code =" + code + " msg=" + msg);
                }
                // The field is read once into a local so the null check and the post use the same
                // handler, even if unInit2 clears the field on another thread in between.
                MessageHandler stateHandler = handler;
                if (event != null && stateHandler != null) {
                    Message message = stateHandler.obtainMessage(7);
                    message.obj = event;
                    stateHandler.sendMessage(message);
                }
            }
        });

        //设置客户端标识获取器
        ClientConfig.setClientInfoFetcher(new ClientInfoFetcher() {
            // Called by the library whenever it needs client identity, so each call reads the
            // current token, identifier and version at that moment instead of values frozen at
            // init2. Only the app key string is fixed.
            @Override
            public ClientInfo get() {
                ClientInfo clientInfo = new ClientInfo();
                clientInfo.setAppKey("CSAndroid");
                clientInfo.setAppSource(LoginHelper.getApkSource(context));
                clientInfo.setAppVersion(DeviceUtils.getVersionName(KasConfigManager.application));
                clientInfo.setIdentify(PrefsManager.getInstance().identifier);
                clientInfo.setToken(ApiClient.getInstance().token);
                return clientInfo;
            }
        });

        //设置用户上下线通知监听器
        ClientConfig.setUserLiveStatusListener(new AppImUserLiveStatusListener() {

            // Online and offline both convert the ImUser and post what 4. They differ only in
            // level: 1 for online, 2 for offline. The handler uses level 1 to decide whether to
            // also send the legacy online event.
            @Override
            public void online(ImUser user) {
                if (user != null && handler != null) {
                    Logger.debug("ChatManager", user.getNickname() + " is online, id=" + user.getUid());
                    UserProfile profile = ImDataConverter.toChatUser(user);
                    profile.level = 1;
                    Message message = handler.obtainMessage(4);
                    message.obj = profile;
                    handler.sendMessage(message);
                } else {
                    Logger.error("ChatManager", "param or handler is null!");
                }
            }

            @Override
            public void offline(ImUser user) {
                if (user != null && handler != null) {
                    Logger.debug("ChatManager", user.getNickname() + " is offline, id=" + user.getUid());
                    UserProfile profile = ImDataConverter.toChatUser(user);
                    profile.level = 2;
                    Message message = handler.obtainMessage(4);
                    message.obj = profile;
                    handler.sendMessage(message);
                } else {
                    Logger.error("ChatManager", "param or handler is null!");
                }
            }
        });

        //设置消息监听器
        ClientConfig.setMessageListener(new AppImMessageListener() {
            // Control notices go to onMessageReceived, chat content arrives in batches at
            // onChatMessageReceived, and mic-room traffic goes to onMicRoomMessageReceived. The
            // first two only convert and post to the handler. A notice that arrives after release,
            // when handler is null, is only logged.
            @Override
            public void onMessageReceived(ImMessage msg) {
                if (msg != null && handler != null) {
                    String type = msg.getType();
                    if (!StringUtils.isEmpty(type)) {
                        Logger.debug("ChatManager", "onMessageReceived type=" + type);
                        // Modify type 0 inserts the converted group into the session list. Type 1
                        // removes the cached group whose id matches. Any other type changes
                        // nothing. In every case what 9 is posted, carrying the GroupInfo only for
                        // a deletion and null otherwise.
                        if (type.equals("ImGroupListChangeNotifyMessage")) {
                            ImGroupListChangeNotifyMessage message = (ImGroupListChangeNotifyMessage) msg;
                            GroupInfo info = message.getGroupInfo();
                            boolean changed = false;
                            List<GroupInfo2> list = ChatSessionManager.getInstance().getSessionList();
                            if (message.getModifyType() == 0) {
                                Logger.debug("ChatManager", "Group added " + info.toString());
                                ImUtils.insertGroup(list, ImDataConverter.toChatGroup(info));
                            } else if (message.getModifyType() == 1) {
                                Logger.debug("ChatManager", "Group deleted " + info.toString());
                                changed = true;
                                // The cached string id is compared with the numeric group id
                                // rendered as a string, so group id 305 matches a cached id of
                                // "305". The break right after list.remove ends the loop, so the
                                // iterator is never advanced over the list it was built on after
                                // that list changed.
                                Iterator<GroupInfo2> iterator = list.iterator();
                                GroupInfo2 group;
                                while (iterator.hasNext()) {
                                    group = iterator.next();
                                    if (group.id.equals(String.valueOf(info.getGroupId()))) {
                                        list.remove(group);
                                        break;
                                    }
                                }
                            }
                            Message message1 = handler.obtainMessage(9);
                            message1.obj = changed ? info : null;
                            handler.sendMessage(message1);
                        } else if (type.equals("ImGroupChatNotifyClearMessage")) {
                            ImGroupChatNotifyClearMessage message = (ImGroupChatNotifyClearMessage) msg;
                            Logger.debug("ChatManager", "onGroupChatNotifyClearMessageRecevied=" + message.toString());
                            // Group clears are keyed by the conversation id built from the group
                            // id. This is the same key the handler's case 8 uses to look up and
                            // clear unread counts.
                            String conversationId = ChatSessionManager.toGroupId(String.valueOf(message.getGroupId()));
                            Message message1 = handler.obtainMessage(8);
                            message1.obj = conversationId;
                            handler.sendMessage(message1);
                        } else if (type.equals("ImUserChatNotifyClearMessage")) {
                            ImUserChatNotifyClearMessage message = (ImUserChatNotifyClearMessage) msg;
                            Logger.debug("ChatManager", "onUserChatNotifyClearMessageRecevied=" + message.toString());
                            // Example: a clear for target uid 42 posts "42" as the conversation
                            // id. Uid 100 is instead mapped through toSystemId before posting.
                            String conversationId = String.valueOf(message.getTargetUid());
                            // uid 100 has its own conversation id
                            if (conversationId.equals("100")) {
                                conversationId = ChatSessionManager.toSystemId(conversationId);
                            }
                            Message message1 = handler.obtainMessage(8);
                            message1.obj = conversationId;
                            handler.sendMessage(message1);
                        } else if (type.equals("ImUserLiveStatusMessage")) { //收到主播开播通知
                            // Only notices flagged isNotify are acted on. The user is converted
                            // with level 1 and posted as what 10. Unlike a presence change, that
                            // case only broadcasts the online event and leaves the contact cache
                            // alone.
                            ImUserLiveStatusMessage message = (ImUserLiveStatusMessage) msg;
                            if (message.isNotify()) {
                                ImUser user = message.getUser();
                                Logger.debug("ChatManager", user.getNickname() + " is online, id=" + user.getUid());
                                UserProfile profile = ImDataConverter.toChatUser(user);
                                profile.level = 1;
                                Message message1 = handler.obtainMessage(10);
                                message1.obj = profile;
                                handler.sendMessage(message1);
                            }
                        }
                    }
                } else {
                    Logger.error("ChatManager", "param or handler is null!");
                }
            }

            // Converts a batch into a LinkedHashMap from targetId to messages. Conversations keep
            // the order in which they first appear in the batch, and each list keeps arrival
            // order. A batch that fails the isEmpty check, or that arrives after release, is only
            // logged. Items with an empty or unrecognised type are skipped.
            @Override
            public void onChatMessageReceived(List<ImMessage> list) {
                if (!StringUtils.isEmpty(list) && handler != null) {
                    LinkedHashMap<String, ArrayList<ChatMessage>> map = new LinkedHashMap<>();
                    ImGroupTextChatMessage groupMsg = null;
                    for (ImMessage message : list) {
                        ChatMessage chatMsg = null;
                        String type = message.getType();
                        if (!StringUtils.isEmpty(type)) {
                            if (type.equals("ImUserTextChatMessage")) {
                                ImUserTextChatMessage userMsg = (ImUserTextChatMessage) message;
                                Logger.debug("ChatManager", "receive text msg : " + userMsg.toString());
                                // Extra info is JSON. A type of "1" or "2" turns the text into a
                                // quote message carrying resultid. Example:
                                // {"type":"2","resultid":"r7"} gives fromUserQuote(msg, "2",
                                // "r7"). Type "3", no extra info, or JSON that fails to parse all
                                // fall through to a plain text message of kind 1.
                                String extra = userMsg.getExtraInfo();
                                if (!StringUtils.isEmpty(extra)) {
                                    try {
                                        JSONObject jsObject = new JSONObject(extra);
                                        String type1 = jsObject.optString("type");
                                        String resultId = jsObject.optString("resultid");
                                        if (!StringUtils.isEmpty(type1) && (type1.equals("1") || type1.equals("2"))) {
                                            chatMsg = ChatMessage.fromUserQuote(userMsg, type1, resultId);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        chatMsg = null;
                                    }
                                }
                                if (chatMsg == null) {
                                    chatMsg = ChatMessage.fromUserText(userMsg, 1);
                                }
                                addPrivateMessage(map, chatMsg);
                            } else if (type.equals("ImUserAudioChatMessage")) {
                                ImUserAudioChatMessage userMsg = (ImUserAudioChatMessage) message;
                                Logger.debug("ChatManager", "receive audio msg: " + userMsg.toString());
                                chatMsg = ChatMessage.fromUserAudio(userMsg);
                                addPrivateMessage(map, chatMsg);
                            } else if (type.equals(ImUserImageChatMessage.TYPE)) {
                                // Image messages are matched through the type constant on their
                                // class rather than a literal name, then grouped like every other
                                // private message.
                                chatMsg = ChatMessage.fromUserImage((ImUserImageChatMessage) message);
                                addPrivateMessage(map, chatMsg);
                            } else if (type.equals("ImUserShareChatMessage")) {
                                ImUserShareChatMessage userMsg = (ImUserShareChatMessage) message;
                                Logger.debug("ChatManager", "receive share msg: " + userMsg.toString());
                                chatMsg = ChatMessage.fromUserShare(userMsg);
                                // Game navigation shares are not stored as chat, and only those
                                // whose converted type is 2 are acted on. While
                                // ScreenRecorderService is recording, the message goes as a
                                // one-item batch to the mic-room path; otherwise it is posted as
                                // what 11 to start the invite flow. Game navigation shares of
                                // other types are dropped. Any other share joins the conversation
                                // map.
                                if (ImUtils.isGameNavMessage(chatMsg)) {
                                    if (chatMsg.type == 2) {
                                        if (ScreenRecorderService.isRecording) {
                                            List<ImMessage> msgs = new ArrayList<>();
                                            msgs.add(message);

                                            // Calling the listener's own mic-room method hands the
                                            // single message to RecordManager exactly as a
                                            // mic-room batch from the library would be.
                                            onMicRoomMessageReceived(msgs);
                                        } else if (handler != null) {
                                            Message msg1 = handler.obtainMessage(11);
                                            msg1.obj = chatMsg;
                                            handler.sendMessage(msg1);
                                        }
                                    }
                                } else {
                                    addPrivateMessage(map, chatMsg);
                                }
                            } else if (type.equals("ImGroupTextChatMessage")) {
                                // Group texts follow the same extra-info rules as private texts,
                                // but use fromGroupQuote and fromGroupText and are grouped under
                                // the group's targetId. groupMsg is declared outside the loop and
                                // reassigned per item, so it carries nothing from one item to the
                                // next.
                                groupMsg = (ImGroupTextChatMessage) message;
                                Logger.debug("ChatManager", "receive group text msg : " + groupMsg.toString());
                                String extra = groupMsg.getExtraInfo();
                                if (!StringUtils.isEmpty(extra)) {
                                    try {
                                        JSONObject jsObject = new JSONObject(extra);
                                        String type1 = jsObject.optString("type");
                                        String resultId = jsObject.optString("resultid");
                                        if (!StringUtils.isEmpty(type1) && (type1.equals("1") || type1.equals("2"))) {
                                            chatMsg = ChatMessage.fromGroupQuote(groupMsg, type1, resultId);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        chatMsg = null;
                                    }
                                }
                                if (chatMsg == null) {
                                    chatMsg = ChatMessage.fromGroupText(groupMsg, 1);
                                }
                                addGroupMessage(map, chatMsg);
                            } else if (type.equals("ImGroupAudioChatMessage")) {
                                ImGroupAudioChatMessage audioMsg = (ImGroupAudioChatMessage) message;
                                Logger.debug("ChatManager", "receive group audio msg: " + audioMsg.toString());
                                chatMsg = ChatMessage.fromGroupAudio(audioMsg);
                                addGroupMessage(map, chatMsg);
                            } else if (type.equals(ImGroupImageChatMessage.TYPE_GROUP_IMAGE_CHAT_MESSAGE)) {
                                chatMsg = ChatMessage.fromGroupImage((ImGroupImageChatMessage) message);
                                addGroupMessage(map, chatMsg);
                            } else if (type.equals("ImGroupShareChatMessage")) {
                                ImGroupShareChatMessage groupShareMessage = (ImGroupShareChatMessage) message;
                                Logger.debug("ChatManager", "receive group share msg: " + groupShareMessage.toString());
                                chatMsg = ChatMessage.fromGroupShare(groupShareMessage);
                                addGroupMessage(map, chatMsg);
                            } else if (type.equals("ImUserAssistantChatMessage")) {
                                ImUserAssistantChatMessage assistantMessage = (ImUserAssistantChatMessage) message;
                                Logger.debug("ChatManager", "receive system msg: " + assistantMessage.toString());
                                chatMsg = ChatMessage.fromAssistant(assistantMessage);
                                addPrivateMessage(map, chatMsg);
                            } else if (type.equals("ImChatBarrierMessage")) { //壁障消息
                                // Barrier notices are rebuilt as text messages of kind 6 so they
                                // appear inside the conversation. Chat type 1 makes a group text
                                // whose group id is the parsed target key. Chat type 0 makes a
                                // private text whose recipient is the parsed target key. Any other
                                // chat type is dropped.
                                ImChatBarrierMessage barrierMessage = (ImChatBarrierMessage) message;
                                if (barrierMessage.getChatType() == 1) { //群聊拦截消息
                                    Logger.debug("ChatManager", "group notify receive " + barrierMessage.toString());
                                    groupMsg = new ImGroupTextChatMessage();
                                    groupMsg.setId(barrierMessage.getId());
                                    groupMsg.setGroupId(StringUtils.parseLong(barrierMessage.getTargetKey()));
                                    groupMsg.setUser(barrierMessage.getUser());
                                    groupMsg.setContent(barrierMessage.getContent());
                                    groupMsg.setCreatedTime(barrierMessage.getCreatedTime());
                                    chatMsg = ChatMessage.fromGroupText(groupMsg, 6);
                                    addGroupMessage(map, chatMsg);
                                } else if (barrierMessage.getChatType() == 0) { //单聊拦截消息
                                    Logger.debug("ChatManager", "user notify receive " + barrierMessage.toString());
                                    ImUserTextChatMessage userMsg = new ImUserTextChatMessage();
                                    userMsg.setId(barrierMessage.getId());
                                    userMsg.setToUid(StringUtils.parseLong(barrierMessage.getTargetKey()));
                                    userMsg.setContent(barrierMessage.getContent());
                                    userMsg.setCreatedTime(barrierMessage.getCreatedTime());
                                    userMsg.setUser(barrierMessage.getUser());
                                    chatMsg = ChatMessage.fromUserText(userMsg, 6);
                                    addPrivateMessage(map, chatMsg);
                                }
                            } else if (type.equals("ImGroupPromptChatMessage")) { //群提示消息
                                // Group prompts also become kind 6 group texts, copying group id,
                                // author, id, content and creation time from the prompt.
                                ImGroupPromptChatMessage promptChatMessage = (ImGroupPromptChatMessage) message;
                                Logger.debug("ChatManager", "group prompt receive " + promptChatMessage.toString());
                                groupMsg = new ImGroupTextChatMessage();
                                groupMsg.setGroupId(promptChatMessage.getGroupId());
                                groupMsg.setUser(promptChatMessage.getUser());
                                groupMsg.setId(promptChatMessage.getId());
                                groupMsg.setContent(promptChatMessage.getContent());
                                groupMsg.setCreatedTime(promptChatMessage.getCreatedTime());
                                chatMsg = ChatMessage.fromGroupText(groupMsg, 6);
                                addGroupMessage(map, chatMsg);
                            } else if (type.equals("ImUserUnSupportChatMessage")) { //不支持的私聊消息
                                // Unsupported private and group messages are not dropped. They
                                // keep content, sender, target, time, id and the new flag, and are
                                // shown as ordinary kind 1 text.
                                ImUserUnSupportChatMessage userUnsupport = (ImUserUnSupportChatMessage) message;
                                Logger.error("ChatManager", "receive unspport meesge:" + userUnsupport.toString());
                                ImUserTextChatMessage userMessage = new ImUserTextChatMessage();
                                userMessage.setContent(userUnsupport.getContent());
                                userMessage.setToUid(userUnsupport.getToUid());
                                userMessage.setUser(userUnsupport.getUser());
                                userMessage.setCreatedTime(userUnsupport.getCreatedTime());
                                userMessage.setNew(userUnsupport.isNew());
                                userMessage.setId(userUnsupport.getId());
                                chatMsg = ChatMessage.fromUserText(userMessage, 1);
                                addPrivateMessage(map, chatMsg);
                            } else if (type.equals("ImGroupUnSupportChatMessage")) { //不支持的群消息
                                ImGroupUnSupportChatMessage groupUnsupport = (ImGroupUnSupportChatMessage) message;
                                Logger.error("ChatManager", "receive unspport group meesge:" + groupUnsupport.toString());
                                groupMsg = new ImGroupTextChatMessage();
                                groupMsg.setContent(groupUnsupport.getContent());
                                groupMsg.setUser(groupUnsupport.getUser());
                                groupMsg.setGroupId(groupUnsupport.getGroupId());
                                groupMsg.setCreatedTime(groupUnsupport.getCreatedTime());
                                groupMsg.setNew(groupUnsupport.isNew());
                                groupMsg.setId(groupUnsupport.getId());
                                chatMsg = ChatMessage.fromGroupText(groupMsg, 1);
                                addGroupMessage(map, chatMsg);
                            }
                        }
                    }
                    // Exactly one what 3 message is posted per batch, even when every item was
                    // skipped and the map is empty. The handler therefore does one addMessages
                    // call and sends one event 13 per batch.
                    Message message = handler.obtainMessage(3);
                    message.obj = map;
                    handler.sendMessage(message);
                } else {
                    Logger.error("ChatManager", "param or handler is null!");
                }
            }

            // Mic-room traffic skips the handler and goes straight to RecordManager on the thread
            // that delivered it.
            @Override
            public void onMicRoomMessageReceived(List<ImMessage> list) {
                Logger.debug("ChatManager", "onMicRoomMessageReceived");
                RecordManager.getInstance().sendMessages(list);
            }
        });

        //设置http请求处理器
        ClientConfig.setRequestHandler(new HttpClient() {
            // Adapts the IM library's HTTP requests to ApiClient. The params map is flattened into
            // alternating key and value slots: {uid=5, page=2} becomes ["uid", 5, "page", 2] in
            // key-set order. With no params the array stays null and is passed as is. An empty URL
            // makes no request, so the library's callback is never called.
            @Override
            public void get(String s, Map<String, Object> params, final ResponseCallback callback) {
                if (!StringUtils.isEmpty(s)) {
                    Object[] paramsArray = null;
                    if (params != null && params.size() > 0) {
                        Set<String> keySet = params.keySet();
                        int size = params.size();
                        paramsArray = new Object[size * 2];
                        Object[] keys = keySet.toArray();
                        for (int i = 0; i < size; i++) {
                            String key = keys[i].toString();
                            paramsArray[i * 2] = key;
                            paramsArray[i * 2 + 1] = params.get(key);
                        }
                    }
                    ApiCallback apiCallback = new ApiCallback() {
                        @Override
                        public void onStart() {
                        }

                        // Only the raw response string s is forwarded to the library. The
                        // JSONObject ApiClient parsed is not used.
                        @Override
                        public void onSuccess(String s, JSONObject jsonObject) {
                            if (callback != null) {
                                callback.onResponse(s);
                            }
                        }

                        // The numeric failure code from ApiClient is dropped, so the library sees
                        // only the message text.
                        @Override
                        public void onFailure(int i, String s) {
                            if (callback != null) {
                                callback.onFailure(s);
                            }
                        }
                    };
                    ApiClient.getInstance().get(s, apiCallback, paramsArray);
                }
            }

            // Flattens params the same way as get. A request with no params is sent with an empty
            // string as its only argument, where get passes the null array.
            @Override
            public void post(String s, Map<String, Object> params, final ResponseCallback callback) {
                if (!StringUtils.isEmpty(s)) {
                    Object[] paramsArray = null;
                    if (params != null && params.size() > 0) {
                        Set<String> keySet = params.keySet();
                        int size = params.size();
                        paramsArray = new Object[size * 2];
                        Object[] keys = keySet.toArray();
                        for (int i = 0; i < size; i++) {
                            String key = keys[i].toString();
                            paramsArray[i * 2] = key;
                            paramsArray[i * 2 + 1] = params.get(key);
                        }
                    }
                    ApiCallback apiCallback = new ApiCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String s, JSONObject jsonObject) {
                            if (callback != null) {
                                callback.onResponse(s);
                            }
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            if (callback != null) {
                                callback.onFailure(s);
                            }
                        }
                    };
                    if (paramsArray == null) {
                        ApiClient.getInstance().post(s, apiCallback, "");
                    } else {
                        ApiClient.getInstance().post(s, apiCallback, paramsArray);
                    }
                }
            }
        });

        // The executor starts last, so every hook above is already in ClientConfig when the client
        // runs. inited is raised only after init returns, so if init throws, the manager stays
        // uninitialized and init2 can be called again.
        ImClientExecutor.init();
        inited = true;
        Logger.debug("ChatManager", "init()---->");
    }

    /**
     * Appends to the list for the message's targetId, creating the list on first use. Messages
     * without a targetId are dropped without a log. Example: targets A, B, A in one batch give
     * {A:[m1, m3], B:[m2]}.
     */
    private void addPrivateMessage(LinkedHashMap<String, ArrayList<ChatMessage>> map, ChatMessage chatMsg) {
        String targetId = chatMsg.targetId;
        if (!StringUtils.isEmpty(targetId)) {
            if (map.containsKey(targetId)) {
                ArrayList<ChatMessage> chatList = map.get(targetId);
                chatList.add(chatMsg);
            } else {
                ArrayList<ChatMessage> chatList = new ArrayList<>();
                chatList.add(chatMsg);
                map.put(targetId, chatList);
            }
        }
    }

    /**
     * Same grouping as addPrivateMessage. Group and private messages share one map, so a group and
     * a private chat with the same targetId string would share one list.
     */
    private void addGroupMessage(LinkedHashMap<String, ArrayList<ChatMessage>> map, ChatMessage chatMsg) {
        String targetId = chatMsg.targetId;
        if (!StringUtils.isEmpty(targetId)) {
            if (map.containsKey(targetId)) {
                ArrayList<ChatMessage> chatList = map.get(targetId);
                chatList.add(chatMsg);
            } else {
                ArrayList<ChatMessage> chatList = new ArrayList<>();
                chatList.add(chatMsg);
                map.put(targetId, chatList);
            }
        }
    }

    /**
     * Clears state in a fixed order. inited drops first so leave-chat notices stop. Queued handler
     * messages are discarded and the handler is nulled so later library callbacks only log. The
     * static connection status and the invite count are reset. Only then is the client closed and
     * ChatSessionManager destroyed.
     */
    private void unInit2() {
        Logger.debug("ChatManager", "unInit() <----");
        inited = false;
        if (handler != null) {
            // Passing null removes every queued message, so a batch received just before release
            // is never applied to sessions that are about to be destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        connectStatus = null;
        inviteDialogCount = 0;
        ChatSessionManager.getInstance().setActive(false);
        Logger.debug("ChatManager", "ImClientExecutor.close()<----");
        ImClientExecutor.close();
        Logger.debug("ChatManager", "ImClientExecutor.close()---->");
        ChatSessionManager.destroy();
        Logger.debug("ChatManager", "unInit() ---->");
    }

    /**
     * Library callbacks arrive here as numbered messages on the context's main looper. 3 applies a
     * message batch, 4 a presence change, 5 and 6 finish share sends, 7 reports connection state,
     * 8 clears unread counts, 9 reports group list changes, 10 a live notice and 11 a mic-room
     * invite. Returning false leaves the message to the handler's own handleMessage as well, per
     * the Handler.Callback contract.
     */
    private void createHandler(Context context) {
        handler = new MessageHandler(context.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                ImListener listener;
                switch (message.what) {
                    // The session cache is updated before the bus event is sent, so subscribers to
                    // event 13 already find the new messages in ChatSessionManager.
                    case 3:// im message received handler
                        LinkedHashMap<String, ArrayList<ChatMessage>> messageMap = (LinkedHashMap<String, ArrayList<ChatMessage>>) message.obj;
                        ChatSessionManager.getInstance().addMessages(messageMap);
                        RxBusHelper.sendEvent(new BusEvent(13, messageMap));
                        break;

                    case 4:// im user status change handler
                        // The contact is inserted or refreshed first. Event 20 is sent for every
                        // presence change; the legacy event 26 is sent only for level 1, the
                        // online case.
                        UserProfile user = (UserProfile) message.obj;
                        ChatSessionManager.getInstance().insertContact(user);
                        RxBusHelper.sendEvent(new BusEvent(20, user));
                        if (user.level == 1) {
                            RxBusHelper.sendEventLegacy(new BusEvent(26, user));
                        }
                        break;

                    case 5:// share sent
                        // Share results reach the listener here on the looper thread. Success
                        // arrives as onResult(null). Failure arrives as onError(-1, null), so the
                        // server's code and message are not carried over.
                        listener = (ImListener) message.obj;
                        if (listener != null) {
                            listener.onResult(null);
                        }
                        break;

                    case 6:// share failed
                        listener = (ImListener) message.obj;
                        if (listener != null) {
                            listener.onError(-1, null);
                        }
                        break;

                    case 7: //im connect status handler
                        // Every posted connection event is rebroadcast. State 5, which comes from
                        // client code 1000, also releases the whole manager, clearing this
                        // handler's queue and nulling the field while this callback is still
                        // running.
                        if (message.obj instanceof ImErrorEvent) {
                            ImErrorEvent errorEvent = (ImErrorEvent) message.obj;
                            RxBusHelper.sendEvent(errorEvent);
                            if (errorEvent.state == 5) {
                                ChatManager.release();
                            }
                        }
                        break;

                    case 8:
                        // Only conversations with unread messages are touched. The float icon is
                        // set to the total minus this conversation's count before clearUnread
                        // runs: a total of 7 with 3 in this conversation shows 4. When the icon
                        // manager is absent, only the cache is cleared. Event 23 then names the
                        // cleared conversation.
                        String conversationId = (String) message.obj;
                        int unreadCount = ChatSessionManager.getInstance().getUnreadCountOf(conversationId);
                        if (unreadCount > 0) {
                            int count = ChatSessionManager.getInstance().getUnreadCount();
                            if (FloatIMIconMgr.getInstance() != null) {
                                FloatIMIconMgr.getInstance().setUnreadCount(count - unreadCount);
                            }
                            ChatSessionManager.getInstance().clearUnread(conversationId);
                            RxBusHelper.sendEvent(new BusEvent(23, conversationId));
                        }
                        break;

                    case 9: //group list changed
                        // Passes on whatever the listener put in obj: the deleted GroupInfo, or
                        // null after an addition or an unknown modify type.
                        RxBusHelper.sendEvent(new BusEvent(24, message.obj));
                        break;

                    case 10: //friend online suddenly
                        UserProfile profile = (UserProfile) message.obj;
                        // Live notices only raise the legacy online event; unlike case 4, the
                        // contact cache is not touched.
                        RxBusHelper.sendEventLegacy(new BusEvent(26, profile));
                        break;

                    case 11: //invite to mic room
                        ChatMessage msg = (ChatMessage) message.obj;
                        // Game navigation shares of type 2 received while not recording land here,
                        // so the invite dialog is shown from the looper thread.
                        handleInvite(msg);
                        break;

                    default:

                        break;
                }
                return false;
            }
        });
    }

    /**
     * Public, so other code can store or clear the status. The state listener calls it with null
     * on a successful connect.
     */
    public void setConnectStatus(ImErrorEvent status) {
        connectStatus = status;
    }

    /**
     * Returns the last stored non-success event, such as state 4 after code 500. Returns null when
     * connected, before any report, or after release.
     */
    public ImErrorEvent getConnectStatus() {
        return connectStatus;
    }

    //获取好友列表
    public void getContactList(final ImListener listener) {
        // Pattern shared by the wrappers below: onLoaded fires synchronously before the request, a
        // server error is passed on with its code and message, and a null payload is reported as
        // onError(-1, ...). Here a non-null list replaces the cached contacts entirely, so an
        // empty list clears them, while a null list leaves the cache untouched.
        if (listener != null) {
            listener.onLoaded();
        }
        FriendApi.getFriends(new GetFriendsCallback() {
            @Override
            public void onSuccess(List<ImUser> userList) {
                List<UserProfile> friendList = new ArrayList<>();
                if (userList == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                    Logger.error("ChatManager", "get Contactlist failed, list is null");
                } else {
                    ChatSessionManager.getInstance().clearContacts();
                    for (ImUser imUser : userList) {
                        UserProfile user = ImDataConverter.toChatUser(imUser);
                        friendList.add(user);
                        ChatSessionManager.getInstance().addContact(user);
                    }
                    Logger.debug("ChatManager", "getContactList success");
                    if (listener != null) {
                        listener.onResult(friendList);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "getContactList error code=" + errorResponse.getErrorCode() + " msg=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取群列表
    public void getGroupList(final ImListener listener) {
        // A non-null list replaces every cached group session before the listener gets the
        // converted list; an empty list clears the cache and returns an empty result. The cached
        // and returned GroupInfo2 objects are the same instances, so later in-place edits through
        // findSession also show in the returned list.
        if (listener != null) {
            listener.onLoaded();
        }
        GroupApi.getGroupList(new GetGroupListCallback() {
            @Override
            public void onSuccess(List<GroupInfo> groupList) {
                if (groupList == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                    Logger.error("ChatManager", "get grouplit failed, list is null");
                } else {
                    ChatSessionManager.getInstance().clearSessions();
                    List<GroupInfo2> groupInfo2List = new ArrayList<>();
                    if (groupList.size() > 0) {
                        for (GroupInfo info : groupList) {
                            GroupInfo2 info2 = ImDataConverter.toChatGroup(info);
                            groupInfo2List.add(info2);
                            ChatSessionManager.getInstance().addSession(info2);
                        }
                    }
                    if (listener != null) {
                        listener.onResult(groupInfo2List);
                    }
                    Logger.debug("ChatManager", "getGroupList success");
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "getGroupList error code=" + errorResponse.getErrorCode() + " msg=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //群组相关
    //创建群组
    public void createGroup(final String groupName, final String groupSign, String logoUrl, final ImListener listener) {
        // The request carries the name, the groupSign argument as announcement, and the logo. The
        // created group is converted for the listener only and is not added to the session cache
        // here. A null GroupInfo is reported as onError(-1, "").
        if (listener != null) {
            listener.onLoaded();
        }
        ImAddGroupMessage msg = new ImAddGroupMessage();
        msg.setName(groupName);
        msg.setAnnouncement(groupSign);
        msg.setLogo(logoUrl);

        GroupApi.createGroup(msg, new ImAddGroupCallback() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    Logger.error("ChatManager", "create group failed, groupinro is null");
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                } else {
                    Logger.debug("ChatManager", "create group success");
                    GroupInfo2 info2 = ImDataConverter.toChatGroup(groupInfo);
                    if (listener != null) {
                        listener.onResult(info2);
                    }
                }

            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "create group error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //退出群
    public void quitGroup(String groupId, final ImListener listener) {
        // Makes the server call only. The cached session and conversation are not touched, and
        // success reaches the listener as onResult(null).
        if (listener != null) {
            listener.onLoaded();
        }
        GroupMemberApi.leaveGroup(StringUtils.parseLong(groupId), new LeaveGroupCallback() {

            @Override
            public void onSuccess() {
                Logger.error("ChatManager", "quitGroup success");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "quitGroup error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //群主踢人
    public void removeFromGroup(final String groupId, final String userId, final ImListener listener) {
        // Both ids are parsed from strings before the call. Success reaches the listener as null,
        // and no cached member list is changed here.
        if (listener != null) {
            listener.onLoaded();
        }
        GroupMemberApi.removeMember(StringUtils.parseLong(groupId), StringUtils.parseLong(userId), new RemoveMemberCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "remove " + userId + "from group " + groupId + " success");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "removeFromGroup error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //解散群
    public void dismissGroup(String groupId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // Deletes the group on the server only. Like quitGroup, it leaves local caches alone and
        // answers onResult(null).
        GroupApi.deleteGroup(StringUtils.parseLong(groupId), new DeleteGroupCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "dismissGroup success ");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "dismissGroup error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取群成员列表
    public void getGroupMemberList(String groupId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // Each ImGroupUser is converted with toChatGroupUser into a List<Object>, keeping the
        // server's order. A null list is reported as onError(-1, ""); an empty one produces an
        // empty result.
        GroupMemberApi.getMembers(StringUtils.parseLong(groupId), new GetMembersCallback() {
            @Override
            public void onSuccess(List<ImGroupUser> groupMembers) {
                if (groupMembers == null) {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                    Logger.error("ChatManager", "getGroupMemberList failed, list is null ");
                } else {
                    Logger.debug("ChatManager", "getGroupMemberList success ");
                    List<Object> profileList = new ArrayList<>();
                    for (int i = 0; i < groupMembers.size(); i++) {
                        profileList.add(ImDataConverter.toChatGroupUser(groupMembers.get(i)));
                    }
                    if (listener != null) {
                        listener.onResult(profileList);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "getGroupMenberList error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取管理员列表
    public void getGroupManagerList(String gropuId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        Logger.debug("ChatManager", "getGroupManagerList groupid=" + gropuId);
        // Same conversion and null handling as getGroupMemberList, applied to the admin list.
        GroupManagerApi.getGroupAdmins(StringUtils.parseLong(gropuId), new GetAdminCallback() {

            @Override
            public void onSuccess(List<ImGroupUser> groupAdmins) {
                if (groupAdmins == null) {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                    Logger.error("ChatManager", "getGroupManagerList failed, list is null ");
                } else {
                    Logger.debug("ChatManager", "getGroupManagerList success ");
                    List<Object> profileList = new ArrayList<>();
                    for (int i = 0; i < groupAdmins.size(); i++) {
                        profileList.add(ImDataConverter.toChatGroupUser(groupAdmins.get(i)));
                    }
                    if (listener != null) {
                        listener.onResult(profileList);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "getGroupManagerList error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取群详情
    public void getGroupInfo(String gropuId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // Returns a fresh GroupInfo2 converted from the server's answer. The cached session with
        // the same id is not updated.
        GroupApi.getGroupInfo(StringUtils.parseLong(gropuId), new GetGroupInfoCallback() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                    Logger.error("ChatManager", "getGroupDetail failed, groupinfo is null ");
                } else {
                    GroupInfo2 info2 = ImDataConverter.toChatGroup(groupInfo);
                    if (listener != null) {
                        listener.onResult(info2);
                    }
                    Logger.debug("ChatManager", "getGroupDetail success ");
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "getGroupInfo error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取群信息
    public void getSimpleGroupInfo(String groupId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        GroupApi.getSimpleGroupInfo(StringUtils.parseLong(groupId), new GetSimpleGroupInfoCallback() {
            @Override
            public void onSuccess(SimpleGroupInfo simpleGroupInfo) {
                // Conversion happens before the null check, and the check is on its result:
                // onError(-1, null) is sent when toChatGroupWithManagers returns null.
                GroupInfo2 info2 = ImDataConverter.toChatGroupWithManagers(simpleGroupInfo);
                if (info2 == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                    Logger.error("ChatManager", "get simple group info failed, groupinfo is null ");
                } else {
                    if (listener != null) {
                        listener.onResult(info2);
                    }
                    Logger.debug("ChatManager", "get simple group info succeed " + simpleGroupInfo.toString());
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "get simple group info error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取群成员数量
    public void getGroupCountInfo(final String groupId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        GroupApi.getGroupCountInfo(StringUtils.parseLong(groupId), new GetGroupInfoCallback() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    Logger.error("ChatManager", "get group count info failed, groupinfo is null");
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                } else {
                    // The counts are written into the cached group, not into a new object; a group
                    // not cached yet (its chat opened before the group list) gets none. The
                    // conversation preview text is replaced by the current group name only when it
                    // is non-empty and differs from it.
                    GroupInfo2 groupInfo2 = ChatSessionManager.getInstance().findSession(groupId);
                    ImDataConverter.fillChatGroupWithTime(groupInfo2, groupInfo);

                    String conversationId = ChatSessionManager.toGroupId(groupId);
                    Conversation conversation = ChatSessionManager.getInstance().findConversation(conversationId);
                    if (conversation != null && groupInfo2 != null && !StringUtils.isEmpty(conversation.lastText)
                            && !conversation.lastText.equals(groupInfo2.name)) {
                        conversation.lastText = groupInfo2.name;
                        ChatSessionManager.getInstance().renameConversation(groupInfo2.id, groupInfo2.name);
                    }
                    Logger.debug("ChatManager", "get group count info success");
                    // Success carries no data. The new counts can be seen only through the cached
                    // GroupInfo2 that was filled above.
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "get group count info error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //设置管理员
    public void modifyGroupManager(String groupId, String userId, boolean isRembove, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // isRembove is passed unchanged to modifyGroupAdmin. The admin list in the reply is
        // discarded, and the listener gets onResult(null).
        GroupManagerApi.modifyGroupAdmin(StringUtils.parseLong(groupId), StringUtils.parseLong(userId), isRembove, new ModifyAdminCallback() {
            @Override
            public void onSuccess(List<ImGroupUser> groupAdmins) {
                Logger.debug("ChatManager", "modifyGroupManager success ");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "modifyGroupManager error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取群聊设置
    public void getGroupChatConfigs(String groupId, final ImListener listener) {
        // Unlike most wrappers, this one does not call onLoaded first. The raw GroupChatConfig
        // list goes to the listener unconverted.
        GroupChatConfigApi.getGroupChatConfig(StringUtils.parseLong(groupId), new GetGroupChatConfigCallback() {
            @Override
            public void onSuccess(List<GroupChatConfig> configs) {
                if (configs == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                    Logger.error("ChatManager", "getGroupSettingsConfigs failture ");
                } else {
                    if (listener != null) {
                        listener.onResult(configs);
                    }
                    Logger.debug("ChatManager", "getGroupSettingsConfigs success ");
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "getGroupSettingsConfigs error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //群聊设置-消息免打扰
    public void changeGroupMessageReceiveStatus(final String groupId, final boolean isChecked, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // Config type 1 uses inverted values: isChecked true sends "0" and false sends "1". This
        // is the same encoding setMessageReceiveConfig uses for private chat and getChatConfig
        // reads back. The cached session's isOpen changes only after the server accepts, and only
        // if the group is cached.
        final GroupChatConfig config = new GroupChatConfig();
        config.setType(1);
        if (isChecked) {//打开
            config.setValue("0");
        } else {
            config.setValue("1");
        }
        config.setGroupId(StringUtils.parseLong(groupId));
        GroupChatConfigApi.setGroupChatConfig(config, new SetGroupChatConfigCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "changeGroupMessageReceiveStatus success " + config.toString());
                GroupInfo2 groupInfo2 = ChatSessionManager.getInstance().findSession(groupId);
                if (groupInfo2 != null) {
                    groupInfo2.isOpen = isChecked;
                }
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "changeGroupMessageReceiveStatus error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //群聊设置非群管理邀请需要审核
    public void changeGroupInviteApproval(final String groupId, final boolean isNeed, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // Config type 2 is not inverted: isNeed true sends "1" and false sends "0". On success the
        // cached session's isLocked follows isNeed.
        final GroupChatConfig config = new GroupChatConfig();
        config.setType(2);
        if (isNeed) {//打开
            config.setValue(String.valueOf(1));
        } else {
            config.setValue(String.valueOf(0));
        }
        config.setGroupId(StringUtils.parseLong(groupId));
        GroupChatConfigApi.setGroupChatConfig(config, new SetGroupChatConfigCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "change group invite need approval success " + config.toString());
                GroupInfo2 groupInfo2 = ChatSessionManager.getInstance().findSession(groupId);
                if (groupInfo2 != null) {
                    groupInfo2.isLocked = isNeed;
                }
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "changeGroupMessageReceiveStatus error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //编辑群名称
    public void editGroupName(final String gropuId, final String groupName, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        GroupApi.updateGroupName(StringUtils.parseLong(gropuId), groupName, new UpdateGroupInfoCallback() {

            @Override
            public void onSuccess(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                    Logger.error("ChatManager", "edit group name failed, grouinfo is null ");
                } else {
                    // On success the conversation's preview text and name take the new name before
                    // the cached session is refilled from the server's GroupInfo. The listener
                    // receives the cached GroupInfo2 that findSession returned, not a new
                    // conversion.
                    String conversationId = ChatSessionManager.toGroupId(gropuId);
                    Conversation conversation = ChatSessionManager.getInstance().findConversation(conversationId);
                    if (conversation != null) {
                        conversation.lastText = groupName;
                    }
                    ChatSessionManager.getInstance().renameConversation(gropuId, groupName);
                    GroupInfo2 info2 = ChatSessionManager.getInstance().findSession(gropuId);
                    ImDataConverter.fillChatGroup(info2, groupInfo);
                    if (listener != null) {
                        listener.onResult(info2);
                    }
                    Logger.debug("ChatManager", "edit group name success ");
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "edit group name error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //编辑群头像
    public void editGroupImage(String gropuId, String imageUrl, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        GroupApi.updateGroupLogo(StringUtils.parseLong(gropuId), imageUrl, new UpdateGroupInfoCallback() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                    Logger.error("ChatManager", "edit group image failed, grouinfo is null ");
                } else {
                    // The cached session is looked up by the id in the server's reply, not by the
                    // argument string. It is refilled in place and then handed to the listener.
                    GroupInfo2 info2 = ChatSessionManager.getInstance().findSession(String.valueOf(groupInfo.getGroupId()));
                    ImDataConverter.fillChatGroup(info2, groupInfo);
                    if (listener != null) {
                        listener.onResult(info2);
                    }
                    Logger.debug("ChatManager", "edit group image success ");
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "editGroupImage error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //编辑群公告
    public void editGroupNotice(String gropuId, String notice, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        GroupApi.updateGroupAnnouncement(StringUtils.parseLong(gropuId), notice, new UpdateGroupInfoCallback() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                    Logger.error("ChatManager", "edit group notice failed, grouinfo is null ");
                } else {
                    // Same in-place refill as editGroupImage. The conversation's name and preview
                    // are not changed for a new notice.
                    GroupInfo2 info2 = ChatSessionManager.getInstance().findSession(String.valueOf(groupInfo.getGroupId()));
                    ImDataConverter.fillChatGroup(info2, groupInfo);
                    if (listener != null) {
                        listener.onResult(info2);
                    }
                    Logger.debug("ChatManager", "edit group notice success ");
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "editGroupNotice error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //编辑群标签
    public void editGroupTags(String groupId, List<String> tags, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        GroupApi.updateGroupTags(StringUtils.parseLong(groupId), tags, new UpdateGroupInfoCallback() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                    Logger.error("ChatManager", "edit group tags failed, grouinfo is null ");
                } else {
                    // Unlike the other edits, the reply is converted into a new GroupInfo2 and the
                    // cached session is not refilled.
                    GroupInfo2 info2 = ImDataConverter.toChatGroup(groupInfo);
                    if (listener != null) {
                        listener.onResult(info2);
                    }
                    Logger.debug("ChatManager", "edit group tags success ");
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "edit group tags error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取某用户的群组列表
    public void getOwnGroupList(String userId, String queryKey, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // userId is parsed and queryKey passed unchanged. The listener gets the raw FlowWrapper
        // page; a null wrapper is reported as onError(-1, null).
        GroupApi.getOwnGroupList(StringUtils.parseLong(userId), queryKey, new GetOwnGroupListCallback() {
            @Override
            public void onSuccess(FlowWrapper<ImJsonObject> flowWrapper) {
                if (flowWrapper == null) {
                    Logger.error("ChatManager", "get his groups failed, flowWrapper is null");
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(flowWrapper);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "get his groups failed  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取可邀请的成员列表
    public void getInviteList(String groupId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        GroupMemberApi.getMemberCandidates(StringUtils.parseLong(groupId), new GetMemberCandidateCallback() {
            @Override
            public void onSuccess(List<ImUser> imUsers) {
                if (imUsers == null) {
                    if (listener != null) {
                        listener.onError(-1, "");
                    }
                    Logger.error("ChatManager", "getInviteList failed, list is null ");
                } else {
                    Logger.debug("ChatManager", "getInviteList success ");
                    List<UserProfile> UserProfileList = new ArrayList<>();
                    for (int i = 0; i < imUsers.size(); i++) {
                        UserProfile userProfile = ImDataConverter.toChatUser(imUsers.get(i));
                        // Every candidate is marked offline whatever the converter set, so the
                        // invite list carries no online state.
                        userProfile.isOnline = false;
                        UserProfileList.add(userProfile);
                    }
                    if (listener != null) {
                        listener.onResult(UserProfileList);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "getInviteList error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //邀请成员加入群
    public void inviteToGroup(List<Long> memberIdsList, String groupId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // The member ids are sent as given. The returned list of group users is discarded, and the
        // listener gets onResult(null).
        GroupMemberApi.inviteMembers(StringUtils.parseLong(groupId), memberIdsList, new InviteMemberMessageCallback() {
            @Override
            public void onSuccess(List<ImGroupUser> idsList) {
                Logger.debug("ChatManager", "invite to group success ");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "invite to group error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取新的最新的用户信息
    public void getLatestUserInfo(String userId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        UserApi.getUser(StringUtils.parseLong(userId), new GetUserCallback() {
            @Override
            public void onSuccess(ImUser iu) {
                // The user is handed over unconverted and without a null check, so a null ImUser
                // arrives as onResult(null). The log line prints null in that case.
                Logger.debug("ChatManager", "getLatestUserInfo success user=" + (iu == null ? iu : iu.toString()));
                if (listener != null) {
                    listener.onResult(iu);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "getLatestUserInfo error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends any prepared ImMessage. Unlike the share senders, it calls the listener directly from
     * the send callback: the sent message on success, the server's code and message on failure.
     */
    public void sendMessage(ImMessage message, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }

        ImClientExecutor.send(message, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage im_message) {
                Logger.debug("ChatManager", "send " + im_message.toString() + " success");
                if (listener != null) {
                    listener.onResult(im_message);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, ImMessage im_message) {
                Logger.error("ChatManager", "send " + im_message.toString() + " fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //私聊 用户分享
    public void sendUserShare(String friendId, NavItem navItem, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // Builds a share addressed to friendId, with the current user from toImUser as sender.
        // Results go through the handler as what 5 or 6, so the listener runs on the looper
        // thread. If the manager was released first, or success returns no message, the listener
        // hears nothing after onLoaded.
        ImUserShareChatMessage message = new ImUserShareChatMessage();
        message.setToUid(StringUtils.parseLong(friendId));
        message.setNavItem(navItem);
        message.setUser(ChatSessionManager.getInstance().toImUser());
        ImClientExecutor.send(message, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage im_message) {
                if (im_message != null && handler != null) {
                    Logger.debug("ChatManager", "send " + im_message.toString() + " success");
                    Message message = handler.obtainMessage(5);
                    message.obj = listener;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, ImMessage im_message) {
                if (handler != null) {
                    Logger.error("ChatManager", "send " + im_message.toString() + " fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                    Message message = handler.obtainMessage(6);
                    message.obj = listener;
                    handler.sendMessage(message);
                }
            }
        });
    }

    //群聊 群分享
    public void sendGroupShare(String groupId, NavItem navItem, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // Same routing through what 5 and 6 as sendUserShare, with the share addressed to the
        // parsed group id instead of a user.
        ImGroupShareChatMessage message = new ImGroupShareChatMessage();
        message.setGroupId(StringUtils.parseLong(groupId));
        message.setNavItem(navItem);
        message.setUser(ChatSessionManager.getInstance().toImUser());
        ImClientExecutor.send(message, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage im_message) {
                if (im_message != null && handler != null) {
                    Logger.debug("ChatManager", "send " + im_message.toString() + " success");
                    Message message = handler.obtainMessage(5);
                    message.obj = listener;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, ImMessage im_message) {
                if (handler != null) {
                    Logger.error("ChatManager", "send " + im_message.toString() + " fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                    Message message = handler.obtainMessage(6);
                    message.obj = listener;
                    handler.sendMessage(message);
                }
            }
        });
    }

    //私聊进入/离开
    public void switchSingleChat(String friendId, boolean isEnter) {
        // Enter notices are always sent. Leave notices are skipped once the manager is
        // uninitialized, because unInit2 has closed the executor by then. Both sends only log
        // their outcome.
        if (isEnter) {
            ImUserOnChatMessage imUserOnChatMessage = new ImUserOnChatMessage();
            imUserOnChatMessage.setTargetUid(StringUtils.parseLong(friendId));
            ImClientExecutor.send(imUserOnChatMessage, new ImMessageSendCallback() {
                @Override
                public void onSuccess(ImMessage message) {
                    Logger.debug("ChatManager", "enterSingleChat " + message.toString() + " success");
                }

                @Override
                public void onError(ErrorResponse errorResponse, ImMessage message) {
                    Logger.error("ChatManager", "enterSingleChat " + message.toString() + " fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                }
            });
        } else {
            if (!inited) {
                return;
            }
            ImUserLeaveChatMessage imUserLeaveChatMessage = new ImUserLeaveChatMessage();
            imUserLeaveChatMessage.setTargetUid(StringUtils.parseLong(friendId));
            ImClientExecutor.send(imUserLeaveChatMessage, new ImMessageSendCallback() {
                @Override
                public void onSuccess(ImMessage message) {
                    Logger.debug("ChatManager", "leaveSingleChat " + message.toString() + " success");
                }

                @Override
                public void onError(ErrorResponse errorResponse, ImMessage message) {
                    Logger.error("ChatManager", "leaveSingleChat " + message.toString() + " fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                }
            });
        }
    }

    //群聊进入/离开
    public void switchGroupChat(String groupdId, boolean isEnter) {
        // Mirrors switchSingleChat for a group: enter is always sent, leave only while inited, and
        // outcomes are only logged.
        if (isEnter) {
            ImUserOnGroupChatMessage imUserOnGroupChatMessage = new ImUserOnGroupChatMessage();
            imUserOnGroupChatMessage.setGroupId(StringUtils.parseLong(groupdId));
            ImClientExecutor.send(imUserOnGroupChatMessage, new ImMessageSendCallback() {
                @Override
                public void onSuccess(ImMessage message) {
                    Logger.debug("ChatManager", "enterGroupChat " + message.toString() + " success");
                }

                @Override
                public void onError(ErrorResponse errorResponse, ImMessage message) {
                    Logger.error("ChatManager", "enterGroupChat " + message.toString() + " fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                }
            });
        } else {
            if (!inited) {
                return;
            }
            ImUserLeaveGroupChatMessage imUserLeaveGroupChatMessage = new ImUserLeaveGroupChatMessage();
            imUserLeaveGroupChatMessage.setGroupId(StringUtils.parseLong(groupdId));
            ImClientExecutor.send(imUserLeaveGroupChatMessage, new ImMessageSendCallback() {
                @Override
                public void onSuccess(ImMessage message) {
                    Logger.debug("ChatManager", "leaveGroupChat " + message.toString() + " success");
                }

                @Override
                public void onError(ErrorResponse errorResponse, ImMessage message) {
                    Logger.error("ChatManager", "leaveGroupChat " + message.toString() + " fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                }
            });
        }
    }

    //获取房间列表
    public void getOnlineRooms(String userId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // The NavItemListResponse is passed to the listener unconverted and without a null check.
        GroupMemberApi.getOnlineRooms(StringUtils.parseLong(userId), new GetOnlineRoomsCallback() {
            @Override
            public void onSuccess(NavItemListResponse navItemListResponse) {
                Logger.debug("ChatManager", "getOnlineRooms success ");
                if (listener != null) {
                    listener.onResult(navItemListResponse);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "getOnlineRooms error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取黑名单
    public void getBlacklist(final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        ChatBlacklistApi.getChatBlacklist(new GetChatBlacklistCallback() {
            @Override
            public void onSuccess(List<ImUser> imUsers) {
                List<UserProfile> userList;
                // Each blocked ImUser is converted with toChatUser. The blacklist is not cached
                // here, so every call asks the server.
                if (imUsers == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                    Logger.error("ChatManager", "get blacklist failed, list is null");
                } else {
                    userList = new ArrayList<>();
                    for (int i = 0; i < imUsers.size(); i++) {
                        userList.add(ImDataConverter.toChatUser(imUsers.get(i)));
                    }
                    Logger.debug("ChatManager", "get blacklist success");
                    if (listener != null) {
                        listener.onResult(userList);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "get blacklist  error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //设置黑名单
    public void changeBlacklist(boolean isAdded, String friendId, ImListener listener) {
        // isAdded true blocks friendId and false unblocks it. Both paths call onLoaded themselves.
        if (isAdded) {
            addToBlacklist(friendId, listener);
        } else {
            removeFromBlacklist(friendId, listener);
        }
    }

    //移出黑名单
    public void removeFromBlacklist(final String friendId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // Success carries no data and changes nothing local; the listener gets onResult(null).
        ChatBlacklistApi.removeFromBlacklist(StringUtils.parseLong(friendId), new RemoveChatBlacklistCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "remove " + friendId + " from blacklist success");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "remove blacklist  error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //加入黑名单
    public void addToBlacklist(final String friendId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // Mirrors removeFromBlacklist. No contact or conversation is changed locally.
        ChatBlacklistApi.addToBlacklist(StringUtils.parseLong(friendId), new AddChatBlacklistCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "add to blackLisst " + friendId + " success");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "add to blacklist  error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //私聊设置
    public void setChatConfig(final ChatConfig chatConfig, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // The ChatConfig is sent exactly as the caller built it; setMessageReceiveConfig is one
        // such caller. Success carries no data.
        ChatConfigApi.setChatConfig(chatConfig, new SetChatConfigCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "set chat config success " + chatConfig.toString());
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "set chatconfig failed  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });

    }

    //获取私人设置配置
    public void getChatConfig(final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        ChatConfigApi.getChatConfig(new GetChatConfigCallback() {
            @Override
            public void onSuccess(List<ChatConfig> configs) {
                if (configs == null) {
                    Logger.error("ChatManager", "get chatfonfigs failed ,list is null");
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                } else {
                    Logger.debug("ChatManager", "get chat configs success");
                    // Reduces the config list to one flag. It starts true and turns false if any
                    // entry has type 1 and value "1". Example: [{type 1, "0"}] gives true; [{type
                    // 2, "1"}, {type 1, "1"}] gives false; an empty list gives true.
                    boolean isReceiveMessage = true;
                    for (ChatConfig config : configs) {
                        if (config.getType() == 1 && config.getValue().equals("1")) {
                            isReceiveMessage = false;
                        }
                    }
                    if (listener != null) {
                        listener.onResult(isReceiveMessage);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "get chatfonfigs  error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //私聊设置-消息免打扰
    public void setMessageReceiveConfig(boolean b, ImListener listener) {
        // b true sends "0" and false sends "1", matching getChatConfig, which reports false for
        // "1". onLoaded is raised inside setChatConfig.
        ChatConfig config = new ChatConfig();
        config.setType(1);
        if (b) {//打开
            config.setValue("0");
        } else {
            config.setValue("1");
        }
        setChatConfig(config, listener);
    }

    //申请加入群
    public void applyJoinGroup(final String groupId, final String msg, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // msg is sent unchanged with the join request. Success carries no data, and the group list
        // cache is not touched.
        GroupMemberApi.joinGroup(StringUtils.parseLong(groupId), msg, new JoinGroupCallback() {

            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "apply group:" + groupId + " success");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "apply group:" + groupId + " error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //同意申请
    public void agreeApply(final String recordId, final ImListener listener) {
        // Like getGroupChatConfigs, this skips onLoaded. The record id is passed as a string,
        // without parsing.
        UserRelationApi.agreeRelationAudit(recordId, new AuditUserRelationCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "agree apply message: " + recordId + " success");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "agree apply message  error  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //获取在线的好友
    public void getOnlineMutualFriends(final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // The converted users go only to the listener; unlike getContactList, the contact cache is
        // not replaced.
        FriendApi.getMutualFriends(new GetFriendsCallback() {
            @Override
            public void onSuccess(List<ImUser> userList) {
                List<UserProfile> friendList;
                if (userList == null) {
                    Logger.error("ChatManager", "get online mutual friends failed ,list is null");
                    if (listener != null) {
                        listener.onError(-1, null);
                    }
                } else {
                    friendList = new ArrayList<>();
                    Logger.debug("ChatManager", "get online mutual friends success");
                    for (ImUser iu : userList) {
                        friendList.add(ImDataConverter.toChatUser(iu));
                    }
                    if (listener != null) {
                        listener.onResult(friendList);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "get online mutual friends failed,  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //邀请好友观麦
    public void inviteToMicRoom(String roomId, String userIds, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // userIds must hold exactly one numeric id: the invited user.
        MicRoomApi.inviteTypeOne(StringUtils.parseLong(userIds), StringUtils.parseInt(roomId), new SimpleCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "invite someone to mic room success");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "invite someone to mic room failed,  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    //邀请群观麦
    public void inviteGroupToMicRoom(String groupId, String roomId, final ImListener listener) {
        if (listener != null) {
            listener.onLoaded();
        }
        // Here the group id is parsed as a long and the room id as an int, as in inviteToMicRoom.
        MicRoomApi.inviteTypeTwo(StringUtils.parseLong(groupId), StringUtils.parseInt(roomId), new SimpleCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("ChatManager", "invite group to mic room success");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Logger.error("ChatManager", "invite group to mic room failed,  code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                if (listener != null) {
                    listener.onError(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * Compares against 401 only, so 403 or the -1 used for null payloads returns false.
     */
    public static boolean isUnauthorized(int code) {
        return code == 401;
    }

    /**
     * Handles an incoming mic-room invite. While RtcService reports an active session, the invite
     * is not queued: event 38 is posted if a dialog is counted, and the count and pending list are
     * cleared. Otherwise the invite is upserted into the pending messages, and either a dialog is
     * shown when none is counted, or event 37 is posted.
     */
    private void handleInvite(final ChatMessage msg) {
        if (msg == null) {
            return;
        }

        if (RtcService.RTCSTATUS.active) {
            if (inviteDialogCount > 0) {
                RxBusHelper.post2(new BusEvent(38, null));
            }
            resetInviteState();
        } else {
            ChatSessionManager.getInstance().upsertPendingMessage(msg);
            if (inviteDialogCount == 0) {
                // Showing the dialog needs a live activity. With no reference, or a collected one,
                // nothing is shown, the count stays 0, and the invite remains pending.
                WeakReference<Activity> ref = KasConfigManager.getInstance().activityRef;
                if (ref != null && ref.get() != null) {
                    Activity activity = ref.get();
                    // The count rises only after show returns. If the current activity is not a
                    // FragmentActivity, the cast fails, the exception is swallowed and the count
                    // stays 0, so the next invite tries again. Example: a first invite shows the
                    // dialog and the count becomes 1; a second invite is queued and posts event
                    // 37.
                    try {
                        final FragmentActivity fragmentActivity = (FragmentActivity) activity;
                        IMGangupInviteDialog IMGangupInviteDialog = new IMGangupInviteDialog();
                        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                        IMGangupInviteDialog.show(fm, "micRoomInvite");
                        inviteDialogCount++;
                    } catch (Exception ignore) {
                    }
                }
            } else {
                RxBusHelper.post2(new BusEvent(37, null));
            }
        }
    }

    /**
     * Public counterpart of the reset in handleInvite. After it, the next invite opens a new
     * dialog, and every pending invite is dropped.
     */
    public void resetInviteState() {
        inviteDialogCount = 0;
        ChatSessionManager.getInstance().clearPendingMessages();
    }

    public List<ChatMessage> getCachedChats() {
        // Returns the pending invites held in ChatSessionManager. handleInvite adds to them and
        // resetInviteState empties them.
        return ChatSessionManager.getInstance().getPendingMessages();
    }

    public void changeChatState(String id, boolean isPrivateChat) {
        // Wipes local chat data of one kind. isPrivateChat true clears the private chat cache and
        // false the group message map; the database rows for id are cleared with the same flag.
        // Voice deletion is queued on the IO thread and may still be running when unread counts
        // are zeroed and events 21 and 33 are posted.
        if (isPrivateChat) {
            ChatSessionManager.getInstance().clearChats();
        } else {
            ChatSessionManager.getInstance().clearMessageMap();
        }

        ChatDatabaseManager.getInstance().clearUserData(id, isPrivateChat);

        // delete cached voice files in the background
        RxExecutor.action(EventThread.IO, new ActionCallback() {
            @Override
            public void call(Object... params) {
                // Both voice directories are removed if they exist: the one on external storage
                // and the one under the app cache directory. Every cached voice file goes,
                // whatever isPrivateChat or id say.
                File voiceDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvebex/miroro/im/voice");
                File vioceInternal = new File(KasConfigManager.application.getCacheDir() + "/jalvebex/miroro/im/voice");
                if (voiceDir.exists()) {
                    FileUtils.deleteFile(voiceDir.getAbsolutePath());
                }
                if (vioceInternal.exists()) {
                    FileUtils.deleteFile(vioceInternal.getAbsolutePath());
                }
            }
        });

        //去掉未读未读数量
        ChatSessionManager.getInstance().markAllRead();
        // The count is read back after markAllRead and posted with event 21, so subscribers get
        // the total ChatSessionManager reports rather than an assumed zero.
        int count = ChatSessionManager.getInstance().getUnreadCount();
        RxBusHelper.post2(new BusEvent(21, count));

        RxBusHelper.post2(new BusEvent(33, null));
    }
}
