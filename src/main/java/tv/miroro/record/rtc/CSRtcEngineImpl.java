/*
 * Keeps one client in a server-managed voice room. REST calls through ApiActionImpl create, enter,
 * query and edit the room, and an Agora RtcEngine carries the audio on a channel named after the
 * room id. Most room responses pass through the same steps: parseRoom and notifyRoomChanges
 * compare the reply with the held roomInfo before it is replaced, then parseMembers and
 * notifyMemberChanges diff the member map before it is replaced, and the listener hears the
 * differences. After a successful join, RTCHandler sends a heartbeat five seconds after each
 * reply, feeds each reply through those steps, and calls release after a 401 or three failures in
 * a row. RtcEngineEventHandler turns engine volume, mute and network reports into listener calls,
 * and into the values each heartbeat sends.
 */
package tv.miroro.record.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tendcloud.tenddata.TCAgent;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.record.RecordManager;
import tv.miroro.record.RtcService;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.record.network.ApiActionHandler;
import tv.miroro.record.network.ApiActionImpl;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.MD5Digest;
import tv.miroro.record.utils.ShaPreUtil;

public class CSRtcEngineImpl extends CSRtcEngine {
    final String tag = "CSRtcEngineImpl";

    private String token;
    private long userId;
    private String channelName;
    private boolean testMode;

    /**
     * The single listener. Every notify and callback path checks it for null and skips its calls.
     * With no listener, notifyMemberChanges does nothing at all, so joinTimes, lastSeenTimes and
     * the remote mutes are not updated either.
     */
    private CSRtcListener eventHandler = null;

    /**
     * The current room. Each parsed response replaces it wholesale, after notifyRoomChanges has
     * compared against it. A roomId above 0 means joined (isJoined); parseRoom sets -1 when a
     * response has no micRoom.
     */
    private CSRtcRoomInfo roomInfo = new CSRtcRoomInfo();
    /**
     * The current members keyed by uid, in display order with the room admin first, as built by
     * parseMembers. The map is replaced after each diff in notifyMemberChanges.
     */
    private LinkedHashMap<Long, CSRtcUserInfo> members = new LinkedHashMap<Long, CSRtcUserInfo>();
    /**
     * When each uid joined. A uid that leaves and returns gets a new time but keeps its first
     * position, because LinkedHashMap.put on an existing key does not move it. Nothing here clears
     * this map, release included.
     */
    private LinkedHashMap<Long, Long> joinTimes = new LinkedHashMap<>();
    /**
     * The last time each uid was known present. It is set when the uid leaves in
     * notifyMemberChanges, and for every current member on each getUsers call.
     */
    private LinkedHashMap<Long, Long> lastSeenTimes = new LinkedHashMap<>();
    /**
     * The last known info per uid. It is kept after the user leaves, so getUsers can still list
     * them.
     */
    private HashMap<Long, CSRtcUserInfo> memberCache = new HashMap<>();
    private RtcEngine rtcEngine;
    /**
     * Built before the constructor calls initEngine, which registers this instance with the
     * engine. It outlives release and is handed to the next engine.
     */
    private RtcEngineEventHandler engineEventHandler = new RtcEngineEventHandler();
    protected Context context;

    /**
     * Handler's no-argument constructor binds to the current thread's Looper. This object must
     * therefore be constructed on a Looper thread, and all heartbeat scheduling runs there.
     */
    private RTCHandler rtcHandler = new RTCHandler(this);

    private int sdkSource;
    private String sdkToken;

    /**
     * The minimum stay used by getUsers: 10*60*1000 = 600000 ms by default. It is static, so
     * setStaleThresholdMs changes it for every instance.
     */
    private static long minStayMillis = 10 * 60 * 1000;

    /**
     * Creates the Agora engine at once. context and testMode must be assigned first, because
     * initEngine reads both.
     */
    CSRtcEngineImpl(Context host, String token, long userId, String channelName, boolean testMode) {
        this.context = host;
        this.token = token;
        this.userId = userId;
        this.channelName = channelName;
        this.testMode = testMode;
        this.rtcEngine = initEngine();
    }

    public void setRescToken(String token) {
        this.token = token;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Stores the flag initEngine uses to pick the test app id. It only takes effect when an engine
     * is next created, that is, after release and a new join.
     */
    public void setProduction(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Forwards IM messages to the listener unchanged. They are dropped when no listener is set.
     */
    @Override
    public void handleMessages(List<ImMessage> messageList) {
        if (eventHandler != null) {
            eventHandler.onMessagesReceived(messageList);
        }
    }

    /**
     * Replaces any earlier listener. Passing null silences every callback.
     */
    @Override
    public void setListener(CSRtcListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Builds a new member map from data.members of a room response. It returns null only for a
     * null response, and an empty map when data or members is missing. The admin is read from the
     * current roomInfo, so callers must assign the freshly parsed room first. Example: admin 7 and
     * list [3, 7, 5] give order 7, 3, 5, with 7 holding the list's data. If 7 is absent from the
     * list, the admin object from roomInfo stays as its entry.
     */
    private LinkedHashMap<Long, CSRtcUserInfo> parseMembers(JSONObject json) {
        LinkedHashMap<Long, CSRtcUserInfo> map = null;
        if (json != null) {
            JSONObject dataJson = json.optJSONObject("data");
            map = new LinkedHashMap<Long, CSRtcUserInfo>();
            if (dataJson != null) {
                JSONArray membersJson = dataJson.optJSONArray("members");
                if (membersJson != null) {
                    int count = membersJson.length();
                    CSRtcUserInfo admin = roomInfo.getAdmin();
                    if (admin != null) {
                        map.put(admin.uid, admin);
                    }
                    // the admin keeps the first position; its entry from the list replaces it at the end
                    CSRtcUserInfo adminEntry = null;
                    for (int i = 0; i < count; i++) {
                        JSONObject info = membersJson.optJSONObject(i);
                        CSRtcUserInfo userInfo = new CSRtcUserInfo();
                        // Missing number fields read as 0 through the opt getters.
                        userInfo.uid = info.optLong("uid");
                        userInfo.nickName = info.optString("nickname");
                        userInfo.avatar = info.optString("avatar");
                        userInfo.gender = info.optString("gender");
                        userInfo.signature = info.optString("signature");
                        userInfo.professional = info.optInt("professional");
                        userInfo.subscriber = info.optInt("subscriber");
                        // rankPoint is only set when a rank object exists. Otherwise it keeps the
                        // new object's default.
                        JSONObject rankInfo = info.optJSONObject("rank");
                        if (rankInfo != null) {
                            userInfo.rankPoint = rankInfo.optLong("point");
                        }
                        if (admin != null && admin.getUid() == userInfo.getUid()) {
                            adminEntry = userInfo;
                        } else {
                            map.put(userInfo.uid, userInfo);
                        }
                    }
                    if (adminEntry != null) {
                        map.put(adminEntry.uid, adminEntry);
                    }
                }
            }
        }
        return map;
    }

    /** The room's game as the room pages read it: its kind (type, subType), page and mic rules. */
    private static CSRtcGame parseGame(JSONObject gameJson) {
        // Called only with a non-null game object. Missing numeric fields read as 0.
        CSRtcGame game = new CSRtcGame();
        game.id = gameJson.optInt("id");
        game.name = gameJson.optString("name");
        game.url = gameJson.optString("url");
        game.type = gameJson.optInt("type");
        game.subType = gameJson.optInt("subType");
        game.orientation = gameJson.optInt("orientation");
        game.micMode = gameJson.optInt("micMode");
        game.micControl = gameJson.optInt("micControl");
        game.enabled = gameJson.optInt("enabled");
        game.qqGroupRequired = gameJson.optInt("qqGroupRequired");
        return game;
    }

    /**
     * Parses a room response into a new CSRtcRoomInfo. It returns null only for a null response.
     * Without data or micRoom, the result carries roomId -1, and notifyRoomChanges treats that as
     * no room.
     */
    private CSRtcRoomInfo parseRoom(JSONObject json) {
        CSRtcRoomInfo roomInfo = null;
        if (json != null) {
            JSONObject dataJson = json.optJSONObject("data");
            // Starts from copy() of the current room, so any field the response does not carry is
            // left as copy() returned it. roomId is forced to -1 until micRoom supplies one.
            roomInfo = this.roomInfo.copy();
            roomInfo.roomId = -1;
            if (dataJson != null) {
                JSONObject roomJson = dataJson.optJSONObject("micRoom");
                if (roomJson != null) {
                    roomInfo.roomId = roomJson.optInt("roomId");
                    roomInfo.name = roomJson.optString("name");
                    roomInfo.onlineCount = roomJson.optInt("onlineCount");
                    roomInfo.capacity = roomJson.optInt("capacity");
                    // display 1 means public. Any other value, including a missing one, reads as
                    // not public.
                    roomInfo.isPublic = roomJson.optInt("display") == 1;
                    roomInfo.password = roomJson.optString("password");
                    roomInfo.createTime = roomJson.optLong("createTime");
                    JSONObject gameJson = roomJson.optJSONObject("game");
                    if (gameJson != null) {
                        roomInfo.game = parseGame(gameJson);
                    }
                    JSONObject adminJson = roomJson.optJSONObject("admin");
                    if (adminJson != null) {
                        CSRtcUserInfo userInfo = new CSRtcUserInfo();
                        userInfo.uid = adminJson.optLong("uid");
                        userInfo.nickName = adminJson.optString("nickname");
                        userInfo.avatar = adminJson.optString("avatar");
                        userInfo.gender = adminJson.optString("gender");
                        userInfo.signature = adminJson.optString("signature");
                        userInfo.professional = adminJson.optInt("professional");
                        JSONObject rankInfo = adminJson.optJSONObject("rank");
                        if (rankInfo != null) {
                            userInfo.rankPoint = rankInfo.optLong("point");
                        }
                        roomInfo.admin = userInfo;
                    }
                    // gameZone, giftList and shareInfo sit beside micRoom under data, but are read
                    // only when micRoom is present.
                    JSONObject gameZoneJson = dataJson.optJSONObject("gameZone");
                    if (gameZoneJson != null) {
                        CSRtcGameZone gameZone = new CSRtcGameZone();
                        gameZone.id = gameZoneJson.optInt("id");
                        gameZone.gameId = gameZoneJson.optInt("gameId");
                        gameZone.name = gameZoneJson.optString("name");
                        gameZone.categoryName = gameZoneJson.optString("caterotyName");
                        gameZone.poster = gameZoneJson.optString("poster");
                        gameZone.icon = gameZoneJson.optString("icon");
                        gameZone.detailUrl = gameZoneJson.optString("detailUrl");
                        gameZone.size = gameZoneJson.optString("size");
                        gameZone.packageName = gameZoneJson.optString("packageName");
                        gameZone.downloadUrl = gameZoneJson.optString("downloadUrl");
                        roomInfo.gameZone = gameZone;
                    }

                    JSONArray giftArray = dataJson.optJSONArray("giftList");
                    if (giftArray != null) {
                        int size = giftArray.length();
                        // Gifts are keyed by their position in the list, not by gift id. A list
                        // [id 9, id 4] gives keys 0 and 1.
                        SparseArray<GiftInfo> giftArrays = new SparseArray<>(size);
                        for (int i = 0; i < size; i++) {
                            JSONObject giftJson = giftArray.optJSONObject(i);
                            GiftInfo giftInfo = new GiftInfo();
                            giftInfo.id = giftJson.optInt("id");
                            giftInfo.name = giftJson.optString("name");
                            giftInfo.desc = giftJson.optString("desc");
                            giftInfo.iconUrl = giftJson.optString("icon");
                            giftInfo.point = giftJson.optInt("point");
                            giftArrays.put(i,giftInfo);
                        }
                        roomInfo.giftList = giftArrays;
                    }

                    JSONObject shareInfo = dataJson.optJSONObject("shareInfo");
                    if (shareInfo != null) {
                        ShareInfo2 info = new ShareInfo2();
                        info.thumbnail = shareInfo.optString("thumbnail");
                        info.title = shareInfo.optString("title");
                        info.url = shareInfo.optString("url");
                        info.content = shareInfo.optString("content");
                        // The source list is kept as plain ints in response order. It is left
                        // unset when the array is absent.
                        JSONArray array = shareInfo.optJSONArray("source");
                        if (array != null) {
                            ArrayList<Integer> list = new ArrayList<>();
                            int count = array.length();
                            for (int i = 0; i < count; i++) {
                                list.add(array.optInt(i));
                            }
                            info.sources = list;
                        }
                        roomInfo.shareInfo = info;
                    }
                }
            }
        }
        return roomInfo;
    }

    /**
     * Stores source and sdkToken from data.sdk for the next joinChannel. Both keep their earlier
     * values when the response or data is null.
     */
    private void parseSdk(JSONObject json) {
        if (json != null) {
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                JSONObject sdkJson = dataJson.optJSONObject("sdk");
                sdkSource = sdkJson.optInt("source");
                sdkToken = sdkJson.optString("sdkToken");
            }
        }
    }

    /**
     * Diffs the new member map against this.members and reports joins and leaves. The flag all is
     * true when the sizes differ or some old uid is missing from the new map; when both hold
     * exactly the same uids, nothing is reported. Example: old {1, 2} and new {1, 3} have the same
     * size but uid 2 is missing, so onUsersUpdated gets [1, 3], 3 is reported as joined and 2 as
     * left.
     */
    private void notifyMemberChanges(LinkedHashMap<Long, CSRtcUserInfo> members) {
        if (eventHandler != null) {
            boolean all = true;
            if (this.members.size() == members.size()) {
                all = false;
                // Stops at the first old uid absent from the new map. If every old uid is present,
                // all stays false.
                for (long uidKey : this.members.keySet()) {
                    all = !members.containsKey(uidKey);
                    if (all) {
                        break;
                    }
                }
            } else {
                all = true;
            }

            if (all) {
                eventHandler.onUsersUpdated(toList(members));
            }

            // Uids present in both maps are removed from this.members as the loop runs, so this
            // loop consumes the old map. Callers assign the new map right afterwards.
            if (all) {
                for (Long uidKey : members.keySet()) {
                    long uid = uidKey;
                    if (!this.members.containsKey(uid)) {
                        // New arrivals get their audio unmuted and a join time for getUsers. The
                        // int cast keeps the low 32 bits of the uid, the same form joinChannel
                        // uses.
                        muteRemoteAudio((int) uid, false);
                        joinTimes.put(uid, System.currentTimeMillis());
                        eventHandler.onUserJoined(members.get(uid));
                    } else {
                        this.members.remove(uid);
                    }
                }

                // whoever is left in the old map has left the room
                if (!this.members.isEmpty()) {
                    for (Long uidKey : this.members.keySet()) {
                        long uid = uidKey;
                        // Departed users are muted, stamped with a last-seen time and cached, so
                        // getUsers can still count their stay.
                        muteRemoteAudio((int) uid, true);
                        CSRtcUserInfo info = this.members.get(uid);
                        lastSeenTimes.put(uid, System.currentTimeMillis());
                        eventHandler.onUserLeft(info);
                        memberCache.put(uid, info);
                    }
                    // If the local uid is among those who left, the session is torn down with
                    // release. This is reported through onLongActionError with NoError and the
                    // local uid.
                    long self = ShaPreUtil.getInstance().getUidAsLong();
                    if (this.members.containsKey(self)) {
                        release();
                        eventHandler.onLongActionError(CSRtcListener.CSRtcError.CSRtc_Error_NoError, self, "");
                    }
                    this.members.clear();
                }
            }
        }
    }

    /**
     * Compares a parsed room with the held roomInfo, so it must run before roomInfo is replaced.
     * enterGame is set when the name, game name, capacity or game zone id changed; only changes to
     * a non-null new value count, except capacity.
     */
    private void notifyRoomChanges(CSRtcRoomInfo room) {
        if (eventHandler != null) {
            boolean enterGame = false;
            if (room != null && room.getRoomId() >= 0) {
                String oldName = roomInfo.getName();
                String newName = room.getName();
                if ((oldName == null && newName != null) ||
                        (oldName != null && newName != null && !oldName.equals(newName))) {
                    enterGame = true;
                }
                String oldGameName = roomInfo.getGameName();
                String newGameName = room.getGameName();
                if (!enterGame && oldGameName == null && newGameName != null) {
                    enterGame = true;
                }
                if (!enterGame && oldGameName != null && newGameName != null && !oldGameName.equals(newGameName)) {
                    enterGame = true;
                }
                int oldCapacity = roomInfo.getCapacity();
                int newCapacity = room.getCapacity();
                if (!enterGame && oldCapacity != newCapacity) {
                    enterGame = true;
                }
                CSRtcGameZone oldGame = roomInfo.getGameZone();
                CSRtcGameZone newGame = room.getGameZone();
                if (!enterGame && oldGame == null && newGame != null) {
                    enterGame = true;
                }
                if (!enterGame && oldGame != null && newGame != null && oldGame.getId() != newGame.getId()) {
                    enterGame = true;
                }

                // Fires onRoomEntered in two cases: the held room had an id of 0 or more and the
                // new id differs, or the new id is positive and a tracked field changed. Example:
                // held 12 and new 15 fires. Held -1 and new 15 with equal fields does not fire,
                // but does once the name differs.
                if ((roomInfo.roomId >= 0 && room.roomId != roomInfo.roomId) || (room.roomId > 0 && enterGame)) {
                    eventHandler.onRoomEntered(room);
                }

                CSRtcUserInfo oldOwner = roomInfo.admin;
                CSRtcUserInfo newOwner = room.admin;
                // onRoomLeft fires when an admin appears or its uid changes. A room whose new
                // admin is null does not fire it.
                boolean exit = false;
                if (oldOwner == null && newOwner != null ||
                        (oldOwner != null && newOwner != null && oldOwner.uid != newOwner.uid)) {
                    exit = true;
                }
                if (exit) {
                    eventHandler.onRoomLeft(room);
                }
            } else {
                // A null room, or one parsed without micRoom (id -1), is reported through
                // onRoomEntered with that room.
                eventHandler.onRoomEntered(room);
            }
        }
    }

    /**
     * Asks the server to create a room; of the arguments, only gameKey is sent. On success the
     * reply goes through the room and member steps, then the logged-in uid joins the channel. The
     * outcome is reported through onRoomFailed: NoError when the join code equals NoError's
     * ordinal, Parameter_Illegal with the code otherwise, and CSServer_Failed with a null room
     * when the request fails.
     */
    @Override
    public void createRoom(String name, String gameKey, String desc, int maxSeats, boolean showMember) {
        ApiActionImpl.getInstance().createMicRoom(gameKey, new ApiActionHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.debug(tag, "createRoom =>" + jsonObject);
                CSRtcRoomInfo room = parseRoom(jsonObject);
                if (room != null) {
                    // notifyRoomChanges must still see the old roomInfo. roomInfo must then be
                    // replaced before parseMembers, which takes the admin from it.
                    notifyRoomChanges(room);
                    roomInfo = room;
                }

                LinkedHashMap<Long, CSRtcUserInfo> members = parseMembers(jsonObject);
                if (members != null) {
                    notifyMemberChanges(members);
                    CSRtcEngineImpl.this.members = members;
                }
                // The sdk token must be stored before joinChannel, which reads it.
                parseSdk(jsonObject);
                // Joins with the uid from ShaPreUtil, not with the userId field.
                int ret = joinChannel((int) ShaPreUtil.getInstance().getUidAsLong());
                if (ret == CSRtcListener.CSRtcError.CSRtc_Error_NoError.ordinal()) {
                    TCAgent.onEvent(RecordManager.getInstance().getApplication(), "触手录_麦房创建");
                    if (eventHandler != null) {
                        eventHandler.onRoomFailed(CSRtcListener.CSRtcError.CSRtc_Error_NoError, roomInfo, "");
                    }
                } else {
                    if (eventHandler != null) {
                        eventHandler.onRoomFailed(CSRtcListener.CSRtcError.CSRtc_Error_Parameter_Illegal, roomInfo, "join Failure " + ret);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (eventHandler != null) {
                    eventHandler.onRoomFailed(CSRtcListener.CSRtcError.CSRtc_Error_CSServer_Failed, (CSRtcRoomInfo) null, message);
                }
            }
        });
    }

    /**
     * Stores roomId before the request, so isJoined already reports true for a positive id while
     * the request is pending. channelName and thumb only go to enterMicRoom. After the reply the
     * flow matches createRoom, with the outcome sent through onRoomExitFailed: "success" with
     * NoError, Parameter_Illegal on a failed join, CSServer_Failed with a null room on a request
     * error.
     */
    @Override
    public void joinRoomWithKey(long roomId, String channelName, String thumb) {
        roomInfo.roomId = roomId;
        ApiActionImpl.getInstance().enterMicRoom(roomId, channelName, thumb, new ApiActionHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.debug(tag, "createRoom =>" + jsonObject);
                // Same ordering as in createRoom: compare with the old room, replace it, then
                // parse members against the new admin.
                CSRtcRoomInfo room = parseRoom(jsonObject);
                if (room != null) {
                    notifyRoomChanges(room);
                    roomInfo = room;
                }
                LinkedHashMap<Long, CSRtcUserInfo> members = parseMembers(jsonObject);
                if (members != null) {
                    notifyMemberChanges(members);
                    CSRtcEngineImpl.this.members = members;
                }
                parseSdk(jsonObject);
                int ret = joinChannel((int) ShaPreUtil.getInstance().getUidAsLong());
                if (ret == CSRtcListener.CSRtcError.CSRtc_Error_NoError.ordinal()) {
                    TCAgent.onEvent(RecordManager.getInstance().getApplication(), "触手录_麦房加入");
                    if (eventHandler != null) {
                        eventHandler.onRoomExitFailed(CSRtcListener.CSRtcError.CSRtc_Error_NoError, roomInfo, "success");
                    }
                } else {
                    if (eventHandler != null) {
                        eventHandler.onRoomExitFailed(CSRtcListener.CSRtcError.CSRtc_Error_Parameter_Illegal, roomInfo, "");
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (eventHandler != null) {
                    eventHandler.onRoomExitFailed(CSRtcListener.CSRtcError.CSRtc_Error_CSServer_Failed, (CSRtcRoomInfo) null, message);
                }
            }
        });
    }

    /**
     * Tears the session down in two parts. With an engine, it leaves the channel, destroys and
     * drops the engine, and tells the server the room was left. Then, with or without an engine,
     * it clears the in-mic status, resets the room and members, and stops the heartbeat loop.
     * joinTimes, lastSeenTimes and memberCache are left as they are.
     */
    @Override
    public void release() {
        if (rtcEngine != null) {
            // The leaveChannel result is taken before destroy. Only a 0 result is followed by the
            // page-end analytics call.
            int ret =  rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
            if (ret == 0) {
                TCAgent.onPageEnd(RecordManager.getInstance().getApplication(), "触手录_连麦");
            }
            // Sends the roomId held at this moment; roomInfo.reset below runs right after the
            // request is issued. The reply is only logged.
            ApiActionImpl.getInstance().leaveMicRoom(roomInfo.roomId, new ApiActionHandler<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogUtils.debug(tag, "leaveRoom : " + jsonObject);
                }

                @Override
                public void onError(int code, String message) {
                    LogUtils.error(tag, "leaveRoom : " + message);
                    if (eventHandler != null) {
                    }
                }
            });
        }

        RtcService.syncStatusForOutMic();
        roomInfo.reset();
        members.clear();
        // Cancels any queued heartbeat and clears the failure count, so a later join starts the
        // loop fresh.
        rtcHandler.removeMessages(RTCHandler.MSG_KEEP_ALIVE);
        rtcHandler.errorCount = 0;
    }

    /**
     * Passes the flag to muteLocalAudioStream, so true stops sending the local microphone. Returns
     * -1 without an engine, otherwise the engine's code, where 0 means success. An analytics event
     * is logged only when a mute succeeds.
     */
    @Override
    public int enableAudio(boolean enabled) {
        int result = -1;
        if (rtcEngine != null) {
            result = rtcEngine.muteLocalAudioStream(enabled);
            if (result == 0) {
                if (enabled) {
                    TCAgent.onEvent(RecordManager.getInstance().getApplication(), "触手录_麦房禁麦");
                }
            }
        }
        return result;
    }

    /**
     * Passes the flag to muteAllRemoteAudioStreams, so true silences every remote speaker. The
     * return codes match enableAudio, with an analytics event on a successful mute.
     */
    @Override
    public int enableVideo(boolean enabled) {
        int result = -1;
        if (rtcEngine != null) {
            result =  rtcEngine.muteAllRemoteAudioStreams(enabled);
            if (result == 0) {
                if (enabled) {
                    TCAgent.onEvent(RecordManager.getInstance().getApplication(), "触手录_麦房静音");
                }
            }
        }
        return result;
    }

    /**
     * Mutes or unmutes one remote uid. Returns -1 when no engine exists, which is the case after
     * release, so mutes issued then have no effect.
     */
    public int muteRemoteAudio(int uid, boolean muted) {
        int result = -1;
        if (rtcEngine != null) {
            result = rtcEngine.muteRemoteAudioStream(uid, muted);
        }
        return result;
    }

    /**
     * Switches output between speakerphone (true) and earpiece (false). isPublishing reports the
     * current speakerphone state, so asking for the state already active returns 0 without
     * touching the engine. With no engine, false returns 0 and true returns -1.
     */
    @Override
    public int setSpeaker(boolean enabled) {
        int result = -1;
        if (isPublishing() == enabled) {
            return 0;
        } else {
            if (rtcEngine != null) {
                result = rtcEngine.setEnableSpeakerphone(enabled);
                if (result == 0) {
                    TCAgent.onEvent(RecordManager.getInstance().getApplication(), "触手录_麦房播放切换", enabled ? "扬声器" : "听筒");
                }
            }
        }
        return result;
    }

    /**
     * True only for a positive roomId. A response without micRoom leaves -1.
     */
    @Override
    public boolean isJoined() {
        return roomInfo.roomId > 0;
    }

    /**
     * Needs both a positive roomId and a live engine. release drops the engine.
     */
    @Override
    public boolean isRecording() {
        return isJoined() && rtcEngine != null;
    }

    /**
     * Reads the speakerphone state from the engine, or false when there is no engine.
     */
    @Override
    public boolean isPublishing() {
        return rtcEngine != null && rtcEngine.isSpeakerphoneEnabled();
    }

    /**
     * Fetches the current room with getMicRoom and runs it through the room and member steps. The
     * result goes to onRoomExit: NoError with the updated room, or CSServer_Failed with the room
     * held before the request.
     */
    @Override
    public void startPublishing() {
        ApiActionImpl.getInstance().getMicRoom(roomInfo.roomId, new ApiActionHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.debug(tag, "requestRoomInfo =>" + jsonObject);
                CSRtcRoomInfo room = parseRoom(jsonObject);
                if (room != null) {
                    notifyRoomChanges(room);
                    roomInfo = room;
                }
                LinkedHashMap<Long, CSRtcUserInfo> members = parseMembers(jsonObject);
                if (members != null) {
                    notifyMemberChanges(members);
                    CSRtcEngineImpl.this.members = members;
                }
                if (eventHandler != null) {
                    eventHandler.onRoomExit(CSRtcListener.CSRtcError.CSRtc_Error_NoError, roomInfo);
                }
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.debug(tag, "requestRoomInfo : " + message);
                if (eventHandler != null) {
                    eventHandler.onRoomExit(CSRtcListener.CSRtcError.CSRtc_Error_CSServer_Failed, roomInfo);
                }
            }
        });
    }

    /**
     * Sends one heartbeat with room id 0 and the latest volume and network quality. The parsed
     * reply goes to onRoomSuccess but is not stored; the local roomInfo shadows the field. The
     * error path passes the held room.
     */
    @Override
    public void stopPublishing() {
        ApiActionImpl.getInstance().sendMicHeartbeat(0, engineEventHandler.getSelfVolume(),
                engineEventHandler.getNetworkQuality(), new ApiActionHandler<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        CSRtcRoomInfo roomInfo = parseRoom(jsonObject);
                        if (eventHandler != null) {
                            eventHandler.onRoomSuccess(CSRtcListener.CSRtcError.CSRtc_Error_NoError, roomInfo);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (eventHandler != null) {
                            eventHandler.onRoomSuccess(CSRtcListener.CSRtcError.CSRtc_Error_CSServer_Failed, roomInfo);
                        }
                    }
                });
    }

    /**
     * Asks the server to remove uid from roomId through kickMicUser. On success it mutes that uid
     * locally, reports NoError through onLongError, and calls startPublishing to reload the room,
     * so the member diff reports the removal.
     */
    @Override
    public void joinRoom(long roomId, long uid) {
        ApiActionImpl.getInstance().kickMicUser(roomId, uid, new ApiActionHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                muteRemoteAudio((int) uid, true);
                if (eventHandler != null) {
                    eventHandler.onLongError(CSRtcListener.CSRtcError.CSRtc_Error_NoError, uid, "success");
                }
                CSRtcEngineImpl.this.startPublishing();
            }

            @Override
            public void onError(int code, String message) {
                if (eventHandler != null) {
                    eventHandler.onLongError(CSRtcListener.CSRtcError.CSRtc_Error_CSServer_Failed, uid, message);
                }
            }
        });
    }

    /**
     * Sends the flag to updateMicDisplay for the current room and reports data.display == 1
     * through onBoolError. A reply without data reports false; a failed request reports true with
     * CSServer_Failed. roomInfo is not updated here.
     */
    @Override
    public void setMuted(boolean muted) {
        ApiActionImpl.getInstance().updateMicDisplay(roomInfo.roomId, muted, new ApiActionHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                boolean displayMember = false;
                JSONObject dataJson = jsonObject.optJSONObject("data");
                String message = jsonObject.optString("message");
                if (dataJson != null) {
                    displayMember = dataJson.optInt("display") == 1;
                }
                if (eventHandler != null) {
                    eventHandler.onBoolError(CSRtcListener.CSRtcError.CSRtc_Error_NoError, displayMember, message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (eventHandler != null) {
                    eventHandler.onBoolError(CSRtcListener.CSRtcError.CSRtc_Error_CSServer_Failed, true, message);
                }
            }
        });
    }

    /**
     * Sends maxSeats to updateMicCapacity and reports data.capacity through onCodeError. The held
     * capacity is reported instead when data is missing or the request fails. roomInfo keeps its
     * old capacity.
     */
    @Override
    public void setAudioProfile(int maxSeats) {
        ApiActionImpl.getInstance().updateMicCapacity(roomInfo.roomId, maxSeats, new ApiActionHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                String message = jsonObject.optString("message");
                int capacity = roomInfo.getCapacity();
                if (dataJson != null) {
                    capacity = dataJson.optInt("capacity");
                }
                if (eventHandler != null) {
                    eventHandler.onCodeError(CSRtcListener.CSRtcError.CSRtc_Error_NoError, capacity, message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (eventHandler != null) {
                    eventHandler.onCodeError(CSRtcListener.CSRtcError.CSRtc_Error_CSServer_Failed, roomInfo.getCapacity(), message);
                }
            }
        });
    }

    /**
     * Sends the argument as the new room name through updateMicName. It reports data.name, or the
     * held name when data is missing or the request fails, through onStringError, and leaves
     * roomInfo unchanged.
     */
    @Override
    public void setChannelName(String internalServerUrl) {
        ApiActionImpl.getInstance().updateMicName(roomInfo.roomId, internalServerUrl, new ApiActionHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                String message = jsonObject.optString("message");
                String name = roomInfo.getName();
                if (dataJson != null) {
                    name = dataJson.optString("name");
                }
                if (eventHandler != null) {
                    eventHandler.onStringError(CSRtcListener.CSRtcError.CSRtc_Error_NoError, name, message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (eventHandler != null) {
                    eventHandler.onStringError(CSRtcListener.CSRtcError.CSRtc_Error_CSServer_Failed, roomInfo.getName(), message);
                }
            }
        });
    }

    /**
     * Sends the argument to updateMicGame as the room's game. Unlike the other setters, this one
     * writes the result into the held roomInfo.
     */
    @Override
    public void setToken(String password) {
        ApiActionImpl.getInstance().updateMicGame(roomInfo.roomId, password, new ApiActionHandler<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                String message = jsonObject.optString("message");
                String ret = roomInfo.getGameName();
                // When data is present, the game name comes from data.micRoom.game.name if that
                // exists. The game zone is replaced, or cleared to null when data has no gameZone.
                // Without data, roomInfo is left as it was and the held game name is reported.
                if (dataJson != null) {
                    JSONObject roomJson = dataJson.optJSONObject("micRoom");
                    if (roomJson != null) {
                        JSONObject gameJson = roomJson.optJSONObject("game");
                        if (gameJson != null) {
                            ret = gameJson.optString("name");
                            roomInfo.setGameName(ret);
                        }
                    }

                    JSONObject gameZoneJson = dataJson.optJSONObject("gameZone");
                    if (gameZoneJson != null) {
                        CSRtcGameZone gameZone = new CSRtcGameZone();
                        gameZone.id = gameZoneJson.optInt("id");
                        gameZone.gameId = gameZoneJson.optInt("gameId");
                        gameZone.name = gameZoneJson.optString("name");
                        gameZone.categoryName = gameZoneJson.optString("caterotyName");
                        gameZone.poster = gameZoneJson.optString("poster");
                        gameZone.icon = gameZoneJson.optString("icon");
                        gameZone.detailUrl = gameZoneJson.optString("detailUrl");
                        gameZone.size = gameZoneJson.optString("size");
                        gameZone.packageName = gameZoneJson.optString("packageName");
                        gameZone.downloadUrl = gameZoneJson.optString("downloadUrl");
                        roomInfo.setGameZone(gameZone);
                    } else {
                        roomInfo.setGameZone((CSRtcGameZone) null);
                    }
                }
                if (eventHandler != null) {
                    eventHandler.onStringActionError(CSRtcListener.CSRtcError.CSRtc_Error_NoError, ret, message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (eventHandler != null) {
                    eventHandler.onStringActionError(CSRtcListener.CSRtcError.CSRtc_Error_CSServer_Failed, roomInfo.getGameName(), message);
                }
            }
        });
    }

    /**
     * Returns every current member as a new list in map order, admin first.
     */
    @Override
    public ArrayList<CSRtcUserInfo> getAdmins() {
        return toList(members);
    }

    /**
     * Static setter for the getUsers minimum stay. It changes the threshold for all instances from
     * their next getUsers call on.
     */
    public static void setStaleThresholdMs(long minStayMillis) {
        CSRtcEngineImpl.minStayMillis = minStayMillis;
    }

    /**
     * Users other than the current one who stayed at least minStayMillis and are not subscribers,
     * most recent first.
     */
    @Override
    public ArrayList<CSRtcUserInfo> getUsers() {
        // Every current member counts as seen now, so a member still in the room qualifies once
        // now minus their join time reaches minStayMillis.
        ArrayList<CSRtcUserInfo> users = getAdmins();
        long timeNow = System.currentTimeMillis();
        for (CSRtcUserInfo user: users) {
            lastSeenTimes.put(user.uid, timeNow);
            memberCache.put(user.uid, user);
        }

        // Walks joinTimes in first-join order, which includes users who already left. It skips the
        // local uid, uids never cached, and cached users with subscriber == 1.
        Iterator<Long> iterator = joinTimes.keySet().iterator();
        long self = ShaPreUtil.getInstance().getUidAsLong();
        ArrayList<CSRtcUserInfo> cleanList = new ArrayList<>();
        while (iterator.hasNext()) {
            long uid = iterator.next();
            if (uid != self) {
                CSRtcUserInfo userInfo = memberCache.get(uid);
                if (userInfo != null && userInfo.subscriber != 1) {
                    long join = joinTimes.get(uid);
                    long lastSeen = lastSeenTimes.get(uid);
                    // Example with the default 600000 ms: joined at t=0 and last seen at t=650000
                    // gives 650000 >= 600000, so the user is listed. Last seen at t=300000 is not
                    // listed.
                    if (lastSeen - join>= minStayMillis) {
                        cleanList.add(userInfo);
                    }
                }
            }
        }
        // Reversing first-join order puts the user whose first join was latest at the front.
        Collections.reverse(cleanList);
        return cleanList;
    }

    /**
     * Copies the map's values into a fresh list in insertion order. A null map gives an empty
     * list.
     */
    private ArrayList<CSRtcUserInfo> toList(LinkedHashMap<Long, CSRtcUserInfo> members) {
        ArrayList<CSRtcUserInfo> memberList = new ArrayList<>();
        if (members != null) {
            memberList.addAll(members.values());
        }
        return memberList;
    }

    /**
     * Returns the held object itself. Callers keeping it see in-place edits from setToken,
     * joinRoomWithKey and release, but not the later replacements made by the parse paths.
     */
    @Override
    public CSRtcRoomInfo getRoomInfo() {
        return roomInfo;
    }


    /**
     * Creates the Agora engine only when none exists, choosing the app id by testMode and
     * registering engineEventHandler. joinChannel calls this, so an engine dropped by release is
     * rebuilt on the next join.
     */
    private RtcEngine initEngine() {
        if (rtcEngine == null) {
            rtcEngine = RtcEngineEx.create(context, testMode ? "YOUR_AGORA_TEST_APP_ID"
                    : "YOUR_AGORA_APP_ID", engineEventHandler);
            rtcEngine.setChannelProfile(0);
            // Asks for volume reports every 2000 ms. These arrive in onAudioVolumeIndication and
            // keep selfVolume current for the heartbeats.
            rtcEngine.enableAudioVolumeIndication(2000, 3);
        }
        return rtcEngine;
    }

    /**
     * Joins the audio channel named after roomInfo.roomId as uid and, on success, starts the
     * heartbeat loop. Returns -1 without an engine, otherwise the engine's join code. Example:
     * roomId 15 gives channel name "15".
     */
    private int joinChannel(int uid) {
        initEngine();
        int code = -1;
        if (rtcEngine != null) {
            // A null or empty stored token is passed to the engine as null.
            String sdkToken = TextUtils.isEmpty(this.sdkToken) ? null : this.sdkToken;
            String token = sdkToken;
            String channelName = String.valueOf(roomInfo.roomId);
            // The in-mic status is set for roomId before the join, even if the join then fails.
            RtcService.syncStatusForInMic(roomInfo.roomId);
            // The encryption secret depends only on the channel name, so every client running this
            // code derives the same secret for the same room id.
            rtcEngine.setEncryptionSecret(MD5Digest.md5Hex("YOUR_ENCRYPTION_SALT" + channelName + "CSRTC"));
            // Speakerphone is switched on whatever the join returns, so a live engine reports
            // isPublishing true afterwards.
            code = rtcEngine.joinChannel(token, channelName, "", uid); rtcEngine.setEnableSpeakerphone(true);
            if (code == 0) {
                // The first heartbeat goes out 5000 ms after a successful join. From then on, each
                // reply schedules the next.
                rtcHandler.sendEmptyMessageDelayed(RTCHandler.MSG_KEEP_ALIVE, RTCHandler.KEEP_ALIVE_INTERVAL);
                TCAgent.onPageStart(RecordManager.getInstance().getApplication(), "触手录_连麦");
            }
        }

        return code;
    }


    /**
     * Drives the heartbeat loop. It is a static class holding the engine through a WeakReference,
     * so a queued message does not keep the engine reachable. Messages that arrive after the
     * engine is gone are ignored.
     */
    private static class RTCHandler extends Handler {
        private static final int MSG_KEEP_ALIVE = 1;
        private static final long KEEP_ALIVE_INTERVAL = 5000;

        private WeakReference<CSRtcEngineImpl> engineRef;

        /**
         * Counts consecutive heartbeat failures. Any successful reply resets it, and so does
         * release.
         */
        private int errorCount = 0;

        public RTCHandler(CSRtcEngineImpl engine) {
            engineRef = new WeakReference<CSRtcEngineImpl>(engine);
        }

        /**
         * Ends the session locally and tells the listener through onRoomEntered(null), the same
         * call notifyRoomChanges makes for a null room.
         */
        private void leaveAndNotify(CSRtcEngineImpl engine) {
            engine.release();
            if (engine.eventHandler != null) {
                engine.eventHandler.onRoomEntered(null);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CSRtcEngineImpl csRtcEngine = engineRef.get();
            if (csRtcEngine != null) {
                int message = msg.what;
                Object object = msg.obj;
                switch (message) {
                    case MSG_KEEP_ALIVE:
                        // The room id is captured when the heartbeat is sent. Replies are dropped
                        // if roomInfo.roomId has changed since, so a reply from an earlier room
                        // cannot touch the current one or reschedule the loop.
                        final long roomId = csRtcEngine.roomInfo.roomId;
                        ApiActionImpl.getInstance().sendMicHeartbeat(roomId,
                                csRtcEngine.engineEventHandler.getSelfVolume(),
                                csRtcEngine.engineEventHandler.getNetworkQuality(),
                                new ApiActionHandler<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (csRtcEngine.roomInfo.roomId != roomId) {
                                    return;
                                }
                                if (errorCount > 0) {
                                    errorCount = 0;
                                }
                                // The next heartbeat is queued before the reply is parsed. If
                                // parsing leads to release because the local user left, release
                                // removes this queued message.
                                sendMessageDelayed(obtainMessage(MSG_KEEP_ALIVE), KEEP_ALIVE_INTERVAL);
                                LogUtils.debug("RTCHandler", "KEEP_ALIVE =>" + jsonObject);
                                CSRtcEngineImpl engine = engineRef.get();
                                if (engine != null) {
                                    // Same room and member steps, in the same order, as the
                                    // request paths above.
                                    CSRtcRoomInfo room = engine.parseRoom(jsonObject);
                                    if (room != null) {
                                        engine.notifyRoomChanges(room);
                                        engine.roomInfo = room;
                                    }
                                    LinkedHashMap<Long, CSRtcUserInfo> members = engine.parseMembers(jsonObject);
                                    if (members != null) {
                                        engine.notifyMemberChanges(members);
                                        engine.members = members;
                                    }
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (csRtcEngine.roomInfo.roomId != roomId) {
                                    return;
                                }
                                // Example: three failing replies five seconds apart raise
                                // errorCount to 1, 2 and 3, and the third leaves the room. A
                                // success in between resets the count to 0.
                                ++errorCount;
                                LogUtils.error("RTCHandler", code + " : " + message);
                                // leave on 401 or after three failed heartbeats
                                if (code == 401 || errorCount >= 3) {
                                    CSRtcEngineImpl engine = engineRef.get();
                                    if (engine != null) {
                                        leaveAndNotify(engine);
                                        // The server's message is shown as a toast after the local
                                        // teardown.
                                        MiroRoLuUtils.showAppToast(message);
                                    }
                                } else {
                                    // Below the limit, the heartbeat is retried after the same
                                    // 5000 ms.
                                    sendMessageDelayed(obtainMessage(MSG_KEEP_ALIVE), KEEP_ALIVE_INTERVAL);
                                }
                            }
                        });
                        break;
                }
            }

        }
    }

    /**
     * An inner class, so it reads the outer listener directly. It also holds the latest local
     * volume and network quality, which every heartbeat sends.
     */
    public class RtcEngineEventHandler extends IRtcEngineEventHandler {

        /**
         * Starts at 1 until the engine's first quality report.
         */
        private int networkQuality = 1;
        private int selfVolume = 0;

        public int getNetworkQuality() {
            return networkQuality;
        }

        public int getSelfVolume() {
            return selfVolume;
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            // Keeps the larger of the send and receive values. Each report overwrites the last,
            // whatever uid it names.
            networkQuality = Math.max(txQuality, rxQuality);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
            // Only a mute produces a report: one entry with volume 0 for that uid and a total of
            // 0, so the uid shows as silent at once. An unmute waits for the next volume report.
            if (eventHandler != null) {
                if (muted) {
                    CSRtcEngine.IntPair[] volumes = new CSRtcEngine.IntPair[1];
                    CSRtcEngine.IntPair info = new CSRtcEngine.IntPair();
                    info.first = uid;
                    info.second = 0;
                    volumes[0] = info;
                    eventHandler.onSpeakingUpdate(volumes, 0);
                }
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // A null speakers array is passed on as a null volumes array.
            CSRtcEngine.IntPair[] volumes = null;
            if (speakers != null) {
                int length = speakers.length;
                volumes = new CSRtcEngine.IntPair[length];
                for (int i = 0; i < length; i++) {
                    IRtcEngineEventHandler.AudioVolumeInfo info = speakers[i];
                    CSRtcEngine.IntPair newInfo = new CSRtcEngine.IntPair();
                    newInfo.first = info.uid;
                    newInfo.second = info.volume;
                    // uid 0 is the local user
                    if (info.uid == 0) {
                        selfVolume = info.volume;
                    }
                    volumes[i] = newInfo;
                }
            }
            if (eventHandler != null) {
                eventHandler.onSpeakingUpdate(volumes, totalVolume);
            }
        }

        /**
         * Only calls the base implementation; join success is not passed to the listener. Callers
         * rely on joinChannel's return code instead.
         */
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }
}
