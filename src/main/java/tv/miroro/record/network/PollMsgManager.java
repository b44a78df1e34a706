package tv.miroro.record.network;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import tv.miroro.record.datastruct.ChatRoomMsg;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.net.RecordApi;
import tv.miroro.record.net.ResultCallback;
import tv.miroro.record.utils.ShaPreUtil;

/**
 * The streamer's chat room for the floating chat window: polls the chat (the last 100 lines)
 * and the online count through RecordApi while callbacks listen, sends lines, and keeps the
 * gift icons already loaded.
 */
public class PollMsgManager {

    public interface GetMsgCallback {
        /** removedAll: old lines were dropped, so allMsgs replaces what was shown. */
        void onMsgs(boolean removedAll, ArrayList<UserMsgInfo> list, ArrayList<UserMsgInfo> allMsgs);
    }

    public interface GetOnlinePerNumCallback {
        void onOnlinePerNum(int num);
    }

    private static final int MAX_MESSAGES = 100;
    private static final long CHAT_INTERVAL = 2000;
    private static final long ONLINE_INTERVAL = 10000;
    private static PollMsgManager instance;

    public final ArrayList<UserMsgInfo> allMsgs = new ArrayList<UserMsgInfo>();
    private final ArrayList<GetMsgCallback> msgCallbacks = new ArrayList<GetMsgCallback>();
    private final ArrayList<GetOnlinePerNumCallback> onlineCallbacks = new ArrayList<GetOnlinePerNumCallback>();
    private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String cursor;
    private boolean chatLoading;

    private final Runnable chatPoll = new Runnable() {
        @Override
        public void run() {
            if (!chatLoading) {
                chatLoading = true;
                RecordApi.getInstance().getChatMessages(ShaPreUtil.getInstance().getRoomId(), cursor, chatCallback);
            }
            handler.postDelayed(this, CHAT_INTERVAL);
        }
    };

    private final Runnable onlinePoll = new Runnable() {
        @Override
        public void run() {
            RecordApi.getInstance().getOnlineCount(ShaPreUtil.getInstance().getRoomId(), onlineCallback);
            handler.postDelayed(this, ONLINE_INTERVAL);
        }
    };

    private final ResultCallback<JSONObject> chatCallback = new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            chatLoading = false;
            ChatRoomMsg msg = new ChatRoomMsg(json.optString("data"));
            cursor = msg.breakpoint;
            if (msg.items.isEmpty()) {
                return;
            }
            allMsgs.addAll(msg.items);
            boolean removedAll = allMsgs.size() > MAX_MESSAGES;
            if (removedAll) {
                allMsgs.subList(0, allMsgs.size() - MAX_MESSAGES).clear();
            }
            for (GetMsgCallback callback : new ArrayList<GetMsgCallback>(msgCallbacks)) {
                callback.onMsgs(removedAll, msg.items, allMsgs);
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            chatLoading = false;
        }
    };

    private final ResultCallback<JSONObject> onlineCallback = new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            JSONObject data = json.optJSONObject("data");
            int num = data == null ? json.optInt("data") : data.optInt("count");
            for (GetOnlinePerNumCallback callback : new ArrayList<GetOnlinePerNumCallback>(onlineCallbacks)) {
                callback.onOnlinePerNum(num);
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
        }
    };

    public static synchronized PollMsgManager getInstance() {
        if (instance == null) {
            instance = new PollMsgManager();
        }
        return instance;
    }

    public void startChatPoll() {
        handler.removeCallbacks(chatPoll);
        handler.post(chatPoll);
    }

    public void startOnlinePoll() {
        handler.removeCallbacks(onlinePoll);
        handler.post(onlinePoll);
    }

    public void addMsgCallback(GetMsgCallback callback) {
        if (!msgCallbacks.contains(callback)) {
            msgCallbacks.add(callback);
        }
    }

    /** The chat poll stops with the last listener. */
    public void removeMsgCallback(GetMsgCallback callback) {
        msgCallbacks.remove(callback);
        if (msgCallbacks.isEmpty()) {
            handler.removeCallbacks(chatPoll);
        }
    }

    public void addOnlinePerNumCallback(GetOnlinePerNumCallback callback) {
        if (!onlineCallbacks.contains(callback)) {
            onlineCallbacks.add(callback);
        }
    }

    public void removeOnlinePerNumCallback(GetOnlinePerNumCallback callback) {
        onlineCallbacks.remove(callback);
        if (onlineCallbacks.isEmpty()) {
            handler.removeCallbacks(onlinePoll);
        }
    }

    /** Sends a chat line; it comes back with the next poll. */
    public void sendMsg(String content) {
        RecordApi.getInstance().sendChatMessage(ShaPreUtil.getInstance().getRoomId(), content, null);
    }

    public Bitmap getBitmap(String url) {
        return bitmaps.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        bitmaps.put(url, bitmap);
    }
}
