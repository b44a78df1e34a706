/*
 * Keeps the in-memory tree of the signed-in user's chat conversations and fills it from the IM
 * client through the NormalChatBridge callbacks. Incoming messages are grouped into a map keyed by
 * conversation id. They are then merged into leaves under category composites that hang off the
 * "all" root, and queued for saving; flushMessages later hands the queued messages to
 * IMDatabaseManager in one batch. Share messages of certain nav types are sent to invitation and
 * mic-agree dialogs instead, shown one at a time with the rest held in two lists and two counters.
 * The singleton is built lazily, and release() flushes and clears all of this before dropping it.
 */
package tv.miroro.athena;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.util.SparseArrayCompat;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.toolkit.antiaddiction.AntiAddictionHelper;
import tv.miroro.athena.toolkit.bridge.IMBridge;
import tv.miroro.athena.toolkit.mic.MicInviteController;
import tv.miroro.athena.ui.dialog.IMMicAgreeDialog;
import tv.miroro.athena.ui.dialog.IMInvitationDialog;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Main;
import tv.miroro.basis.router.facade.business.Record;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import com.hwangjr.rxbus.thread.EventThread;
import tv.miroro.im.client.message.ImMessage;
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
import tv.miroro.im.client.message.category.user.im.ImUserLiveStatusMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.toolkit.bridge.NormalChatBridge;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor;
import tv.miroro.zues.utils.IOUtils;
import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.zues.ZuesConstants;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

/**
 * Conversations are indexed twice: composites by category key and leaves by session id, while the
 * tree itself hangs off rootConversation. Code that decides whether a conversation is new
 * (getLeaf, updateConversationsFromMessages) checks only the leaves map, not the tree.
 */
public class ChatSessionManager implements NormalChatBridge {
    private static final String TAG = "ChatSessionManager";

    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a reference to a partly constructed instance.
     */
    private static volatile ChatSessionManager instance;

    /**
     * Turns a relation value into a category key for resolveCategory: 0 gives "stranger", 1 gives
     * "all", and any other value falls back to "stranger" through the default passed to get.
     */
    private static final SparseArrayCompat<String> categoryNames = new SparseArrayCompat<>(2);

    static {
        categoryNames.put(0, "stranger");
        categoryNames.put(1, "all");
    }

    // ===== Conversation state =====
    private volatile boolean conversationsLoaded = false;
    /**
     * Category key to composite. The constructor and reloadConversations make sure "all" maps to
     * rootConversation; getOrCreateComposite adds entries and deleteConversation removes them
     * through removeComposite.
     */
    private final ArrayMap<String, ConversationComposite> composites = new ArrayMap<>();
    /**
     * Session id to leaf. It is used both to find a conversation by id and to decide whether an
     * incoming conversation is new; entries leave only through removeLeaf or a full clear.
     */
    private final HashMap<String, ConversationLeaf> leaves = new HashMap<>();

    // ===== Dialog queues =====
    private final List<KasImMessage> shareMessages = new ArrayList<>();
    /**
     * Mic-agree messages that arrived while a dialog was open. queueAgreeMessage appends and
     * pollAgreeMessage takes from the front, so they are shown in arrival order.
     */
    private final List<KasImMessage> agreeMessageQueue = new ArrayList<>();
    /**
     * Raised only inside the branch of tryShowInvitation that requires it to be 0, so it only ever
     * goes from 0 to 1; clearInvitationState sets it back to 0.
     */
    private int invitationShownCount = 0;
    /**
     * Like the invitation counter, raised only by showMicAgreeDialog after it has returned early
     * for any value above 0, so it is 0 or 1. While it is 1, dispatchShareMessage stores share
     * messages instead of opening an invitation.
     */
    private int agreeDialogShownCount = 0;

    // ===== Unsaved message cache =====
    private static final int FLUSH_THRESHOLD = 500;
    /**
     * Compared with FLUSH_THRESHOLD in addUnsavedMessage. reset() and the threshold flush in
     * addUnsavedMessage set it back to 0.
     */
    private int unsavedMessageCount = 0;
    /**
     * Messages waiting to be written, grouped by conversation id. Access is synchronized on the
     * map itself because addUnsavedMessage runs from callbacks and from executor tasks, while
     * flushMessages moves everything out in one step.
     */
    private final ArrayMap<String, List<KasImMessage>> unsavedMessages = new ArrayMap<>();
    /**
     * Image messages recorded by handleImageChat, grouped by conversation id and passed to
     * saveConversations as a separate map on the next flush.
     */
    private final ArrayMap<String, List<KasImMessage>> imageSendMessages = new ArrayMap<>();

    /**
     * Top composite of the tree, keyed "all". Its children are what flushMessages saves and trims,
     * and its unreadCount is what getUnreadCount returns.
     */
    private final ConversationComposite rootConversation = new ConversationComposite("all");

    /**
     * Registering the root under "all" matters: otherwise getOrCreateComposite("all") would build
     * a second "all" composite and attach it under "all".
     */
    private ChatSessionManager() {
        rootConversation.unreadCount = 0;
        putComposite("all", rootConversation);
    }

    /** True for an empty uid and for a special conversation id (system, Tencent, stranger ...), which no user has. */
    public static boolean isInvalidUid(String uid) {
        return Utils.isEmpty(uid) || ChatSessionCore.isSpecialConversation(uid);
    }

    // ===== Lifecycle =====
    public static ChatSessionManager getInstance() {
        // Double-checked locking: the unsynchronized test keeps the common path lock-free, and the
        // second test inside the lock stops two threads that both saw null from building two
        // instances.
        if (instance == null) {
            synchronized (ChatSessionManager.class) {
                if (instance == null) {
                    instance = new ChatSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resets the current instance under the class lock and then nulls the field, so the next
     * getInstance call starts with empty, unloaded state. Lambdas that call getInstance() when
     * they run will then see that new instance.
     */
    public static void release() {
        if (instance != null) {
            synchronized (ChatSessionManager.class) {
                if (instance != null) {
                    instance.reset();
                    instance = null;
                }
            }
        }
    }

    private void reset() {
        // The flush must come first: it snapshots unsavedMessages, imageSendMessages and the
        // root's children before the maps below are cleared. With (false, false) no messages are
        // trimmed, and the write is queued through IMDatabaseManager.subscribeAsync.
        flushMessages(false, false);
        composites.clear();
        leaves.clear();
        conversationsLoaded = false;
        agreeMessageQueue.clear();
        shareMessages.clear();
        unsavedMessageCount = 0;
        unsavedMessages.clear();
        imageSendMessages.clear();
    }

    // ===== NormalChatBridge callbacks =====

    @Override
    public void onClear() {
        // Puts the "100" conversation in place first so the tree is not empty while the load runs;
        // loadConversations returns at once if a load has already finished.
        ensureSystemConversation();
        loadConversations();
    }

    @Override
    public void onRefresh() {
        // Dropping the singleton flushes pending messages, and the next getInstance caller gets a
        // fresh manager that has to load again.
        release();
    }

    @Override
    public void onMessages(List<ImMessage> messages) {
        // Each message is routed by its type string and then checked with instanceof, so a message
        // whose type string and class disagree is skipped. Handlers either add a converted message
        // to messagesMap or start a side task; unknown types are ignored.
        if (Utils.isEmpty(messages)) return;

        Map<String, ArrayList<KasImMessage>> messagesMap = new HashMap<>(5);
        for (ImMessage imMessage : messages) {
            String imType = imMessage.getType();
            if (Utils.isEmptyText(imType)) continue;

            switch (imType) {
                case "ImChatBarrierMessage":
                    if (imMessage instanceof ImChatBarrierMessage) {
                        ImChatBarrierMessage message = (ImChatBarrierMessage) imMessage;
                        // Besides being grouped like a chat message, a barrier message with
                        // non-empty extra info is posted as event 12 with that text.
                        ChatSessionCore.receiveBarrierMessage(message, messagesMap);
                        if (!Utils.isEmptyText(message.getExtraInfo())) {
                            RxBusHelper.post(new IMMessageEvent(12, message.getExtraInfo()));
                        }
                    }
                    break;
                case "ImUserAudioChatMessage":
                    if (imMessage instanceof ImUserAudioChatMessage) {
                        ChatSessionCore.receiveAudioMessage((ImUserAudioChatMessage) imMessage, messagesMap);
                    }
                    break;
                case "ImUserImageChatMessage":
                    if (imMessage instanceof ImUserImageChatMessage) {
                        ImUserImageChatMessage imageMsg = (ImUserImageChatMessage) imMessage;
                        // When syncSelfWithMessage is true the image is not added to messagesMap.
                        // handleImageChat instead updates the matching outgoing message already in
                        // the leaf and records the image for saving, on the executor.
                        if (IMUtils.syncSelfWithMessage(imageMsg)) {
                            DefaultTaskExecutor.getInstance().execute(() -> getInstance().handleImageChat(imageMsg));
                        } else {
                            ChatSessionCore.receiveImageMessage(imageMsg, messagesMap);
                        }
                    }
                    break;
                case "ImUserTextChatMessage":
                    if (imMessage instanceof ImUserTextChatMessage) {
                        ChatSessionCore.receiveTextMessage((ImUserTextChatMessage) imMessage, messagesMap);
                    }
                    break;
                case "ImUserUnSupportChatMessage":
                    if (imMessage instanceof ImUserUnSupportChatMessage) {
                        ChatSessionCore.receiveUnsupportedMessage((ImUserUnSupportChatMessage) imMessage, messagesMap);
                    }
                    break;
                case "ImUserAssistantChatMessage":
                    if (imMessage instanceof ImUserAssistantChatMessage) {
                        handleSystemMessage((ImUserAssistantChatMessage) imMessage, messagesMap);
                    }
                    break;
                case "ImUserChatNotifyClearMessage":
                    KasLog.debug(TAG, "ImUserChatNotifyClearMessage:" + imMessage.toString());
                    if (imMessage instanceof ImUserChatNotifyClearMessage) {
                        final ImUserChatNotifyClearMessage msg = (ImUserChatNotifyClearMessage) imMessage;
                        // Handled on the executor through getInstance(), so it acts on whichever
                        // instance exists when the task runs, not the one that received the
                        // message.
                        runInBackground(() -> getInstance().onChatNotifyClear(msg));
                    }
                    break;
                case "ImQqverifyNotifyMessage":
                    if (imMessage instanceof ImQqverifyNotifyMessage) {
                        handleQqVerifyMessage((ImQqverifyNotifyMessage) imMessage);
                    }
                    break;
                case "ImUserTencentChatMessage":
                    if (imMessage instanceof ImUserTencentChatMessage) {
                        handleTencentMessage((ImUserTencentChatMessage) imMessage, messagesMap);
                    }
                    break;
                case "ImUserShareChatMessage":
                    if (imMessage instanceof ImUserShareChatMessage) {
                        handleShareMessage((ImUserShareChatMessage) imMessage, messagesMap);
                    }
                    break;
                default:
                    break;
            }
        }
        // The tree update and event 1 run in one task, so listeners of event 1 receive the map
        // only after the leaves reflect it. Event 1 is posted even when every message was diverted
        // and the map is empty.
        runInBackground(() -> {
            getInstance().updateConversationsFromMessages(messagesMap);
            RxBusHelper.post(new IMMessageEvent(1, messagesMap));
        });
    }

    @Override
    public void onHistoryMessages(List<ImMessage> messages) {
        if (Utils.isEmpty(messages)) return;

        // If the Record service is null, type 501 share messages are still dispatched, but the
        // collected ordinary messages are dropped, because only record.addMessages consumes them.
        final Record record = Router.getInstance().getService(Record.class);
        ImUserShareChatMessage closeChatMsg = null;
        List<ImMessage> normalMessages = new ArrayList<>();
        for (ImMessage message : messages) {
            if (message instanceof ImUserShareChatMessage) {
                ImUserShareChatMessage shareMsg = (ImUserShareChatMessage) message;
                NavItem navItem = shareMsg.getNavItem();
                // Expects getNavItem() to be non-null. Type 501 goes to the invitation flow unless
                // the record is in history-message mode. For type 700 only the last one in the
                // batch is kept, for the level check below. Every other message, share or not, is
                // collected for the record.
                if (navItem.getType() == 501) {
                    if (!(record != null && record.isHistoryMsg())) {
                        final ImUserShareChatMessage msg = shareMsg;
                        runInBackground(() -> dispatchShareMessage(KasImMessage.createShareMessage(msg)));
                    }
                } else if (navItem.getType() == 700) {
                    closeChatMsg = shareMsg;
                } else {
                    normalMessages.add(message);
                }
            } else {
                normalMessages.add(message);
            }
        }
        if (closeChatMsg != null) {
            NavItem navItem = closeChatMsg.getNavItem();
            int currentLevel = navItem.getCurrentLevel();
            // Only a positive level opens the level-up dialog; 0 or below is ignored.
            if (currentLevel > 0) {
                runInBackground(() -> ChatManager.getImBridge().showLevelUpDialog(currentLevel));
            }
        }
        if (!Utils.isEmpty(normalMessages)) {
            runInBackground(() -> {
                if (record != null) {
                    record.addMessages(normalMessages);
                }
            });
        }
    }

    @Override
    public void onConversations(Map<String, ArrayList<KasImMessage>> conversations) {
        // Same two steps as the end of onMessages, but run on the caller's thread instead of the
        // executor.
        updateConversationsFromMessages(conversations);
        RxBusHelper.post(new IMMessageEvent(1, conversations));
    }

    @Override
    public void onLiveStatus(ImUserLiveStatusMessage imMessage) {
        // All three conditions are needed to open a chat: the message is present, its user is
        // online, and its notify flag is set. A missing IM bridge silently skips it.
        if (imMessage != null && imMessage.getUser().isOnline() && imMessage.isNotify()) {
            IMBridge bridge = ChatManager.getImBridge();
            if (bridge != null) {
                bridge.openContactChat(KasImContact.fromImUser(imMessage.getUser()));
            }
        }
    }

    // ===== System message handling =====

    private void handleSystemMessage(ImUserAssistantChatMessage message,
                                     Map<String, ArrayList<KasImMessage>> messagesMap) {
        NavItem navItem = message.getNavItem();
        // Assistant messages with no nav item, or with a nav type that IMUtils.isCustomNavType
        // accepts, are dropped. The rest become system messages and go into messagesMap through
        // ChatSessionCore.addToConversation.
        if (navItem != null && !IMUtils.isCustomNavType(navItem)) {
            KasLog.debug(TAG, "receive system msg: " + message.toString());
            KasImMessage imMessage = KasImMessage.createSystemMsg(message);
            ChatSessionCore.addToConversation(messagesMap, imMessage);
        }
    }

    private void handleQqVerifyMessage(ImQqverifyNotifyMessage message) {
        KasLog.debug(TAG, "receive qq auth message : " + message.toString());
        // Only hands the verification content to the IM bridge on the executor; nothing is added
        // to the conversation tree or to messagesMap.
        runInBackground(() -> ChatManager.getImBridge().showQqVerify(message.getContent()));
    }

    private void handleTencentMessage(ImUserTencentChatMessage message,
                                      Map<String, ArrayList<KasImMessage>> messagesMap) {
        KasLog.debug(TAG, "receive tencent msg:" + message.toString());
        // Grouped like any chat message; if it lands in the "200" conversation,
        // updateConversationsFromMessages later merges it by meta target key instead of appending
        // it.
        KasImMessage imMessage = KasImMessage.createTencentMsg(message);
        ChatSessionCore.addToConversation(messagesMap, imMessage);
    }

    private void handleShareMessage(ImUserShareChatMessage message,
                                    Map<String, ArrayList<KasImMessage>> messagesMap) {
        KasLog.debug(TAG, "receive share msg: " + message.toString());
        final Record record = Router.getInstance().getService(Record.class);
        // The history-play flag is read once per message. The switch then decides by the nav type
        // of the converted body. Only the default branch reaches messagesMap, so nav types 6, 7,
        // 11, 12, 302 to 305, 600 and 700 never appear as chat messages.
        boolean isHistoryPlay = record != null && record.isHistoryPlay();
        final KasImMessage imMessage = KasImMessage.createShareMessage(message);
        NavItem navItem = ((ShareMessageBody) imMessage.mMessageBody).mItem;
        switch (navItem.getType()) {
            case 6:
                // Type 6 is acted on only when mMsgDirect is 2. During history play it is re-sent
                // to onHistoryMessages as a one-element list. There, type 6 is neither 501 nor
                // 700, so it goes to record.addMessages instead of the invitation flow. The break
                // inside the if skips the dispatch below.
                if (imMessage.mMsgDirect == 2) {
                    if (isHistoryPlay) {
                        List<ImMessage> list = new ArrayList<>();
                        list.add(message);
                        onHistoryMessages(list);
                        break;
                    }
                    runInBackground(() -> dispatchShareMessage(imMessage));
                }
                break;
            case 7:
                // Types 7 and 12 differ only in the tracked event id. Both open or queue the
                // mic-agree dialog, and both are ignored entirely during history play.
                if (!isHistoryPlay) {
                    runInBackground(() -> {
                        CSFeedbackMgr.getInstance().trackEvent("45");
                        showMicAgreeDialog(imMessage);
                    });
                }
                break;
            case 11:
                // Type 11 goes to MicInviteController whether or not history play is on.
                runInBackground(() -> MicInviteController.getInstance().addInvite(imMessage));
                break;
            case 12:
                if (!isHistoryPlay) {
                    runInBackground(() -> {
                        CSFeedbackMgr.getInstance().trackEvent("68");
                        showMicAgreeDialog(imMessage);
                    });
                }
                break;
            // Listed explicitly so these types do not fall into default and show up as
            // conversation messages.
            case 302:
            case 303:
            case 304:
            case 305:
                break;
            case 600:
                runInBackground(() -> AntiAddictionHelper.handleAddictionMessage(message));
                break;
            case 700:
                // Reads the level from the raw message's nav item; the rule is the same as in
                // onHistoryMessages, with only levels above 0 shown.
                NavItem closeNav = message.getNavItem();
                int currentLevel = closeNav.getCurrentLevel();
                if (currentLevel > 0) {
                    runInBackground(() -> ChatManager.getImBridge().showLevelUpDialog(currentLevel));
                }
                break;
            default:
                ChatSessionCore.addToConversation(messagesMap, imMessage);
                break;
        }
    }

    /**
     * While a mic-agree dialog is open the share message is only stored. showNextAgreeMessage
     * later calls tryShowInvitation(null) once the agree queue is empty, and that shows the stored
     * messages. Otherwise the message goes straight to tryShowInvitation.
     */
    private void dispatchShareMessage(KasImMessage message) {
        NavItem navItem = ((ShareMessageBody) message.mMessageBody).mItem;
        if (navItem.getType() == 6) {
            CSFeedbackMgr.getInstance().trackEvent("42");
        }
        if (agreeDialogShownCount > 0) {
            getInstance().addShareMessage(message);
        } else {
            tryShowInvitation(message);
        }
    }

    /**
     * When the Record service reports marked, history-message or room-history state, pending share
     * messages are discarded rather than kept for later, and event 9 is posted if a dialog is
     * open. Otherwise the message is merged in by addShareMessage. The first pending message opens
     * IMInvitationDialog, and later ones only post event 8. A null argument just rechecks the
     * pending list.
     */
    private void tryShowInvitation(@Nullable KasImMessage imMessage) {
        Record record = Router.getInstance().getService(Record.class);
        boolean mark = record != null && record.isMarked();
        boolean isHistoryMsg = record != null && record.isHistoryMsg();
        boolean isRoomHistory = record != null && record.isRoomHistory();

        if (mark || isHistoryMsg || isRoomHistory) {
            if (invitationShownCount > 0) {
                RxBusHelper.post(new IMMessageEvent(9, null));
            }
            clearInvitationState();
            return;
        }

        if (imMessage != null) {
            getInstance().addShareMessage(imMessage);
        }

        if (!Utils.isEmpty(getInstance().getShareMessages())) {
            if (invitationShownCount == 0) {
                Main main = Router.getInstance().getService(Main.class);
                if (main != null) {
                    Activity activity = main.getTopActivity();
                    // If the top activity is not a FragmentActivity nothing is shown and the
                    // counter stays 0, so the next call tries to open the dialog again with the
                    // messages still pending.
                    if (activity instanceof FragmentActivity) {
                        FragmentActivity fa = (FragmentActivity) activity;
                        new IMInvitationDialog().show(fa.getSupportFragmentManager(), "IMInvitationDialog");
                        invitationShownCount++;
                    }
                }
            } else {
                RxBusHelper.post(new IMMessageEvent(8, null));
            }
        }
    }

    /**
     * Zeroing the counter lets the next share message open a new dialog; the pending share
     * messages are dropped with it.
     */
    public void clearInvitationState() {
        invitationShownCount = 0;
        getInstance().clearShareMessages();
    }

    // ===== Agree dialog management =====

    private void showMicAgreeDialog(KasImMessage imMessage) {
        // The report is sent on every call, even when the message is then queued or dropped. The
        // queue check comes before the history check, so a queued message is tested against the
        // record state only when it is polled and passed back here.
        CSFeedbackMgr.report("1003", "1003", "110");
        if (invitationShownCount > 0 || agreeDialogShownCount > 0) {
            getInstance().queueAgreeMessage(imMessage);
            return;
        }

        Record record = Router.getInstance().getService(Record.class);
        boolean mark = record != null && record.isMarked();
        boolean isHistoryMsg = record != null && record.isHistoryMsg();
        boolean isRoomHistory = record != null && record.isRoomHistory();
        // In marked or history state the message is dropped, not queued.
        if (mark || isHistoryMsg || isRoomHistory) {
            return;
        }

        final Main main = Router.getInstance().getService(Main.class);
        if (main != null) {
            Activity activity = main.getTopActivity();
            if (activity instanceof FragmentActivity) {
                FragmentActivity fa = (FragmentActivity) activity;
                IMMicAgreeDialog.newInstance(imMessage).show(fa.getSupportFragmentManager(), "micRoomAgree");
                // The counter rises only when a dialog was actually shown; with no
                // FragmentActivity on top the message is lost and the counter stays 0.
                agreeDialogShownCount++;
            }
        }
    }

    /**
     * Zeroes the counter and also empties the queue, so queued agree messages are lost. Showing
     * the next queued one through showNextAgreeMessage needs the counter at 0 with the queue still
     * intact.
     */
    public void resetAgreeState() {
        agreeDialogShownCount = 0;
        getInstance().clearAgreeQueue();
    }

    /**
     * Takes the oldest queued agree message. If agreeDialogShownCount or invitationShownCount is
     * still above 0, showMicAgreeDialog puts it straight back at the end of the queue. With
     * nothing queued, control passes to any pending share messages.
     */
    public void showNextAgreeMessage() {
        KasImMessage next = getInstance().pollAgreeMessage();
        if (next != null) {
            showMicAgreeDialog(next);
        } else {
            tryShowInvitation(null);
        }
    }

    /**
     * Events 9 and 11 go out only for dialogs that are open, and before the counters are zeroed,
     * because the checks read those counters.
     */
    public void resetPendingDialogs() {
        getInstance().clearAgreeQueue();
        getInstance().clearShareMessages();
        if (invitationShownCount > 0) {
            RxBusHelper.post(new IMMessageEvent(9, null));
        }
        if (agreeDialogShownCount > 0) {
            RxBusHelper.post(new IMMessageEvent(11, null));
        }
        resetAgreeState();
        clearInvitationState();
    }

    // ===== Threading =====

    private void runInBackground(Runnable runnable) {
        // Every side task in this class goes through this one DefaultTaskExecutor; tasks that call
        // getInstance() resolve the singleton when they run.
        DefaultTaskExecutor.getInstance().execute(runnable);
    }

    // ===== Category resolution =====

    public String resolveCategory(String sessionId, int relation) {
        // Order of precedence: the ids "100" and "200" always map to "all"; otherwise an explicit
        // relation wins over the stored leaf. Relation -1 means the existing leaf's parent is
        // used, and an unknown session stays "stranger". Examples: ("123", 1) gives "all"; ("123",
        // 7) gives "stranger"; ("123", -1) with a leaf whose parentKey is "all" gives "all".
        String category = "stranger";
        if ("200".equals(sessionId) || "100".equals(sessionId)) {
            category = "all";
        } else if (relation != -1) {
            category = categoryNames.get(relation, "stranger");
        } else {
            ConversationLeaf leaf = leaves.get(sessionId);
            if (leaf != null) {
                category = leaf.parentKey != null ? leaf.parentKey : "stranger";
            }
        }
        return category;
    }

    // ===== Conversation initialization =====

    @SuppressLint("CheckResult")
    private void loadConversations() {
        // The flag is set only when a load finishes, not when it starts. With no user info nothing
        // happens and the flag stays false, so a later call tries again.
        if (conversationsLoaded) return;

        final IMUserInfo userInfo = ChatSessionCore.getUserInfo();
        if (userInfo != null) {
            KasLog.debug(TAG, "initConversationList()<----");

            // getConversationList2 runs on RxJava's single scheduler, and the tree is rebuilt on
            // the Android main thread. The returned Disposable is not kept, which is why
            // CheckResult is suppressed.
            Single.just(userInfo)
                    .map(info -> IMDatabaseManager.getInstance().getConversationList2(info.uid, "all", 15))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ims -> {
                                // The root's children are cleared first so a load does not
                                // duplicate entries. Rows with an empty parentKey are skipped. A
                                // composite gets its own children reattached before it is attached
                                // to its parent.
                                rootConversation.getChildren().clear();
                                for (AbstractConversation conversation : ims) {
                                    if (Utils.isEmptyText(conversation.parentKey)) continue;
                                    if (conversation instanceof ConversationLeaf) {
                                        conversation.attachTo(conversation.parentKey);
                                    } else if (conversation instanceof ConversationComposite) {
                                        ((ConversationComposite) conversation).reattachChildren();
                                        conversation.attachTo(conversation.parentKey);
                                    }
                                }
                                // The "100" check runs after the stored conversations are
                                // attached, so it sees the loaded order. Events 3 and 6 are posted
                                // and chat settings are fetched before the flag is set.
                                ensureSystemConversation();

                                RxBusHelper.post(new IMMessageEvent(3, null));
                                RxBusHelper.post(new IMMessageEvent(6, null));
                                ImApi.fetchChatSettings(null);
                                conversationsLoaded = true;
                                KasLog.debug(TAG, "initConversationList()---->");
                            }, throwable -> {
                                // On failure the tree keeps only what ensureSystemConversation
                                // adds, and the flag is still set, so later calls do not retry the
                                // load.
                                rootConversation.getChildren().clear();
                                ensureSystemConversation();
                                ImApi.fetchChatSettings(null);
                                conversationsLoaded = true;
                                KasLog.debug(TAG, "initConversationList() failed");
                            }
                    );
        }
    }

    /**
     * Only the first child of the root is examined. A new "100" leaf, named from
     * im_athena_system_name, is attached under "all" when the root is empty or its first child is
     * not a "100" leaf.
     */
    private void ensureSystemConversation() {
        List<AbstractConversation> children = rootConversation.getChildren();
        if (children.isEmpty()) {
            ConversationLeaf systemConversation = new ConversationLeaf("100");
            systemConversation.senderName = Utils.getContext().getString(R.string.im_athena_system_name);
            systemConversation.attachTo("all");
        } else {
            AbstractConversation firstConversation = children.get(0);
            if (!(firstConversation instanceof ConversationLeaf)
                    || !"100".equals(firstConversation.sessionId)) {
                ConversationLeaf systemConversation = new ConversationLeaf("100");
                systemConversation.senderName = Utils.getContext().getString(R.string.im_athena_system_name);
                systemConversation.attachTo("all");
            }
        }
    }

    // ===== Leaf management =====

    public void putLeaf(String sessionId, ConversationLeaf leaf) {
        // Replaces any leaf already stored under the same session id.
        leaves.put(sessionId, leaf);
    }

    public void removeLeaf(String sessionId) {
        leaves.remove(sessionId);
    }

    @NonNull
    public ConversationLeaf getLeaf(@NonNull String category, @NonNull String sessionId) {
        // Builds a new leaf only when the id is not in the leaves map; either way the result is
        // reattached to the given category, so it never returns null.
        boolean create = !leaves.containsKey(sessionId);
        return resolveLeaf(category, sessionId, create);
    }

    @NonNull
    private ConversationLeaf resolveLeaf(@NonNull String category, @NonNull String id, boolean addImmediately) {
        ConversationLeaf leaf;
        if (addImmediately) {
            switch (id) {
                case "100":
                    leaf = new ConversationLeaf("100");
                    leaf.senderName = Utils.getContext().getString(R.string.im_athena_system_name);
                    break;
                case "200":
                    leaf = new ConversationLeaf("200");
                    leaf.senderName = Utils.getContext().getString(R.string.im_tencent_title);
                    break;
                default:
                    KasImContact contact = ChatSessionCore.getInstance().getOrCreateContact(id);
                    leaf = new ConversationLeaf(id);
                    leaf.senderName = contact.mName;
                    leaf.displayName = contact.mImage;
                    break;
            }
        } else {
            // Callers pass false only when the leaves map holds this id; the lookup result is
            // dereferenced below without a null check.
            leaf = leaves.get(id);
        }
        // category.equals(null) is false, so a leaf with no parent is always attached here. A leaf
        // whose relation changed moves, for example from "stranger" to "all", by a detach followed
        // by an attach.
        if (!category.equals(leaf.parentKey)) {
            leaf.detach();
            leaf.attachTo(category);
        }
        return leaf;
    }

    // ===== Composite management =====

    public void putComposite(String category, ConversationComposite composite) {
        composites.put(category, composite);
    }

    public void removeComposite(String category) {
        composites.remove(category);
    }

    @NonNull
    public ConversationComposite getOrCreateComposite(String category) {
        ConversationComposite composite;
        if (composites.containsKey(category)) {
            composite = composites.get(category);
        } else {
            composite = new ConversationComposite(category);
            composites.put(category, composite);
            composite.attachTo("all");
        }
        return composite;
    }

    // ===== Queries =====

    @NonNull
    public List<ConversationLeaf> getVisibleLeaves() {
        // Drops the "100", "200" and other special ids. The order follows HashMap iteration, not
        // the display order of the tree.
        List<ConversationLeaf> list = new ArrayList<>();
        for (Map.Entry<String, ConversationLeaf> entry : leaves.entrySet()) {
            ConversationLeaf leaf = entry.getValue();
            if (!ChatSessionCore.isSpecialConversation(leaf.sessionId)) {
                list.add(leaf);
            }
        }
        return list;
    }

    @NonNull
    public List<AbstractConversation> getConversations(String category) {
        // Asking for an unknown category creates and attaches an empty composite for it as a side
        // effect.
        ConversationComposite composite = getOrCreateComposite(category);
        return composite.getChildren();
    }

    // ===== Batch refresh =====

    public void refreshAll() {
        // Calls refreshFilter on each direct child of the root only.
        List<AbstractConversation> systemConversations = rootConversation.getChildren();
        for (AbstractConversation conversation : systemConversations) {
            conversation.refreshFilter();
        }
    }

    // ===== Settings =====

    public void applySettings(LinkedHashMap<Integer, String> settings) {
        // Settings are applied in the map's insertion order, one applySetting call per entry.
        for (Map.Entry<Integer, String> entry : settings.entrySet()) {
            applySetting(entry.getKey(), entry.getValue());
        }
    }

    public void applySetting(int from, String value) {
        // The value "1" gives state 1; anything else, null included, gives 0. A missing composite
        // or child is skipped. Examples: (2, "1") calls changeState(1) on the "stranger"
        // composite; (3, "0") calls changeState(0) on the root's "200" child; any other key is
        // ignored.
        switch (from) {
            case 2:
                if (composites.containsKey("stranger")) {
                    composites.get("stranger").changeState("1".equals(value) ? 1 : 0);
                }
                break;
            case 3:
                AbstractConversation system = rootConversation.getChild("200");
                if (system != null) {
                    system.changeState("1".equals(value) ? 1 : 0);
                }
                break;
            default:
                break;
        }
    }

    // ===== Chat notify clear =====

    void onChatNotifyClear(ImUserChatNotifyClearMessage message) {
        // The target uid is turned into a string so it matches the session-id keys; an unknown
        // session does nothing.
        String sessionId = String.valueOf(message.getTargetUid());
        if (leaves.containsKey(sessionId)) {
            leaves.get(sessionId).clearUnreadCount();
        }
    }

    // ===== Conversation updates from messages =====

    void updateConversationsFromMessages(Map<String, ArrayList<KasImMessage>> conversations) {
        // For each conversation in the batch, this finds or creates its leaf in the right category
        // and refreshes its name, image and state. It then merges the messages in, counts unread
        // ones and queues every merged message for saving. Expects each map key to equal the
        // mConversation of its messages; a key whose lookup finds nothing is skipped.
        if (conversations == null || conversations.size() == 0) return;

        // Only the last message of each list is used to order the conversations.
        List<KasImMessage> latestMessages = new ArrayList<>();
        for (Map.Entry<String, ArrayList<KasImMessage>> entry : conversations.entrySet()) {
            ArrayList<KasImMessage> single = entry.getValue();
            if (single != null && single.size() != 0) {
                latestMessages.add(single.get(single.size() - 1));
            }
        }

        if (Utils.isEmpty(latestMessages)) return;

        if (latestMessages.size() > 1) {
            // Ascending by time, so the conversation with the newest last message is handled last.
            // Because each handled conversation is moved to the front below, that newest one ends
            // up first. Example: A ends at time 50 and B at 80; A is moved first, then B, giving
            // [B, A].
            Collections.sort(latestMessages, (m1, m2) -> Long.compare(m1.mTime, m2.mTime));
        }

        for (KasImMessage lastMsg : latestMessages) {
            ArrayList<KasImMessage> msgList = conversations.get(lastMsg.mConversation);
            if (Utils.isEmpty(msgList)) continue;

            KasImMessage message = msgList.get(msgList.size() - 1);
            String sessionId = message.mConversation;
            String category = resolveCategory(sessionId, message.mRelation);

            ConversationComposite composite = getOrCreateComposite(category);
            boolean isNew = !leaves.containsKey(sessionId);

            // A new leaf is built here and skips the reordering below; an existing one is reused
            // and reattached if its category changed.
            ConversationLeaf leaf = resolveLeaf(category, sessionId, isNew);

            // Names and images come from the other party. For "100" that is mFrom, for "200" it is
            // mTo, and otherwise mTo when mMsgDirect is 1 and mFrom for any other value. Empty
            // name or image fields leave the leaf's values unchanged.
            KasImUser sender;
            if ("100".equals(sessionId)) {
                sender = message.mFrom;
            } else if ("200".equals(sessionId)) {
                sender = message.mTo;
            } else {
                boolean isMine = message.mMsgDirect == 1;
                sender = isMine ? message.mTo : message.mFrom;
            }
            if (sender != null) {
                if (!Utils.isEmptyText(sender.mName)) {
                    leaf.senderName = sender.mName;
                }
                if (!Utils.isEmptyText(sender.mImage)) {
                    leaf.displayName = sender.mImage;
                }
            }

            // The leaf's state follows the settings of the batch's last message.
            leaf.changeState(message.mSettings);

            boolean unreadPlus = false;
            composite.setActiveChild(leaf);

            // "100" and "200" messages are merged by meta target key and add at most 1 unread
            // each. Other messages are always appended and add 1 when misNew. Each path queues the
            // message for saving.
            for (KasImMessage kasImMessage : msgList) {
                if ("100".equals(kasImMessage.mConversation)) {
                    int unread = mergeSystemMessage(kasImMessage, leaf);
                    if (unread > 0) {
                        leaf.addUnreadCount(unread);
                        unreadPlus = true;
                    }
                } else if ("200".equals(kasImMessage.mConversation)) {
                    int unread = mergeTencentMessage(kasImMessage, leaf);
                    if (unread > 0) {
                        leaf.addUnreadCount(unread);
                        unreadPlus = true;
                    }
                } else {
                    leaf.addMessage(kasImMessage);
                    if (kasImMessage.misNew) {
                        leaf.addUnreadCount(1);
                        unreadPlus = true;
                    }
                    addUnsavedMessage(kasImMessage);
                }
            }

            // Move the conversation in front of the other ordinary conversations, after the special ones
            if (!isNew && !ChatSessionCore.isSpecialConversation(sessionId)) {
                // pos is the index of the first non-special child, or 0 if there is none. The leaf
                // is non-special and sits at or after pos, so removing it does not shift pos.
                // Example: [100, 200, x, y] with leaf y gives pos 2 and the result [100, 200, y,
                // x].
                List<AbstractConversation> children = composite.getChildren();
                int pos = 0;
                for (int i = 0; i < children.size(); i++) {
                    if (!ChatSessionCore.isSpecialConversation(children.get(i).sessionId)) {
                        pos = i;
                        break;
                    }
                }
                children.remove(leaf);
                children.add(pos, leaf);
            }
            // Event 3 is posted at most once per conversation, and only when its unread count
            // grew.
            if (unreadPlus) {
                RxBusHelper.post(new IMMessageEvent(3, null));
            }
        }
    }

    // ===== System message merging =====

    private int mergeSystemMessage(KasImMessage message, ConversationLeaf leaf) {
        // Only a message with a SystemMessageBody and a non-null nav item is merged; any other
        // message is neither stored nor counted. With a meta target key, the leaf's messages are
        // searched from newest to oldest, and each one is expected to carry a SystemMessageBody.
        // On a match the new message takes the old _id and mMsgId and replaces it in place.
        boolean unreadPlus = false;
        List<KasImMessage> msgs = leaf.getMessages();
        KasImMessage aimMsg = message;
        if (aimMsg.mMessageBody instanceof SystemMessageBody) {
            SystemMessageBody newSysBody = (SystemMessageBody) aimMsg.mMessageBody;
            SystemMessageBody oldSysBody;
            NavItem navItem = newSysBody.mItem;
            if (newSysBody.mItem != null) {
                if (!Utils.isEmptyText(navItem.getMetaTargetKey())) {
                    boolean add = true;
                    for (int i = msgs.size() - 1; i >= 0; i--) {
                        KasImMessage oldItem = msgs.get(i);
                        oldSysBody = (SystemMessageBody) oldItem.mMessageBody;
                        if (oldSysBody.mItem != null) {
                            String oldKey = oldSysBody.mItem.getMetaTargetKey();
                            if (!Utils.isEmptyText(oldKey) && oldKey.equals(navItem.getMetaTargetKey())) {
                                aimMsg._id = oldItem._id;
                                aimMsg.mMsgId = oldItem.mMsgId;
                                msgs.set(i, aimMsg);
                                addUnsavedMessage(aimMsg);
                                add = false;
                                RxBusHelper.post(new IMMessageEvent(4, null));
                                break;
                            }
                        }
                    }
                    if (add) {
                        leaf.addMessage(aimMsg);
                        addUnsavedMessage(aimMsg);
                    }
                    // A replacement counts no unread. Example: the old message with key "k" sits
                    // at index 3, and a new misNew message with key "k" replaces index 3 and
                    // returns 0. With a fresh key it is appended and returns 1.
                    unreadPlus = add && aimMsg.misNew;
                } else {
                    leaf.addMessage(aimMsg);
                    addUnsavedMessage(aimMsg);
                    unreadPlus = aimMsg.misNew;
                }
            }
        }
        return unreadPlus ? 1 : 0;
    }

    /**
     * Same replace-or-append rule as mergeSystemMessage, for the body type of the "200"
     * conversation. Here the body is cast without an instanceof check, so every message passed in
     * and every message already in the leaf must carry that body type.
     */
    private int mergeTencentMessage(KasImMessage message, ConversationLeaf leaf) {
        boolean unreadPlus = false;
        List<KasImMessage> msgs = leaf.getMessages();
        KasImMessage aimMsg = message;
        TencentMessageBody newSysBody = (TencentMessageBody) aimMsg.mMessageBody;
        TencentMessageBody oldSysBody;
        NavItem navItem = newSysBody.mItem;
        if (newSysBody.mItem != null) {
            if (!Utils.isEmptyText(navItem.getMetaTargetKey())) {
                boolean add = true;
                for (int i = msgs.size() - 1; i >= 0; i--) {
                    KasImMessage oldItem = msgs.get(i);
                    oldSysBody = (TencentMessageBody) oldItem.mMessageBody;
                    if (oldSysBody.mItem != null) {
                        String oldKey = oldSysBody.mItem.getMetaTargetKey();
                        if (!Utils.isEmptyText(oldKey) && oldKey.equals(navItem.getMetaTargetKey())) {
                            aimMsg._id = oldItem._id;
                            aimMsg.mMsgId = oldItem.mMsgId;
                            msgs.set(i, aimMsg);
                            addUnsavedMessage(aimMsg);
                            add = false;
                            RxBusHelper.post(new IMMessageEvent(4, null));
                            break;
                        }
                    }
                }
                if (add) {
                    leaf.addMessage(aimMsg);
                    addUnsavedMessage(aimMsg);
                }
                unreadPlus = add && aimMsg.misNew;
            } else {
                leaf.addMessage(aimMsg);
                addUnsavedMessage(aimMsg);
                unreadPlus = aimMsg.misNew;
            }
        }
        return unreadPlus ? 1 : 0;
    }

    // ===== Image send handling =====

    void handleImageChat(ImUserImageChatMessage msg) {
        // Resolves the category and leaf the same way an incoming message would, and updates the
        // matching outgoing image already in the leaf. The message is recorded for saving only
        // when it is not already queued as unsaved.
        if (msg == null) return;

        String sessionId = String.valueOf(msg.getToUid());
        int relation = msg.getRelation();
        String category = resolveCategory(sessionId, relation);
        ConversationComposite composite = getOrCreateComposite(category);
        ConversationLeaf leaf = getLeaf(category, sessionId);
        leaf.changeState(msg.getSettings());

        List<KasImMessage> oldMessages = leaf.getMessages();
        updateSentImage(oldMessages, msg);

        boolean saved = false;
        // Compares the server message id with mMsgId of the unsaved messages in the same session;
        // a match means the image is already on its way to the database.
        if (unsavedMessages != null && unsavedMessages.get(sessionId) != null) {
            for (KasImMessage item : unsavedMessages.get(sessionId)) {
                if (msg.getId() == item.mMsgId) {
                    saved = true;
                    break;
                }
            }
        }
        if (!saved) {
            KasImMessage imageSendMessage = KasImMessage.createImageSendMessage(msg);
            addImageSendMessage(imageSendMessage);
        }
    }

    /**
     * Finds the first outgoing image message (mMsgType 7, mMsgDirect 1) whose mLocalId equals the
     * incoming extra info. It passes that message, the incoming message and its index to
     * IMUtils.updateImageMessageStatus, then returns true. Messages with no body or no local id
     * are skipped.
     */
    private boolean updateSentImage(List<KasImMessage> messages, ImUserImageChatMessage imMessage) {
        if (!Utils.isEmpty(messages)) {
            int len = messages.size();
            for (int j = 0; j < len; j++) {
                KasImMessage item = messages.get(j);
                if (item.mMsgType != 7 || item.mMsgDirect != 1) continue;

                ImageMessageBody oldBody = (ImageMessageBody) item.mMessageBody;
                if (oldBody == null
                        || Utils.isEmptyText(item.mLocalId)
                        || !item.mLocalId.equals(imMessage.getExtraInfo())) {
                    continue;
                }
                IMUtils.updateImageMessageStatus(item, imMessage, j);
                return true;
            }
        }
        return false;
    }

    private void addImageSendMessage(KasImMessage message) {
        // Grouped by conversation id, keeping the order in which they were added within each
        // group.
        if (imageSendMessages.containsKey(message.mConversation)) {
            List<KasImMessage> messages = imageSendMessages.get(message.mConversation);
            if (messages == null) {
                messages = new ArrayList<>();
            }
            messages.add(message);
        } else {
            List<KasImMessage> list = new ArrayList<>();
            list.add(message);
            imageSendMessages.put(message.mConversation, list);
        }
    }

    // ===== Unread count =====

    public int getUnreadCount() {
        // Reads the root's counter directly; nothing is recomputed here.
        return rootConversation.unreadCount;
    }

    // ===== Share and agree message queues =====

    void addShareMessage(KasImMessage message) {
        // A message from the same non-empty sender with the same nav type replaces the earlier
        // entry. So does one whose non-empty meta target key matches that entry's key. The first
        // entry that matches is replaced in place, and nothing else changes.
        if (!shareMessages.isEmpty()) {
            String fromId = message.mFrom.mId;
            NavItem navItem = ((ShareMessageBody) message.mMessageBody).mItem;
            int type = navItem.getType();
            String metaTargetKey = navItem.getMetaTargetKey();
            for (int i = 0; i < shareMessages.size(); i++) {
                KasImMessage existing = shareMessages.get(i);
                NavItem existingItem = ((ShareMessageBody) existing.mMessageBody).mItem;
                int existingType = existingItem.getType();
                String existingFromId = existing.mFrom.mId;
                // Replace an earlier message of the same type from the same sender
                if (!Utils.isEmptyText(existingFromId) && existingFromId.equals(fromId) && existingType == type) {
                    shareMessages.set(i, message);
                    return;
                }
                String existingKey = existingItem.getMetaTargetKey();
                if (!Utils.isEmptyText(existingKey) && existingKey.equals(metaTargetKey)) {
                    shareMessages.set(i, message);
                    return;
                }
            }
            // With no match the new message goes to the front, so the list runs newest first.
            // Example: [a] plus an unrelated b gives [b, a].
            shareMessages.add(0, message);
            return;
        }
        shareMessages.add(message);
    }

    public void clearShareMessages() {
        shareMessages.clear();
    }

    public List<KasImMessage> getShareMessages() {
        return shareMessages;
    }

    void queueAgreeMessage(KasImMessage message) {
        agreeMessageQueue.add(message);
    }

    public void clearAgreeQueue() {
        agreeMessageQueue.clear();
    }

    KasImMessage pollAgreeMessage() {
        // Returns null on an empty queue instead of throwing.
        return Utils.isEmpty(agreeMessageQueue) ? null : agreeMessageQueue.remove(0);
    }

    // ===== Message deletion =====

    public void deleteConversation(String userId, String token, String conversationId) {
        // conversationId is used as a category key, so an unknown id makes getOrCreateComposite
        // build an empty composite that is removed straight away. Each child leaves its index map
        // first, then the composite is emptied and detached. The database rows and tables go on
        // the async path, and events 4 and 6 follow.
        if (Utils.isEmptyText(conversationId)) return;

        final ChatSessionManager manager = getInstance();
        ConversationComposite composite = manager.getOrCreateComposite(conversationId);
        List<AbstractConversation> children = composite.getChildren();
        // The copy is needed because children is cleared below, while the async task still has to
        // drop one message table per removed child.
        final List<AbstractConversation> removeChildren = new ArrayList<>(children);
        for (AbstractConversation conversation : children) {
            if (conversation instanceof ConversationLeaf) {
                removeLeaf(conversation.sessionId);
            } else if (conversation instanceof ConversationComposite) {
                removeComposite(conversation.sessionId);
            }
        }
        children.clear();
        composite.detachAndClear();
        // The lambda's true return value only satisfies subscribeAsync; the three database calls
        // run in order inside one task.
        IMDatabaseManager.subscribeAsync(() -> {
            IMDatabaseManager.getInstance().deleteConversationItem(userId, token, conversationId);
            IMDatabaseManager.getInstance().dropConversationTable(userId, conversationId);
            for (AbstractConversation leaf : removeChildren) {
                IMDatabaseManager.getInstance().dropMessageTable(userId, leaf.sessionId);
            }
            return true;
        });
        RxBusHelper.post(new IMMessageEvent(4, conversationId));
        RxBusHelper.post(new IMMessageEvent(6, null));
    }

    /**
     * Requires all three arguments. token is used as the composite key, and the matching leaf
     * under it has its messages cleared with true. The session's message table is dropped even
     * when no leaf matched.
     */
    public void markConversationRead(String userId, String token, final String sessionId) {
        if (Utils.isEmptyText(userId) || Utils.isEmptyText(token) || Utils.isEmptyText(sessionId)) return;

        if (composites.containsKey(token)) {
            ConversationComposite composite = composites.get(token);
            List<AbstractConversation> children = composite.getChildren();
            for (AbstractConversation sub : children) {
                if (sessionId.equals(sub.sessionId) && sub instanceof ConversationLeaf) {
                    ((ConversationLeaf) sub).clearMessages(true);
                }
            }
        }

        // Runs on the caller's thread, unlike the asynchronous drops in deleteConversation.
        IMDatabaseManager.getInstance().dropMessageTable(userId, sessionId);
        RxBusHelper.post(new IMMessageEvent(4, sessionId));
        RxBusHelper.post(new IMMessageEvent(6, null));
    }

    @SuppressLint("CheckResult")
    public void flushMessages(boolean trim, boolean sync) {
        IMUserInfo info = ChatSessionCore.getUserInfo();
        if (info != null) {
            final IMDatabaseManager manager = IMDatabaseManager.getInstance();
            final String userId = info.uid;
            final List<AbstractConversation> conversations = new ArrayList<>();
            final ArrayMap<String, List<KasImMessage>> removeMsgs = new ArrayMap<>();
            final ArrayMap<String, List<KasImMessage>> imageMsgs = new ArrayMap<>();
            List<AbstractConversation> children = rootConversation.getChildren();
            if (trim) {
                for (AbstractConversation child : children) {
                    child.trimMessages(15);
                }
            }
            conversations.addAll(children);

            synchronized (unsavedMessages) {
                // The cast selects SimpleArrayMap.putAll; passing an ArrayMap uncast would match
                // both it and putAll(Map) and not compile. The copy and the clear happen under one
                // lock, so a concurrent addUnsavedMessage lands either in this batch or in the
                // emptied map.
                removeMsgs.putAll((SimpleArrayMap<String, List<KasImMessage>>) unsavedMessages);
                unsavedMessages.clear();
            }

            synchronized (imageSendMessages) {
                imageMsgs.putAll((SimpleArrayMap<String, List<KasImMessage>>) imageSendMessages);
                imageSendMessages.clear();
            }

            // clearLocalData relies on the synchronous path so pending messages are written before
            // the conversation data is cleared.
            if (sync) {
                manager.saveConversations(userId, conversations, removeMsgs, imageMsgs);
            } else {
                IMDatabaseManager.subscribeAsync(() -> {
                    manager.saveConversations(userId, conversations, removeMsgs, imageMsgs);
                    return true;
                });
            }
        }
    }

    public void addUnsavedMessage(KasImMessage message) {
        // Null messages and messages without a conversation id are ignored and are not counted
        // toward the threshold.
        if (message == null) return;

        String sessionId = message.mConversation;
        if (Utils.isEmptyText(sessionId)) return;

        synchronized (unsavedMessages) {
            if (unsavedMessages.containsKey(sessionId)) {
                List<KasImMessage> messages = unsavedMessages.get(sessionId);
                messages.add(message);
            } else {
                List<KasImMessage> list = new ArrayList<>();
                list.add(message);
                unsavedMessages.put(sessionId, list);
            }
        }

        // The counter is updated outside the lock. A threshold flush trims each conversation,
        // writes asynchronously, and posts event 4.
        unsavedMessageCount++;
        // For example, the 500th call since reset() or the last threshold flush triggers the flush.
        if (unsavedMessageCount >= FLUSH_THRESHOLD) {
            unsavedMessageCount = 0;
            flushMessages(true, false);
            RxBusHelper.post(new IMMessageEvent(4, null));
        }
    }

    // ===== Session management =====

    void reloadConversations() {
        // The synchronous counterpart of loadConversations: the database read runs on the calling
        // thread and no events are posted. It resets the root, both index maps and the unread
        // count first, then keeps only "all" in composites.
        IMUserInfo info = ChatSessionCore.getUserInfo();
        if (info != null) {
            rootConversation.getChildren().clear();
            conversationsLoaded = false;
            rootConversation.unreadCount = 0;
            composites.clear();
            composites.put("all", rootConversation);
            leaves.clear();

            String userId = info.uid;
            List<AbstractConversation> conversations = IMDatabaseManager.getInstance().getConversationList2(userId, "all", 15);
            for (AbstractConversation conversation : conversations) {
                if (Utils.isEmptyText(conversation.parentKey)) continue;

                if (conversation instanceof ConversationLeaf) {
                    conversation.attachTo(conversation.parentKey);
                } else if (conversation instanceof ConversationComposite) {
                    ((ConversationComposite) conversation).reattachChildren();
                    conversation.attachTo(conversation.parentKey);
                }
            }
            ensureSystemConversation();
            conversationsLoaded = true;
        }
    }

    public void clearLocalData(String userId, boolean exit) {
        // Pending messages are written synchronously before clearConversation, and the tree is
        // rebuilt from the database only after that clear. Events 3 and 6 are posted at the end.
        getInstance().flushMessages(false, true);
        IMDatabaseManager.getInstance().clearConversation(userId, exit);
        // The voice and media directories are deleted on the IO thread through RxExecutor, so the
        // reload below does not wait for file deletion.
        RxExecutor.post(null, EventThread.IO, () -> {
            //清空语音消息文件目录
            File voiceFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvebex/miroro/im/voice");
            File voicePcmFile = new File(Utils.getContext().getCacheDir() + "/jalvebex/miroro/im/voice");
            if (voiceFile.exists()) {
                IOUtils.delete(voiceFile);
            }
            if (voicePcmFile.exists()) {
                IOUtils.delete(voicePcmFile);
            }
            IOUtils.delete(new File(ZuesConstants.Storage.MEDIA_DIR));
            IOUtils.delete(new File(ZuesConstants.Storage.MEDIA_TEMP_DIR));
        });

        getInstance().reloadConversations();
        getInstance().getUnreadCount();
        RxBusHelper.post(new IMMessageEvent(3, null));
        RxBusHelper.post(new IMMessageEvent(6, null));
    }

}
