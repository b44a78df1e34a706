/*
 * Runs one voice-room session as an Android service that activities bind to through RtcBinder and
 * drive through its public methods. A single RTC engine is created lazily by ensureRtcEngine. The
 * engine's events pass through a wrapper that does service-side bookkeeping and then forwards them
 * to whichever RtcCommon is stored in callback at that moment. IM events pass through an
 * ImClientHelper callback that rewrites chat spans, keeps a chat history of at most 80 items,
 * keeps mic applications (at most 200) and share messages, and then notifies applyListener.
 * Intents sent to onStartCommand reopen room screens, restore a previous session or join a room
 * without UI. The static RTCSTATUS plus stopRoom, which resets state and calls stopSelf, mark
 * whether a session is active.
 */
package tv.miroro.record;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.record.event.ShareMessage;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.net.WifiLockHolder;
import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.record.rtc.CSRtcGame;
import tv.miroro.record.rtc.CSRtcQQGroup;
import tv.miroro.record.rtc.CSRtcRoomInfo;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.rtc.RtcCallback;
import tv.miroro.record.rtc.RtcCommon;
import tv.miroro.record.rtc.RtcMicInfo;
import tv.miroro.record.ui.base.AppManager;
import tv.miroro.record.ui.floatingwindow.FloatingWindowManager2;
import tv.miroro.record.ui.onlinelive.DebugDialogActivity;
import tv.miroro.record.ui.onlinelive.ImClientHelper;
import tv.miroro.record.ui.onlinelive.ImClientHelper.ImClientCallback;
import tv.miroro.record.ui.onlinelive.QAuthLauncher;
import tv.miroro.record.ui.publicroom.PublicRoomActivity;
import tv.miroro.record.ui.publicroom.RoomDialogActivity;
import tv.miroro.record.ui.webgame.WebGameActivity;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.span.SpanItem;

public class RtcService extends Service {

    private final String tag = "RtcService";

    private RtcBinder binder = new RtcBinder();
    private RtcMicInfo rtcEngine;
    /**
     * The single listener for engine events, read at the moment each event arrives.
     * setRtcCallback, joinRoom and joinRoomBackground each overwrite it, so the previous listener
     * silently stops hearing events.
     */
    private RtcCommon callback;
    /**
     * Acquired in onCreate and released in onDestroy only if still held.
     */
    private PowerManager.WakeLock wakeLock = null;
    private WifiLockHolder serviceHelper;
    /**
     * This flag and bluetoothOn are only stored and returned by this class; nothing here acts on
     * them.
     */
    private boolean speakerEnabled = true;
    private boolean bluetoothOn = false;
    /**
     * Process-wide session flag with room id; -1 means no room. It is set through
     * syncStatusForInMic/syncStatusForOutMic and reset by stopRoom. The headset handlers and
     * onMicApplyReceived do nothing while active is false.
     */
    public static RtcStatus RTCSTATUS = new RtcStatus();

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, and through it this same service instance.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null, for example when the system restarts the service. A null or
        // empty action skips every branch and only the default return runs.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (!TextUtils.isEmpty(action)) {
            // Reopens the room screen. If the engine still reports a room with a positive id, that
            // room is opened with role 0; otherwise a fresh room screen opens with role 1 through
            // launchPublicRoom.
            if (action.equals("com.jalvebex.miroro.ACTION_BACK_TO_ROOM")) {
                ensureRtcEngine();
                CSRtcRoomInfo room = rtcEngine.getRoomInfo();
                if (room != null && room.getRoomId() > 0) {
                    Intent activityIntent = new Intent(this, PublicRoomActivity.class);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityIntent.putExtra("role", 0);
                    activityIntent.putExtra("roomId", room.getRoomId());
                    startActivity(activityIntent);
                } else {
                    launchPublicRoom(null);
                }
            } else if (action.equals("com.jalvebex.miroro.ACTION_ENTER_APP")) {
                // restore is called before the callback below is set. Because the wrapper reads
                // callback when an event arrives, the previous-state result reaches this handler
                // only if it arrives after the assignment.
                ensureRtcEngine();
                rtcEngine.restore();
                setRtcCallback(new RtcCallback() {
                    @Override
                    public void onRequestPreviousState(RtcCommon.RtcErrorCode error, final CSRtcRoomInfo room) {
                        super.onRequestPreviousState(error, room);
                        LogUtils.debug(tag, "onRequestPreviousState : " + error + "," + room);
                        // Only an error-free result with a positive room id shows the dialog
                        // offering that room. In every case the service stops itself afterwards,
                        // because this path exists only to query state.
                        if (error == RtcCommon.RtcErrorCode.CSRtc_Error_NoError && room.getRoomId() > 0) {
                            Intent intent = new Intent(RtcService.this, RoomDialogActivity.class);
                            intent.putExtra("room", room);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        stopSelf();
                    }
                });
            } else if (action.equals("com.jalvebex.miroro.ACTION_ILLEGAL_STATUS")) {
                stopRoom();
            } else if (action.equals("com.jalvebex.miroro.JOIN_ROOM_BACKGROUND")) {
                // A missing roomId extra reads as 0, which fails the roomId > 0 check, so nothing
                // is joined.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    long roomId = extras.getLong("roomId");
                    String params = extras.getString("key");
                    String fromParams = extras.getString("_f");
                    String sourceStatParams = extras.getString("_ss");
                    String fromSource = extras.getString("_fromSource");
                    if (roomId > 0) {
                        RtcCallback callback = new RtcCallback() {
                            @Override
                            public void onJoinResult(RtcCommon.RtcErrorCode error, CSRtcRoomInfo room, String message) {
                                super.onJoinResult(error, room, message);
                                if (error == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                                    trackRoomEnter();
                                } else {
                                    ToastUtils.show(message);
                                }
                            }

                            @Override
                            public void onRejoinResult(RtcCommon.RtcErrorCode error, CSRtcRoomInfo room, String message) {
                                super.onRejoinResult(error, room, message);
                                if (error == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                                    if (room != null && rtcEngine != null) {
                                        CSRtcGame game = room.game;
                                        // On a successful rejoin in a game whose micMode is 1, the
                                        // engine's mic mode is switched on again before the
                                        // floating window is shown.
                                        if (game != null && game.micMode == 1) {
                                            boolean isOn = true;
                                            rtcEngine.setMicMode(isOn);
                                        }
                                    }
                                    trackRoomEnter();
                                } else {
                                    ToastUtils.show(message);
                                }
                            }

                            @Override
                            public void onUserKicked(RtcCommon.RtcErrorCode error, long rid, String message) {
                                super.onUserKicked(error, rid, message);
                                // Being kicked shows a toast and tears down the whole session
                                // through stopRoom.
                                ToastUtils.show(getString(R.string.csrec_public_room_member_out_of_me));
                                stopRoom();
                            }

                            @Override
                            public void onRoomInfoUpdated(CSRtcRoomInfo room) {
                                super.onRoomInfoUpdated(room);
                                // The wrapper in ensureRtcEngine has already called stopRoom for
                                // any id <= 0 before this runs. This check adds a toast for a null
                                // room or a negative id.
                                if (room == null || room.getRoomId() < 0) {
                                    ToastUtils.show(getString(R.string.csrec_public_room_member_out_of_me));
                                    stopRoom();
                                }
                            }

                            @Override
                            public void onUserJoined(CSRtcUserInfo user) {
                                super.onUserJoined(user);
                            }

                            // These empty overrides do not call super, so user-left and message
                            // events end here for a background join.
                            @Override
                            public void onUserLeft(CSRtcUserInfo user) {
                            }

                            @Override
                            public void onMessagesReceived(List<ImMessage> im) {
                            }

                            @Override
                            public void onGameChanged(RtcCommon.RtcErrorCode error, CSRtcGame game, String message) {
                                super.onGameChanged(error, game, message);
                                if (game != null) {
                                    if (error == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                                        // micMode 1 forces the mic on in both the engine and the
                                        // floating window. Otherwise the mic is turned off only
                                        // when getMicStatus reports 1 and no audio is playing. In
                                        // any other case the mic state is left as it is.
                                        if (game.micMode == 1) {
                                            boolean isOn = true;
                                            rtcEngine.setMicMode(isOn);
                                            FloatingWindowManager2.getInstance().setMicOn(isOn);
                                        } else if (getMicStatus() == 1 && !isPlayingAudio()) {
                                            boolean isOn = false;
                                            setMicMode(false);
                                            FloatingWindowManager2.getInstance().setMicOn(isOn);
                                        }
                                        trackRoomEnter();
                                    }
                                }
                            }
                        };
                        // Replaces any listener a room screen had registered, so IM results from
                        // now on go to these no-op handlers. The service still does its own
                        // bookkeeping in ensureRtcEngine's callback.
                        setApplyListener(new ImClientCallback() {
                            @Override
                            public void onInviteResult(int errno, String message) {
                            }

                            @Override
                            public void onApplyResult(int errno, String message) {
                            }

                            @Override
                            public void onMessages(List<DanmuItem> danmuItems) {
                            }

                            @Override
                            public void onShareMessages(List<ImUserShareChatMessage> messages) {
                            }

                            @Override
                            public void onMicApplies(List<ImMicRoomApplyNotifyMessage> messages) {
                            }
                        });
                        // Sets the callback, joins by id, goes foreground and self-starts; see
                        // joinRoomBackground.
                        joinRoomBackground(roomId, params, fromParams, sourceStatParams, fromSource, callback);
                    }

                }
            } else if ("com.jalvebex.miroro.ACTION_OPEN_ROOM_FROM_TV".equals(action)) {
                ensureRtcEngine();
                CSRtcRoomInfo roomInfo = rtcEngine.getRoomInfo();
                if (roomInfo != null && roomInfo.getRoomId() > 0) {
                    CSRtcGame game = roomInfo.getGame();
                    if (game != null) {
                        // Game type 1 opens the web game screen. Any other type opens a new room
                        // screen through launchPublicRoom(null).
                        if (game.type == 1) {
                            // This one fixed URL opens the debug dialog instead of the game, and
                            // no room-open report is sent.
                            if (game.url.equals("https://site.example/404.htm")) {
                                Intent intentDebug = new Intent(this, DebugDialogActivity.class);
                                intentDebug.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentDebug);
                            } else {
                                Intent intentWeb = new Intent(this, WebGameActivity.class);
                                intentWeb.putExtra("url", game.url);
                                intentWeb.putExtra("gameName", game.name);
                                intentWeb.putExtra("gameId", String.valueOf(game.id));
                                intentWeb.putExtra("roomId", String.valueOf(roomInfo.roomId));
                                intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Maps the game's orientation code to the extra: 0 and 1 both send
                                // 1, and 2 sends 0. Any other code sends no orientation extra.
                                if (game.orientation == 0) {
                                    intentWeb.putExtra("orientation", 1);
                                } else if (game.orientation == 1) {
                                    intentWeb.putExtra("orientation", 1);
                                } else if (game.orientation == 2) {
                                    intentWeb.putExtra("orientation", 0);
                                }
                                startActivity(intentWeb);

                                // The open is reported to the API with the room id, game id, URL
                                // and a constant 1. Passing null means no callback handles the
                                // response.
                                ApiClient.getInstance().reportRoomOpen(roomInfo.roomId, String.valueOf(game.id), game.url, 1, null);
                            }
                        } else {
                            launchPublicRoom(null);
                        }
                    }
                }
            } else if ("com.jalvebex.miroro.ACTION_INVITE_JOIN_ROOM_FROM_TV".equals(action)) {
                ensureRtcEngine();
                CSRtcRoomInfo roomInfo = rtcEngine.getRoomInfo();
                Bundle extras = intent.getExtras();
                String uid = null;
                // inviteType stays 1 only when there are no extras at all. If extras exist without
                // an "inviteType" key, Bundle.getInt returns 0.
                int inviteType = 1;
                if (extras != null) {
                    uid = extras.getString("uid");
                    inviteType = extras.getInt("inviteType");
                }
                if (!TextUtils.isEmpty(uid)) {
                    // With no current room, the room screen opens carrying the invite so the room
                    // can be created first. Otherwise the invite goes straight to the current
                    // room, whose id is cast down to int.
                    if (roomInfo == null || roomInfo.getRoomId() <= 0) {
                        launchPublicRoomInvite(uid, inviteType);
                    } else {
                        ImClientHelper.getInstance().inviteToMicRoom(inviteType, uid, (int) roomInfo.getRoomId());
                    }
                }
            }
        }
        // Restart behaviour after the process dies is the Service default from the superclass.
        return super.onStartCommand(intent, flags, startId);
    }

    private void launchPublicRoom(String uid) {
        // Uses the default invite type 1. A null uid reaches the activity as a null "uid" extra.
        launchPublicRoomInvite(uid, 1);
    }

    private void launchPublicRoomInvite(String uid, int inviteType) {
        // Opens the room screen with role 1 and an empty CSRtcRoomInfo instead of an existing room
        // id.
        Intent intent = new Intent(this, PublicRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("role", 1);
        intent.putExtra("roomInfo", new CSRtcRoomInfo());
        intent.putExtra("uid", uid);
        intent.putExtra("inviteType", inviteType);
        startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine exists from creation onward, so calls made through the binder right after
        // binding find it non-null.
        ensureRtcEngine();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A bright-screen wake lock keeps the display on during the session. ON_AFTER_RELEASE
        // resets the user-activity timer when the lock is released, so the screen does not switch
        // off the instant the session ends.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
        wakeLock.acquire();
        serviceHelper = new WifiLockHolder(this);
        // A Wi-Fi lock is held alongside the wake lock, so the network stays up while the screen
        // logic keeps the device awake.
        serviceHelper.acquire();
        // Registers one receiver for both wired and Bluetooth headset changes. onDestroy
        // unregisters it, so the two calls must stay paired.
        registerHeadsetReceiver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the floating window in step with rotations while the service runs.
        FloatingWindowManager2.getInstance().onOrientationChanged(newConfig.orientation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onCreate: the receiver, the floating window, the wake lock and the Wi-Fi lock.
        // Each lock is released only if it is still held.
        unregisterReceiver(headsetReceiver);
        FloatingWindowManager2.getInstance().destroy();

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        if (serviceHelper != null) {
            if (serviceHelper.isLocked()) {
                serviceHelper.release();
                serviceHelper = null;
            }
        }
    }

    public class RtcBinder extends Binder {
        public RtcService getService() {
            return RtcService.this; // 返回 Service 对象
        }
    }

    /**
     * Mutable holder behind the static RTCSTATUS. roomId is -1 whenever active is false, as the
     * static sync methods and stopRoom show.
     */
    public static class RtcStatus {
        public boolean active = false;
        public long roomId = -1;
    }

    /**
     * Replaces the one engine listener and drops any earlier one; see the callback field.
     */
    public void setRtcCallback(RtcCommon cb) {
        callback = cb;
    }

    public boolean disconnectRtc() {
        // Creates the engine if needed and then restores it. The result is true whenever an engine
        // exists after that call.
        ensureRtcEngine();
        boolean ret = false;
        if (rtcEngine != null) {
            rtcEngine.restore();
            ret = true;
        }
        return ret;
    }

    /**
     * Rolling chat history that survives screen changes while the service lives. stopRoom clears
     * it.
     */
    private ArrayList<DanmuItem> chatMessages = new ArrayList<>();

    public void addChatMessage(DanmuItem cm) {
        if (cm != null) {
            chatMessages.add(cm);
            // Caps the history at 80 items by dropping the oldest. Example: adding the 81st item
            // makes the size 81, so index 0 is removed and 80 remain.
            if (chatMessages.size() > 80) {
                chatMessages.remove(0);
            }
        }
    }

    public ArrayList<DanmuItem> getChatMessages() {
        // Returns a new list holding the same item references, so callers can iterate while IM
        // callbacks keep appending to the live list.
        ArrayList<DanmuItem> docList = new ArrayList<>();
        for (DanmuItem m : chatMessages) {
            docList.add(m);
        }
        return docList;
    }

    /**
     * Starts true and is set back to true by stopRoom, so disabling it lasts only for the current
     * room.
     */
    private boolean notifyEnabled = true;

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void disableNotify() {
        notifyEnabled = false;
    }


    /**
     * Only ever switched off here. No method in this class turns it back on, and stopRoom leaves
     * it alone.
     */
    private boolean micEnabled = true;

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void disableMic() {
        micEnabled = false;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void setSpeakerEnabled(boolean enabled) {
        speakerEnabled = enabled;
    }

    public boolean isBluetoothOn() {
        return bluetoothOn;
    }

    public void setBluetoothOn(boolean on) {
        bluetoothOn = on;
    }

    public void enableNotify() {
        notifyEnabled = true;
    }

    public void joinRoom(int size, int micMode, RtcCallback cb) {
        ensureRtcEngine();
        // The callback must be set before the engine call, so a join result arriving at once is
        // delivered to cb.
        callback = cb;
        rtcEngine.joinRoom(null, size, micMode);
        // Going foreground right after the join request keeps the session alive while the app is
        // in the background.
        startForegroundNotification();
        Intent i = new Intent(this, this.getClass());
        // Starting the service on itself moves it into the started state, so it survives every
        // client unbinding. It then runs until stopRoom or a failed join calls stopSelf.
        startService(i);
    }

    public void joinRoomBackground(long destRoomId, String param, String fromFragment, String _ss, String fromSource, RtcCallback cb) {
        ensureRtcEngine();
        callback = cb;
        // Same order as joinRoom, but joins an existing room by id and passes the source
        // parameters through to the engine.
        rtcEngine.joinRoomById(destRoomId, param, fromFragment, _ss, fromSource);
        startForegroundNotification();
        Intent i = new Intent(this, this.getClass());
        startService(i);
    }

    public void pauseRtc() {
        if (rtcEngine != null) {
            rtcEngine.pause();
        }
    }

    //成员管理
    public ArrayList<CSRtcUserInfo> getMicUsers() {
        // These getters return null, or -1 or false for primitives, when no engine exists yet.
        // Callers must handle that.
        return rtcEngine != null ? rtcEngine.getMicUsers() : null;
    }

    public CSRtcRoomInfo getRoomInfo() {
        return rtcEngine != null ? rtcEngine.getRoomInfo() : null;
    }

    public ShareInfo2 getRoomShareInfo() {
        return rtcEngine == null ? null : rtcEngine.getShareInfo();
    }

    public ArrayList<CSRtcUserInfo> getOnlineUsers() {
        return rtcEngine != null ? rtcEngine.getOnlineUsers() : null;
    }

    public List<CSRtcUserInfo> getUserList() {
        // Same data as getOnlineUsers, typed as List. onMicApplyReceived uses it to count room
        // members.
        return rtcEngine == null ? null : rtcEngine.getOnlineUsers();
    }

    public boolean isOwner() {
        long selfUid = UserManager.getInstance().getUid();
        // Requires room info: getRoomInfo is dereferenced directly, so this needs an engine in a
        // room. The user is owner only when the admin's uid equals the logged-in uid.
        CSRtcUserInfo admin = getRoomInfo().getAdmin();
        return admin != null && admin.getUid() == selfUid;
    }

    public long getOwnerUid() {
        CSRtcUserInfo admin = getRoomInfo().getAdmin();
        // -1 when the room has no admin. The engine wrapper passes this to ImClientHelper with
        // every IM batch.
        return admin != null ? admin.getUid() : -1;
    }

    public CSRtcQQGroup getQQGroup() {
        return rtcEngine != null ? rtcEngine.getQQGroup() : null;
    }

    public void stopRoom() {
        // Leaves the engine room first, then resets every per-room flag and buffer here, so a
        // later join starts from a blank state.
        if (rtcEngine != null) {
            rtcEngine.leave();
        }
        notifyEnabled = true;

        RTCSTATUS.active = false;
        RTCSTATUS.roomId = -1;
        QAuthLauncher.getInstance().setRoom(null);
        inviteShown = false;
        qqTipShown = false;
        // Ends the analytics page and hides the floating window that trackRoomEnter showed.
        trackRoomLeave();
        chatMessages.clear();
        // Stops the started service. A client still bound keeps the instance alive until it
        // unbinds.
        stopSelf();
    }

    public void updateMicSlot(int position, int mute) {
        if (rtcEngine != null) {
            rtcEngine.updateMicSlot(position, mute);
        }
    }

    public void setCurrentSpeaker(String id) {
        if (rtcEngine != null) {
            rtcEngine.setSpeaker(id);
        }
    }

    public void setMuted(boolean muted) {
        if (rtcEngine != null) {
            rtcEngine.setMuted(muted);
        }
    }

    public void setMicCount(int size) {
        if (rtcEngine != null) {
            rtcEngine.setMicCount(size);
        }
    }

    public void setMicUser(long seatId, long micUserId) {
        if (rtcEngine != null) {
            // The user id is narrowed to int for the engine. Values outside int range would wrap.
            rtcEngine.setMicUser(seatId, (int) micUserId);
        }
    }

    public int setVolume(boolean increased) {
        // -1 means no engine. Otherwise the engine's own return value is passed through.
        return rtcEngine != null ? rtcEngine.setVolume(increased) : -1;
    }

    public boolean isPlayingAudio() {
        return rtcEngine != null ? rtcEngine.isPlayingAudio() : false;
    }

    public int getMicStatus() {
        return rtcEngine != null ? rtcEngine.getMicStatus() : -1;
    }

    public int setHeadsetMode(boolean headset) {
        return rtcEngine != null ? rtcEngine.setHeadsetMode(headset) : -1;
    }

    public int setMicMode(boolean auto) {
        return rtcEngine != null ? rtcEngine.setMicMode(auto) : -1;
    }

    public boolean isInRoom() {
        return rtcEngine != null ? rtcEngine.isInRoom() : false;
    }

    /**
     * 1 while this user sits on a mic seat and may speak, else 0.
     */
    public int getRole() {
        long selfUid = UserManager.getInstance().getUid();
        // Scans the mic users for the logged-in uid; the first match gives 1. A null or empty list
        // gives 0.
        ArrayList<CSRtcUserInfo> micUsers = getMicUsers();
        if (micUsers != null) {
            for (CSRtcUserInfo user : micUsers) {
                if (user.getUid() == selfUid) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * True while the room's web game is the screen on top.
     */
    public boolean isInWebGame() {
        Activity topActivity = AppManager.getInstance().getTopActivity();
        return topActivity instanceof WebGameActivity;
    }

    public boolean isQQGroupOwner() {
        CSRtcQQGroup group = getQQGroup();
        // False when no group has been fetched. Otherwise the group's ownerId is compared with the
        // logged-in uid.
        return group != null && group.ownerId == UserManager.getInstance().getUid();
    }

    /**
     * inviteShown and qqTipShown are reset by stopRoom. showGameTip is not, so its value carries
     * over between rooms for the life of the service.
     */
    private boolean inviteShown = false;
    private boolean qqTipShown = false;
    private boolean showGameTip = true;

    /**
     * The invite dialog opens by itself once per room.
     */
    public boolean needAutoInvite() {
        return !inviteShown;
    }

    public void markInviteShown() {
        inviteShown = true;
    }

    /**
     * The QQ group tip shows once per room.
     */
    public boolean needShowQQTip() {
        return !qqTipShown;
    }

    public void markQQTipShown() {
        qqTipShown = true;
    }

    public boolean needShowGameTip() {
        return showGameTip;
    }

    public void setShowGameTip(boolean show) {
        showGameTip = show;
    }

    /**
     * Asks the server for the room's QQ group and keeps it in the room info; the callback then
     * hears onRoomInfoUpdated.
     */
    public void fetchQQGroup() {
        // The room object is captured now. The async response writes the group into this same
        // instance, even if the engine has moved on by then.
        final CSRtcRoomInfo room = getRoomInfo();
        if (room == null || room.getRoomId() <= 0) {
            return;
        }
        QAuthLauncher auth = QAuthLauncher.getInstance();
        // The room id is narrowed to int, and the current auth open id, token and expiry go with
        // the request.
        ApiClient.getInstance().getQQGroupUrl((int) room.getRoomId(), auth.getOpenId(), auth.getToken(), auth.getExpireTime(),
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // A response without a "data" object is ignored silently. Missing keys
                        // inside it fall back to org.json defaults: an empty string, or 0 for
                        // ownerId.
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            CSRtcQQGroup group = new CSRtcQQGroup();
                            group.groupId = data.optString("groupId");
                            group.joinUrl = data.optString("url");
                            group.ownerId = data.optLong("ownerId");
                            room.qqGroup = group;
                            if (callback != null) {
                                callback.onRoomInfoUpdated(room);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Failures only show the server message; the room info is left unchanged.
                        ToastUtils.show(message);
                    }
                });
    }

    public void setRoomName(String name) {
        if (rtcEngine != null) {
            rtcEngine.setRoomName(name);
        }
    }

    public void setRoomPublic(boolean isPublic) {
        if (rtcEngine != null) {
            rtcEngine.setRoomPublic(isPublic);
        }
    }

    public static void syncStatusForInMic(long roomId) {
        // Marks the process as in a mic room, which enables the headset handlers and
        // auto-accepting mic applications.
        RTCSTATUS.active = true;
        RTCSTATUS.roomId = roomId;
    }

    public static void syncStatusForOutMic() {
        RTCSTATUS.active = false;
        RTCSTATUS.roomId = -1;
    }

    private void startForegroundNotification() {
        // Built with the deprecated builder and getNotification so it works on old API levels. No
        // notification channel is set here.
        @SuppressWarnings("deprecation")
        Notification.Builder notificationBuilder = new Notification.Builder(this);
        String PkgName = getApplicationContext().getPackageName();

        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        int resId;
        // Resources are looked up by name in the running package. A missing name returns 0, and
        // that field is then left unset.
        resId = getResources().getIdentifier("app_name", "string", PkgName);
        if (resId > 0) {
            notificationBuilder.setContentTitle(getString(resId));
        }
        resId = getResources().getIdentifier("app_record_service_tip", "string", PkgName);
        if (resId > 0) {
            notificationBuilder.setContentText(getString(resId));
        }
        // From Lollipop on, the alpha launcher icon is used. Each icon name is looked for first
        // under mipmap, then under drawable.
        String strIcon = isLollipop ? "ic_launcher_alpha" : "ic_launcher";
        resId = getResources().getIdentifier(strIcon, "mipmap", PkgName);
        if (resId == 0) {
            resId = getResources().getIdentifier(strIcon, "drawable", PkgName);
        }
        if (resId > 0) {
            notificationBuilder.setSmallIcon(resId);
        }

        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);
        Notification notification = notificationBuilder.getNotification();

        // The id is this instance's hashCode, so repeated joins from the same service update one
        // notification.
        this.startForeground(hashCode(), notification);
    }

    public static int getDefaultIconByGender(String gender) {
        // The match is exact and case-sensitive. Example: "male" gives the male icon, while
        // "Male", null or "" keep the default icon.
        int defaultIcon = R.drawable.csrec_default_user_icon;
        boolean isMale = (!TextUtils.isEmpty(gender) && gender.equals("male"));
        boolean isFemale = (!TextUtils.isEmpty(gender) && gender.equals("female"));
        if (isMale) {
            defaultIcon = R.drawable.csrec_iv_public_room_default_icon_male;
        } else if (isFemale) {
            defaultIcon = R.drawable.csrec_iv_public_room_default_icon_female;
        }
        return defaultIcon;
    }


    public void trackRoomEnter() {
        // Starts an analytics page and shows the floating window. It runs after each successful
        // join, rejoin or game change, so it can fire more than once per room.
        com.tendcloud.tenddata.TCAgent.onPageStart(this, "触手录_麦房后台");
        FloatingWindowManager2.getInstance().show(this);
    }

    public void trackRoomLeave() {
        com.tendcloud.tenddata.TCAgent.onPageEnd(this, "触手录_麦房后台");
        FloatingWindowManager2.getInstance().hide();
    }

    private void registerHeadsetReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);
        intentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetReceiver, intentFilter);
    }

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // The connection-state broadcast is handled by asking the default adapter about
                // the headset profile, rather than reading the intent's extras.
                BluetoothAdapter blt = BluetoothAdapter.getDefaultAdapter();
                if (blt.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
                    onHeadsetUnplugged();
                } else {
                    onHeadsetPlugged();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // A wired plug broadcast without a "state" extra is ignored. A state of 0 means
                // unplugged, and any other value means plugged.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        onHeadsetUnplugged();
                    } else {
                        onHeadsetPlugged();
                    }
                }
            }
        }
    };

    private void onHeadsetUnplugged() {
        // Only acts during an active session. Unplugging calls setHeadsetMode(true), and plugging
        // in calls setHeadsetMode(false).
        if (RTCSTATUS.active) {
            setHeadsetMode(true);
            Activity topActivity = AppManager.getInstance().getTopActivity();
            // The match uses the top activity's simple class name, case-insensitively. Only a room
            // screen already on top receives the sync action, so a background plug event never
            // brings it forward.
            if (topActivity != null && topActivity.getClass().getSimpleName().equalsIgnoreCase("PublicRoomActivity")) {
                Intent intent = new Intent(this, PublicRoomActivity.class);
                intent.setAction("com.jalvebex.miroro.ACTION_SYNC_SPEAKER");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    private void onHeadsetPlugged() {
        if (RTCSTATUS.active) {
            setHeadsetMode(false);
            Activity topActivity = AppManager.getInstance().getTopActivity();
            if (topActivity != null && topActivity.getClass().getSimpleName().equalsIgnoreCase("PublicRoomActivity")) {
                Intent intent = new Intent(this, PublicRoomActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com.jalvebex.miroro.ACTION_SYNC_SPEAKER");
                startActivity(intent);
            }
        }
    }

    /**
     * MAX_APPLY_COUNT caps the stored mic applications. MAX_MIC_COUNT is the seat count above
     * which onMicApplyReceived stops adding seats.
     */
    private final int MAX_APPLY_COUNT = 200;
    /**
     * Colour applied to highlighted name and content spans in onMessages.
     */
    private final String HIGHLIGHT_COLOR = "#FF5959";
    /**
     * Latest share message per uid, kept in arrival order by onShareMessages.
     */
    private List<ImUserShareChatMessage> userShareMessages = new ArrayList<>();
    private List<ImMicRoomApplyNotifyMessage> micApplyMessages = new ArrayList<>();
    /**
     * Applications received but not yet fetched through getMicApplyList. onMicApplies raises it
     * and getMicApplyList resets it to 0.
     */
    private int pendingApplyCount = 0;
    /**
     * Uids from the last getMicApplyList snapshot, meaning applications that have already been
     * seen.
     */
    private HashSet<Long> applyUserIds = new HashSet<>();
    /**
     * Optional UI listener. The service calls it after its own bookkeeping in the ImClientHelper
     * callback.
     */
    private ImClientCallback applyListener;
    private final int MAX_MIC_COUNT = 10;

    /**
     * Returns a snapshot of the applications and marks them as seen. The pending count goes to 0,
     * and applyUserIds is rebuilt from the listed uids. onMicApplies relies on that set
     * to avoid decrementing the count for users already seen.
     */
    public List<ImMicRoomApplyNotifyMessage> getMicApplyList() {
        List<ImMicRoomApplyNotifyMessage> apply = new ArrayList<>();
        apply.addAll(micApplyMessages);
        pendingApplyCount = 0;
        applyUserIds.clear();
        for (ImMicRoomApplyNotifyMessage message : apply) {
            long uid = message.getUser().getUid();
            applyUserIds.add(uid);
        }
        return apply;
    }

    public boolean hasPendingApply() {
        return pendingApplyCount > 0;
    }

    public int getMicApplyCount() {
        // Counts every stored application, seen or not, unlike getPendingApplyCount.
        return micApplyMessages != null ? micApplyMessages.size() : 0;
    }

    public int getPendingApplyCount() {
        return pendingApplyCount;
    }

    public void onMicApplyReceived(ImMicRoomApplyNotifyMessage apply) {
        // Acts only during an active session, and only for an application aimed at the current
        // room. getRoomInfo must be non-null here.
        if (apply != null && RTCSTATUS.active) {
            CSRtcRoomInfo roomInfo = getRoomInfo();
            if (roomInfo.getRoomId() == apply.getMicId()) {
                List<CSRtcUserInfo> roomUsers = getUserList();
                // When the room is full but under 10, one seat is added before accepting. Example:
                // capacity 4 with 4 online users gives setMicCount(5). At capacity 10, nothing is
                // added and the application is still accepted.
                if (roomUsers != null && roomUsers.size() < MAX_MIC_COUNT && roomUsers.size() == roomInfo.getCapacity()) {
                    setMicCount(roomInfo.getCapacity() + 1);
                }
                // Every matching application is accepted at once; the application id is sent as a
                // string and the mic id as an int.
                ImClientHelper.getInstance().acceptMicApply(String.valueOf(apply.getApplyId()), (int) apply.getMicId());
            }
        }
    }

    public void setApplyListener(ImClientCallback l) {
        applyListener = l;
    }


    /**
     * Creates the engine once and routes every engine event through this wrapper to whatever
     * callback is set when the event arrives. Replacing callback later redirects all further
     * events without touching the engine. The ImClientHelper callback is installed here too, so it
     * is also set only once.
     */
    private void ensureRtcEngine() {
        if (rtcEngine == null) {
            // The engine is created once per service instance. Both callbacks below are installed
            // only here, so they live as long as the engine.
            rtcEngine = AccountManager.getInstance().createRtcEngine("CSAndroid");
            rtcEngine.setRtcCallback(new RtcCommon() {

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
                public void onJoinResult(RtcErrorCode error, CSRtcRoomInfo room, String message) {
                    // A failed join stops the service before the callback hears about it. On
                    // success the room id is handed to ImClientHelper so invites target this room.
                    if (error != RtcErrorCode.CSRtc_Error_NoError) {
                        stopSelf();
                    } else {
                        if (room != null) {
                            ImClientHelper.getInstance().setRoomId(room.getRoomId());
                        }
                    }
                    if (callback != null) {
                        callback.onJoinResult(error, room, message);
                    }
                }

                @Override
                public void onRejoinResult(RtcErrorCode error, CSRtcRoomInfo room, String message) {
                    // Same handling as onJoinResult: a failed rejoin stops the service, and a
                    // successful one points ImClientHelper at the room.
                    if (error != RtcErrorCode.CSRtc_Error_NoError) {
                        stopSelf();
                    } else {
                        if (room != null) {
                            ImClientHelper.getInstance().setRoomId(room.getRoomId());
                        }
                    }
                    if (callback != null) {
                        callback.onRejoinResult(error, room, message);
                    }
                }

                @Override
                public void onRoomInfoUpdated(CSRtcRoomInfo info) {
                    // A null room or an id <= 0 means the room is gone, so the session is torn
                    // down before the callback runs. The callback still receives the same info.
                    if (info == null || info.getRoomId() <= 0) {
                        stopRoom();
                    }
                    if (callback != null) {
                        callback.onRoomInfoUpdated(info);
                    }
                }

                @Override
                public void onRoomCleared(CSRtcRoomInfo info) {
                    if (callback != null) {
                        callback.onRoomCleared(info);
                    }
                }

                @Override
                public void onUserListUpdated(ArrayList<CSRtcUserInfo> userList) {
                    if (callback != null) {
                        callback.onUserListUpdated(userList);
                    }
                }

                @Override
                public void onRoomLeft(RtcErrorCode error, CSRtcRoomInfo info) {
                    if (callback != null) {
                        callback.onRoomLeft(error, info);
                    }
                }

                @Override
                public void onRequestPreviousState(RtcErrorCode error, CSRtcRoomInfo info) {
                    if (callback != null) {
                        callback.onRequestPreviousState(error, info);
                    }
                }

                @Override
                public void onUserJoined(CSRtcUserInfo user) {
                    if (callback != null) {
                        callback.onUserJoined(user);
                    }
                }

                @Override
                public void onUserLeft(CSRtcUserInfo user) {
                    if (callback != null) {
                        callback.onUserLeft(user);
                    }
                }

                @Override
                public void onMicSlotsUpdated(RtcMicInfo.RtcMicSlot[] slots, int type) {
                    if (callback != null) {
                        callback.onMicSlotsUpdated(slots, type);
                    }
                }

                @Override
                public void onUserRemoved(RtcErrorCode error, long rid, String message) {
                    if (callback != null) {
                        callback.onUserRemoved(error, rid, message);
                    }
                }

                @Override
                public void onUserKicked(RtcErrorCode error, long rid, String message) {
                    if (callback != null) {
                        callback.onUserKicked(error, rid, message);
                    }
                }

                @Override
                public void onMicChanged(RtcErrorCode error, int ret, String message) {
                    if (callback != null) {
                        callback.onMicChanged(error, ret, message);
                    }
                }

                @Override
                public void onGameChanged(RtcErrorCode error, CSRtcGame game, String message) {
                    if (callback != null) {
                        callback.onGameChanged(error, game, message);
                    }
                }

                @Override
                public void onMessagesReceived(List<ImMessage> msg) {
                    // ImClientHelper sees the IM messages with the current owner uid before the UI
                    // callback does.
                    ImClientHelper.getInstance().dispatchMessages(getOwnerUid(), msg);
                    if (callback != null) {
                        callback.onMessagesReceived(msg);
                    }
                }
            });

            // This callback does its work first and notifies applyListener only where each method
            // says. The order differs between methods.
            ImClientHelper.getInstance().setCallback(new ImClientCallback() {
                @Override
                public void onInviteResult(int errno, String message) {
                    if (applyListener != null) {
                        applyListener.onInviteResult(errno, message);
                    }
                    // errno > 0 is a failure and shows the server message. Otherwise a success
                    // toast shows, and a type 5 ShareMessage is posted with the share info and the
                    // returned message as the invite id. Nothing is posted when no share info
                    // exists.
                    if (errno > 0) {
                        ToastUtils.show(message);
                    } else {
                        ToastUtils.show(getString(R.string.csrec_fsc_prompt_send_invite_mic));
                        ShareInfo2 shareInfo = getRoomShareInfo();
                        if (shareInfo != null) {
                            ShareMessage event = new ShareMessage();
                            event.type = 5;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("share_info", shareInfo);
                            bundle.putString("mic_invite_id", message);
                            event.extras = bundle;
                            RxBusHelper.post(event);
                        }
                    }
                }

                @Override
                public void onApplyResult(int errno, String message) {
                    if (applyListener != null) {
                        applyListener.onApplyResult(errno, message);
                    }
                    // errno <= 0 means success. message must then hold a decimal number, because
                    // Long.parseLong throws otherwise.
                    if (errno <= 0) {
                        long userId = 0;
                        userId = Long.parseLong(message);
                        int position = -1;
                        // Removes only the first application whose apply id equals that number.
                        // pendingApplyCount is left unchanged.
                        for (int i = 0; i < micApplyMessages.size(); ++i) {
                            if (micApplyMessages.get(i).getApplyId() == userId) {
                                position = i;
                                break;
                            }
                        }
                        if (position >= 0) {
                            micApplyMessages.remove(position);
                        }
                        // After removal, a type 10 ShareMessage carries the share info and the
                        // apply id, but only when share info exists.
                        ShareInfo2 shareInfo = getRoomShareInfo();
                        if (shareInfo != null) {
                            ShareMessage event = new ShareMessage();
                            event.type = 10;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("share_info", shareInfo);
                            bundle.putString("mic_invite_id", String.valueOf(106));
                            bundle.putString("mic_apply_id", message);
                            event.extras = bundle;
                            RxBusHelper.post(event);
                        }
                    } else {
                        ToastUtils.show(message);
                    }
                }

                @Override
                public void onMessages(List<DanmuItem> danmu) {
                    if (danmu != null) {
                        for (DanmuItem d : danmu) {
                            // Type -2: the first name span turns into a highlighted span followed
                            // by ": ". The second content span is highlighted only when there are
                            // more than two content spans.
                            if (d.type == -2) {
                                ArrayList<SpanItem> names = d.nameSpans;
                                if (names != null && !names.isEmpty()) {
                                    SpanItem span = names.get(0);
                                    span.type = 1;
                                    span.color = Color.parseColor(HIGHLIGHT_COLOR);
                                    span.text += ": ";
                                }
                                ArrayList<SpanItem> contents = d.contentSpans;
                                if (contents != null && contents.size() > 2) {
                                    SpanItem span = contents.get(1);
                                    span.type = 1;
                                    span.color = Color.parseColor(HIGHLIGHT_COLOR);
                                    span.style = 0;
                                }
                            } else if (d.type == -1) {
                                List<String> admins = d.names;
                                ArrayList<SpanItem> icons = new ArrayList<>();
                                if (admins != null && admins.size() > 0) {
                                    for (String url : admins) {
                                        SpanItem icon = new SpanItem();
                                        icon.type = 2;
                                        icon.url = url;
                                        icons.add(icon);

                                        SpanItem spaceSpan = new SpanItem();
                                        spaceSpan.type = -1;
                                        spaceSpan.text = " ";
                                        icons.add(spaceSpan);
                                    }
                                }
                                ArrayList<SpanItem> names = d.nameSpans;
                                if (names != null && !names.isEmpty()) {
                                    icons.addAll(names);
                                    SpanItem span = new SpanItem();
                                    span.type = -1;
                                    span.text = ": ";
                                    icons.add(span);
                                } else {
                                    SpanItem span = new SpanItem();
                                    span.type = -1;
                                    span.text = d.userName + ": ";
                                    icons.add(span);
                                }
                                d.nameSpans = icons;
                            } else if (d.type == -3) {
                                // Type -3: codes 5, 6/4, 2, 1 and 7 choose an icon. Any other code
                                // leaves iconRes at -1, so no icon span is added.
                                int iconRes = -1;
                                if (d.code == 5) {
                                    iconRes = R.drawable.csrec_public_room_join_room;
                                } else if (d.code == 6 || d.code == 4) {
                                    iconRes = R.drawable.csrec_public_room_leave_room;
                                } else if (d.code == 2) {
                                    iconRes = R.drawable.csrec_public_room_msg_qq_lable;
                                } else if (d.code == 1) {
                                    iconRes = R.drawable.csrec_public_room_msg_game_lable;
                                } else if (d.code == 7) {
                                    iconRes = R.drawable.csrec_public_room_im_tip;
                                }

                                ArrayList<SpanItem> spans = new ArrayList<>();
                                if (iconRes > 0) {
                                    SpanItem spanItem = new SpanItem();
                                    spanItem.type = 5;
                                    spanItem.icon = iconRes;
                                    spans.add(spanItem);
                                }
                                List<SpanItem> contents = d.contentSpans;
                                // Without content spans, the plain text becomes the single text
                                // span after the icon.
                                if (contents == null || contents.isEmpty()) {
                                    SpanItem spanItem = new SpanItem();
                                    spanItem.type = -1;
                                    spanItem.text = d.text;
                                    spans.add(spanItem);
                                } else {
                                    spans.addAll(contents);
                                }
                                d.contentSpans = spans;
                            }
                            // Each item is changed in place before it is stored and shown, so the
                            // history, the floating window and applyListener all see the rewritten
                            // spans.
                            addChatMessage(d);
                            FloatingWindowManager2.getInstance().addDanmu(d);
                        }
                    }
                    if (applyListener != null) {
                        applyListener.onMessages(danmu);
                    }
                }

                @Override
                public void onShareMessages(List<ImUserShareChatMessage> shares) {
                    if (shares != null) {
                        // The map only marks which uids appear in this batch. Stored shares from
                        // those uids are dropped, and the whole batch is appended, so each
                        // re-sharing user moves to the end.
                        HashMap<Long, ImUserShareChatMessage> map = new HashMap<>();
                        for (ImUserShareChatMessage share : shares) {
                            long uid = share.getUser().getUid();
                            map.put(uid, share);
                        }

                        Iterator<ImUserShareChatMessage> iterator = userShareMessages.iterator();
                        while (iterator.hasNext()) {
                            ImUserShareChatMessage share = iterator.next();
                            long uid = share.getUser().getUid();
                            if (map.containsKey(uid)) {
                                iterator.remove();
                            }
                        }
                        // If one batch holds two shares from the same uid, both are appended.
                        userShareMessages.addAll(shares);
                        if (applyListener != null) {
                            // The listener receives the live list, not a copy.
                            applyListener.onShareMessages(userShareMessages);
                        }
                    }
                }

                @Override
                public void onMicApplies(List<ImMicRoomApplyNotifyMessage> applies) {
                    if (applies != null) {
                        // Adds the whole batch first, then subtracts one for each replaced
                        // application that was not in the last snapshot. Example: pending 1,
                        // stored A (seen) and B (unseen), batch [A, B, C] gives 1 + 3 - 1 = 3,
                        // because a seen user who re-applies counts as pending again.
                        pendingApplyCount += applies.size();
                        HashMap<Long, ImMicRoomApplyNotifyMessage> map = new HashMap<>();
                        for (ImMicRoomApplyNotifyMessage apply : applies) {
                            long uid = apply.getUser().getUid();
                            map.put(uid, apply);
                        }

                        Iterator<ImMicRoomApplyNotifyMessage> iterator = micApplyMessages.iterator();
                        while (iterator.hasNext()) {
                            ImMicRoomApplyNotifyMessage apply = iterator.next();
                            long uid = apply.getUser().getUid();
                            if (map.containsKey(uid)) {
                                iterator.remove();
                                if (!applyUserIds.contains(uid)) {
                                    pendingApplyCount--;
                                }
                            }
                        }
                        micApplyMessages.addAll(applies);

                        int size = micApplyMessages.size();
                        // Trims the oldest entries to keep at most 200. Example: 205 stored means
                        // the first 5 are cleared, while pendingApplyCount stays unchanged.
                        if (size > MAX_APPLY_COUNT) {
                            int num = size - MAX_APPLY_COUNT;
                            micApplyMessages.subList(0, num).clear();
                        }
                        if (applyListener != null) {
                            // The listener receives the live list, not a copy.
                            applyListener.onMicApplies(micApplyMessages);
                        }
                    }
                }
            });
        }
    }
}
