package tv.miroro.record.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.datastruct.BangInfo;
import tv.miroro.record.datastruct.ChatMessage;
import tv.miroro.record.datastruct.ChatRoomMsgList;
import tv.miroro.record.datastruct.GiftInfo;

/**
 * The live room as the record bubble shows it, polled through RecordApi every few seconds
 * between startRoom and stopPolling: chat (the last 100 lines), the online count, and the energy
 * levels with their gifts.
 */
public class GiftRankManager {

    public interface GiftRankListener {
        void onStatusUpdated(RoomStatus status);

        void onRankUpdated(int type, int rank, BangInfo elec, BangInfo diamond);

        /** removedCount old lines were dropped to make room. */
        void onMessagesAppended(List<ChatMessage> messages, int removedCount);

        void onGiftsLoaded(BangInfo bangInfo, List<GiftInfo> gifts);

        void onMessagesLoaded(List<ChatMessage> messages);
    }

    public static class RoomStatus {
        public int onlineCount;
    }

    private static final int MAX_MESSAGES = 100;
    private static final long INTERVAL = 3000;
    private static GiftRankManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private GiftRankListener listener;
    private long roomId;
    private String cursor;
    private boolean polling;
    private boolean chatLoading;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            final long requestedRoomId = roomId;
            if (!chatLoading) {
                chatLoading = true;
                RecordApi.getInstance().getChatMessages(roomId, cursor, new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        chatLoading = false;
                        if (requestedRoomId == roomId) {
                            chatCallback.onSuccess(json);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        chatLoading = false;
                        chatCallback.onFailure(errorCode, msg);
                    }
                });
            }
            RecordApi.getInstance().getOnlineCount(roomId, countCallback);
            RecordApi.getInstance().getLivePoint(roomId, pointCallback);
            handler.postDelayed(this, INTERVAL);
        }
    };

    private final ResultCallback<JSONObject> chatCallback = new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            ChatRoomMsgList list = new ChatRoomMsgList(json.optString("data"));
            cursor = list.breakpoint;
            if (list.items == null || list.items.isEmpty()) {
                return;
            }
            messages.addAll(list.items);
            int removed = Math.max(0, messages.size() - MAX_MESSAGES);
            if (removed > 0) {
                messages.subList(0, removed).clear();
            }
            if (listener != null) {
                listener.onMessagesAppended(list.items, removed);
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
        }
    };

    private final ResultCallback<JSONObject> countCallback = new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            RoomStatus status = new RoomStatus();
            JSONObject data = json.optJSONObject("data");
            status.onlineCount = data == null ? json.optInt("data") : data.optInt("count");
            if (listener != null) {
                listener.onStatusUpdated(status);
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
        }
    };

    private final ResultCallback<JSONObject> pointCallback = new ResultCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            JSONObject data = json.optJSONObject("data");
            if (data == null || listener == null) {
                return;
            }
            BangInfo bang = new BangInfo();
            bang.point = data.optInt("point");
            JSONArray bangList = data.optJSONArray("bangList");
            JSONObject first = bangList == null ? null : bangList.optJSONObject(0);
            if (first != null) {
                bang.name = first.optString("name");
                bang.readyIcon = first.optString("readyIcon");
                bang.icon = first.optString("bangIcon");
            }
            ArrayList<GiftInfo> gifts = new ArrayList<GiftInfo>();
            JSONArray giftList = data.optJSONArray("giftList");
            for (int i = 0; giftList != null && i < giftList.length(); i++) {
                JSONObject object = giftList.optJSONObject(i);
                GiftInfo gift = new GiftInfo();
                gift.id = object.optInt("id");
                gift.name = object.optString("name");
                gift.desc = object.optString("desc");
                gift.iconUrl = object.optString("icon");
                gift.point = object.optInt("point");
                gifts.add(gift);
            }
            listener.onGiftsLoaded(bang, gifts);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
        }
    };

    public static synchronized GiftRankManager getInstance() {
        if (instance == null) {
            instance = new GiftRankManager();
        }
        return instance;
    }

    public void setListener(GiftRankListener listener) {
        this.listener = listener;
    }

    public List<ChatMessage> getMessages() {
        return new ArrayList<ChatMessage>(messages);
    }

    /** Polls the room; another room starts with an empty chat. */
    public void startRoom(long roomId) {
        if (roomId != this.roomId) {
            messages.clear();
            cursor = null;
            this.roomId = roomId;
        }
        if (!polling) {
            polling = true;
            handler.post(poll);
        }
    }

    public void stopPolling() {
        polling = false;
        handler.removeCallbacks(poll);
    }
}
