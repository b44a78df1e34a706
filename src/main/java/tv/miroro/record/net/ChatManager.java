/*
 * Keeps one chat-room state that polls the server for chat messages and the online viewer count
 * through a Handler, merges each batch into a bounded history and pushes results to registered
 * listeners. Chat polling re-arms itself one second after each reply and count polling sixty
 * seconds after, but only while the matching running flag is set. stopPolling() clears those flags
 * and the queued messages, so each chain ends after its in-flight request. The pending flags mark
 * a request in flight, so a restart does not send a second request while a reply is still due.
 * Gift messages add to a running total and to a per-nickname sum in messageMap. reset() stops
 * polling and clears the listeners, message lists, caches and room identity.
 */
package tv.miroro.record.net;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import tv.miroro.record.datastruct.ChatMessage;
import tv.miroro.record.datastruct.ChatRoomMsgList;
import tv.miroro.record.datastruct.CountInfo;
import tv.miroro.record.datastruct.PagedResult;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.SoundPlayer;

public final class ChatManager {

    private static final String TAG = ChatManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so the no-argument pollHandler below binds to the
     * Looper of the thread that first touches this class.
     */
    private static ChatManager instance = new ChatManager();

    /**
     * Holds only the messages from the latest poll, because chatCallback clears it before each
     * batch; allMessages keeps the deduplicated history, which refreshMessages() caps at 100.
     */
    public ArrayList<ChatMessage> recentMessages = null;
    public ArrayList<ChatMessage> allMessages = null;

    private boolean initialized = true;

    /**
     * Breakpoint from the last chat reply, sent with the next chat request; reset() sets it back
     * to null.
     */
    private String cursor = null;
    private long roomId = 0;
    /**
     * Nickname that each type-1 message is compared against; startChatPolling() loads it.
     */
    private String userName = null;


    public ChatMessage currentMessage = null;
    public ChatMessage lastMessage = null;

    public ArrayList<ListListener> listListeners = null;
    public ArrayList<MessageListener> messageListeners = null;
    public ArrayList<CountListener> countListeners = null;
    private ArrayList<InfoListener> infoListeners = null;

    public HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Per-nickname gift sum. The first gift message from a nickname is stored and its
     * metaInfo.level is set to its giftPoint; later gifts from that nickname add to the stored
     * message's level.
     */
    private HashMap<String, ChatMessage> messageMap = new HashMap<>();
    /**
     * The filtered full list last handed to list listeners; refreshMessages() uses it to drop the
     * filterChanged flag when a new filter yields an equal list.
     */
    private List<ChatMessage> lastEmitted;

    private boolean countRunning = false;
    private boolean chatRunning = false;
    /**
     * Each is set when its request is sent and cleared in its callback, so the start methods do
     * not queue a second request while one is in flight.
     */
    private boolean countPending = false;
    private boolean chatPending = false;
    /**
     * Running sum of giftPoint over every type-3 message that has metaInfo, since the last
     * reset().
     */
    private int totalAmount = 0;
    public int viewerCount = 0;

    /**
     * Messages whose type is in this set are left out of what list listeners receive;
     * refreshMessages() reloads it from ShaPreUtil.getLiveMsgTypes() on each call.
     */
    private Set<Integer> blockedTypes = new HashSet<>();

    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 3 fetches chat, 4 fetches the viewer count and 5 fetches the unread count. Each
            // callback re-posts its own code, so every code forms a separate polling chain.
            switch (msg.what) {
                case 3:

                    // Set before the request, so a startChatPolling() call during the round trip
                    // does not post another fetch.
                    chatPending = true;
                    RecordApi.getInstance().getChatMessages(roomId, cursor, chatCallback);
                    break;
                case 4:
                    countPending = true;
                    RecordApi.getInstance().getOnlineCount(roomId, countCallback);
                    break;
                case 5:
                    RecordApi.getInstance().getUnreadMessageCount(infoCallback);
                default:
                    break;
            }
        }
    };

    private ResultCallback<JSONObject> chatCallback = new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            chatPending = false;
            // The batch is parsed from the string under "data". recentMessages is cleared first so
            // that it holds only this reply's messages.
            final ChatRoomMsgList chatRoomMsgList = new ChatRoomMsgList(json.optString("data"));
            recentMessages.clear();
            if (chatRoomMsgList.items.size() != 0) {
                // ids removes duplicates within this batch only; refreshMessages() later filters
                // out messages already in the history.
                Set<Long> ids = new HashSet<Long>();
                for (final ChatMessage msg : chatRoomMsgList.items) {
                    long id = msg.id;
                    if (!ids.contains(id)) {
                        // 区分自己和他人发的聊天消息
                        if (msg.type == 1) {
                            // A type-1 message becomes type 6 when its nickname equals userName
                            // and type 5 otherwise; with userName "a", a message from "a" becomes
                            // 6.
                            if (msg.nickname.equals(userName)) {
                                msg.type = 6;
                            }
                            else {
                                msg.type = 5;
                            }
                        }
                        else if (msg.type == 3 && msg.metaInfo != null) {
                            // Example: gifts of 10 and then 5 points leave totalAmount at 15, and
                            // the second round of listener calls receives 15.
                            totalAmount += msg.metaInfo.giftPoint;
                            // Observer 通知UI
                            if (messageListeners != null && messageListeners.size() > 0) {
                                for (MessageListener listener : messageListeners) {
                                    listener.onMessage(totalAmount, msg);
                                }
                            }
                            // 用户等级
                            if (!messageMap.containsKey(msg.nickname)) {
                                messageMap.put(msg.nickname, msg);
                                messageMap.get(msg.nickname).metaInfo.level = msg.metaInfo.giftPoint;
                            }
                            else {
                                messageMap.get(msg.nickname).metaInfo.level += msg.metaInfo.giftPoint;
                            }

                        }
                        recentMessages.add(msg);
                        ids.add(id);


                        ChatMessage.MetaInfo meta = msg.metaInfo;
                        if (meta != null && meta.tips > 0) {
                            // Any message whose metaInfo.tips is positive plays that value through
                            // SoundPlayer, whatever its type.
                            SoundPlayer.getInstance().play(meta.tips);
                        }
                    }
                    else {
                        LogUtils.error(TAG, "exist info id (" + id + "):" + msg.content);
                    }
                }
                // refreshMessages() runs only when the batch holds messages, so list listeners are
                // not called for empty polls.
                if (recentMessages.size() > 0) {
                    refreshMessages();
                }
            }
            // The breakpoint is stored even when the batch is empty, and it is sent with the next
            // request.
            cursor = chatRoomMsgList.breakpoint;
            if (chatRunning) {
                // Re-arms one second after the reply rather than at a fixed rate, so chat requests
                // never overlap.
                pollHandler.sendEmptyMessageDelayed(3, 1000);
            }

        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // A failure still clears the pending flag and keeps the one-second chain going while
            // chatRunning is set.
            chatPending = false;
            LogUtils.debug(TAG, "chat error " + errorCode + "," + msg);
            if (chatRunning) {
                pollHandler.sendEmptyMessageDelayed(3, 1000);
            }

        }
    };

    private ResultCallback<JSONObject> sendCallback = new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {

        }

        @Override
        public void onFailure(int errorCode, String msg) {
            LogUtils.debug(TAG, " sendMsgHttpHandler error  " + errorCode + "," + msg);
        }
    };

    private ResultCallback<JSONObject> countCallback = new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            countPending = false;
            // optInt gives 0 when "data" is missing or not a number, and that 0 is then pushed to
            // listeners as the count.
            int count = json.optInt("data");
            if (countListeners.size() > 0) {
                for (int i = 0; i < countListeners.size(); i++) {
                    // Listeners are called before viewerCount is updated, so reading viewerCount
                    // inside onCountChanged gives the previous value.
                    countListeners.get(i).onCountChanged(count);
                }
            }
            viewerCount = count;
            if (countRunning) {
                pollHandler.sendEmptyMessageDelayed(4, 60000);
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            countPending = false;
            if (countRunning) {
                pollHandler.sendEmptyMessageDelayed(4, 60000);
            }
        }
    };

    private ResultCallback<PagedResult<CountInfo>> infoCallback = new ResultCallback<PagedResult<CountInfo>>() {
        @Override
        public void onSuccess(PagedResult<CountInfo> result) {
            if (infoListeners != null) {
                for (InfoListener listener : infoListeners) {
                    listener.onInfoUpdated(result.data);
                }
            }

            // Unread-count polling re-arms every 1,200,000 ms (20 minutes) on success and on
            // failure, and stopPolling() does not remove code 5.
            pollHandler.sendEmptyMessageDelayed(5, 1200000);
        }

        @Override
        public void onFailure(int code, String msg) {
            pollHandler.sendEmptyMessageDelayed(5, 1200000);
        }
    };

    public interface ListListener {
        void onListChanged(boolean filterChanged, ArrayList<ChatMessage> recentMessages, ArrayList<ChatMessage> allMessages);
    }

    public interface MessageListener {
        void onMessage(int amount, ChatMessage message);
    }

    public interface CountListener {
        void onCountChanged(int count);

    }

    public interface InfoListener {
        void onInfoUpdated(CountInfo info);
    }

    /**
     * Creates all four listener lists and both message lists, so the methods below can use them
     * without null checks.
     */
    private ChatManager() {
        recentMessages = new ArrayList<ChatMessage>();
        allMessages = new ArrayList<ChatMessage>();
        listListeners = new ArrayList<ListListener>();
        countListeners = new ArrayList<CountListener>();
        messageListeners = new ArrayList<MessageListener>();
        infoListeners = new ArrayList<InfoListener>();
    }

    public static ChatManager getInstance() {
        return instance;
    }


    /**
     * Sets countRunning even while a request is pending, so that reply's callback continues the
     * 60-second chain and no extra request is sent.
     */
    public void startCountPolling() {
        if (!countRunning) {
            if (!countPending) {
                pollHandler.sendEmptyMessage(4);
            }
            countRunning = true;
        }

    }

    /**
     * Reads the room id and nickname only on a fresh start, then drops any queued chat fetch so
     * that only one chain exists.
     */
    public void startChatPolling() {
        if (!chatRunning) {
            roomId = ShaPreUtil.getInstance().getRoomId();
            userName = ShaPreUtil.getInstance().getNickname();
            pollHandler.removeMessages(3);
            if (!chatPending) {
                pollHandler.sendEmptyMessage(3);
            }
            chatRunning = true;
        }

    }

    /**
     * Only chat and count polling stop. A request in flight still completes, but its callback sees
     * its running flag false and does not re-arm.
     */
    public void stopPolling() {
        pollHandler.removeMessages(3);
        pollHandler.removeMessages(4);
        chatRunning = false;
        countRunning = false;
    }

    /**
     * Registered listeners are dropped too, so callers must add them again after a reset.
     */
    public void reset() {
        stopPolling();

        if (listListeners != null)
            listListeners.clear();
        if (countListeners != null) {
            countListeners.clear();
        }
        if (messageListeners != null)
            messageListeners.clear();
        if (infoListeners != null) {
            infoListeners.clear();
        }
        if (recentMessages != null)
            recentMessages.clear();
        if (allMessages != null)
            allMessages.clear();
        if (messageMap != null)
            messageMap.clear();
        if (bitmapCache != null)
            bitmapCache.clear();
        totalAmount = 0;
        viewerCount = 0;
        currentMessage = null;
        lastMessage = null;
        userName = null;
        roomId = 0;
        cursor = null;
    }

    /**
     * Returns null for an unknown url. Nothing in this class fills bitmapCache; entries come from
     * callers writing the public map.
     */
    public Bitmap getBitmap(String url) {
        if (bitmapCache.containsKey(url)) {
            return bitmapCache.get(url);
        }
        else {
            return null;
        }
    }

    /**
     * The reply is only logged on failure; success needs no handling here.
     */
    public void sendMessage(String content) {
        RecordApi.getInstance().sendChatMessage(roomId, content, sendCallback);
    }

    /**
     * A listener already in the list is ignored, so each is notified at most once per event.
     */
    public void addMessageListener(MessageListener listener) {
        if (!messageListeners.contains(listener))
            messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        if (messageListeners.contains(listener))
            messageListeners.remove(listener);
    }

    public void addListListener(ListListener listener) {
        if (!listListeners.contains(listener))
            listListeners.add(listener);
    }

    public void removeListListener(ListListener listener) {
        if (listListeners.contains(listener)) {
            listListeners.remove(listener);
        }
    }

    public void addCountListener(CountListener listener) {
        if (!countListeners.contains(listener))
            countListeners.add(listener);
    }

    public void removeCountListener(CountListener listener) {
        if (countListeners.contains(listener)) {
            countListeners.remove(listener);
        }
    }


    /**
     * Appends the recent messages whose id is not yet in allMessages, trims the history to the
     * newest 100, then hands both lists to list listeners with the blocked types filtered out.
     */
    public void refreshMessages() {
        ArrayList<ChatMessage> validMsgList = new ArrayList<ChatMessage>();
        for (ChatMessage recentMessage : recentMessages) {

            boolean hasMessage = false;
            for (ChatMessage allMessage : allMessages) {
                // Each recent message is checked against the whole history; the 100-message cap
                // keeps this scan short.
                if (allMessage.id == recentMessage.id) {
                    LogUtils.error(TAG, "all msg list contains recent msg id(" + recentMessage.id + "):" + recentMessage.content + ",all msg id(" + allMessage.id + "):" + allMessage.content);
                    hasMessage = true;
                    break;
                }
            }
            if (!hasMessage) {
                validMsgList.add(recentMessage);
            }

        }
        allMessages.addAll(validMsgList);
        // Example: 95 stored plus 10 new gives 105, and the sublist keeps indices 5 to 104, the
        // newest 100. The copy into tempList is needed because subList is a view and allMessages
        // is cleared before addAll.
        if (recentMessages.size() > 0 && allMessages.size() > 100) {
            ArrayList<ChatMessage> tempList = new ArrayList<>();
            tempList.addAll(allMessages);
            List<ChatMessage> messages = tempList.subList(tempList.size() - 100, tempList.size());
            allMessages.clear();
            allMessages.addAll(messages);
        }
        if (listListeners.size() > 0) {
            boolean blockedTypesChange = false;

            Set<Integer> liveMsgTypes = ShaPreUtil.getInstance().getLiveMsgTypes();
            // A change in the configured set makes this emission report filterChanged as true.
            if (!liveMsgTypes.equals(blockedTypes)) {
                blockedTypes = liveMsgTypes;
                blockedTypesChange = true;
            }

            ArrayList<ChatMessage> recentList, allList;
            // With no blocked types, the manager's own lists are passed, so listeners share
            // objects that later batches change in place; otherwise filtered copies are built.
            if (blockedTypes.isEmpty()) {
                recentList = recentMessages;
                allList = allMessages;
            }
            else {
                recentList = new ArrayList<>(recentMessages.size());
                for (ChatMessage recentMessage : recentMessages) {
                    if (!blockedTypes.contains(recentMessage.type)) {
                        recentList.add(recentMessage);
                    }
                }
                allList = new ArrayList<>(allMessages.size());
                for (ChatMessage msg : allMessages) {
                    if (!blockedTypes.contains(msg.type)) {
                        allList.add(msg);
                    }
                }
            }
            if (blockedTypesChange && lastEmitted != null && allList != null && lastEmitted.equals(allList)) {
                /*
                 * types change, lists will change
                 * if last emitted equals current displaying, no need here*/
                blockedTypesChange = false;
            }
            lastEmitted = allList;

            for (int i = 0; i < listListeners.size(); i++) {
                listListeners.get(i).onListChanged(blockedTypesChange, recentList, allList);
            }
        }
    }

    public int getTotalAmount() {
        return totalAmount;
    }

}
