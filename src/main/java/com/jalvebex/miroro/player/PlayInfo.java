package com.jalvebex.miroro.player;

import com.jalvebex.miroro.constants.ChatMessage;
import com.jalvebex.miroro.constants.GiftData;
import com.jalvebex.miroro.constants.ParseResult;
import com.jalvebex.miroro.constants.PlayUrl;
import com.jalvebex.miroro.constants.PopupConfig;
import com.jalvebex.miroro.constants.RoomInfo;
import com.jalvebex.miroro.constants.RoomStatus;
import com.jalvebex.miroro.data.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 播放中的房间或视频：房间数据、线路、播放状态、弹幕和礼物队列。VideoPlayer 持有一份，各播放界面共用。
 */
public class PlayInfo {

    /** 礼物和打赏提示的待播放队列 */
    public static class GiftQueue {
        private final LinkedList<ChatMessage> gifts = new LinkedList<>();
        private final LinkedList<ChatMessage> tips = new LinkedList<>();

        public synchronized void addGifts(List<ChatMessage> list) {
            if (list != null) {
                gifts.addAll(list);
            }
        }

        public synchronized void addTips(List<ChatMessage> list) {
            if (list != null) {
                tips.addAll(list);
            }
        }

        public synchronized boolean hasGift() {
            return !gifts.isEmpty();
        }

        public synchronized boolean hasTip() {
            return !tips.isEmpty();
        }

        public synchronized ChatMessage pollGift() {
            return gifts.poll();
        }

        public synchronized ChatMessage pollTip() {
            return tips.poll();
        }

        public synchronized void clearGifts() {
            gifts.clear();
        }

        public synchronized void clearTips() {
            tips.clear();
        }
    }

    public String roomId;
    public String videoId;
    /** 进入房间的来源，关注、举报时带给服务器 */
    public String source;
    public String page;
    /** 主播：房间号在 nickname，名字在 userKey，头像在 phone，在线数在 province，是否已关注在 online（弹幕头的字段约定） */
    public UserProfile anchor;

    public ArrayList<PlayUrl> playUrls;
    public boolean audioMode = false;
    public boolean pendingAudio = false;
    public int retryCount = 0;
    public int autoRetryCount = 0;
    public final GiftQueue giftQueue = new GiftQueue();

    private PlayUrl currentPlayUrl;
    private GiftData roomData;
    private RoomInfo roomInfo;
    private ParseResult parseResult;
    private RoomStatus status;
    private PopupConfig popup;
    private final HashMap<String, PopupConfig> popups = new HashMap<>();
    private final ArrayList<ChatMessage> danmus = new ArrayList<>();
    private boolean danmuOn = true;
    private boolean prepared = false;
    private boolean playing = false;
    private boolean finished = false;

    /** 线路列表，取到播放地址之前为 null */
    public ArrayList<PlayUrl> getPlayData() {
        return playUrls;
    }

    public void setCurrentPlayUrl(PlayUrl url) {
        currentPlayUrl = url;
    }

    public PlayUrl getCurrentPlayUrl() {
        return currentPlayUrl;
    }

    public GiftData getRoomData() {
        return roomData;
    }

    public void setRoomData(GiftData data) {
        roomData = data;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(RoomInfo info) {
        roomInfo = info;
    }

    public ParseResult getParseResult() {
        return parseResult;
    }

    public void setParseResult(ParseResult result) {
        parseResult = result;
    }

    /** 有视频 id 即为点播 */
    public boolean isVod() {
        return videoId != null && videoId.length() > 0;
    }

    public void setStatus(RoomStatus status) {
        this.status = status;
    }

    public boolean isDanmuOn() {
        return danmuOn;
    }

    public void setDanmuOn(boolean on) {
        danmuOn = on;
    }

    public void addDanmu(List<ChatMessage> list) {
        if (list != null) {
            danmus.addAll(list);
        }
    }

    public void addPopup(PopupConfig config) {
        if (config != null) {
            popup = config;
            popups.put(config.id, config);
        }
    }

    public void removePopup(String id) {
        popups.remove(id);
        if (popup != null && id != null && id.equals(popup.id)) {
            popup = null;
        }
    }

    public PopupConfig getPopup() {
        return popup;
    }

    public HashMap<String, PopupConfig> getPopups() {
        return popups;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
