package tv.miroro.record.rtc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.record.RecordManager;
import tv.miroro.record.datastruct.ShareInfo2;

/**
 * One client's mic room session over the shared CSRtcEngine: it runs the room calls on the engine
 * and hands the engine's events, the IM messages of RecordManager.sendMessages included, to one
 * RtcCommon callback.
 */
public class RtcMicInfo implements CSRtcListener {

    /**
     * One mic seat: who sits there, whether it is muted and how loud the speaker is.
     */
    public static class RtcMicSlot {
        public int position;
        public long uid;
        public int mute;
        public int volume;
    }

    private final CSRtcEngine engine;
    private RtcCommon callback;
    private RtcMicSlot[] slots = new RtcMicSlot[0];
    private boolean micOn = false;
    private boolean playingAudio = true;
    private int volume = 100;
    private String speaker;
    private String gameName; // the room's game last reported to the callback
    private CSRtcRoomInfo enteredRoom; // the room onRoomEntered hands on, which the engine stores only after it: the getters read it meanwhile

    /**
     * The controls of the mic room session ("CSAndroid"); null while there is none.
     */
    public static RtcRoomManager getRoomManager() {
        RtcMicInfo micInfo = tv.miroro.record.AccountManager.getInstance().getMicInfo("CSAndroid");
        return micInfo != null ? new RtcRoomManager(micInfo) : null;
    }

    RtcMicInfo(CSRtcEngine engine) {
        this.engine = engine;
        engine.setListener(this);
    }

    public void setRtcCallback(RtcCommon callback) {
        this.callback = callback;
    }

    /**
     * Asks the server for the room this client is still in (a room it joined, on this run or an
     * earlier one); onRequestPreviousState answers, with room id -1 when there is none.
     */
    public void restore() {
        engine.setListener(this);
        if (engine.isJoined()) {
            engine.startPublishing();
        } else {
            engine.stopPublishing();
        }
    }

    /**
     * Creates a room, its mic off, playing the game picked in the game picker (its type and id; the
     * picker's 连麦, id -100, plays none; -1 and -1 for a streamer's room, on the game he streams).
     */
    public void joinRoom(String name, int gameType, int gameId) {
        engine.setListener(this);
        micOn = false;
        engine.createRoom(name, gameId != -1 ? String.valueOf(gameId) : null, null, gameType, true);
    }

    public void joinRoomById(long roomId, String key, String from, String sourceStat, String fromSource) {
        engine.setListener(this);
        engine.joinRoomWithKey(roomId, key, from);
    }

    /**
     * Back in the room this client runs: the room goes to the callback again, as rejoined.
     */
    public void pause() {
        engine.enableAudio(true);
        if (callback != null) {
            callback.onRejoinResult(RtcCommon.RtcErrorCode.CSRtc_Error_NoError, engine.getRoomInfo(), "");
        }
    }

    public ArrayList<CSRtcUserInfo> getMicUsers() {
        return engine.getAdmins();
    }

    public ArrayList<CSRtcUserInfo> getOnlineUsers() {
        return engine.getAdmins();
    }

    public CSRtcRoomInfo getRoomInfo() {
        return enteredRoom != null ? enteredRoom : engine.getRoomInfo();
    }

    public ShareInfo2 getShareInfo() {
        return getRoomInfo().shareInfo;
    }

    public CSRtcQQGroup getQQGroup() {
        return getRoomInfo().qqGroup;
    }

    public boolean isInRoom() {
        return engine.isJoined();
    }

    public void leave() {
        CSRtcRoomInfo room = engine.getRoomInfo().copy();
        engine.release();
        slots = new RtcMicSlot[0];
        gameName = null; // the next room's game is reported anew
        if (callback != null) {
            callback.onRoomLeft(RtcCommon.RtcErrorCode.CSRtc_Error_NoError, room);
        }
    }

    /**
     * The room's new game, picked in the game picker from the room's settings (its type and id):
     * the server's answer goes to the callback as a game change.
     */
    public void updateMicSlot(int gameType, int gameId) {
        engine.setToken(String.valueOf(gameId));
    }

    /**
     * The owner kicks the user out of the room: the engine's answer goes to the callback as
     * onUserRemoved, and the room's users then update without him.
     */
    public void setMicUser(long roomId, int uid) {
        engine.joinRoom(roomId, uid);
    }

    public void setRoomName(String name) {
        engine.setChannelName(name);
    }

    /**
     * Whether the room is listed for everyone.
     */
    public void setRoomPublic(boolean isPublic) {
        engine.setMuted(isPublic);
    }

    public void setMicCount(int size) {
        resizeSlots(size);
        engine.setAudioProfile(size);
    }

    public void setSpeaker(String id) {
        speaker = id;
    }

    /**
     * Silences or restores the room's sound.
     */
    public void setMuted(boolean muted) {
        setAudioOutputMuted(muted);
    }

    /**
     * Steps the playback volume by 10 within 0..100 and returns it.
     */
    public int setVolume(boolean increased) {
        volume = Math.max(0, Math.min(100, volume + (increased ? 10 : -10)));
        playingAudio = volume > 0;
        return volume;
    }

    /**
     * Silences or restores every other user in the room.
     */
    public void setAudioOutputMuted(boolean muted) {
        if (engine.enableVideo(muted) == 0) {
            playingAudio = !muted;
        }
    }

    public boolean isPlayingAudio() {
        return playingAudio;
    }

    /**
     * 1 while the mic is on, 0 while it is off.
     */
    public int getMicStatus() {
        return micOn ? 1 : 0;
    }

    public int setHeadsetMode(boolean headset) {
        return engine.setSpeaker(headset);
    }

    public int setMicMode(boolean on) {
        micOn = on;
        return engine.enableAudio(!on);
    }

    private void resizeSlots(int size) {
        RtcMicSlot[] resized = new RtcMicSlot[Math.max(0, size)];
        for (int i = 0; i < resized.length; i++) {
            resized[i] = i < slots.length ? slots[i] : new RtcMicSlot();
            resized[i].position = i;
        }
        slots = resized;
    }

    @Override
    public void onConnected() {
        if (callback != null) {
            callback.onConnected();
        }
    }

    @Override
    public void onDisconnected() {
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public void onRoomFailed(CSRtcError error, CSRtcRoomInfo roomInfo, String msg) {
        if (callback != null) {
            callback.onJoinResult(RtcCommon.RtcErrorCode.of(error), roomInfo, msg);
        }
    }

    @Override
    public void onRoomExitFailed(CSRtcError error, CSRtcRoomInfo roomInfo, String msg) {
        if (callback != null) {
            callback.onRejoinResult(RtcCommon.RtcErrorCode.of(error), roomInfo, msg);
        }
    }

    @Override
    public void onRoomEntered(CSRtcRoomInfo roomInfo) {
        String game = roomInfo != null ? roomInfo.getGameName() : null;
        boolean gameChanged = !TextUtils.isEmpty(game) && !game.equals(gameName);
        gameName = game;
        enteredRoom = roomInfo;
        if (callback != null) {
            callback.onRoomInfoUpdated(roomInfo);
            if (gameChanged) {
                callback.onGameChanged(RtcCommon.RtcErrorCode.CSRtc_Error_NoError, roomInfo.getGame(), "");
            }
        }
        enteredRoom = null;
    }

    /**
     * The server's answer to restore() out of a room: the room this user is still in.
     */
    @Override
    public void onRoomSuccess(CSRtcError error, CSRtcRoomInfo roomInfo) {
        if (callback != null) {
            callback.onRequestPreviousState(RtcCommon.RtcErrorCode.of(error), roomInfo);
        }
    }

    @Override
    public void onRoomLeft(CSRtcRoomInfo roomInfo) {
        if (callback != null) {
            callback.onRoomCleared(roomInfo);
        }
    }

    @Override
    public void onRoomExit(CSRtcError error, CSRtcRoomInfo roomInfo) {
        if (callback != null) {
            callback.onRequestPreviousState(RtcCommon.RtcErrorCode.of(error), roomInfo);
        }
    }

    @Override
    public void onUsersUpdated(ArrayList<CSRtcUserInfo> userInfos) {
        if (callback != null) {
            callback.onUserListUpdated(userInfos);
        }
    }

    @Override
    public void onUserJoined(CSRtcUserInfo userInfo) {
        if (callback != null) {
            callback.onUserJoined(userInfo);
        }
    }

    @Override
    public void onUserLeft(CSRtcUserInfo userInfo) {
        if (callback != null) {
            callback.onUserLeft(userInfo);
        }
    }

    /**
     * Each pair is a uid and its volume, the speakers in the order the engine reports them.
     */
    @Override
    public void onSpeakingUpdate(CSRtcEngine.IntPair[] uids, int volumes) {
        if (callback != null && uids != null) {
            RtcMicSlot[] speakers = new RtcMicSlot[uids.length];
            for (int i = 0; i < uids.length; i++) {
                speakers[i] = new RtcMicSlot();
                speakers[i].position = i;
                speakers[i].uid = uids[i].first;
                speakers[i].volume = uids[i].second;
            }
            callback.onMicSlotsUpdated(speakers, volumes);
        }
    }

    @Override
    public void onLongActionError(CSRtcError error, long uid, String msg) {
        if (callback != null) {
            callback.onUserKicked(RtcCommon.RtcErrorCode.of(error), engine.getRoomInfo().getRoomId(), msg);
        }
    }

    @Override
    public void onLongError(CSRtcError error, long uid, String msg) {
        if (callback != null) {
            callback.onUserRemoved(RtcCommon.RtcErrorCode.of(error), uid, msg);
        }
    }

    @Override
    public void onBoolError(CSRtcError error, boolean started, String msg) {
        if (callback != null) {
            callback.onRoomInfoUpdated(engine.getRoomInfo());
        }
    }

    @Override
    public void onCodeError(CSRtcError error, int code, String msg) {
        if (callback != null) {
            callback.onMicChanged(RtcCommon.RtcErrorCode.of(error), code, msg);
        }
    }

    @Override
    public void onStringError(CSRtcError error, String name, String msg) {
        if (callback != null) {
            callback.onRoomInfoUpdated(engine.getRoomInfo());
        }
    }

    @Override
    public void onStringActionError(CSRtcError error, String name, String msg) {
        if (callback != null) {
            callback.onGameChanged(RtcCommon.RtcErrorCode.of(error), engine.getRoomInfo().getGame(), msg);
        }
    }

    @Override
    public void onMessagesReceived(List<ImMessage> messages) {
        if (callback != null) {
            callback.onMessagesReceived(messages);
        }
    }
}
