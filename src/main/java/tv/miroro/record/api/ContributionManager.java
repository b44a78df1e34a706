package tv.miroro.record.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.datastruct.GiftLevel;
import tv.miroro.record.utils.UserManager;

/**
 * The live room's chat and gift energy, polled from the API while a room is set: chat lines
 * (chat/get.htm, from the last cursor on), the energy value with its levels and the gifts that
 * reached them (api/live-point/get.htm), and the online count. Types the user filtered out
 * (UserManager.getFilterSet) are not shown.
 */
public class ContributionManager {

    public interface ContributionListener {
        void onCoinUpdate(ContributionUpdate update);

        void onGiftUpdate(int coins, int progress, GiftLevel currentLevel, GiftLevel nextLevel);

        /** mode 0 appends to what was shown. */
        void onMessagesAdded(List<DanmuItem> newMessages, int mode);

        void onGiftReceived(GiftLevel currentLevel, List<GiftInfo> gifts);

        void onMessagesReplaced(List<DanmuItem> messages);
    }

    /** The room's online count. */
    public static class ContributionUpdate {
        public int count;
    }

    /** A user who sent gifts, with the energy points he gave. */
    public static class ContributionItem {
        public long uid;
        public String nickname;
        public String avatar;
        public int point;
    }

    private static final int MAX_MESSAGES = 200;
    private static final long POLL_INTERVAL = 3000;
    private static ContributionManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<DanmuItem> messages = new ArrayList<DanmuItem>();
    private final LinkedHashMap<Long, DanmuItem> danmuUsers = new LinkedHashMap<Long, DanmuItem>();
    private final LinkedHashMap<Long, ContributionItem> giftUsers = new LinkedHashMap<Long, ContributionItem>();
    private final ArrayList<GiftInfo> pendingGifts = new ArrayList<GiftInfo>();
    private ContributionListener listener;
    private long roomId;
    private String cursor;
    private int coins;
    private GiftLevel currentLevel;
    private boolean polling;
    private boolean chatLoading;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            fetchMessages(false);
            refresh();
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public static synchronized ContributionManager getInstance() {
        if (instance == null) {
            instance = new ContributionManager();
        }
        return instance;
    }

    /** Starts polling the room; a new room starts with an empty chat. */
    public void setRoomId(long roomId) {
        if (roomId != this.roomId) {
            release();
            this.roomId = roomId;
        }
        if (!polling) {
            polling = true;
            handler.post(poll);
        }
    }

    public void setListener(ContributionListener listener) {
        this.listener = listener;
    }

    public int getCoinCount() {
        return coins;
    }

    public ArrayList<DanmuItem> getMessages() {
        return filter(messages);
    }

    /** The users who chatted in the room or by mic danmu lately, one item each. */
    public ArrayList<DanmuItem> getDanmuItems() {
        return new ArrayList<DanmuItem>(danmuUsers.values());
    }

    public ArrayList<ContributionItem> getGiftItems() {
        return new ArrayList<ContributionItem>(giftUsers.values());
    }

    /** The givers ranked by the points they gave, highest first. */
    public ArrayList<ContributionItem> getContributionList() {
        ArrayList<ContributionItem> ranked = getGiftItems();
        Collections.sort(ranked, new Comparator<ContributionItem>() {
            @Override
            public int compare(ContributionItem a, ContributionItem b) {
                return Integer.compare(b.point, a.point);
            }
        });
        return ranked;
    }

    /** Lines made on the device, such as system notices. */
    public void addMessages(List<DanmuItem> items) {
        append(items);
    }

    /** Danmus of the mic room; their senders become the recent chatters. */
    public void addDanmus(List<DanmuItem> danmus) {
        for (DanmuItem item : danmus) {
            if (item.uid > 0) {
                danmuUsers.put(item.uid, item);
            }
        }
    }

    /** Bursts the gifts gathered at the current level. */
    public void onGiftClick() {
        if (listener != null && !pendingGifts.isEmpty()) {
            listener.onGiftReceived(currentLevel, new ArrayList<GiftInfo>(pendingGifts));
        }
        pendingGifts.clear();
    }

    /** Shows the whole chat again, as the filter now stands. */
    public void refreshMessages() {
        if (listener != null) {
            listener.onMessagesReplaced(getMessages());
        }
    }

    /** Fetches the energy and the online count. */
    public void refresh() {
        if (roomId <= 0) {
            return;
        }
        final long requested = roomId;
        ApiClient.getInstance().getLivePoint(roomId, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (requested != roomId) {
                    return;
                }
                onPoints(result.optJSONObject("data"));
            }
        });
        ApiClient.getInstance().getOnlineCount(roomId, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                ContributionUpdate update = new ContributionUpdate();
                JSONObject data = result.optJSONObject("data");
                update.count = data == null ? result.optInt("data") : data.optInt("count");
                if (listener != null) {
                    listener.onCoinUpdate(update);
                }
            }
        });
    }

    /** Stops polling and forgets the room. */
    public void release() {
        polling = false;
        handler.removeCallbacks(poll);
        roomId = 0;
        cursor = null;
        coins = 0;
        currentLevel = null;
        messages.clear();
        danmuUsers.clear();
        giftUsers.clear();
        pendingGifts.clear();
    }

    private void fetchMessages(boolean restart) {
        if (roomId <= 0 || chatLoading) {
            return;
        }
        chatLoading = true;
        final long requested = roomId;
        ApiClient.getInstance().getChatMessages(roomId, restart ? null : cursor, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(int code, String message) {
                chatLoading = false;
            }

            @Override
            public void onSuccess(JSONObject result) {
                chatLoading = false;
                JSONObject data = result.optJSONObject("data");
                if (data == null || requested != roomId) {
                    return;
                }
                cursor = data.optString("breakpoint", cursor);
                JSONArray items = data.optJSONArray("items");
                ArrayList<DanmuItem> added = new ArrayList<DanmuItem>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    added.add(parse(items.optJSONObject(i)));
                }
                append(added);
            }
        });
    }

    private DanmuItem parse(JSONObject object) {
        DanmuItem item = new DanmuItem();
        item.type = object.optInt("type");
        item.content = object.optString("content");
        item.roomId = object.optLong("roomId", roomId);
        JSONObject user = object.optJSONObject("user");
        if (user != null) {
            item.user = new DanmuItem.User();
            item.user.uid = user.optLong("uid");
            item.user.nickname = user.optString("nickname");
            item.user.avatar = user.optString("avatar");
            item.user.role = user.optInt("role", 1);
            item.uid = item.user.uid;
            item.userName = item.user.nickname;
            item.nickname = item.user.nickname;
            item.avatar = item.user.avatar;
        }
        if (item.type == 1 && item.uid > 0) {
            danmuUsers.put(item.uid, item);
        }
        JSONObject meta = object.optJSONObject("metaInfo");
        if (item.type == 2 && meta != null && item.uid > 0) {
            ContributionItem giver = giftUsers.get(item.uid);
            if (giver == null) {
                giver = new ContributionItem();
                giver.uid = item.uid;
                giver.nickname = item.nickname;
                giver.avatar = item.avatar;
                giftUsers.put(item.uid, giver);
            }
            giver.point += meta.optInt("giftPoint");
        }
        return item;
    }

    private void append(List<DanmuItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        messages.addAll(items);
        while (messages.size() > MAX_MESSAGES) {
            messages.remove(0);
        }
        ArrayList<DanmuItem> shown = filter(items);
        if (listener != null && !shown.isEmpty()) {
            listener.onMessagesAdded(shown, 0);
        }
    }

    private ArrayList<DanmuItem> filter(List<DanmuItem> items) {
        Set<Integer> hidden = UserManager.getInstance().getFilterSet();
        ArrayList<DanmuItem> shown = new ArrayList<DanmuItem>(items.size());
        for (DanmuItem item : items) {
            if (!hidden.contains(item.type)) {
                shown.add(item);
            }
        }
        return shown;
    }

    /** point is the energy; levels are the "bangList" steps, gifts the "giftList" reached. */
    private void onPoints(JSONObject data) {
        if (data == null) {
            return;
        }
        coins = data.optInt("point");
        ArrayList<GiftLevel> levels = new ArrayList<GiftLevel>();
        JSONArray bangList = data.optJSONArray("bangList");
        for (int i = 0; bangList != null && i < bangList.length(); i++) {
            GiftLevel level = new GiftLevel(bangList.optJSONObject(i));
            level.level = i + 1;
            levels.add(level);
        }
        GiftLevel reached = null;
        GiftLevel next = null;
        for (GiftLevel level : levels) {
            if (coins >= level.value) {
                reached = level;
            } else {
                next = level;
                break;
            }
        }
        JSONArray giftList = data.optJSONArray("giftList");
        pendingGifts.clear();
        for (int i = 0; giftList != null && i < giftList.length(); i++) {
            JSONObject gift = giftList.optJSONObject(i);
            GiftInfo info = new GiftInfo();
            info.id = gift.optInt("id");
            info.name = gift.optString("name");
            info.desc = gift.optString("desc");
            info.iconUrl = gift.optString("icon");
            info.point = gift.optInt("point");
            pendingGifts.add(info);
        }
        currentLevel = reached;
        if (listener != null) {
            listener.onGiftUpdate(coins, coins, reached, next);
        }
    }
}
