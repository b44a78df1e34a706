package com.jalvebex.miroro.im.session;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.base.bus.events.BusEvent;
import com.jalvebex.miroro.data.RoomInfo;
import com.jalvebex.miroro.database.ChatDatabaseManager;
import com.jalvebex.miroro.im.message.content.NavContent;
import com.jalvebex.miroro.im.message.content.RichTextContent;
import com.jalvebex.miroro.im.model.BaseUser;
import com.jalvebex.miroro.im.model.ChatMessage;
import com.jalvebex.miroro.im.model.Conversation;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.im.voice.ImUtils;
import com.jalvebex.miroro.im.widget.floatwindow.FloatIMIconMgr;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;

public class ChatSessionManager {
    private static ChatSessionManager instance;
    private UserProfile currentUser;//当前账号
    private List<UserProfile> contacts = new ArrayList<UserProfile>();
    private Map<String, UserProfile> contactCache = new HashMap<String, UserProfile>();
    private List<GroupInfo2> sessions = new ArrayList<GroupInfo2>();
    private ArrayList<Conversation> conversations = new ArrayList<Conversation>();
    private Map<String, List<ChatMessage>> messageMap = new HashMap<String, List<ChatMessage>>();
    private List<ChatMessage> pendingMessages;
    private int unreadCount = 0;
    private boolean initialized = false;//是否加载过对话列表
    private long pendingCount = 0;//消息个数，用于决定是否立即写入数据库
    private boolean autoSave = true;
    private boolean active = true;//false once the IM client is closed: late messages are dropped
    private boolean chatVisible = true;//false while the IM home shows the chat: new messages then leave the floating icon's badge alone

    public static ChatSessionManager getInstance() {
        if (null == instance) {
            synchronized (ChatSessionManager.class) {
                if (null == instance) {
                    instance = new ChatSessionManager();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        if (null != instance) {
            instance.release();
            instance = null;
        }
    }


    private ChatSessionManager() {
        RoomInfo info = LoginManager.getInstance().getUser();
        if (info != null) {
            currentUser = new UserProfile(String.valueOf(info.startTime));
            currentUser.image = info.avatar;
            currentUser.name = info.anchorName;
            currentUser.signature = info.subtitle;
            currentUser.gender = info.streamUrl;
            currentUser.level = 1;
            currentUser.isOnline = false;
        }
    }

    private void release() {
        if (null != contacts) {
            contacts.clear();
            contacts = null;
        }
        if (null != contactCache) {
            contactCache.clear();
            contactCache = null;
        }
        if (null != sessions) {
            sessions.clear();
            sessions = null;
        }
        if (null != conversations) {
            conversations.clear();
            conversations = null;
        }
        if (null != messageMap) {
            messageMap.clear();
            messageMap = null;
        }
        if (null != pendingMessages) {
            pendingMessages.clear();
            pendingMessages = null;
        }
        initialized = false;
        currentUser = null;
        pendingCount = 0;
        unreadCount = 0;
    }

    public UserProfile getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserProfile user) {
        currentUser = user;
    }

    public ImUser toImUser() {
        if (null == currentUser)
            return null;
        ImUser user = new ImUser();
        user.setNickname(currentUser.name);
        user.setAvatar(currentUser.image);
        user.setUid(StringUtils.parseLong(currentUser.id));
        return user;
    }

    public UserProfile findContact(String id) {
        if (null == contacts) {
            contacts = new ArrayList<UserProfile>();
        }
        for (UserProfile item : contacts) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    public UserProfile getOrCreateContact(String id) {
        UserProfile user = findContact(id);
        if (null == user) {
            user = contactCache.get(id);
            if (null == user) {
                user = new UserProfile(id);
                contactCache.put(id, user);
            }
        }
        return user;
    }

    /**
     * 直接将新用户插入到联系人列表，绕过缓存区
     */
    public void insertContact(UserProfile contact) {
        if (null == contact) {
            return;
        }
        if (null == contacts) {
            contacts = new ArrayList<UserProfile>();
        }
        for (UserProfile item : contacts) {
            if (item.id.equals(contact.id)) {
                contacts.remove(item);
                break;
            }
        }
        int pos = 0;
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).level != 1) {
                pos = i;
                break;
            }
        }
        contacts.add(pos, contact);
    }

    public void cacheContact(UserProfile contact) {
        if (null == contact) {
            return;
        }
        UserProfile cache = findContact(contact.id);
        if (null == cache) {
            contactCache.put(contact.id, contact);
        }
    }

    public void clearContacts() {
        if (null != contacts)
            contacts.clear();
    }

    public void addContact(UserProfile contact) {
        if (null == contact) {
            return;
        }
        if (null == contacts) {
            contacts = new ArrayList<UserProfile>();
        }
        contacts.add(contact);
    }

    public List<UserProfile> getContacts() {
        if (null == contacts) {
            contacts = new ArrayList<UserProfile>();
        }
        return this.contacts;
    }

    public void renameConversation(String id, String name) {
        String uid = PrefsManager.getInstance().getUserId();
        ChatDatabaseManager.getInstance().updateConversationName(uid, id, name);
    }

    /**
     * 查找组，有多个相同id时取最后一个
     */
    public GroupInfo2 findSession(String id) {
        GroupInfo2 group = null;
        if (null == sessions) {
            sessions = new ArrayList<GroupInfo2>();
        }
        for (GroupInfo2 item : sessions) {
            if (item.id.equals(id)) {
                group = item;
            }
        }
        return group;
    }

    public void clearSessions() {
        if (null != sessions)
            sessions.clear();
    }

    public void addSession(GroupInfo2 group) {
        if (null == group) {
            return;
        }
        if (null == sessions) {
            sessions = new ArrayList<GroupInfo2>();
        }
        sessions.add(group);
    }

    public List<GroupInfo2> getSessionList() {
        if (null == sessions) {
            sessions = new ArrayList<GroupInfo2>();
        }
        return this.sessions;
    }

    public static String toGroupId(String id) {
        if (!id.startsWith("group_")) {
            id = "group_" + id;
        }
        return id;
    }

    public static String fromGroupId(String id) {
        if (id.startsWith("group_")) {
            id = id.substring(6);
        }
        return id;
    }

    public static String toSystemId(String id) {
        return "system_" + id;
    }

    /**
     * 用户的会话id: the uid itself, except the system account 100, whose chat is the system one
     */
    public static String resolveUserId(String uid) {
        return "100".equals(uid) ? toSystemId(uid) : uid;
    }

    public static String fromSystemId(String id) {
        if (id.startsWith("system_")) {
            id = id.substring(7);
        }
        return id;
    }

    /**
     * 清理对话框内消息
     */
    public void clearConversationMessages(String sessionid) {
        if (StringUtils.isEmpty(sessionid)) {
            return;
        }
        for (Conversation item : conversations) {
            if (item.id.equals(sessionid)) {
                if (item.messages == null) {
                    item.messages = new ArrayList<ChatMessage>();
                } else {
                    item.messages.clear();
                }
                break;
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setChatVisible(boolean visible) {
        this.chatVisible = visible;
    }

    /**
     * The IM home's chat is left (true): the conversations and the messages kept so far are
     * written to the local database, which the next load of the conversation list reads.
     */
    public void setChatSuspended(boolean suspended) {
        if (suspended && initialized) {
            saveConversations(true);
        }
    }

    /**
     * 清空所有对话框内消息
     */
    public void clearChats() {
        initConversationList2();
        for (Conversation item : conversations) {
            clearConversationMessages(item.id);
        }
    }

    /**
     * 全部标为已读
     */
    public void markAllRead() {
        initConversationList2();
        for (Conversation item : conversations) {
            item.unreadCount = 0;
        }
        unreadCount = 0;
        FloatIMIconMgr tip = FloatIMIconMgr.getInstance();
        if (tip != null) {
            tip.setUnreadCount(0);
        }
    }

    /**-----------------对话框列表----------------------------------------*/
    public List<Conversation> getConversations() {
        initConversationList2();
        return conversations;
    }

    public Conversation findConversation(String id) {
        initConversationList2();
        return ImUtils.findMemberById(conversations, id);
    }

    public void loadConversations() {
        initialized = false;
        if (null != conversations)
            conversations.clear();
        unreadCount = 0;
        if (null != LoginManager.getInstance() && LoginManager.getInstance().getUser() != null) {
            String uid = LoginManager.getInstance().getUser().startTime + "";
            conversations = ChatDatabaseManager.getInstance().getConversationsWithMessages(uid, 15);
            if (null == conversations) {
                conversations = new ArrayList<Conversation>();
            }
            ensureSystemConversation();
            conversations.get(0).isTop = true;
            initialized = true;
        }
        for (Conversation item : conversations) {
            unreadCount += item.unreadCount;
        }
    }

    /**
     * 确定系统消息,并置顶
     */
    private void ensureSystemConversation() {
        String systemid = toSystemId("100");
        if (conversations.size() == 0) {
            Conversation item = new Conversation(systemid);
            item.type = 3;
            item.lastText = KasConfigManager.application.getResources().getString(R.string.app_name);
            conversations.add(item);
        } else {
            Conversation first = conversations.get(0);
            if (!first.id.equals(systemid)) {
                Conversation item = new Conversation(systemid);
                item.type = 3;
                item.lastText = KasConfigManager.application.getResources().getString(R.string.app_name);
                conversations.add(0, item);
            }
        }
    }

    public void addConversation(Conversation conv) {
        if (null == conv) {
            return;
        }
        initConversationList2();
        ImUtils.insertMember(conversations, conv);
    }


    public void removeConversation(String id) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        initConversationList2();
        for (Conversation item : conversations) {
            if (item.id.equals(id)) {
                unreadCount -= item.unreadCount;
                item.unreadCount = 0;
                conversations.remove(item);
                break;
            }
        }
        if (null == LoginManager.getInstance() || LoginManager.getInstance().getUser() == null
                ) {
            return;
        }
        String uid = LoginManager.getInstance().getUser().startTime + "";
        ChatDatabaseManager.getInstance().deleteConversation(uid, id);
    }

    public int getUnreadCountOf(String id) {
        Conversation conv = findConversation(id);
        if (null != conv)
            return conv.unreadCount;
        return 0;
    }

    public void clearUnread(String id) {
        Conversation conv = findConversation(id);
        if (null != conv) {
            unreadCount -= conv.unreadCount;
            conv.unreadCount = 0;
            FloatIMIconMgr tip = FloatIMIconMgr.getInstance();
            if (tip != null) {
                tip.setUnreadCount(unreadCount);
            }
        }
    }

    private void initConversationList2() {
        if (!initialized) {
            Logger.debug("ChatSessionManager", "initConversationList()<----");
            if (null == conversations || conversations.size() == 0) {
                if (null != LoginManager.getInstance() && LoginManager.getInstance().getUser() != null) {
                    String uid = LoginManager.getInstance().getUser().startTime + "";
                    conversations = ChatDatabaseManager.getInstance().getConversationsWithMessages(uid, 15);
                    if (null == conversations) {
                        conversations = new ArrayList<Conversation>();
                    }
                    //确定系统消息
                    ensureSystemConversation();
                    initialized = true;
                }
            } else {
                Conversation first = conversations.get(0);
                String sessionid = toSystemId("100");
                if (!first.id.equals(sessionid)) {
                    Conversation item = new Conversation(sessionid);
                    item.type = 3;
                    item.lastText = KasConfigManager.application.getResources().getString(R.string.app_name);
                    conversations.add(0, item);
                }
                initialized = true;
            }
            for (Conversation item : conversations) {
                unreadCount += item.unreadCount;
            }
            Logger.debug("ChatSessionManager", "initConversationList()---->");
        }
    }

    public int getUnreadCount() {
        initConversationList2();
        return unreadCount;
    }


    /**
     * 缓存消息，累计到100条时写入数据库
     */
    public void addPendingMessage(ChatMessage msg) {
        if (null == msg)
            return;
        String sessionid = msg.targetId;
        if (StringUtils.isEmpty(sessionid))
            return;
        if (null == messageMap) {
            messageMap = new HashMap<String, List<ChatMessage>>();
        }
        List<ChatMessage> list = messageMap.get(sessionid);
        if (null == list) {
            list = new ArrayList<ChatMessage>();
            list.add(msg);
            messageMap.put(sessionid, list);
        } else {
            list.add(msg);
        }
        ++pendingCount;
        if (pendingCount >= 100) {
            if (autoSave) {
                saveConversations(true);
            } else {
                saveConversationsFlagged(true);
            }
        }
    }

    public void addMessagesFor(String sessionid, List<ChatMessage> messages) {
        if (StringUtils.isEmpty(sessionid) || StringUtils.isEmptyList(messages))
            return;
        if (null == messageMap) {
            messageMap = new HashMap<String, List<ChatMessage>>();
        }
        List<ChatMessage> list = messageMap.get(sessionid);
        if (null == list) {
            list = new ArrayList<ChatMessage>();
            list.addAll(messages);
            messageMap.put(sessionid, list);
        } else {
            list.addAll(messages);
        }
        pendingCount += messages.size();
        if (pendingCount >= 100) {
            if (autoSave) {
                saveConversations(true);
            } else {
                saveConversationsFlagged(true);
            }
        }
    }

    /**
     * 添加一批消息到内存中
     */
    public void addMessages(LinkedHashMap<String, ArrayList<ChatMessage>> map) {
        if (!active || null == map || map.size() == 0) {
            return;
        }
        for (Map.Entry<String, ArrayList<ChatMessage>> entry : map.entrySet()) {
            String sessionId = entry.getKey();
            ArrayList<ChatMessage> messages = entry.getValue();
            if (StringUtils.isEmptyList(messages)) {
                continue;
            }
            BaseUser target = null;
            ChatMessage msg = messages.get(0);
            int sourceType = msg.sourceType;
            int messageType = msg.type;

            if (sourceType == 1) {
                target = messageType == 1 ? msg.target : msg.sender;
                addMessagesFor(sessionId, messages);
            }
            //群组, GroupInfo
            else if (sourceType == 2) {
                target = msg.target;
                addMessagesFor(sessionId, messages);
            }
            //系统
            else if (sourceType == 3) {
                target = msg.sender;
            }
            if (null == target) {
                continue;
            }
            Conversation conv = ChatSessionManager.getInstance().findConversation(sessionId);
            if (null == conv) {
                conv = new Conversation(sessionId);
                conv.type = sourceType;
                conv.draft = target.image;
                conv.lastText = target.name;
                ChatSessionManager.getInstance().addConversation(conv);
            }
            boolean lastNew = false;
            for (ChatMessage item : messages) {
                if (item.isNew) {
                    conv.unreadCount++;
                    ++unreadCount;
                    lastNew = true;
                }
                if (item.sourceType == 3) {
                    if (conv.messages == null) {
                        conv.messages = new ArrayList<ChatMessage>();
                    }
                    mergeMessage(item, conv.messages);
                } else {
                    conv.messages.add(item);
                }
            }
            if (lastNew && chatVisible) {
                FloatIMIconMgr tip = FloatIMIconMgr.getInstance();
                if (tip != null) {
                    tip.setUnreadCount(unreadCount);
                }
            }
        }
    }

    /**
     * 系统消息按metaTargetKey合并，相同的替换旧消息，否则追加
     */
    private void mergeMessage(ChatMessage msg, List<ChatMessage> list) {
        boolean found = false;
        RichTextContent richcontent = (RichTextContent) msg.content;
        NavItem navItem = richcontent.navItem;
        if (null == richcontent.navItem)
            return;
        if (StringUtils.isEmpty(navItem.getMetaTargetKey())) {
            list.add(msg);
            addPendingMessage(msg);
        } else {
            for (int i = list.size() - 1; i >= 0; i--) {
                ChatMessage item = list.get(i);
                RichTextContent richcontentItem = (RichTextContent) item.content;
                if (richcontentItem.navItem == null) {
                    continue;
                }

                String itemMetaTargetKey = richcontentItem.navItem.getMetaTargetKey();
                if (StringUtils.isEmpty(itemMetaTargetKey)) {
                    continue;
                }
                if (itemMetaTargetKey.equals(navItem.getMetaTargetKey())) {
                    msg.localId = item.localId;//校对localid，便于replace
                    msg.messageId = item.messageId;//校对id，便于更新数据库id索引
                    list.set(i, msg);
                    found = true;
                    addPendingMessage(msg);
                    RxBusHelper.sendEvent(new BusEvent(29, null));
                    break;
                }
            }
            if (!found) {
                list.add(msg);
                addPendingMessage(msg);
            }
        }
    }

    /**
     * 获取消息列表
     */
    private Map<String, List<ChatMessage>> getMessageMap() {
        return this.messageMap;
    }

    public void clearMessageMap() {
        if (messageMap == null) {
            messageMap = new HashMap<String, List<ChatMessage>>();
        } else {
            messageMap.clear();
        }
        pendingCount = 0;
    }

    /**
     * 将系统消息写入本地，并清空缓存的消息
     */
    public void flushMessages() {
        if (null == messageMap || messageMap.isEmpty()) {
            return;
        }
        String id = toSystemId("100");
        List<ChatMessage> list = messageMap.get(id);
        if (!StringUtils.isEmptyList(list)) {
            ChatDatabaseManager.getInstance().saveMessages(PrefsManager.getInstance().getUserId(), id, list);
        }
        messageMap.clear();
        pendingCount = 0;
    }

    public void setAutoSave(boolean bCheck) {
        autoSave = bCheck;
    }

    /**
     * 写入本地
     */
    public void saveConversations(boolean addPending) {
        ChatDatabaseManager.getInstance().saveConversations(PrefsManager.getInstance().getUserId(),
                ChatSessionManager.getInstance().getConversations(),
                ChatSessionManager.getInstance().getMessageMap(), addPending, 15, false);
        ChatSessionManager.getInstance().clearMessageMap();
    }

    private void saveConversationsFlagged(boolean addPending) {
        ChatDatabaseManager.getInstance().saveConversations(PrefsManager.getInstance().getUserId(),
                ChatSessionManager.getInstance().getConversations(),
                ChatSessionManager.getInstance().getMessageMap(), addPending, 15, true);
        ChatSessionManager.getInstance().clearMessageMap();
    }

    /**
     * 按发送者id或metaTargetKey替换已有消息，否则追加
     */
    public void upsertPendingMessage(ChatMessage message) {
        if (null == pendingMessages) {
            pendingMessages = new ArrayList<ChatMessage>();
            pendingMessages.add(message);
            return;
        }
        String id = message.sender.id;
        String metaTargetKey = ((NavContent) message.content).navItem.getMetaTargetKey();
        for (int i = 0; i < pendingMessages.size(); i++) {
            ChatMessage item = pendingMessages.get(i);
            String itemId = item.sender.id;
            if (!StringUtils.isEmpty(itemId) && itemId.equals(id)) {
                pendingMessages.set(i, message);
                return;
            }

            String itemMetaTargetKey = ((NavContent) item.content).navItem.getMetaTargetKey();
            if (!StringUtils.isEmpty(itemMetaTargetKey) && itemMetaTargetKey.equals(metaTargetKey)) {
                pendingMessages.set(i, message);
                return;
            }
        }
        pendingMessages.add(message);
    }

    /**
     * 单条消息写入本地，已有的按localId更新
     */
    public void updateMessage(ChatMessage message) {
        ChatDatabaseManager.getInstance().saveMessages(PrefsManager.getInstance().getUserId(),
                message.targetId, Collections.singletonList(message));
    }

    public void clearPendingMessages() {
        if (!StringUtils.isEmptyList(pendingMessages)) {
            pendingMessages.clear();
        }
    }

    public List<ChatMessage> getPendingMessages() {
        return pendingMessages;
    }
}
