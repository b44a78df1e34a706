/*
 * Runs the voice room screen. In onStart it binds to RtcService and in onStop it unbinds, and it
 * hands the service one RtcCallback and one ImClientCallback. Each callback that reports a room,
 * member, mic or game change redraws the member grid, the title, the mute and mic toggles and the
 * game button from the service's current room info. Seats, chat, mic applies and the QQ group stay
 * in the service, while the activity keeps the role, the pending invite and the gift display
 * controller. Incoming gifts, toast hiding, the tip guide sequence and the background hand-off
 * after onStop go through a main-thread Handler.
 */
package tv.miroro.record.ui.publicroom;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.mic.ImMicRoomGiftMessage;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.customview.dialog.AlertDialogBuilder;
import tv.miroro.record.customview.view.GuideView;
import tv.miroro.record.datastruct.AnnounceStore;
import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.record.event.ShareMessage;
import tv.miroro.record.rtc.CSRtcGame;
import tv.miroro.record.rtc.CSRtcQQGroup;
import tv.miroro.record.rtc.CSRtcRoomInfo;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.rtc.RtcCallback;
import tv.miroro.record.rtc.RtcCommon;
import tv.miroro.record.rtc.RtcMicInfo;
import tv.miroro.record.ui.adapter.MemberAdapter;
import tv.miroro.record.ui.adapter.MessageAdapter;
import tv.miroro.record.ui.adapter.RoomRadioAdapter;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.ui.floatingwindow.FloatingWindowManager2;
import tv.miroro.record.ui.onlinelive.DemoDialog;
import tv.miroro.record.ui.onlinelive.FscMicInviteFriendDialog;
import tv.miroro.record.ui.onlinelive.FscQQAccountDialog;
import tv.miroro.record.ui.onlinelive.QAuthLauncher;
import tv.miroro.record.ui.onlinelive.ImClientHelper;
import tv.miroro.record.ui.onlinelive.SelectPlayGameCategory;
import tv.miroro.record.ui.webgame.GameChromeClient;
import tv.miroro.record.ui.webgame.GameWebViewClient;
import tv.miroro.record.ui.webgame.WebGameActivity;
import tv.miroro.record.ui.webgame.WrapWebView;
import tv.miroro.record.utils.ClickTracker;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.record.utils.KeyboardWatcher;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ScreenUtils;
import tv.miroro.record.utils.StatisticsUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.DebouncedClickListener;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.utils.Utils;
import com.jalvebex.miroro.constants.GiftRepeatedInfo;
import com.jalvebex.miroro.widget.GiftFrameLayout;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * Implements its own click handling plus the listener interfaces of the member grid, the radio
 * dialogs, the profile dialog, the field edit dialog and the gift dialog. Each of those is
 * registered with `this`, so their results all arrive here, and most of them are forwarded to
 * rtcService.
 */
public class PublicRoomActivity extends BaseAppCompatActivity implements View.OnClickListener,
        MemberAdapter.MemberAdapterListener, RoomRadioAdapter.OnRecyclerViewItemClickListener, MicRoomUserProfileDialog.ProfileActionListener,
        ModifyFiledDialog.FieldSaveListener, RoomGiftsDialog.GiftsActionListener {
    private TextView toastContent;
    private LinearLayout llOpen;
    private ImageView ivOpenQq;
    private TextView tvOpen;
    private TextView tvApplyNum;
    private TextView tvInvite;
    private WrapWebView webView;
    private GuideView firstGuide, qqGuide;
    /**
     * Created in onStart only when giftFrame exists, then released and set to null in onStop, so
     * it is null whenever the activity is stopped and gifts that arrive in that time are dropped.
     */
    private CsRecGiftShowManager giftShowController;
    /**
     * Null until onServiceConnected assigns it and again after onServiceDisconnected, which is why
     * most paths check it before use.
     */
    private RtcService rtcService;
    /**
     * 1 when the local uid equals the room admin's uid and 0 otherwise. It starts from the intent
     * and is recomputed in onUpdateRoomHost, onRoomInfoLoaded, refreshRoomView and the invite
     * click, so it follows admin changes.
     */
    private int role;
    /**
     * Set from the intent's "uid" extra. sendPendingInvite sets it back to null after use, so the
     * invite is sent at most once however many paths call that method.
     */
    private String inviteUid;
    private int inviteType;
    private TextView titleText;
    private TextView roomInfoText;

    private ImageButton btnSetting, btnHelp;
    private ImageButton btnExit;
    private ImageButton btnBackground;
    /**
     * Request codes that onActivityResult uses to tell the game picker started at room creation,
     * the settings picker and the web game apart.
     */
    private final int requestSelectGame = 3, requestSettings = 4, requestWebGame = 5, requestUnused = 1;

    private CheckedTextView tvMute;
    private CheckedTextView tvMic;
    private final String TAG = "PublicRoomActivity";
    /**
     * Becomes false after the game picker is launched from onRequestPreviousState, so that path
     * starts the picker at most once for each activity instance.
     */
    private boolean canSelectGame = true;
    private final int flagNone = 0, flagSet = 1;
    /**
     * Compared with the state that GuideView passes to OnStateChangeListener: the showing state
     * starts the tip animation, and the dismissed state moves on to the next guide step.
     */
    private final int guideStateShowing = 1, guideStateDismissed = 2;
    /**
     * Passed to RoomRadioDialog.newInstance and handed back as `type` in onItemClick, which picks
     * its branch by this value.
     */
    private final int radioTypePublic = 1, radioTypeInvite = 2, radioTypeReportUser = 3, radioTypeReportRoom = 4;
    private final int tipIdQq = 1, tipIdWebGame = 2;
    private final int guideIdBackground = 1, guideIdMute = 2, guideIdMic = 3;
    private RecyclerView msgList;
    private MessageAdapter msgAdapter;
    private LinearLayoutManager msgLayoutManager;

    private RecyclerView memberList;
    private MemberAdapter memberAdapter;

    private EditText edtMsg;
    private ImageButton btnSend;
    private LinearLayout llBottom;
    private LinearLayout llBottomMsg;

    private GiftFrameLayout giftFrame;
    /**
     * True while the confirm dialog from showAlertDialog is open. onServiceConnected skips
     * disconnectRtc while it is set, so a bind during the dialog does not start a second error
     * path.
     */
    private boolean alertShowing = false;


    /**
     * The single callback object given to the service in onServiceConnected and again in each
     * refreshRoomView. onDestroy and onServiceDisconnected detach it.
     */
    private RtcCallback rtcCallback = new RtcCallback() {
        @Override
        public void onRejoinResult(RtcCommon.RtcErrorCode errorCode, CSRtcRoomInfo csRtcRoomInfo, String msg) {
            if (isFinishing()) {
                return;
            }
            // A rejoin goes through the same loading path as a join, but without muteChatForGame.
            onRoomInfoLoaded(csRtcRoomInfo);
        }

        @Override
        public void onUserKicked(RtcCommon.RtcErrorCode errorCode, long roomId, String info) {
            super.onUserKicked(errorCode, roomId, info);
            // dismissAllowingStateLoss is used because the kick can arrive after the activity has
            // saved its state, when a plain dismiss would throw.
            if (giftDialog != null) {
                giftDialog.dismissAllowingStateLoss();
            }
            if (isFinishing()) {
                ToastUtils.show(getString(R.string.csrec_public_room_member_out_of_me));
            }
            // Stops the room and finishes once the user confirms. If the activity is already
            // finishing, showAlertDialog finishes at once and shows no dialog, which is why the
            // same text is also shown as a toast just above.
            showErrorAndExit(getString(R.string.csrec_public_room_member_out_of_me));
        }

        @Override
        public void onJoinResult(RtcCommon.RtcErrorCode errorCode, CSRtcRoomInfo info, String msg) {
            if (isFinishing()) {
                return;
            }
            if (errorCode != RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                // A failed join shows the message in a dialog that does not stop the room. If msg
                // is empty, showAlertDialog finishes at once.
                showAlertDialog(msg, false, false);
            } else {
                // Turns the chat mic off for a game that controls the mic before onRoomInfoLoaded
                // runs refreshRoomView, so the toggles are drawn in their final state.
                muteChatForGame(info);
                onRoomInfoLoaded(info);
            }
        }

        @Override
        public void onRequestPreviousState(RtcCommon.RtcErrorCode errorCode, CSRtcRoomInfo info) {
            super.onRequestPreviousState(errorCode, info);
            // On failure the room name, if any, is shown and the service is stopped. A null info
            // gives null content, so the activity finishes without waiting for a dialog.
            if (errorCode != RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                showErrorAndExit(info != null ? info.getName() : null);
                stopService(new Intent(PublicRoomActivity.this, RtcService.class));
            } else {
                // These entry values come from parseIntent and are filled only for role 0. For
                // role 1 they stay 0 or null.
                long roomId = serviceConnection.getRoomId();
                String key = serviceConnection.getKey();
                String fromFlag = serviceConnection.getFromFlag();
                String secondarySource = serviceConnection.getSecondarySource();
                String fromSource = serviceConnection.getFromSource();
                // With no active RTC session the code either creates or joins a room. With an
                // active session it either warns about another room or pauses RTC.
                if (!RtcService.RTCSTATUS.active) {
                    // No earlier room, or one with nobody online. The admin (role 1) picks a game
                    // and onActivityResult creates the room from that choice, while anyone else
                    // joins the room id taken from the intent.
                    if (info == null || info.getRoomId() <= 0 || info.getOnlineCount() <= 0) {
                        if (role == 1) {
                            if (canSelectGame) {
                                Intent intent = new Intent(PublicRoomActivity.this, SelectPlayGameCategory.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("orientation", 1);
                                intent.putExtras(bundle);
                                PublicRoomActivity.this.startActivityForResult(intent, requestSelectGame);
                                canSelectGame = false;
                            }
                        } else {
                            rtcService.joinRoomBackground(roomId, key, fromFlag, secondarySource, fromSource, rtcCallback);
                        }
                    } else {
                        // The earlier room still has people online, so its room id is joined
                        // instead of the one from the intent.
                        rtcService.joinRoomBackground(info.getRoomId(), key, fromFlag, secondarySource, fromSource, rtcCallback);
                    }
                } else {
                    // Example: the service is in room 42. If info reports room 57, the
                    // "connecting" alert is shown; if it reports 42 or an id of 0 or less,
                    // pauseRtc is called instead.
                    if (info.getRoomId() > 0 && info.getRoomId() != rtcService.getRoomInfo().getRoomId()) {
                        showAlertDialog(getString(R.string.csrec_public_room_is_connecting), false, false);
                    } else {
                        rtcService.pauseRtc();
                    }
                }
            }
        }

        @Override
        public void onRoomInfoUpdated(CSRtcRoomInfo csRtcRoomInfo) {
            if (isFinishing()) {
                return;
            }
            LogUtils.debug(TAG, "onUpdateRoomInfo => " + csRtcRoomInfo);
            // Runs before the null check because it ignores a null info itself, and it updates
            // role before refreshRoomView reads it.
            onUpdateRoomHost(csRtcRoomInfo);
            // Only a null info or a negative id exits here. Room id 0 passes on to
            // refreshRoomView.
            if (csRtcRoomInfo == null || csRtcRoomInfo.getRoomId() < 0) {
                showErrorAndExit(getString(R.string.csrec_public_room_member_out_of_me));
                return;
            }
            refreshRoomView();
        }

        @Override
        public void onUserListUpdated(ArrayList<CSRtcUserInfo> members) {
            if (isFinishing()) {
                return;
            }
            LogUtils.debug(TAG, "onUpdateMemberList => " + members);
            memberAdapter.setMembers(members);
        }

        @Override
        public void onUserJoined(CSRtcUserInfo user) {
            super.onUserJoined(user);
            refreshRoomView();
        }

        @Override
        public void onUserLeft(CSRtcUserInfo user) {
            super.onUserLeft(user);
            // The "uid" argument of the open gift dialog names the member it targets. If that
            // member is the one who left, the dialog is closed so it cannot act on an empty seat.
            if (giftDialog != null && !isFinishing()) {
                Bundle bundle = giftDialog.getArguments();
                if (bundle != null) {
                    long uid = bundle.getLong("uid");
                    if (user.getUid() == uid) {
                        giftDialog.dismissAllowingStateLoss();
                    }
                }
            }
            refreshRoomView();

            // pendingKickUid is set by kickUser. The kick toast shows when that user leaves, and
            // the field is reset to -1 so later departures of the same user show nothing.
            if (user != null && user.getUid() == pendingKickUid) {
                ToastUtils.showToast(PublicRoomActivity.this, getString(R.string.csrec_fsc_mic_toast_msg_kick_out, user.getNickName()), getResources().getColor(R.color.csrec_publicroom_toast_red), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) getResources().getDimension(R.dimen.csrec_publicroom_toast_bottom));
                pendingKickUid = -1L;
            }
        }

        @Override
        public void onUserRemoved(RtcCommon.RtcErrorCode errorCode, long roomId, String info) {
            super.onUserRemoved(errorCode, roomId, info);
            if (errorCode != RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                ToastUtils.show(info);
            } else {
                if (giftDialog != null) {
                    giftDialog.dismissAllowingStateLoss();
                }
            }
        }

        @Override
        public void onMicChanged(RtcCommon.RtcErrorCode errorCode, int micCount, String info) {
            super.onMicChanged(errorCode, micCount, info);
            if (!isFinishing()) {
                // Compares the seat count the grid last drew with the new mic count. Example: a
                // capacity of 5 with micCount 6 shows the green "free" tip, micCount 4 shows the
                // red "lock" tip, and micCount 5 shows neither.
                int memberCount = memberAdapter.getCapacity();
                if (memberCount < micCount) {
                    ToastUtils.showToast(PublicRoomActivity.this, getResources().getString(R.string.csrec_fsc_mic_tip_free), getResources().getColor(R.color.csrec_publicroom_toast_green), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) getResources().getDimension(R.dimen.csrec_publicroom_toast_top));
                }
                if (memberCount > micCount) {
                    ToastUtils.showToast(PublicRoomActivity.this, getResources().getString(R.string.csrec_fsc_mic_tip_lock), getResources().getColor(R.color.csrec_publicroom_toast_red), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) getResources().getDimension(R.dimen.csrec_publicroom_toast_top));
                }
                // On success refreshRoomView copies the new capacity into memberAdapter, so the
                // next change is compared against the updated count.
                if (errorCode == RtcCommon.RtcErrorCode.CSRtc_Error_NoError)
                    refreshRoomView();
            }
        }

        // Recomputes role from the room admin. A null info or null admin leaves role unchanged.
        private void onUpdateRoomHost(CSRtcRoomInfo csRtcRoomInfo) {
            if (csRtcRoomInfo != null) {
                LogUtils.debug(TAG, "onUpdateRoomHost => " + csRtcRoomInfo);
                CSRtcUserInfo admin = csRtcRoomInfo.getAdmin();
                if (admin != null) {
                    long uid = admin.getUid();
                    long localUId = UserManager.getInstance().getUid();
                    role = (uid == localUId ? 1 : 0);
                }
            }
        }

        @Override
        public void onGameChanged(RtcCommon.RtcErrorCode rtcErrorCode, CSRtcGame game, String msg) {
            super.onGameChanged(rtcErrorCode, game, msg);
            if (isFinishing())
                return;
            if (game != null && rtcService != null) {
                if (rtcErrorCode == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                    // micControl 1 means the game owns the mic, so the chat mic mode is turned off
                    // and the floating window is told. Otherwise the mic mode is turned back on
                    // only when the service role is 1 and audio is playing.
                    if (game.micControl == 1) {
                        rtcService.setMicMode(false);
                        FloatingWindowManager2.getInstance().setGameMicControl(true);
                    } else {
                        if (rtcService.getRole() == 1 && rtcService.isPlayingAudio()) {
                            rtcService.setMicMode(true);
                            FloatingWindowManager2.getInstance().setGameMicControl(false);
                        }
                    }
                    refreshRoomView();
                    // For a game of type 2, the service is asked to fetch the room's group when it
                    // has none yet.
                    if (game.type == 2 && rtcService.getQQGroup() == null) {
                        rtcService.fetchQQGroup();
                    }
                    // The guide sequence starts 600 ms after the game change.
                    handler.sendEmptyMessageDelayed(MessageHandler.MSG_QQ_GUIDE, 600);
                }
            }
        }

        @Override
        public void onMicSlotsUpdated(RtcMicInfo.RtcMicSlot[] micSlots, int mute) {
            super.onMicSlotsUpdated(micSlots, mute);
            // The adapter redraws the seats from the slot array. The mute value is not used here.
            memberAdapter.setMicSlots(micSlots);
        }

        @Override
        public void onMessagesReceived(List<ImMessage> messages) {
            super.onMessagesReceived(messages);
            // The list is passed through the handler so that gift filtering
            // and display run on the main thread.
            Message msg = handler.obtainMessage(MessageHandler.MSG_BAG_GIFTS);
            msg.obj = messages;
            msg.sendToTarget();
        }
    };

    /**
     * Opens the editor with id 1. The saved value comes back to onSave with that id.
     */
    public void showCategoryDialog(String category) {
        ModifyFiledDialog dialog = ModifyFiledDialog.newInstanceDefaultType(1, getString(R.string
                .csrec_room_info_tag_category), category, getString(R.string
                .csrec_room_change_category_hint));
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "category");
    }

    /**
     * Opens the editor with id 2. onSave passes the saved value to rtcService.setRoomName.
     */
    public void showRoomNameDialog(String name) {
        ModifyFiledDialog dialog = ModifyFiledDialog.newInstanceDefaultType(2, getString(R.string
                .csrec_room_info_tag_room_name), name, getString(R.string
                .csrec_room_change_room_name_hint));
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "roomName");
    }

    /**
     * Builds a two-item radio list whose "public" extras are true and false, and preselects the
     * item that matches isPublic. The user's pick returns to onItemClick as radioTypePublic.
     */
    public void showPublicToggleDialog(boolean isPublic) {
        ArrayList<RoomRadioVo> regions = new ArrayList<>();
        RoomRadioVo regionCn = new RoomRadioVo();
        regionCn.putBoolean("public", true);
        regionCn.setTitle(getString(R.string.csrec_public_room_diapaly_true));
        regions.add(regionCn);
        RoomRadioVo regionTw = new RoomRadioVo();
        regionTw.putBoolean("public", false);
        regionTw.setTitle(getString(R.string.csrec_public_room_diapaly_false));
        regions.add(regionTw);
        if (isPublic) {
            regionCn.setSelected(true);
            regionTw.setSelected(false);
        } else {
            regionCn.setSelected(false);
            regionTw.setSelected(true);
        }
        RoomRadioDialog dialog = RoomRadioDialog.newInstance(radioTypePublic, regions);
        dialog.setItemClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "roomType");
    }

    @Override
    public void onSave(int id, String value) {
        if (id == 1) {
            if (rtcService != null) {
            }
        } else if (id == 2) {
            if (rtcService != null) {
                rtcService.setRoomName(value);
            }
        }
    }

    /**
     * The gift dialog opened last. The RTC callbacks use it to close the dialog when its target
     * leaves or is removed, or when the local user is kicked.
     */
    private RoomGiftsDialog giftDialog;

    @Override
    public void onMemberClick(int type, CSRtcUserInfo userInfo) {
        // Tapping the local user's own seat does nothing.
        if (userInfo.getUid() == UserManager.getInstance().getUid())
            return;
        if (rtcService != null) {
            CSRtcRoomInfo roomInfo = rtcService.getRoomInfo();
            if (roomInfo != null) {
                // The role is passed so that the dialog can offer admin actions. Its result comes
                // back through kickUser, showUserInfo and onReport.
                this.giftDialog = RoomGiftsDialog.newInstance(role, roomInfo.getRoomId(), userInfo.getUid());
                FragmentManager fm = getSupportFragmentManager();
                giftDialog.show(fm, "giftDialog");
            }
        }
    }

    @Override
    public void onEmptySeatClick(int position, int isMute) {
        startInviteFlow();
    }

    /**
     * -1 means no kick is waiting to be confirmed by onUserLeft.
     */
    private long pendingKickUid = -1;

    @Override
    public void kickUser(long roomId, long uid) {//踢走
        if (rtcService != null) {
            // Saved before the request so that onUserLeft can match the departing user and show
            // the kick toast.
            pendingKickUid = uid;
            rtcService.setMicUser(roomId, uid);
        }

    }

    @Override
    public void showUserInfo(long roomId, long uid) {//用户详情
        final MicRoomUserProfileDialog dialog = MicRoomUserProfileDialog.newInstance(roomId, uid);
        dialog.setListener(this);
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "userDetail");
    }

    @Override
    public void onReport(long roomId, long uid, ArrayList<RoomRadioVo> regions) {//举报
        // The report choices arrive already built in `regions`. Each pick returns to onItemClick
        // as radioTypeReportUser with "type" and "uid" extras.
        RoomRadioDialog dialog = RoomRadioDialog.newInstance(radioTypeReportUser, true, regions, false, false);
        dialog.setItemClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "reportUser");
    }

    public void showReportRoomDialog(ArrayList<RoomRadioVo> regions) {
        RoomRadioDialog dialog = RoomRadioDialog.newInstance(radioTypeReportRoom, true, regions, false, false);
        dialog.setItemClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "reportRoom");
    }


    /**
     * Filled by loadInitialData with the invite item (freeId 0) and then the lock item (freeId 1).
     */
    private ArrayList<RoomRadioVo> radioItems = new ArrayList<>(2);

    @Override
    public void onItemClick(int type, View v, RoomRadioVo item) {
        // The "public" extra is the Boolean that showPublicToggleDialog stored. A missing extra
        // leaves the room as it is.
        if (type == radioTypePublic) {
            if (rtcService != null) {
                Object value = item.getExtra("public");
                if (value != null) {
                    rtcService.setRoomPublic(((Boolean) value).booleanValue());
                }
            }
        } else if (type == radioTypeInvite) {
            // freeId 1 is the lock item and takes one seat away. Example: a capacity of 6 calls
            // setMicCount(5). freeId 0 is the invite item.
            int inviteLockValue = (Integer) item.getExtra("freeId");
            if (inviteLockValue == 1) {
                if (rtcService != null) {
                    CSRtcRoomInfo info = rtcService.getRoomInfo();
                    if (info != null) {
                        rtcService.setMicCount(info.getCapacity() - 1);
                    }
                }
            } else if (inviteLockValue == 0) {
                startInviteFlow();
            }
        } else if (type == radioTypeReportUser) {
            // Both extras are read as strings and parsed. If either is missing, no report is sent.
            Object typeObj = item.getExtra("type");
            Object uidObj = item.getExtra("uid");
            if (typeObj == null || uidObj == null) {
                return;
            }
            ApiClient.getInstance().reportUser(Long.parseLong(uidObj.toString()), Integer.parseInt(typeObj.toString()), new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    ToastUtils.show(getString(R.string.csrec_public_room_report_room_success));
                }

                @Override
                public void onFailure(int code, String error) {
                    ToastUtils.show(error);
                }
            });
        } else if (type == radioTypeReportRoom) {
            // The room report needs the current room id from the service, so nothing is sent
            // before the room info is loaded.
            if (rtcService != null) {
                CSRtcRoomInfo info = rtcService.getRoomInfo();
                if (info != null) {
                    Object idObj = item.getExtra("id");
                    if (idObj == null) {
                        return;
                    }
                    ApiClient.getInstance().reportRoom(info.getRoomId(), idObj.toString(), new ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            ToastUtils.show(getString(R.string.csrec_public_room_report_room_success));
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            ToastUtils.show(error);
                        }
                    });
                }
            }
        }
    }

    /**
     * Simulates a tap on tvInvite so that onClick opens the invite dialog, then tells the service
     * the invite was shown.
     */
    private void startInviteFlow() {
        if (rtcService != null) {
            tvInvite.performClick();
            rtcService.markInviteShown();
        }
    }

    @Override
    public void onSubscribeChanged(boolean subscribe) {
        // Only a dialog that is visible gets the new state, as 1 for subscribed or 0 otherwise.
        if (giftDialog != null && giftDialog.isVisible()) {
            giftDialog.updateSubscribeState(subscribe ? 1 : 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent has already called finish() when it returns true. Returning before
        // setContentView means initViews never looks up views that would not exist.
        boolean isExit = parseIntent();
        if (isExit) return;
        setContentView(R.layout.csrec_activity_public_room_new);
        // Runs before initViews. Its QAuth callback uses webView only when a later auth result
        // arrives, after initViews has filled it in.
        loadInitialData();
        initViews();
        // The loading dialog stays up until onRoomInfoLoaded or the game picker result dismisses
        // it.
        DialogUtil.showLoading(getSupportFragmentManager(), getString(R
                .string.csrec_public_room_update_room_info));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mic or mute state may have changed while the screen was hidden, so game mic control and
        // both toggles are applied again.
        if (rtcService != null) {
            muteChatForGame(rtcService.getRoomInfo());
            refreshMuteState();
            refreshMicState();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches both callbacks so that the service, which outlives the activity, does not call
        // back into a destroyed screen.
        if (rtcService != null) {
            rtcService.setRtcCallback((RtcCommon) null);
            rtcService.setApplyListener((ImClientHelper.ImClientCallback) null);
        }
        Utils.cleanUp();
        super.onDestroy();
    }

    /**
     * Listener for the first-use guide. When that guide is dismissed, the auto invite check runs.
     */
    private GuideView.OnStateChangeListener onTipUpAnimStop = new GuideView.OnStateChangeListener() {

        @Override
        public void onStateChanged(int state, GuideView view) {
            if (isFinishing())
                return;
            if (state == guideStateDismissed) {
                autoInviteIfNeeded();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            // An auth result comes back through this action on a new intent, and its data is
            // handed to QAuthLauncher with qqAuthCallback.
            if (action != null && action.equals("com.jalvebex.miroro.lu" + "" +
                    ".ACTION_TVRESPQAUTH")) {
                Uri data = intent.getData();
                QAuthLauncher.getInstance().handleAuthResult(this, data, qqAuthCallback);
            }
        }
    }

    private void autoInviteIfNeeded() {

        if (rtcService == null)
            return;
        CSRtcRoomInfo info = rtcService.getRoomInfo();
        if (info == null)
            return;
        CSRtcGame game = info.getGame();
        if (game == null)
            return;
        // Auto invite applies to game types 1 and 3, and to type 2 when no group is needed or no
        // valid openId is stored. Example: type 2 with qqGroupRequired 1 and a valid openId never
        // auto-invites here.
        if (game.type == 1 || game.type == 3 || (game.type == 2 && game.qqGroupRequired == 0) ||
                (game.type == 2 && !ScreenUtils.isValid(QAuthLauncher.getInstance().getOpenId()))) {
            // Fires only when at most one user is online and the service still asks for an auto
            // invite. markInviteShown is called afterwards so it is not repeated.
            if (info.getOnlineCount() <= 1 && rtcService.needAutoInvite()) {
                tvInvite.performClick();
                sendPendingInvite();
                rtcService.markInviteShown();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling, or a result without extras, goes through
        // showErrorAndExit with no message, which stops the room and finishes at once.
        if (requestCode == requestSelectGame) {
            // The loading dialog from onCreate is dismissed before every outcome of the picker.
            DialogUtil.dismissLoading(getSupportFragmentManager());
            if (resultCode == RESULT_CANCELED) {
                showErrorAndExit(null);
            } else {
                if (data == null) {
                    showErrorAndExit(null);
                } else {
                    Bundle bundle = data.getExtras();
                    if (bundle == null || rtcService == null) {
                        showErrorAndExit(null);
                    } else {
                        int type = bundle.getInt("type");
                        int gameId = bundle.getInt("id");
                        // Creates or joins the room for the picked game type and id. The result
                        // comes back in onJoinResult.
                        rtcService.joinRoom(type, gameId, rtcCallback);
                    }
                }
            }
        } else if (requestCode == requestSettings) {
            if (resultCode == RESULT_CANCELED || data == null) {
                return;
            } else {
                Bundle bundle = data.getExtras();
                if (bundle == null || rtcService == null) {
                    return;
                } else {
                    int type = bundle.getInt("type");
                    int gameId = bundle.getInt("id");
                    // The settings picker returns the same "type" and "id" extras, which are
                    // applied to the running room with updateMicSlot. A cancel does nothing.
                    rtcService.updateMicSlot(type, gameId);
                }
            }
        } else if (requestCode == requestWebGame) {
            if (rtcService != null) {
                // Undoes the setBluetoothOn(true) made when the web game was launched from
                // onClick.
                rtcService.setBluetoothOn(false);
            }
        }
    }

    private void onRoomInfoLoaded(CSRtcRoomInfo info) {
        if (isFinishing()) {
            return;
        }
        DialogUtil.dismissLoading(getSupportFragmentManager());
        // Also exits when the service is gone. A room id of 0 or less counts as a failed load.
        if (info == null || info.roomId <= 0 || rtcService == null) {
            showErrorAndExit(null);
        } else {
            // The seats and chat history come from the service's own state, so a screen reopened
            // on a running room shows what was already there.
            ArrayList<CSRtcUserInfo> members = rtcService.getMicUsers();
            memberAdapter.setMembers(members);
            ArrayList<DanmuItem> msgs = rtcService.getChatMessages();
            msgAdapter.setMessages(msgs);
            msgAdapter.setMode(MessageAdapter.DisplayMode.FULL);

            // When a group exists but no openId is stored, the group URL is requested and any
            // pending invite is sent.
            if (rtcService.getQQGroup() != null) {
                if (TextUtils.isEmpty(QAuthLauncher.getInstance().getOpenId())) {
                    QAuthLauncher.getInstance().requestGroupUrl(PublicRoomActivity.this, (int) info.roomId, null);
                    sendPendingInvite();
                }
            }
            if (info.admin != null) {
                role = info.admin.getUid() == UserManager.getInstance().getUid() ? 1 : 0;
            }
            // The invite label depends on the role just recomputed from the admin.
            if (role == 1) {
                tvInvite.setText(getString(R.string.fsc_mic_room_invite_admin));
            } else {
                tvInvite.setText(getString(R.string.fsc_mic_room_invite));
            }
            refreshRoomView();
        }
    }

    /**
     * Only forces the chat mic off when the game controls the mic. It never turns it back on.
     */
    private void muteChatForGame(CSRtcRoomInfo info) {
        if (info != null) {
            CSRtcGame game = info.game;
            if (game != null && game.micControl == 1) {
                rtcService.setMicMode(false);
            }
        }
    }

    private void refreshRoomView() {
        if (rtcService == null) {
            return;
        }
        // Registers the callback again on each refresh, so the service keeps pointing at this
        // activity.
        rtcService.setRtcCallback(rtcCallback);
        CSRtcRoomInfo info = rtcService.getRoomInfo();
        if (info == null)
            return;
        CSRtcUserInfo admin = info.getAdmin();
        // Role and admin uid are updated before the isFinishing check, so they stay current even
        // while the screen closes.
        if (admin != null) {
            role = admin.getUid() == UserManager.getInstance().getUid() ? 1 : 0;
            memberAdapter.setAdminUid(admin.getUid());
        }

        if (isFinishing()) {
            return;
        }

        // The settings button is shown only to the admin (role 1).
        btnSetting.setVisibility(role == 1 ? View.VISIBLE : View
                .GONE);

        CSRtcGame game = info.game;
        if (game != null) {
            titleText.setText(game.name);
        }

        // Shows online and capacity counts, such as "3/6", through the title format string.
        String text = getString(R.string.csrec_public_room_title_desc, info.getOnlineCount() +
                "/" + info.getCapacity());
        roomInfoText.setText(text);

        // The capacity is set only when it differs, and onMicChanged compares against this stored
        // value.
        if (info.getCapacity() != memberAdapter.getCapacity()) {
            memberAdapter.setCapacity(info.getCapacity());
        }
        final CSRtcQQGroup csRtcQQGroup = info.getQqGroup();
        // A group without a groupId is treated as no group.
        if (null != csRtcQQGroup && null != csRtcQQGroup.groupId) {
            memberAdapter.setQQGroup(csRtcQQGroup);
        } else {
            memberAdapter.setQQGroup((CSRtcQQGroup) null);
        }

        if (game != null) {
            llOpen.setVisibility(View.VISIBLE);
            // For game type 2, the button is enabled for the group owner or when the group has a
            // join URL. The label shows whether the group exists, and for a missing group it
            // differs for owner and user.
            if (game.type == 2) {
                llOpen.setEnabled(rtcService.isQQGroupOwner() || (null != csRtcQQGroup && (!TextUtils
                        .isEmpty(csRtcQQGroup.joinUrl))));
                ivOpenQq.setVisibility(View.VISIBLE);
                llOpen.setBackgroundResource(R.drawable.fsc_mic_play_tx_game_bkg);
                if (rtcService.getQQGroup() == null) {
                    if (rtcService.isQQGroupOwner()) {
                        tvOpen.setText(R.string.fsc_mic_room_open_qq_ji_huo);
                    } else {
                        tvOpen.setText(R.string.fsc_mic_room_open_qq_yong_hu_ji_huo);
                    }
                } else {
                    tvOpen.setText(R.string.fsc_mic_room_open_qq_yi_ji_huo);
                }
            } else if (game.type == 1) {
                llOpen.setEnabled(true);
                ivOpenQq.setVisibility(View.GONE);
                tvOpen.setText(R.string.fsc_mic_playing_cs_game);
                llOpen.setBackgroundResource(R.drawable.fsc_mic_play_cs_game_bkg);
            } else {
                llOpen.setEnabled(false);
                ivOpenQq.setVisibility(View.GONE);
                tvOpen.setText(R.string.gossip);
                llOpen.setBackgroundResource(R.drawable.fsc_mic_play_xl_game_bkg);
            }
        }
        refreshMuteState();
        refreshMicState();
    }

    /**
     * Always stops the room and cannot be cancelled. With empty content it stops and finishes at
     * once.
     */
    protected void showErrorAndExit(CharSequence content) {
        showAlertDialog(content, true, false);
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data) {
        super.onActivityReenter(requestCode, data);
    }

    /**
     * Hides the floating window first. Empty content or a finishing activity stops the room when
     * asked to and finishes right away. Otherwise a confirm dialog is added with
     * commitAllowingStateLoss, because RTC callbacks can arrive after the state has been saved.
     */
    protected void showAlertDialog(CharSequence content, final boolean stopRoom, boolean cancel) {
        FloatingWindowManager2.getInstance().hide();
        if (TextUtils.isEmpty(content) || isFinishing()) {
            if (rtcService != null && stopRoom) {
                rtcService.stopRoom();
            }
            finish();
        } else {
            alertShowing = true;
            RoomConfirmDialog roomConfirmDialog = RoomConfirmDialog.newInstance(content);
            roomConfirmDialog.setCancelable(cancel);
            roomConfirmDialog.setPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertShowing = false;
                    if (rtcService != null && stopRoom) {
                        rtcService.stopRoom();
                    }
                    PublicRoomActivity.this.finish();
                    // After finishing, the service is asked to fetch the group if it has none, so
                    // the state is ready for a floating window or a later return.
                    if (rtcService != null && rtcService.getQQGroup() == null) {
                        rtcService.fetchQQGroup();
                    }
                }
            });
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(roomConfirmDialog, "erralert");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The mute toggle is checked when the service is not playing audio. When the game controls the
     * mic, the seats are also marked closed.
     */
    private void refreshMuteState() {
        if (rtcService == null || isFinishing()) {
            return;
        }
        boolean isMute = !rtcService.isPlayingAudio();
        tvMute.setChecked(isMute);
        memberAdapter.setSoundMuted(isMute);
        CSRtcRoomInfo roomInfo = rtcService.getRoomInfo();
        if (roomInfo != null) {
            CSRtcGame game = roomInfo.game;
            if (game != null && game.micControl == 1) {
                memberAdapter.setMicClosed(true);
            }
        }

    }

    private void refreshMicState() {
        if (rtcService == null || isFinishing()) {
            return;
        }
        CSRtcRoomInfo game = rtcService.getRoomInfo();
        if (game != null) {
            CSRtcGame gameInfo = game.game;
            // When the game controls the mic, the mic toggle is forced to checked and the seats
            // are marked closed, whatever the service's mic status is.
            if (gameInfo != null && gameInfo.micControl == 1) {
                tvMic.setChecked(true);
                memberAdapter.setMicClosed(true);
                return;
            }
        }
        // A mic status of 0 gives a checked toggle and marks the seats closed, so a checked tvMic
        // means a closed mic.
        boolean isOn = (rtcService.getMicStatus() == 0);
        tvMic.setChecked(isOn);
        memberAdapter.setMicClosed(isOn);
    }

    /**
     * Only onMessages and onMicApplies act. The other callbacks are empty.
     */
    private ImClientHelper.ImClientCallback imCallback = new ImClientHelper.ImClientCallback() {
        @Override
        public void onInviteResult(int status, String desc) {

        }

        @Override
        public void onMessages(List<DanmuItem> msgs) {
            // Each message is appended on its own, and the list scrolls after each one.
            if (msgs != null && !msgs.isEmpty() && !isFinishing()) {
                for (DanmuItem msg : msgs) {
                    addChatMessage(msg);
                }
            }
        }

        @Override
        public void onShareMessages(List<ImUserShareChatMessage> msgs) {

        }

        @Override
        public void onApplyResult(int status, String desc) {

        }

        @Override
        public void onMicApplies(List<ImMicRoomApplyNotifyMessage> applyNotifyMsgs) {
            refreshApplyBadge();
        }
    };


    /**
     * Forwards the notice to the service, which keeps the apply list that the badge and invite
     * dialog read.
     */
    public void handleApplyNotify(ImMicRoomApplyNotifyMessage imMicRoomApplyNotifyMsg) {
        if (rtcService != null) {
            rtcService.onMicApplyReceived(imMicRoomApplyNotifyMsg);
        }
    }

    /**
     * Shows the pending apply count, capped for display. Example: 99 shows "99" and 120 shows
     * "99+". With no pending apply the badge is hidden.
     */
    private void refreshApplyBadge() {
        if (rtcService != null && rtcService.hasPendingApply()) {
            tvApplyNum.setVisibility(View.VISIBLE);
            if (rtcService.getPendingApplyCount() <= 99) {
                tvApplyNum.setText(String.valueOf(rtcService.getPendingApplyCount()));
            } else {
                tvApplyNum.setText("99+");
            }
        } else {
            tvApplyNum.setVisibility(View.GONE);
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so delayed messages such as the
     * 1500 ms toast hide do not keep a closed activity alive. Once the activity is collected,
     * messages are dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<PublicRoomActivity> activityRef;
        /**
         * The `what` codes: gift batch, the post-onStop hand-off, the start of the guide sequence,
         * and the toast hide.
         */
        private static final int MSG_BAG_GIFTS = 0;
        private static final int MSG_ALREADY_STOPPED = 1;
        private static final int MSG_QQ_GUIDE = 2;
        private static final int MSG_TOAST_CLOSE = 3;

        public MessageHandler(PublicRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PublicRoomActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            Object payload;
            int what = msg.what;
            payload = msg.obj;
            switch (what) {
                case MSG_BAG_GIFTS:
                    // The payload is the list that rtcCallback.onMessagesReceived placed in
                    // msg.obj.
                    List<ImMessage> messages = (List<ImMessage>) payload;
                    if (messages == null || messages.size() == 0) {
                        return;
                    }
                    if (activity.rtcService == null) {
                        return;
                    }
                    CSRtcRoomInfo info = activity.rtcService.getRoomInfo();
                    long roomId = 0L;
                    if (null != info) {
                        roomId = info.getRoomId();
                    }
                    // Without a loaded room there is no room id to match gifts against, so the
                    // batch is dropped.
                    if (roomId <= 0) {
                        return;
                    }
                    List<GiftRepeatedInfo> giftArray = new ArrayList<>();
                    long uid = UserManager.getInstance().getUid();
                    for (int i = 0; i < messages.size(); i++) {
                        ImMessage message = messages.get(i);
                        if (message == null) {
                            continue;
                        }
                        // Keeps only gift messages sent to the local uid in the current room, and
                        // skips them while the activity is finishing. Other message types are
                        // ignored.
                        if (message instanceof ImMicRoomGiftMessage) {
                            ImMicRoomGiftMessage giftMessage = (ImMicRoomGiftMessage) message;
                            if (giftMessage.getToUser().getUid() != uid) {
                                continue;
                            }
                            if (activity.isFinishing()) {
                                continue;
                            }
                            if (giftMessage.getRoom().getRoomId() != roomId) {
                                continue;
                            }
                            // The constructor receives sender uid, receiver uid, gift id, sender
                            // nickname and combo, with ids turned into strings.
                            GiftRepeatedInfo item = new GiftRepeatedInfo
                                    (String.valueOf(giftMessage.getFromUser().getUid()), String.valueOf(uid),
                                            String.valueOf(giftMessage.getGift()
                                                    .getId()),
                                            giftMessage.getFromUser().getNickname(),
                                            giftMessage.getCombo());
                            // The description is the "sent me" text followed by the gift name.
                            // userName copies the senderName field.
                            item.description = activity.getString(R.string.csrec_send_me) +
                                                    giftMessage.getGift()
                                                            .getName();
                            item.comboCount = giftMessage.getCombo();
                            item.userName = item.senderName;
                            item.avatarUrl = giftMessage.getFromUser().getAvatar();
                            item.iconUrl = giftMessage.getGift().getIcon();
                            giftArray.add(item);
                        }
                    }
                    // The controller is null between onStop and the next onStart, and gifts that
                    // arrive then are not shown.
                    if (giftArray.size() > 0 && activity.giftShowController != null) {
                        activity.giftShowController.addGifts(giftArray);
                    }
                    break;
                case MSG_ALREADY_STOPPED:
                    RtcService service = activity.rtcService;
                    // Checks again that RTC is still active when the message runs, because the
                    // room may have stopped after onStop posted it.
                    if (service != null && RtcService.RTCSTATUS.active) {
                        service.trackRoomEnter();
                    }
                    break;
                case MSG_QQ_GUIDE:
                    activity.showQqGuide();
                    break;
                case MSG_TOAST_CLOSE:
                    activity.toastContent.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created during field setup, which runs on the main thread, so it uses the main looper and UI
     * work in handleMessage is allowed.
     */
    private MessageHandler handler = new MessageHandler(this);

    @Override
    protected void onStart() {
        super.onStart();
        // A new controller is made for each start, because onStop releases the old one.
        if (giftShowController == null && giftFrame != null) {
            giftShowController = new CsRecGiftShowManager(this, giftFrame);
            giftShowController.scheduleNext();
        }
        Intent intent = new Intent(this, RtcService.class);
        // BIND_AUTO_CREATE starts the service if needed. Each bind leads to onServiceConnected,
        // which registers the callbacks again.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (rtcService != null && !rtcService.isInWebGame()) {
            // Posting MSG_ALREADY_STOPPED lets onStop finish before the service is moved
            // to the background, and the handler checks again that RTC is still running. This is
            // skipped while the service reports a web game, which is opened from this screen and
            // puts it into onStop.
            handler.sendEmptyMessage(MessageHandler.MSG_ALREADY_STOPPED);
        }
        if (giftShowController != null) {
            giftShowController.release();
            giftShowController = null;
        }
        // Paired with the bind in onStart. unbindService does not call onServiceDisconnected, so
        // rtcService keeps its reference after this.
        unbindService(serviceConnection);
    }

    /**
     * Carries the entry parameters that parseIntent reads to onRequestPreviousState, which uses
     * them to join a room.
     */
    private class RtcServiceConnection implements ServiceConnection {
        private long roomId;
        private String key, fromFlag, secondarySource, fromSource;
        private CSRtcRoomInfo roomInfo;

        public void setRoomInfo(CSRtcRoomInfo info) {
            this.roomInfo = info;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setFromFlag(String flag) {
            this.fromFlag = flag;
        }

        public long getRoomId() {
            return roomId;
        }

        public String getKey() {
            return key;
        }

        public String getFromFlag() {
            return fromFlag;
        }

        public String getSecondarySource() {
            return secondarySource;
        }

        public void setSecondarySource(String secondarySource) {
            this.secondarySource = secondarySource;
        }

        public String getFromSource() {
            return fromSource;
        }

        public void setFromSource(String fromSource) {
            this.fromSource = fromSource;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to RtcService.RtcBinder, which works only when the service runs
            // in this process.
            rtcService = ((RtcService.RtcBinder) service).getService();
            rtcService.trackRoomLeave();
            rtcService.setRtcCallback(rtcCallback);
            rtcService.setApplyListener(imCallback);
            // A false result from disconnectRtc ends the screen with the "query failure" message.
            // Skipped while an alert is already open.
            if (!alertShowing) {
                if (!rtcService.disconnectRtc()) {
                    showErrorAndExit(getString(R.string.csrec_public_room_query_failure));
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches the callback before dropping the reference. This runs only when the
            // connection is lost, not on unbind.
            if (rtcService != null) {
                rtcService.setRtcCallback((RtcCommon) null);
            }
            rtcService = null;
        }
    }

    private RtcServiceConnection serviceConnection = new RtcServiceConnection();

    /**
     * Returns true only after calling finish(), when there is no intent or role 1 comes without
     * room info.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return true;
        }
        // A missing or negative role becomes 0, a plain member.
        role = intent.getIntExtra("role", -1);
        if (role < 0) {
            role = 0;
        }
        inviteUid = intent.getStringExtra("uid");
        inviteType = intent.getIntExtra("inviteType", -1);
        // Role 0 reads the join parameters. Role 1 needs a parcelable "roomInfo". Any other role
        // reads neither and carries on.
        if (role == 0) {
            long roomId = intent.getLongExtra("roomId", -1L);
            String key = intent.getStringExtra("key");
            String fromFlag = intent.getStringExtra("_f");
            String secondarySource = intent.getStringExtra("_ss");
            String fromSource = intent.getStringExtra("_fromSource");
            serviceConnection.setRoomId(roomId);
            serviceConnection.setKey(key);
            serviceConnection.setFromFlag(fromFlag);
            serviceConnection.setSecondarySource(secondarySource);
            serviceConnection.setFromSource(fromSource);
        } else if (role == 1) {
            CSRtcRoomInfo info = intent.getParcelableExtra("roomInfo");
            if (info == null) {
                finish();
                return true;
            } else {
                serviceConnection.setRoomInfo(info);
            }
        }
        return false;
    }

    private void initViews() {
        firstGuide = (GuideView) findViewById(R.id.view_guide_first);
        qqGuide = (GuideView) findViewById(R.id.view_guide_qq);
        titleText = (TextView) findViewById(R.id.csrec_tv_title);
        roomInfoText = (TextView) findViewById(R.id.csrec_tv_room_info);
        btnBackground = (ImageButton) findViewById(R.id.csrec_btn_background);
        btnBackground.setOnClickListener(this);
        btnSetting = (ImageButton) findViewById(R.id.csrec_btn_setting);
        btnHelp = (ImageButton) findViewById(R.id.csrec_btn_help);
        // The help button is hidden but still gets the click listener.
        btnHelp.setVisibility(View.GONE);
        btnSetting.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnExit = (ImageButton) findViewById(R.id.csrec_btn_exit);
        btnExit.setOnClickListener(this);
        toastContent = (TextView) findViewById(R.id.tv_toast_content);
        llBottom = (LinearLayout) findViewById(R.id.csrec_ll_bottom);
        llBottomMsg = (LinearLayout) findViewById(R.id.csrec_ll_bottom_msg);
        // The bottom bar shows and the message row stays hidden until the keyboard watcher sees
        // the keyboard open.
        llBottom.setVisibility(View.VISIBLE);
        llBottomMsg.setVisibility(View.GONE);
        tvMute = (CheckedTextView) findViewById(R.id.csrec_tv_mute);
        tvMute.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (rtcService != null) {
                    // isChecked is the current mute state, so setMuted(!isChecked) passes
                    // isPlayingAudio and flips it. Example: while audio plays, setMuted(true) is
                    // called.
                    boolean isChecked = !rtcService.isPlayingAudio();
                    rtcService.setMuted(!isChecked);
                    refreshMuteState();
                    CSRtcRoomInfo game = rtcService.getRoomInfo();
                    if (game != null) {
                        CSRtcGame gameInfo = game.game;
                        // When the game owns the mic, only a toast follows and the mic mode is
                        // left to the game.
                        if (gameInfo != null && gameInfo.micControl == 1) {
                            if (!tvMute.isChecked()) {
                                showToast(getString(R.string.fsc_mic_room_toast_open_chat));
                            }
                            if (tvMute.isChecked()) {
                                showToast(getString(R.string.fsc_mic_room_toast_close_chat));
                            }
                            return;
                        }
                    }
                    // Muting sound also turns the mic mode off, and unmuting turns it back on and
                    // redraws the mic toggle from getMicStatus.
                    if (!rtcService.isPlayingAudio()) {
                        showToast(getString(R.string.fsc_mic_room_toast_close_chat));
                        rtcService.setMicMode(false);
                        refreshMicState();
                    }
                    if (rtcService.isPlayingAudio()) {
                        showToast(getString(R.string.fsc_mic_room_toast_open_chat));
                        rtcService.setMicMode(true);
                        if (rtcService != null && !isFinishing()) {
                            boolean isOn = (rtcService.getMicStatus() == 0);
                            tvMic.setChecked(isOn);
                            memberAdapter.setMicClosed(isOn);
                        }
                    }
                    // The closing toasts reflect the combined state: both toggles clear means chat
                    // is open, and mic checked with sound on means the mic is closed.
                    if (!tvMic.isChecked() && !tvMute.isChecked()) {
                        showToast(getString(R.string.fsc_mic_room_toast_open_chat));
                    }
                    if (tvMic.isChecked() && !tvMute.isChecked()) {
                        showToast(getString(R.string.fsc_mic_room_toast_mic_close));
                    }
                }
            }
        });

        tvMic = (CheckedTextView) findViewById(R.id.csrec_tv_mic);
        tvMic.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (rtcService != null) {
                    // A mic status of 0 (closed) passes true to setMicMode to open it, and any
                    // other status passes false. A return of 0 is taken as success and redraws the
                    // toggle.
                    boolean isChecked = (rtcService.getMicStatus() == 0);
                    // A closed mic while sound is muted cannot be opened here, so the user is
                    // asked to turn sound on first.
                    if (tvMic.isChecked() && tvMute.isChecked()) {
                        showToast(getString(R.string.fsc_mic_room_toast_to_open_sound));
                        return;
                    }
                    CSRtcRoomInfo game = rtcService.getRoomInfo();
                    if (game != null) {
                        CSRtcGame gameInfo = game.game;
                        if (gameInfo != null) {
                            if (gameInfo.micControl == 1) {
                                showToast(getString(R.string
                                        .fsc_mic_room_toast_mic_contral_to_game));
                                return;
                            } else {
                                if (rtcService.setMicMode(isChecked) == 0) {
                                    refreshMicState();
                                }
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    if (!tvMic.isChecked() && !tvMute.isChecked()) {
                        showToast(getString(R.string.fsc_mic_room_toast_open_chat));
                    }
                    if (tvMic.isChecked() && !tvMute.isChecked()) {
                        showToast(getString(R.string.fsc_mic_room_toast_mic_close));
                    }
                }
            }
        });
        edtMsg = (EditText) findViewById(R.id.csrec_edt_msg);

        edtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //发送按钮的id为4
                if (4 == actionId) {
                    btnSend.performClick();
                    edtMsg.clearFocus();
                    return true;
                }
                return false;
            }
        });
        btnSend = (ImageButton) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends with a null callback and clears the field at once, whatever the send
                // result.
                if (rtcService != null) {
                    CSRtcRoomInfo info = rtcService.getRoomInfo();
                    if (info != null) {
                        long roomId = info.getRoomId();
                        ApiClient.getInstance().sendMessage(roomId, edtMsg.getText().toString(), null);
                        edtMsg.setText(null);
                        ToastUtils.hideKeyboard(edtMsg);
                        // 滚动消息列表到底部
                        scrollMsgToBottom();
                    }
                }
            }
        });

        new KeyboardWatcher(this).setListener(new KeyboardWatcher.KeyboardListener() {

            @Override
            public void onKeyboardChanged(boolean status, int height) {
                // Heights below 250, as KeyboardWatcher reports them, count as closed, so the
                // message row shows only for a full keyboard.
                if (status && height >= 250) {
                    llBottomMsg.setVisibility(View.VISIBLE);
                    edtMsg.requestFocus();
                } else {
                    llBottomMsg.setVisibility(View.GONE);
                    edtMsg.clearFocus();
                }
            }
        });
        memberList = (RecyclerView) findViewById(R.id.csrec_rv_members);
        memberList.setHasFixedSize(true);
        memberAdapter = new MemberAdapter();
        memberAdapter.setListener(this);
        // The seats are laid out in a grid of 5 columns.
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        // Item animations are turned off, so frequent seat updates redraw in place.
        memberList.setItemAnimator(null);
        memberList.setLayoutManager(manager);
        memberList.setAdapter(memberAdapter);
        tvApplyNum = (TextView) findViewById(R.id.tv_apply_num);
        tvInvite = (TextView) findViewById(R.id.tv_invite);
        tvInvite.setOnClickListener(this);

        llOpen = (LinearLayout) findViewById(R.id.ll_open);
        llOpen.setOnClickListener(this);
        ivOpenQq = (ImageView) findViewById(R.id.iv_open_qq);
        tvOpen = (TextView) findViewById(R.id.tv_open);
        giftFrame = (GiftFrameLayout) findViewById(R.id.csrec_gift);

        msgList = (RecyclerView) findViewById(R.id.csrec_rv_msg);
        msgAdapter = new MessageAdapter();
        msgAdapter.setItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DanmuItem item) {
                long uid = UserManager.getInstance().getUid();
                // Opens a profile only for a valid uid that is not the local user's.
                if (item != null && item.uid > 0 && uid != item.uid) {
                    showUserInfo(item.roomId, item.uid);
                }
            }
        });
        msgLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest chat lines at the bottom.
        msgLayoutManager.setStackFromEnd(true);
        msgList.setLayoutManager(msgLayoutManager);
        msgList.setAdapter(msgAdapter);

        webView = (WrapWebView) findViewById(R.id.wv_qq);
        webView.setWebChromeClient(new GameChromeClient());

        // While the group page loads, a loading dialog covers the screen. When it finishes, any
        // pending invite is sent.
        webView.setWebViewClient(new GameWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DialogUtil.showLoading(getSupportFragmentManager(), getString(R.string
                        .load_qq_page));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogUtil.dismissLoading(getSupportFragmentManager());
                sendPendingInvite();
            }
        });
    }

    private void showToast(String text) {
        // Removing the pending hide gives the latest text a full 1500 ms. Example: a second toast
        // 1 s after the first stays up until 1.5 s after the second call.
        handler.removeMessages(MessageHandler.MSG_TOAST_CLOSE);
        toastContent.setVisibility(View.VISIBLE);
        toastContent.setText(text);
        handler.sendEmptyMessageDelayed(MessageHandler.MSG_TOAST_CLOSE, 1500);
    }

    private void sendPendingInvite() {
        // The invite is delivered by starting RtcService with the invite action, the target uid
        // and the invite type.
        if (inviteUid != null) {
            Intent intent = new Intent(PublicRoomActivity.this, RtcService.class);
            intent.putExtra("uid", inviteUid);
            intent.putExtra("inviteType", inviteType);
            intent.setAction("com.jalvebex.miroro.ACTION_INVITE_JOIN_ROOM_FROM_TV");
            startService(intent);
            inviteUid = null;
            ToastUtils.show(getString(R.string.csrec_fsc_prompt_send_invite_mic));
        }
    }

    @Override
    public void onBackPressed() {
        // Back works like the collapse button. Without the pack-up tip that closes the screen at
        // once and leaves the room running.
        btnBackground.performClick();
    }

    private void addChatMessage(DanmuItem msg) {
        if (msgAdapter != null) {
            // Each message goes to the adapter as a one-item list before the scroll.
            msgAdapter.setMessages(Collections.singletonList(msg), 0);
            scrollMsgToBottom();
        }
    }

    private void scrollMsgToBottom() {
        if (msgAdapter != null) {
            // Index of the last item. An empty list gives -1 and no scroll.
            int count = msgAdapter.getItemCount() - 1;
            if (count < 0) {
                return;
            }
            if (msgLayoutManager != null) {
                msgList.smoothScrollToPosition(count);
            }
        }
    }

    private void showFirstGuide() {
        // The guide shows once per user: the flag is cleared right after show(). It waits while
        // qqGuide is on screen. Without the flag, the auto invite check runs instead.
        if (UserManager.getInstance().isShowRoomGuide()) {
            if (qqGuide.isShowing())
                return;
            // Three steps in order: the background button, the mute toggle (no tip image) and the
            // mic toggle, over a 50% black backdrop.
            firstGuide.appendGuide(guideIdBackground, btnBackground, R.drawable
                    .csrec_btn_public_room_guide_up, new GuideView.LayoutOptions()
                    .setGravity(Gravity.BOTTOM | Gravity.RIGHT).setTipWidth(R.dimen
                            .public_room_first_tip_up_width).setTipHeight(R.dimen
                            .public_room_first_tip_up_height)).appendGuide(guideIdMute, tvMute, 0, null).appendGuide(guideIdMic, tvMic, R.drawable
                    .csrec_btn_public_room_guide_down, new GuideView.LayoutOptions()
                    .setGravity(Gravity.TOP).setTipWidth(R.dimen
                            .public_room_first_tip_down_width).setTipHeight(R.dimen
                            .public_room_first_tip_down_height).setOffsetY(R.dimen
                            .public_room_first_tip_down_offset_y)).setBackgroundColorRes(R.color
                    .csrec_black_50).setOnStateChangeListener(onTipUpAnimStop).show();
            UserManager.getInstance().setShowRoomGuide(false);
        } else {
            autoInviteIfNeeded();
        }
    }

    private void showQqGuide() {
        if (rtcService == null)
            return;
        // Both guides are cleared first so that only one tip is on screen.
        qqGuide.dismiss();
        firstGuide.dismiss();
        CSRtcRoomInfo info = rtcService.getRoomInfo();
        if (info == null) {
            return;
        }
        CSRtcGame game = info.getGame();
        if (game == null) {
            return;
        }
        // Games of a type other than 1 and 2 skip straight to the first-use guide.
        if (!(game.type == 2 || game.type == 1)) {
            showFirstGuide();
            return;
        }
        // The group tip needs type 2, a required group, the service's tip flag and an enabled
        // button. The flag is cleared before the tip shows.
        if (game.type == 2 && game.qqGroupRequired != 0 && rtcService.needShowQQTip() && llOpen.isEnabled()) {
            rtcService.markQQTipShown();
            int res;
            boolean isMask;
            // For the owner, a transparent backdrop is used only once a group exists. A user
            // always gets it. A transparent backdrop dismisses on touch and hides the hint
            // animation.
            if (rtcService.isQQGroupOwner()) {
                res = R.drawable.csrec_public_room_dui_zhang_qq_tip;
                isMask = rtcService.getQQGroup() != null;
            } else {
                res = R.drawable.csrec_public_room_yong_hu_qq_tip;
                isMask = true;
            }
            int padding = (int) getResources().getDimensionPixelSize(R.dimen
                    .fsc_mic_qq_tip_anim_padding);
            // The same padding on all four sides of the hint animation attached to the anchor.
            int[] margins = new int[]{padding, padding, padding, padding};
            final boolean isMaskFinal = isMask;
            qqGuide.reset().appendGuide(tipIdQq, llOpen, res, new GuideView.LayoutOptions().setGravity
                    (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setTipWidth(R.dimen
                    .public_room_qq_tip_port_width).setTipHeight(R.dimen
                    .public_room_qq_tip_port_height)).appendAnchorAttach(tipIdQq, R.id
                    .iv_tip_anim, 1, margins).setDismissOnTouch(isMask).setOnAnchorClickListener
                    (new GuideView.OnAnchorClickListener() {
                        @Override
                        public void onAnchorClick(GuideView view, int anchor, GuideView
                                .AnchorInfo info) {
                            // A tap on the anchor works like tapping the game button and then
                            // closes the guide.
                            llOpen.performClick();
                            view.dismiss();
                        }
                    }).setOnStateChangeListener(new GuideView.OnStateChangeListener() {
                @Override
                public void onStateChanged(int state, GuideView view) {
                    if (isFinishing())
                        return;
                    // Dismissing the tip moves on to the first-use guide, which ends in the auto
                    // invite check.
                    if (state == guideStateDismissed) {
                        showFirstGuide();
                    } else if (state == guideStateShowing) {
                        View animView = findViewById(R.id.iv_tip_anim);
                        if (isMaskFinal) {
                            animView.setVisibility(View.INVISIBLE);
                        } else {
                            Animation animation = AnimationUtils.loadAnimation
                                    (PublicRoomActivity.this, R.anim.csrec_guide_tx_game_tip);
                            animView.clearAnimation();
                            animView.startAnimation(animation);
                        }
                    }
                }
            });
            if (isMask) {
                qqGuide.setBackgroundColorRes(R.color.transparent);
            } else {
                qqGuide.setBackgroundColorRes(R.color.csrec_black_50);
            }
            qqGuide.show();
        } else if (game.type == 1 && rtcService.needShowGameTip()) {
            View animView = findViewById(R.id.iv_tip_anim);
            animView.clearAnimation();
            animView.setVisibility(View.GONE);
            qqGuide.reset().appendGuide(tipIdWebGame, llOpen, R.drawable
                    .csrec_public_room_miroro_tip, new GuideView.LayoutOptions()
                    .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setTipWidth(R.dimen
                            .public_room_miroro_tip_port_width).setTipHeight(R.dimen
                            .public_room_miroro_tip_port_height)).setOnAnchorClickListener(new
                    GuideView
                            .OnAnchorClickListener() {
                        @Override
                        public void onAnchorClick(GuideView view, int anchor, GuideView
                                .AnchorInfo info) {
                            llOpen.performClick();
                            view.dismiss();
                        }
                    }).setBackgroundColorRes(android.R.color.transparent).setOnStateChangeListener
                    (new GuideView.OnStateChangeListener() {
                        @Override
                        public void onStateChanged(int state, GuideView view) {
                            if (isFinishing())
                                return;
                            if (state == guideStateDismissed) {
                                showFirstGuide();
                            }
                        }
                    }).setDismissOnTouch(true).show();
            // Cleared after show, so this tip appears once until the service sets it again.
            rtcService.setShowGameTip(false);
        } else {
            showFirstGuide();
        }
    }

    private QAuthLauncher.QAuthCallback qqAuthCallback;

    private void dismissQqGuide() {
        if (qqGuide != null) {
            qqGuide.hide();
        }
    }

    /**
     * Retrying starts auth again from the same source tag. An empty message falls back to the
     * generic server-failure text.
     */
    private void showQqAuthRetryDialog(String msg) {
        AlertDialogBuilder.create(this).setPositiveButton(R.string.fsc_mic_room_qq_auth_again, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QAuthLauncher.getInstance().requestAuth(PublicRoomActivity.this,
                                "recReqQAuthRoom");
                    }
                }).setNegativeButton(R.string.csrec_negativ_str, null).setMessage(TextUtils.isEmpty
                (msg) ? getResources().getString(R.string.fsc_mic_room_qq_auth_from_server_failure) : msg)
                .show();
    }

    /**
     * Single-button notice that uses the same fallback text for an empty message.
     */
    protected void showMessageDialog(String msg) {
        AlertDialogBuilder.create(this).setPositiveButton(R.string.done, null).setMessage(TextUtils.isEmpty(msg) ? getResources
                ().getString(R.string.fsc_mic_room_qq_auth_from_server_failure) : msg).show();
    }

    private void loadInitialData() {
        // These two items are the ones onItemClick reads through "freeId". Their order is invite
        // first, then lock.
        RoomRadioVo freeItem = new RoomRadioVo();
        freeItem.putInt("freeId", 0);
        freeItem.setTitle(getString(R.string.csrec_public_room_invite));
        freeItem.setIconRes(R.drawable.csrec_public_room_radio_add_people);
        radioItems.add(freeItem);

        RoomRadioVo lockedItem = new RoomRadioVo();
        lockedItem.setTitle(getString(R.string.csrec_public_room_lock_free));
        lockedItem.putInt("freeId", 1);
        lockedItem.setIconRes(R.drawable.csrec_public_room_radio_lock);
        radioItems.add(lockedItem);


        qqAuthCallback = new QAuthLauncher.QAuthCallback() {
            @Override
            public void onAuthResult(int code, String msg) {
                // Codes 9021 and 1101 offer a retry, any other non-zero code shows the message,
                // and 0 requests the group URL with this same callback.
                if (code == 9021 || code == 1101) {
                    showQqAuthRetryDialog(msg);
                } else if (code != 0) {
                    showMessageDialog(msg);
                } else {
                    if (rtcService != null && rtcService.getRoomInfo() != null) {
                        QAuthLauncher.getInstance().requestGroupUrl(PublicRoomActivity.this, (int) rtcService.getRoomInfo()
                                .getRoomId(), this);
                    }
                }
            }

            @Override
            public void onGroupUrlResult(int code, String msg, String url) {
                // The group URL result arrives here. The loading dialog is dismissed for every
                // outcome.
                DialogUtil.dismissLoading(getSupportFragmentManager());
                if (code == 9021 || code == 1101) {
                    showQqAuthRetryDialog(msg);
                } else if (code != 0) {
                    showMessageDialog(msg);
                } else {
                    if (!TextUtils.isEmpty(url)) {
                        // Success loads the join URL, runs the auto invite check and hides the
                        // group tip.
                        webView.loadUrl(url);
                    }
                    autoInviteIfNeeded();
                    dismissQqGuide();
                }
            }
        };

        // Only the "data" object of the response is stored. A response without it changes nothing.
        ApiClient.getInstance().fetchAnnouncement(new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    AnnounceStore.getInstance().update(data);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtils.show(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_btn_background) {
            boolean show = UserManager.getInstance().isShowPackUpTip();
            StatisticsUtils.onEvent(this, "触手录_麦房收起");
            // When the pack-up flag is set, the tip is shown with its first part in red. Either
            // way the room keeps running, because stopRoom is false.
            if (show) {
                Spanny builder = new Spanny();
                builder.appendSpan(getString(R.string.csrec_public_room_pack_up_tip), new ForegroundColorSpan(Color.parseColor("#FF5959")));
                builder.append(getString(R.string.csrec_public_room_pack_up_tip1));
                showAlertDialog(builder, false, true);
            } else {
                // Null content makes showAlertDialog finish at once, with no dialog.
                showAlertDialog(null, false, true);
            }
        } else if (id == R.id.csrec_btn_setting) {
            // Reuses the game picker with requestSettings. Its result updates the running room in
            // onActivityResult.
            if (rtcService != null) {
                Intent intent = new Intent(this, SelectPlayGameCategory.class);
                Bundle bundle = new Bundle();
                bundle.putInt("orientation", 1);
                intent.putExtras(bundle);
                PublicRoomActivity.this.startActivityForResult(intent, requestSettings);
            }
        } else if (id == R.id.csrec_btn_exit) {
            if (rtcService != null) {
                // The exit dialog receives the role and the online users.
                ArrayList<CSRtcUserInfo> members = rtcService.getOnlineUsers();
                RoomExitDialog dialog = RoomExitDialog.newInstance(role, members);
                FragmentManager fm = getSupportFragmentManager();
                dialog.show(fm, "exitTip");
            }
        } else if (id == R.id.tv_invite) {
            // Opening the invite dialog hides the apply badge.
            tvApplyNum.setVisibility(View.GONE);
            if (rtcService != null) {
                final CSRtcRoomInfo info = rtcService.getRoomInfo();
                if (info != null) {
                    ClickTracker.getInstance().track(v);
                    // The role is taken from the admin again before the dialog is built.
                    role = info.admin.getUid() == UserManager.getInstance().getUid() ? 1 : 0;
                    FscMicInviteFriendDialog inviteFriendDialog = FscMicInviteFriendDialog
                            .newInstance(info.getRoomId(), 1, rtcService
                                    .getPendingApplyCount(), role);
                    inviteFriendDialog.setApplyMessages(rtcService.getMicApplyList());
                    inviteFriendDialog.setInvitedUsers(ImClientHelper.getInstance().getInvitedUsers());
                    // Picking a share channel posts a type 4 ShareMessage with the room's share
                    // info and the channel name on the Rx bus.
                    inviteFriendDialog.setChannelListener(new FscMicInviteFriendDialog.ChannelListener() {
                        @Override
                        public void onChannelSelected(View view, String channel) {
                            ShareInfo2 shareInfo = info.getShareInfo();
                            ShareMessage shareMsg = new ShareMessage();
                            shareMsg.type = 4;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("share_info", shareInfo);
                            bundle.putString("platform", channel);
                            shareMsg.extras = bundle;
                            RxBusHelper.post(shareMsg);
                        }
                    });
                    // Added with commitAllowingStateLoss, as the same method is reached from
                    // callbacks through startInviteFlow and autoInviteIfNeeded.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(inviteFriendDialog, "inviteFriend");
                    ft.commitAllowingStateLoss();
                }
            }
        } else if (id == R.id.ll_open) {
            dismissQqGuide();
            if (rtcService != null) {
                CSRtcRoomInfo info = rtcService.getRoomInfo();
                if (info == null) {
                    return;
                }
                CSRtcGame game = info.getGame();
                if (game == null) {
                    return;
                }
                if (game.type == 2) {
                    // If the QQ app is missing, the code stops here after a notice.
                    if (!ToastUtils.isQQInstalled(this)) {
                        AlertDialogBuilder.create(this).setTitle(R.string.csrec_fsc_warm_prompt).setMessage(R.string.fsc_mic_room_qq_not_install).setPositiveButton(R.string.csrec_public_room_i_know, null).show();
                        return;
                    }
                    CSRtcQQGroup qqGroup = rtcService.getQQGroup();
                    // With no group, a bound account goes straight to auth, and otherwise the
                    // account dialog opens with qqAuthCallback.
                    if (qqGroup == null) {//申请
                        if (UserManager.getInstance().isQQAccountBound()) {
                            QAuthLauncher.getInstance().requestAuth(PublicRoomActivity.this,
                                    "recReqQAuthRoom");
                        } else {
                            FscQQAccountDialog qqAccountDialog = new FscQQAccountDialog();
                            qqAccountDialog.setCallback(qqAuthCallback).setReqSource("recReqQAuthRoom");
                            FragmentManager fm = getSupportFragmentManager();
                            qqAccountDialog.show(fm, "qqAccount");
                        }
                    } else {//已申请
                        // With a group, its join URL loads in the embedded web view. The loading
                        // dialog is shown here and again by onPageStarted.
                        String url = qqGroup.joinUrl;
                        if (!TextUtils.isEmpty(url)) {
                            DialogUtil.showLoading(getSupportFragmentManager(), getString(R.string
                                    .load_qq_page));
                            webView.loadUrl(url);
                        }
                    }
                } else if (game.type == 1) {
                    // When game.url equals the fixed address compared here, a DemoDialog opens
                    // instead of the web game.
                    if (game.url.equals("https://games.example/404.htm")) {
                        DemoDialog dialog = new DemoDialog();
                        dialog.setOrientation(1);
                        FragmentManager fm = getSupportFragmentManager();
                        dialog.show(fm, "");
                    } else {
                        Intent intent = new Intent(this, WebGameActivity.class);
                        intent.putExtra("url", game.url);
                        intent.putExtra("gameName", game.name);
                        intent.putExtra("gameId", String.valueOf(game.id));
                        intent.putExtra("roomId", String.valueOf(info.roomId));
                        // Orientations 0 and 1 both pass 1 and orientation 2 passes 0. Any other
                        // value passes no orientation extra.
                        if (rtcService.getRoomInfo().game.orientation == 0) {
                            intent.putExtra("orientation", 1);
                        } else if (rtcService.getRoomInfo().game.orientation == 1) {
                            intent.putExtra("orientation", 1);
                        } else if (rtcService.getRoomInfo().game.orientation == 2) {
                            intent.putExtra("orientation", 0);
                        }
                        // Started for a result so that onActivityResult can turn Bluetooth off
                        // again. The play is recorded and Bluetooth turned on right after launch.
                        startActivityForResult(intent, requestWebGame);
                        ApiClient.getInstance().recordGamePlay(info.roomId, String.valueOf(game.id), game.url, 1, null);
                        rtcService.setBluetoothOn(true);
                    }
                }
            }
        }
    }
}
