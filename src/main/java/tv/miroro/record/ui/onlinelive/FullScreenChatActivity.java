/*
 * Runs the streamer's full-screen view while a live broadcast is recording: the chat room, an
 * optional camera preview, a gift energy meter, and controls to stop the broadcast, edit the game
 * label and filter messages. It binds to ScreenRecorderService in onStart and unbinds in onStop,
 * and a finished recording goes through the same stop path as the stop button. ChatManager
 * listeners feed chat batches into the full list, a two-row mini list and a gift banner queue,
 * while GiftManager callbacks drive the energy bar and the fire action. Two handlers run timed
 * work: borderHandler hides control panels and polls the foreground app, and GiftHandler shows
 * queued gift banners one at a time. The init calls in onCreate must run in order, because
 * initSendViews uses the checkbox that initChatViews creates.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.core.ApiCallback;
import tv.miroro.record.core.ApiConfig;
import tv.miroro.record.core.ChatManager;
import tv.miroro.record.core.GiftManager;
import tv.miroro.record.core.LiveApi;
import tv.miroro.record.customview.anim.SimpleAnimationListener;
import tv.miroro.record.customview.view.MiroRoSurfaceView;
import tv.miroro.record.customview.view.CoverDrawable;
import tv.miroro.record.customview.view.EmanateView;
import tv.miroro.record.customview.view.GiftProgressBar;
import tv.miroro.record.datastruct.ChatMsg;
import tv.miroro.record.datastruct.GameCategory;
import tv.miroro.record.datastruct.GameTag;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.datastruct.GiftLevel;
import tv.miroro.record.event.ActionEvent;
import tv.miroro.record.event.PrivacyEvent;
import tv.miroro.record.event.ShareEvent;
import tv.miroro.record.ui.AdminManagerActivity;
import tv.miroro.record.ui.MiroRoDialog;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.CameraHelper;
import tv.miroro.record.utils.ClickStatistics;
import tv.miroro.record.utils.DialogUtils;
import tv.miroro.record.utils.HtmlUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.ScreenshotUtils;
import tv.miroro.record.utils.ToolUtils;
import tv.miroro.record.utils.UserInfoStore;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.FrescoUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 直播中的全屏聊天与控制界面
 */
public class FullScreenChatActivity extends BaseAppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Set in onCreate before any adapter is attached. Both chat adapters inflate their rows with
     * it, so it must exist before initChatViews runs.
     */
    private LayoutInflater inflater = null;
    /**
     * Mirrors the recorder service's privacy mode. Checking it posts a PrivacyEvent on the bus
     * instead of calling the service, and onResume resyncs it from
     * ScreenRecorderService.isPrivacyMode().
     */
    private CheckBox privacyToggle = null;
    /**
     * Registered on the service once the binding completes. When the service reports that the
     * recording finished, this listener taps the stop button, so the server stop, the chat
     * shutdown and the end screen run as they do for a manual stop. Errors are ignored.
     */
    private ScreenRecorderService.RecordListener recorderListener = new ScreenRecorderService.RecordListener() {
        @Override
        public void onError(String errorMsg) {
        }

        @Override
        public void onRecordFinished(int what, String msg, long recordedLength, long remainingLength, long droppedFrames, long bps) {
            /* 结束直播 */
            if (stopLiveBtn != null) {
                stopLiveBtn.performClick();
            }
        }
    };
    /**
     * Bound in onStart with BIND_AUTO_CREATE and unbound in onStop. If the bound service says it
     * is not recording, the screen has nothing to control, so it finishes at once without
     * registering the listener.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorderService = ((ScreenRecorderService.LocalBinder) service).getService();
            if (!recorderService.isRunning()) {
                Log.e("FullScreenChatActivity", "FullScreenChatActivity.ServiceConnection : ScreenRecorderService is not running");
                finish();
                return;
            }
            recorderService.setRecordListener(recorderListener);
        }

        // Android calls this only when the service's process is lost, not on unbindService. The
        // listener and the reference are cleared here so no later call reaches a dead service.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (recorderService != null) {
                recorderService.setRecordListener((ScreenRecorderService.RecordListener) null);
            }
            recorderService = null;
        }
    };

    /**
     * Null until the binding completes and after a lost connection. The stop and screenshot
     * handlers read it.
     */
    private ScreenRecorderService recorderService;
    /* 当前摄像头朝向， 前-后 */
    private int cameraFace = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /* 是否打开摄像头 */
    private boolean cameraOpen = false;
    /**
     * Holds the cover image Uri. It is the saved cover file at start, the camera output target
     * before a capture, and the picked content Uri after a gallery pick. onActivityResult decodes
     * it in the capture case.
     */
    private Uri photoUri;
    /* 录制窗口 */
    private MiroRoSurfaceView cameraSurfaceView = null;
    /* 摄像头助手 */
    private CameraHelper cameraHelper = null;
    /* 是否打开摄像头 */
    private CheckBox openCameraCheck = null;
    /* 切换摄像头 */
    private Button switchCameraBtn = null;
    /* 关闭直播按钮 */
    private Button stopLiveBtn = null;
    private TextView captureText;
    /* 录制指示图标 */
    private ImageView indicatorImage = null;
    /* 显示直播控制提示 */
    private View showControlTipLayout = null;
    /* 修改游戏名称面板 */
    private View modifyNameLayout;
    /* 直播控制面板 */
    private View liveControlLayout = null;
    /* 游戏修改框 */
    private EditText modifyNameEdit;
    /* 当前聊天列表 */
    private RecyclerView chatMsgListView = null;
    /* 聊天消息list */
    private ArrayList<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
    /* 打开/关闭聊天列表 */
    private CheckBox closeOpenListCheck = null;
    /* true -- reyclerview显示 */
    private boolean msgListOpen = false;
    /* 聊天列表适配器 */
    private GameTagChatAdapter chatAdapter = null;
    /* 发送消息界面 */
    private View sendMsgLayout = null;
    /* 滑动列表要显示的聊天消息 */
    private final int miniMsgCount = 2;
    /**
     * Compact list shown while the full list is closed. It holds at most miniMsgCount (2) rows,
     * and its layout manager stacks from the end, so the newest row sits at the bottom.
     */
    private RecyclerView miniMsgList = null;
    private ArrayList<ChatMsg> miniMsgs = new ArrayList<ChatMsg>(miniMsgCount);
    private boolean miniMsgShowing;
    private MiniMsgAdapter miniAdapter = null;
    /**
     * Messages waiting to enter the mini list. showNextMiniMsg takes one item every 300 ms, so new
     * lines appear one after another instead of all at once.
     */
    private LinkedBlockingQueue<ChatMsg> pendingMsgQueue;
    /**
     * Shared by both list touch listeners. ACTION_DOWN stamps it, and ACTION_UP compares against
     * the system tap timeout to tell a tap from a scroll.
     */
    private long lastTouchTime = 0;
    /* chat msg listener */
    private ChatManager.ChatMsgListener chatMsgListener = null;
    /* 显示聊天列表时控制 */
    private View chatRoomControlLayout = null;
    private Button closeOpenMsgBtn = null;
    /**
     * Created on the first filter tap and kept for reuse. Back dismisses it while it is showing.
     */
    private PopupWindow filterPopup = null;
    private EditText sendMsgEdit = null;
    private TextView onlinePersonNum = null;
    private ChatManager.OnlineCountListener onlineCountListener = null;
    private TextView contributionTotalText = null;
    private GiftProgressBar giftProgressBar = null;
    private FrescoThumbnailView giftAnimAnchor = null;
    /**
     * Plays the fire animation from giftAnimAnchor. While it plays, anchor taps and gift-message
     * display updates are skipped.
     */
    private EmanateView emanateView = null;
    private PopupWindow sharePopup;
    private LinearLayout playGiftLayout;
    private TextView levelNameText;
    private TextView currentLevelText;
    private LinearLayout giftLevelAnsLayout;
    /**
     * Gift energy collected since the last fire. GiftManager reports set it, live gift messages
     * newer than the last fire time raise it, and a successful fire resets it to 0.
     */
    private int currentEnergy;
    /**
     * Maps each checkbox id to its checkbox. The filter listener scans its values to build the
     * stored filter string.
     */
    private Map<Integer, CheckBox> filterCheckBoxes;
    private ChatManager.GiftMsgListener giftMsgListener;
    /**
     * Null until the first non-negative GiftManager report. giftInfos is what the emanate
     * animation plays, and the level lookup treats giftLevels as ordered by rising energy.
     */
    private List<GiftInfo> giftInfos;
    private List<GiftLevel> giftLevels;
    /**
     * Set when the streamer taps the gift anchor. The next gift-info report fires if the energy
     * allows it. The flag is cleared once fire() is called or a fire fails.
     */
    private boolean fireRequested;
    /**
     * Index into giftLevels of the level currently reached. findCurrentLevelIndex recomputes it,
     * and a successful fire resets it to 0.
     */
    private int levelIndex;
    private TextView liveGameNameText;
    /**
     * Label of the app the streamer appears to be using, found by borderHandler message 6. When
     * set, it prefills the game-name editor in place of the stored name.
     */
    private String foregroundAppName;
    /**
     * Counts the polls that saw a foreground process other than the launcher or this app. Every
     * tenth such poll, the names in recentApps are judged and then cleared.
     */
    private int appCheckCount;
    /**
     * Package of the default launcher, resolved in onCreate so the foreground polling can skip the
     * home screen.
     */
    private String homePackageName;
    /**
     * Distinct app labels seen in the current ten-poll window. The map is used as a set: the key
     * and the value are the same label.
     */
    private HashMap<String, String> recentApps = new HashMap<String, String>();
    /**
     * Maps tag name to game tag and is filled by parseGameCategories. A later tag with the same
     * name replaces an earlier one.
     */
    private HashMap<String, GameTag> gameTagMap = new HashMap<>();
    /* 全部游戏分类 */
    private List<GameCategory> gameCategories = new ArrayList<GameCategory>();
    private DrawerLayout drawerLayout;
    private WebView levelWebView;
    private ProgressBar webLoadingBar;
    /**
     * Both banner animations load on first use and are then reused. The out animation's end
     * listener is what advances the gift queue.
     */
    private Animation giftInAnim;
    private Animation giftOutAnim;
    private View giftBar;
    private SimpleDraweeSpanTextView tipText;

    /**
     * A missing launch intent finishes the screen immediately. Saved state restores the camera
     * side, camera on/off and list visibility before the views are built, because the init methods
     * read those fields. The layout comes from the intent's orientation extra and defaults to
     * portrait.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        if (savedInstanceState != null) {
            cameraFace = savedInstanceState.getInt("camera_face");
            cameraOpen = savedInstanceState.getBoolean("camera_is_open");
            msgListOpen = savedInstanceState.getBoolean("msg_list_is_open");
        }

        if (intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.csrec_activity_full_chat_portrait);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.csrec_activity_full_chat_landscape);
        }

        inflater = LayoutInflater.from(this);
        cameraSurfaceView = (MiroRoSurfaceView) findViewById(R.id.csrec_cameraOnTexture_surfaceView);
        // The activity receives the surface callbacks itself, so the camera preview starts as soon
        // as the surface exists.
        cameraSurfaceView.getHolder().addCallback(this);

        // The order matters: initChatViews creates closeOpenListCheck, which initSendViews later
        // sets from msgListOpen. The shared clickListener is a field set during construction, so
        // it already exists when these methods attach it.
        initCameraViews();

        initChatViews();

        initSendViews();

        initContributionViews();

        initGiftViews();

        initModifyNameViews();

        initDrawerViews();

        privacyToggle = (CheckBox) findViewById(R.id.csrec_cb_privacy_toggle);
        privacyToggle.setVisibility(View.VISIBLE);
        privacyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RxBusHelper.post(new PrivacyEvent(isChecked));
                ClickStatistics.getInstance().recordClick(buttonView);
            }
        });

        // Resolves which package handles the HOME intent, so the foreground-app polling can ignore
        // the launcher.
        Intent itnt = new Intent(Intent.ACTION_MAIN);
        itnt.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(itnt, PackageManager.MATCH_DEFAULT_ONLY);
        homePackageName = resolveInfo.activityInfo.packageName;

        // Clears the stored message filter types on every launch of this screen.
        UserInfoStore.getInstance().setMsgFilterTypes(null);
        showSharePopupTip();
        LiveApi.getInstance().refreshGameNameStatus(null);
        // Builds gameTagMap from the cached category JSON, so a confirmed game name can be matched
        // to its category.
        parseGameCategories();
    }

    /**
     * Binding here and unbinding in onStop keeps the connection only while the screen is visible.
     * The floating button is hidden while this screen covers it and shown again in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, ScreenRecorderService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        /* 隐藏悬浮窗按钮  */
        RxBusHelper.post(new ActionEvent<String>("hide_float_view_action"));
    }

    /**
     * Closing the camera releases it while the screen is hidden. The foreground-app poll (message
     * 6) restarts here after 60 s. Any pending poll is removed first because each run reschedules
     * itself, which keeps a single polling chain.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);

        /* 显示悬浮窗按钮 */
        RxBusHelper.post(new ActionEvent<String>("show_float_view_action"));

        cameraHelper.closeCamera();

        borderHandler.removeMessages(6);
        borderHandler.sendEmptyMessageDelayed(6, 60 * 1000);
    }

    /**
     * setChecked fires the toggle's listener only when the state differs, so a privacy mode
     * changed elsewhere is posted again as a PrivacyEvent here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (privacyToggle != null) {
            privacyToggle.setChecked(ScreenRecorderService.isPrivacyMode());
        }
        // Keeps the keyboard down on return even if the message editor still has focus.
        DialogUtils.hideSoftInput(this, sendMsgEdit);
    }

    /**
     * The list state is read from the checkbox rather than msgListOpen, because the checkbox
     * reflects the user's last choice.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("camera_face", cameraFace);
        outState.putBoolean("camera_is_open", cameraOpen);
        outState.putBoolean("msg_list_is_open", closeOpenListCheck.isChecked());
        outState.putInt("orientation", getRequestedOrientation());
    }

    /**
     * Releases everything this screen registered with the singletons, which outlive it: chat
     * polling, the three ChatManager listeners, gift state and the camera callback. Only
     * borderHandler messages are removed here. GiftHandler checks isFinishing itself and drops
     * late messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ChatManager.getInstance().stopChat();
        ChatManager.getInstance().removeChatMsgListener(chatMsgListener);
        ChatManager.getInstance().removeOnlineCountListener(onlineCountListener);
        ChatManager.getInstance().removeGiftMsgListener(giftMsgListener);
        GiftManager.getInstance().release();
        if (cameraHelper != null) {
            cameraHelper.setCameraOpenListener((CameraHelper.CameraOpenListener) null);
        }

        borderHandler.removeMessages(5);
        borderHandler.removeMessages(4);
        borderHandler.removeMessages(6);
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            sharePopup = null;
        }

        if (recorderService != null) {
            recorderService.setRecordListener((ScreenRecorderService.RecordListener) null);
        }
    }

    /**
     * After process death, the screen may be recreated with no broadcast running. In that case it
     * stops chat and finishes without restoring view state; otherwise the normal restore runs.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean recording;
        if (!ToolUtils.isServiceRunning(this, ScreenRecorderService.class.getName())) {
            recording = false;
        } else {
            recording = true;
        }

        if (!recording) {
            LogUtils.info("FullScreenChatActivity", "finish if was restored and live service was not running");
            /* stop chat */
            ChatManager.getInstance().stopChat();
            finish();
        } else {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Back closes the innermost open UI first: the message editor, then the filter popup, then the
     * help drawer. With nothing open, the task moves to the background instead of finishing, so
     * the broadcast and this screen stay alive.
     */
    @Override
    public void onBackPressed() {
        if (sendMsgLayout.getVisibility() == View.VISIBLE) {
            findViewById(R.id.csrec_close_send_msg_edit_btn).performClick();
        } else if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Wires the camera checkbox, the switch/cover button and the stop button, and loads any saved
     * cover into the indicator. The camera-open listener passes the camera's supported preview
     * sizes to the surface view. Any failure there is only printed.
     */
    private void initCameraViews() {
        liveControlLayout = findViewById(R.id.csrec_live_control_layout);
        openCameraCheck = (CheckBox) findViewById(R.id.csrec_open_camera);
        switchCameraBtn = (Button) findViewById(R.id.csrec_update_image_switch_btn);
        showControlTipLayout = findViewById(R.id.csrec_show_control_tip_layout);
        Button openLiveControlBtn = (Button) findViewById(R.id.csrec_open_live_control_btn);
        cameraHelper = CameraHelper.getInstance();
        cameraHelper.setCameraOpenListener(new CameraHelper.CameraOpenListener() {
            @Override
            public void onCameraOpened(Camera camera) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    cameraSurfaceView.setPreviewSizes(parameters.getSupportedPreviewSizes());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
        // Every toggle restarts the control panel's auto-hide timer. If opening fails, the box is
        // unchecked again, which re-enters this listener on the off branch and leaves the camera
        // closed. The switch button's background shows whether it flips the camera or edits the
        // cover.
        openCameraCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                resetHideTimer();
                if (!isChecked) {
                    cameraHelper.closeCamera();
                    cameraSurfaceView.setVisibility(View.GONE);
                    cameraOpen = false;
                    switchCameraBtn.setBackgroundResource(R.drawable.csrec_update_image_btn);
                } else {
                    if (!cameraHelper.openCamera()) {
                        ToolUtils.showToast(getString(R.string.csrec_check_camera_privilege));
                        openCameraCheck.setChecked(false);
                        return;
                    }
                    cameraSurfaceView.setVisibility(View.VISIBLE);
                    cameraOpen = true;
                    switchCameraBtn.setBackgroundResource(R.drawable.csrec_switch_camera_orientation_btn);
                    // Records an analytics event each time the built-in camera is switched on.
                    com.tendcloud.tenddata.TCAgent.onEvent(FullScreenChatActivity.this, "打开内建相机");
                }
            }
        });
        // setChecked fires the listener only on a change. With the default false nothing happens,
        // while a restored true opens the camera here.
        openCameraCheck.setChecked(cameraOpen);
        switchCameraBtn.setOnClickListener(clickListener);
        openLiveControlBtn.setOnClickListener(clickListener);
        stopLiveBtn = (Button) findViewById(R.id.csrec_stop_live);
        stopLiveBtn.setOnClickListener(clickListener);
        indicatorImage = (ImageView) findViewById(R.id.csrec_indicator);
        /* 读取本地已保存的图片 */
        if (ToolUtils.getCoverFile().exists()) {
            photoUri = ToolUtils.getCoverUri();
            handleImageUri(photoUri);
        }
    }

    /**
     * Starts chat and registers the batch listener that sends new messages to the full list, the
     * mini-list queue and the gift banner queue. Messages already cached by ChatManager fill the
     * list at once, so a reopened screen does not start empty.
     */
    private void initChatViews() {
        pendingMsgQueue = new LinkedBlockingQueue<ChatMsg>();
        giftMsgQueue = new LinkedBlockingQueue<ChatMsg>();
        /* 初始化滑动消息列表 */
        chatMsgListView = (RecyclerView) findViewById(R.id.csrec_chat_msg_list_view);
        chatMsgListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        chatMsgListView.setHasFixedSize(true);
        closeOpenListCheck = (CheckBox) findViewById(R.id.csrec_close_open_list_msg_btn);
        sendMsgLayout = findViewById(R.id.csrec_send_msg_edit_layout);
        miniMsgList = (RecyclerView) findViewById(R.id.csrec_mini_msg_list);
        miniAdapter = new MiniMsgAdapter();
        miniMsgList.setAdapter(miniAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        miniMsgList.setLayoutManager(layoutManager);
        // Only one list is visible at a time: the full list when checked, the mini list otherwise.
        // The full list becomes INVISIBLE rather than GONE, so it keeps its layout space.
        closeOpenListCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chatMsgListView.setVisibility(View.VISIBLE);
                    chatMsgListView.smoothScrollToPosition(chatAdapter.getItemCount());
                    buttonView.setText(getString(R.string.csrec_close_str));
                    miniMsgList.setVisibility(View.GONE);
                } else {
                    chatMsgListView.setVisibility(View.INVISIBLE);
                    buttonView.setText(getString(R.string.csrec_open_str));
                    miniMsgList.setVisibility(View.VISIBLE);
                }
            }
        });
        // Forces an unchecked start. The listener fires only on a change, so the full list's
        // visibility is also corrected directly below.
        closeOpenListCheck.setChecked(false);
        if (chatMsgListView.getVisibility() == View.VISIBLE) {
            chatMsgListView.setVisibility(View.INVISIBLE);
        }
        chatAdapter = new GameTagChatAdapter();
        chatMsgListView.setAdapter(chatAdapter);
        findViewById(R.id.csrec_cover).setOnClickListener(clickListener);
        // A press shorter than the system tap timeout counts as a tap and toggles the controls.
        // Returning false leaves the event to the list, so scrolling still works.
        chatMsgListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - lastTouchTime < ViewConfiguration.getTapTimeout()) {
                            toggleControls();
                        }
                        break;
                }

                // let ontouch handle the gesture
                return false;
            }
        });
        // Same tap detection for the mini list. Both lists share lastTouchTime.
        miniMsgList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - lastTouchTime < ViewConfiguration.getTapTimeout()) {
                            toggleControls();
                        }
                        break;
                }

                // let ontouch handle the gesture
                return false;
            }
        });

        /* 开启聊天 */
        ChatManager.getInstance().startChat();
        // When lastFetch is true, the list is replaced by the batch that includes system messages
        // and the mini list is rebuilt. Otherwise a non-empty batch is merged into the list,
        // queued for the mini list and scanned for gift banners.
        chatMsgListener = new ChatManager.ChatMsgListener() {

            @Override
            public void onMsgsUpdated(boolean lastFetch, ArrayList<ChatMsg> msgsOfMax100, ArrayList<ChatMsg> chatMsgsWithSysMsg) {
                int oldChatAdapterItemCount = chatAdapter.getItemCount();
                int sysChatMsgCount = chatMsgsWithSysMsg.size();
                int chatAdapterItemCount = msgsOfMax100.size();
                if (lastFetch) {
                    chatMsgs.clear();
                    chatAdapter.notifyItemRangeRemoved(0, oldChatAdapterItemCount);
                    chatMsgs.addAll(chatMsgsWithSysMsg);
                    chatAdapter.notifyItemRangeInserted(0, chatMsgsWithSysMsg.size());
                    refreshMiniMsgs();
                } else if (chatAdapterItemCount > 0) {
                    // The full list is capped at 100. If more rows arrive than are shown, the
                    // existing rows are rewritten in place and the rest appended. For example,
                    // with 98 shown and 100 arriving, rows 0..97 are changed and 2 rows are
                    // inserted at 98.
                    if (sysChatMsgCount >= 100) {
                        if (sysChatMsgCount > oldChatAdapterItemCount) {
                            chatMsgs.clear();
                            chatMsgs.addAll(chatMsgsWithSysMsg.subList(0, oldChatAdapterItemCount));
                            chatAdapter.notifyItemRangeChanged(0, oldChatAdapterItemCount);
                            chatMsgs.addAll(chatMsgsWithSysMsg.subList(oldChatAdapterItemCount, sysChatMsgCount));
                            chatAdapter.notifyItemRangeInserted(oldChatAdapterItemCount, sysChatMsgCount - oldChatAdapterItemCount);
                        } else {
                            // Here the list is already full, so each new message drops the oldest
                            // row and is appended, keeping the count fixed. For example, with 100
                            // shown and a batch of 3, row 0 is removed three times and three rows
                            // are added at the end.
                            for (int i = 0; i < chatAdapterItemCount; i++) {
                                chatMsgs.remove(0);
                                chatAdapter.notifyItemRemoved(0);
                                ChatMsg temp = msgsOfMax100.get(i);
                                chatMsgs.add(temp);
                                chatAdapter.notifyItemInserted(chatMsgs.size() - 1);
                            }
                        }
                    } else {
                        // Below 100, the batch is simply appended. For example, 40 shown plus a
                        // batch of 5 inserts rows 40..44.
                        chatMsgs.addAll(msgsOfMax100);
                        chatAdapter.notifyItemRangeInserted(oldChatAdapterItemCount, msgsOfMax100.size());
                    }

                    int miniMsgSize = Math.min(msgsOfMax100.size(), miniMsgCount);
                    // The queue gets the last one or two messages of this batch. For example, a
                    // batch of 5 queues items 3 and 4, and a batch of 1 queues item 0.
                    int fromIndex = msgsOfMax100.size() - miniMsgSize;
                    List<ChatMsg> nextMsgs = msgsOfMax100.subList(fromIndex, msgsOfMax100.size());
                    for (ChatMsg chatMsg : nextMsgs) {
                        if (chatMsg != null) {
                            pendingMsgQueue.offer(chatMsg);
                        }
                    }
                    showNextMiniMsg();
                }

                // Keeps the newest message in view while the full list is open.
                if (chatMsgListView.getVisibility() == View.VISIBLE) {
                    chatMsgListView.scrollToPosition(chatAdapter.getItemCount() - 1);
                }

                contributionTotalText.setText(String.valueOf(ChatManager.getInstance().getContributionTotal()));

                // Only type 2 messages whose gift has showType 1 become banners. Messages without
                // a gift are skipped.
                for (int i = 0, size = chatAdapterItemCount; i < size; i++) {
                    ChatMsg chatMsg = msgsOfMax100.get(i);
                    if (chatMsg != null) {
                        if (chatMsg.type == 2) {
                            if (chatMsg.gift == null) {
                                continue;
                            }

                            if (chatMsg.gift.showType == 1) {
                                giftMsgQueue.offer(chatMsg);
                            }
                        }
                    }
                }

                // The handler is created on first use. A SHOW sent while a banner is up does
                // nothing, because canPlayGift stays false until that banner has left.
                if (giftHandler == null) {
                    giftHandler = new GiftHandler(FullScreenChatActivity.this);
                }
                giftHandler.sendEmptyMessage(GIFT_CODE_SHOW_MSG);
            }
        };
        ChatManager.getInstance().addChatMsgListener(chatMsgListener);
        // Messages ChatManager already holds replace the list contents immediately, and the mini
        // list takes the last two of them.
        ArrayList<ChatMsg> cachedMsgs = ChatManager.getInstance().cachedMsgs;
        if (cachedMsgs.size() != 0) {
            chatMsgs.clear();
            chatMsgs.addAll(cachedMsgs);
            chatAdapter.notifyDataSetChanged();
            refreshMiniMsgs();
        }
    }

    /**
     * Sets up the message editor, online count, share, screenshot, filter and viewer-management
     * entries. The editor panel and the chat control bar swap places: one is visible while the
     * other is hidden.
     */
    private void initSendViews() {
        chatRoomControlLayout = findViewById(R.id.csrec_chat_room_control_btn_layout);
        closeOpenMsgBtn = (Button) findViewById(R.id.csrec_close_open_msg_btn);
        sendMsgEdit = (EditText) findViewById(R.id.csrec_send_msg_edit);
        onlinePersonNum = (TextView) findViewById(R.id.csrec_online_live_person_num);
        onlinePersonNum.setText(String.valueOf(ChatManager.getInstance().onlineCount));
        findViewById(R.id.csrec_ll_online).setOnClickListener(clickListener);
        findViewById(R.id.csrec_share_btn_layout).setOnClickListener(clickListener);
        findViewById(R.id.csrec_trigger_edit_layout).setOnClickListener(clickListener);
        // Taps on the whole list-toggle area are forwarded to closeOpenMsgBtn, which opens the
        // filter popup.
        findViewById(R.id.csrec_close_open_list_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpenMsgBtn.performClick();
            }
        });
        findViewById(R.id.csrec_screen_capture).setOnClickListener(clickListener);
        findViewById(R.id.csrec_close_send_msg_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsgLayout.setVisibility(View.GONE);
                chatRoomControlLayout.setVisibility(View.VISIBLE);
                /* 收起输入法 */
                ToolUtils.hideSoftInput(sendMsgEdit);
            }
        });
        // Only the IME send action is handled. Any other action returns false, so the editor keeps
        // its default behaviour. Blank or whitespace-only text is not sent, but the panel still
        // closes.
        sendMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEND) {
                    return false;
                }
                String msg = sendMsgEdit.getText().toString();
                if (!TextUtils.isEmpty(msg.trim())) {
                    ChatManager.getInstance().sendMessage(msg);
                    sendMsgEdit.setText("");
                }
                /* 收起输入法 */
                ToolUtils.hideSoftInput(sendMsgEdit);
                sendMsgLayout.setVisibility(View.GONE);
                chatRoomControlLayout.setVisibility(View.VISIBLE);
                return true;
            }
        });
        /* 消息列表控制 */
        closeOpenMsgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFilterWindow(v);
            }
        });

        // Kept in a field so onDestroy can remove it from the ChatManager singleton.
        onlineCountListener = new ChatManager.OnlineCountListener() {
            @Override
            public void onOnlineCountChanged(int count) {
                onlinePersonNum.setText(String.valueOf(count));
            }
        };
        ChatManager.getInstance().addOnlineCountListener(onlineCountListener);

        // Asks ChatManager to refresh, then applies the restored list state once all chat views
        // exist.
        ChatManager.getInstance().refresh();
        /* 如果上次是关闭的则不打开列表 */
        closeOpenListCheck.setChecked(msgListOpen);
    }

    /**
     * Tapping the total opens the contribution list dialog. The total is also refreshed on every
     * chat batch.
     */
    private void initContributionViews() {
        contributionTotalText = (TextView) findViewById(R.id.csrec_contribution_total_value);
        contributionTotalText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContributionListView dlg = new ContributionListView();
                dlg.show(getSupportFragmentManager(), "");
            }
        });
        contributionTotalText.setText(String.valueOf(ChatManager.getInstance().getContributionTotal()));
    }

    /**
     * Connects the gift energy bar to GiftManager. A tap on the anchor requests a fire, which
     * first refetches gift info; the reply either fires at once or updates the level, icon and
     * progress. Live gift messages raise the energy between reports, and a successful fire resets
     * the energy and plays the emanate animation.
     */
    private void initGiftViews() {
        giftProgressBar = (GiftProgressBar) findViewById(R.id.csrec_gift_progressbar);
        giftAnimAnchor = (FrescoThumbnailView) findViewById(R.id.csrec_play_gift_animation_anchor);
        levelNameText = (TextView) findViewById(R.id.csrec_level_name);
        emanateView = (EmanateView) findViewById(R.id.csrec_emanate_view);
        emanateView.setVisibility(View.VISIBLE);
        playGiftLayout = (LinearLayout) findViewById(R.id.csrec_play_gift_layout);
        currentLevelText = (TextView) findViewById(R.id.csrec_current_level);
        giftLevelAnsLayout = (LinearLayout) findViewById(R.id.csrec_gift_level_ans_layout);
        /* 设置关联 */
        emanateView.setAnchorView(giftAnimAnchor);
        // Runs once after the first layout, when the indicator height is known. It moves the gift
        // layout up and the level layout down by that height, so both overlap the indicator. The
        // listener removes itself, so later layouts do not apply the margins again.
        giftProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) playGiftLayout.getLayoutParams();
                plp.topMargin = -(int) giftProgressBar.getIndicatorHeight();
                playGiftLayout.setLayoutParams(plp);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) giftLevelAnsLayout.getLayoutParams();
                llp.bottomMargin = -(int) giftProgressBar.getIndicatorHeight();
                giftLevelAnsLayout.setLayoutParams(llp);
                giftProgressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        giftAnimAnchor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while the animation is playing are ignored, so a second fire cannot start
                // before the first one ends.
                if (!emanateView.isPlaying()) {
                    fireRequested = true;
                    GiftManager.getInstance().fetchGiftInfo();
                }
            }
        });
        /* 初始化gift info 礼物信息 */
        GiftManager.getInstance().setGiftInfoListener(new GiftManager.GiftInfoListener() {

            @Override
            public void onGiftInfo(List<GiftLevel> levels, List<GiftInfo> infos, int energy) {
                // A negative energy report skips every display update and only acts on a pending
                // fire request.
                if (energy < 0) {
                    if (fireRequested) {
                        fireRequested = false;

                        Map<String, String> params = new HashMap<>();
                        params.put("能量值", String.valueOf(giftLevels.get(levelIndex).energy));
                        com.tendcloud.tenddata.TCAgent.onEvent(FullScreenChatActivity.this, "放炮", null, params);

                        GiftManager.getInstance().fire();
                    }
                } else {
                    // Example with level energies 0, 100 and 500 and an energy of 250. levelIndex
                    // becomes 1, and since 250 > 100 the play layout is shown. With a pending
                    // request, the fire icon loads and fire() runs. Otherwise currentLevelText
                    // shows level 1 and levelNameText shows level 2.
                    currentEnergy = energy;
                    giftInfos = infos;
                    giftLevels = levels;
                    levelIndex = findCurrentLevelIndex();
                    int levelEnergy = giftLevels.get(levelIndex).energy;
                    if (currentEnergy > levelEnergy) {
                        if (playGiftLayout.getVisibility() == View.INVISIBLE) {
                            playGiftLayout.setVisibility(View.VISIBLE);
                        }
                        if (fireRequested) {
                            giftAnimAnchor.loadImage(giftLevels.get(levelIndex).fireIconUrl, 0);
                            fireRequested = false;

                            Map<String, String> params = new HashMap<>();
                            params.put("能量值", String.valueOf(levelEnergy));
                            com.tendcloud.tenddata.TCAgent.onEvent(FullScreenChatActivity.this, "放炮", null, params);

                            GiftManager.getInstance().fire();
                        } else {
                            giftAnimAnchor.loadImage(giftLevels.get(levelIndex).iconUrl, 0);
                            currentLevelText.setText(giftLevels.get(levelIndex).name);
                            if (levelIndex < giftLevels.size() - 1) {
                                levelNameText.setText(giftLevels.get(levelIndex + 1).name);
                            } else {
                                levelNameText.setText(giftLevels.get(levelIndex).name);
                            }
                        }
                    } else {
                        // At or below the level's threshold, the play button is hidden and the
                        // label names the current level.
                        levelNameText.setText(giftLevels.get(levelIndex).name);
                        playGiftLayout.setVisibility(View.INVISIBLE);
                    }
                    updateGiftProgress(false);
                }
            }
        });
        GiftManager.getInstance().setFireListener(new GiftManager.FireListener() {

            @Override
            public void onFireResult(boolean success, String json) {
                // On success, the meter returns to the first level with zero energy before the
                // animation plays. On failure, the request is dropped so the next tap starts
                // fresh, and the returned text is shown as a toast.
                if (success) {
                    levelIndex = 0;
                    currentEnergy = 0;
                    emanateView.play(giftInfos);
                    levelNameText.setText(giftLevels.get(levelIndex).name);
                    updateGiftProgress(true);
                } else {
                    fireRequested = false;
                    ToolUtils.showToast(json);
                }
            }
        });

        // Only gifts timed after GiftManager's last fire time add their points, so gifts from
        // before a reset are not counted. Display updates wait until gift levels have arrived and
        // no animation is running, but the points are still added meanwhile.
        ChatManager.getInstance().addGiftMsgListener(giftMsgListener = new ChatManager.GiftMsgListener() {

            @Override
            public void onGiftMsg(int count, ChatMsg msg) {
                if (GiftManager.getInstance().getLastFireTime() < msg.time) {
                    currentEnergy += msg.gift.point;
                }
                if (!emanateView.isPlaying() && giftLevels != null) {
                    // The level is recomputed only once the energy passes the current threshold,
                    // so it can move up here but is never moved down.
                    if (currentEnergy > giftLevels.get(levelIndex).energy) {
                        if (playGiftLayout.getVisibility() == View.INVISIBLE) {
                            playGiftLayout.setVisibility(View.VISIBLE);
                        }

                        levelIndex = findCurrentLevelIndex();
                        giftAnimAnchor.loadImage(giftLevels.get(levelIndex).iconUrl, 0);
                        currentLevelText.setText(giftLevels.get(levelIndex).name);
                        if (levelIndex < giftLevels.size() - 1) {
                            levelNameText.setText(giftLevels.get(levelIndex + 1).name);
                        }
                    }
                    updateGiftProgress(true);
                }
            }
        });

        // Tapping the bar hides the play button, resets the animation and refetches gift info to
        // resync the meter.
        giftProgressBar.setOnProgressClickListener(new GiftProgressBar.OnProgressClickListener() {

            @Override
            public void onProgressClick() {
                resetGiftAnim();
                GiftManager.getInstance().fetchGiftInfo();
            }
        });
        // The drawer is locked closed, so this label is the only way here to open the level help
        // page.
        levelNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });
        /* 拉取gift info 进行刷新 */
        GiftManager.getInstance().fetchGiftInfo();

        // The gift banner starts hidden. showGiftTip makes it visible for each queued gift.
        giftBar = findViewById(R.id.csrec_ll_gift_bar);
        tipText = (SimpleDraweeSpanTextView) findViewById(R.id.csrec_tv_tip);
        tipText.setSelected(true);
        captureText = (TextView) findViewById(R.id.csrec_tv_capture);
        giftBar.setVisibility(View.GONE);
    }

    /**
     * The editor and the label both start with the stored live game name.
     */
    private void initModifyNameViews() {
        modifyNameLayout = findViewById(R.id.csrec_confirm_modify_name);
        modifyNameEdit = (EditText) findViewById(R.id.csrec_modify_edit);
        findViewById(R.id.csrec_modify_game_name_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleModifyNamePanel();
                    }
                });
        liveGameNameText = (TextView) findViewById(R.id.csrec_live_game_name);
        String lastLiveName = UserInfoStore.getInstance().getLiveGameName();
        modifyNameEdit.setText(lastLiveName);
        modifyNameEdit.setSelection(lastLiveName.length());
        liveGameNameText.setText(lastLiveName);
        findViewById(R.id.csrec_confirm_modify_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Input that is empty after trimming is refused with a prompt. A name
                        // already in the stored game-name set is rejected. Otherwise its category
                        // comes from gameTagMap, the panel closes, and the new name is sent to the
                        // server for the current room.
                        final String liveName = modifyNameEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(liveName)) {
                            boolean nameExist = isGameNameExists(liveName);
                            if (nameExist) {
                                ToolUtils.showToast(String.format(getString(R.string.csrec_input_in_panel_name_exist), liveName));
                            } else {
                                final String categoryId = findGameTag(liveName).categoryId;
                                toggleModifyNamePanel();
                                Map<String, String> params = new HashMap<>();
                                params.put("游戏", liveName);
                                com.tendcloud.tenddata.TCAgent.onEvent(FullScreenChatActivity.this, "修改标签", null, params);
                                LiveApi.getInstance().modifyGameName(UserInfoStore.getInstance().getRoomId(), liveName, categoryId,
                                        new ApiCallback<JSONObject>() {

                                            // The label and the stored game change only after the
                                            // server accepts, so a failure leaves the old name in
                                            // place.
                                            @Override
                                            public void onSuccess(JSONObject data) {
                                                ToolUtils.showToast(getString(R.string.csrec_modify_live_game_name_success));
                                                liveGameNameText.setText(liveName);
                                                UserInfoStore.getInstance().setLiveGame(liveName, categoryId);
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String errorMsg) {
                                                ToolUtils.showToast(errorMsg);
                                            }
                                        });
                            }
                        } else {
                            ToolUtils.showToast(getString(R.string.csrec_input_valide_game_name));
                        }
                    }
                });
    }

    /**
     * The help page uses LiveApi's user agent. The web view is revealed, and the spinner hidden,
     * only once a page finishes loading.
     */
    private void initDrawerViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.csrec_drawer_layout);
        levelWebView = (WebView) findViewById(R.id.csrec_level_web_view);
        webLoadingBar = (ProgressBar) findViewById(R.id.csrec_web_loading);
        levelWebView.getSettings().setUserAgentString(LiveApi.getInstance().getUserAgent());
        levelWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                levelWebView.setVisibility(View.VISIBLE);
                webLoadingBar.setVisibility(View.GONE);
            }
        });

        // Locked closed: swipes cannot open the drawer, only the openDrawer call from
        // levelNameText.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Reloads the level guide page every time the end drawer opens, building the address
            // from ApiConfig.baseUrl through HtmlUtils, and logs an analytics event with that
            // address.
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    String url = HtmlUtils.buildUrl(ApiConfig.baseUrl + "rec-help/bang-guide.htm");
                    levelWebView.loadUrl(url);
                    Map<String, String> params = new HashMap<>();
                    params.put("URL", url);
                    com.tendcloud.tenddata.TCAgent.onEvent(FullScreenChatActivity.this, "展示网页", null, params);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Waits for the first global layout so the share button has a size, then shows the tip above
     * it. The listener removes itself first, so this runs only once.
     */
    private void showSharePopupTip() {
        if (null == sharePopup) {
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            LayoutInflater li = LayoutInflater.from(FullScreenChatActivity.this);
                            View v = li.inflate(R.layout.csrec_rec_share_tip_popu, null);
                            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            sharePopup = new PopupWindow(v, v.getMeasuredWidth(), v.getMeasuredHeight());
                            sharePopup.setBackgroundDrawable(new ColorDrawable(0));
                            sharePopup.setOutsideTouchable(true);
                            View targetView = findViewById(R.id.csrec_share_btn_layout);
                            // offsetX centres the popup on 90% of the button's width, and offsetY
                            // lifts it above the button. For example, a 200 px popup over a 100 px
                            // button gives (200 − 90) >> 1 = 55, applied as −55. An 80 px button
                            // with a 60 px popup gives 68 + 60 = 128 px upward.
                            int offsetX = (sharePopup.getWidth() - Math.round(targetView.getWidth() * 0.9f)) >> 1;
                            int offsetY = Math.round(targetView.getHeight() * 0.85f) + sharePopup.getHeight();
                            // Showing can throw if the window is not ready. The error is only
                            // printed and the tip is skipped.
                            try {
                                sharePopup.showAsDropDown(targetView, -offsetX, -offsetY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Hides the play button and resets the emanate animation, returning the gift area to its idle
     * look.
     */
    private void resetGiftAnim() {
        playGiftLayout.setVisibility(View.INVISIBLE);
        emanateView.reset();
    }

    /**
     * Builds the popup and its three checkboxes on the first call and reuses them later, so the
     * checked states persist for the life of the screen.
     */
    private void showFilterWindow(final View anchor) {
        final int height = getResources().getDimensionPixelSize(R.dimen.csrec_filter_msg_window_height);
        // The value named xoff is the vertical offset and yoff the horizontal one, as passed to
        // showAsDropDown. For example, anchor height 40, window 300 and margin 10 give −350, so
        // the window ends 10 px above the anchor's top. An anchor width of 40 gives −150 + 20 =
        // −130 sideways.
        int xoff = -(anchor.getMeasuredHeight() + height + getResources().getDimensionPixelSize(R.dimen.csrec_filter_msg_window_margin_bottom));
        int yoff = -height / 2 + anchor.getMeasuredWidth() / 2;
        if (null == filterPopup) {
            final View contentView = LayoutInflater.from(this).inflate(R.layout.csrec_msg_filter_window_layout, null);
            filterCheckBoxes = new HashMap<>();
            filterPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // On API 22 and later, the popup is not attached in the decor, so its position is not
            // held inside the decor's content area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                filterPopup.setAttachedInDecor(false);
            }
            filterPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            filterPopup.setOutsideTouchable(true);
            filterPopup.showAsDropDown(anchor, yoff, xoff, Gravity.TOP);

            /* 动态添加数据 */
            CompoundButton.OnCheckedChangeListener filterListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    /* 得到过滤消息的type */
                    StringBuffer typeBuf = new StringBuffer();
                    for (CheckBox btn : filterCheckBoxes.values()) {
                        if (btn.isChecked()) {
                            typeBuf.append(btn.getTag() + "#");
                        }
                    }
                    int ind = typeBuf.lastIndexOf("#");
                    if (ind > 0) {
                        typeBuf.delete(ind, typeBuf.length());
                    }
                    UserInfoStore.getInstance().setMsgFilterTypes(typeBuf.toString());
                    ChatManager.getInstance().applyFilter();
                    // A newly checked box always means a filter is active, so the button takes the
                    // active look without checking the others. On an uncheck, it reverts only when
                    // all three boxes are clear.
                    if (isChecked) {
                        closeOpenMsgBtn.setBackgroundResource(R.drawable.csrec_filter_msg_success_btn);
                        return;
                    }

                    /* 遍历判断是都没选中 */
                    boolean clicked = false;
                    clicked = findCheckBox(contentView, R.id.csrec_filter_gift_check).isChecked();
                    clicked = findCheckBox(contentView, R.id.csrec_filter_sys_msg_check).isChecked() || clicked;
                    clicked = findCheckBox(contentView, R.id.csrec_filter_chat_msg_check).isChecked() || clicked;
                    if (clicked) {
                    } else {
                        closeOpenMsgBtn.setBackgroundResource(R.drawable.csrec_no_filter_msg_btn);
                    }
                }
            };
            CheckBox giftCheck = findCheckBox(contentView, R.id.csrec_filter_gift_check);
            CheckBox sysMsgCheck = findCheckBox(contentView, R.id.csrec_filter_sys_msg_check);
            CheckBox chatCheck = findCheckBox(contentView, R.id.csrec_filter_chat_msg_check);
            filterCheckBoxes.put(R.id.csrec_filter_gift_check, giftCheck);
            filterCheckBoxes.put(R.id.csrec_filter_sys_msg_check, sysMsgCheck);
            filterCheckBoxes.put(R.id.csrec_filter_chat_msg_check, chatCheck);
            // Each checkbox's tag carries the filter string it adds, and those strings are joined
            // into the stored filter.
            giftCheck.setTag(ChatMsg.GIFT_FILTER_TAG);
            sysMsgCheck.setTag("4#41");
            chatCheck.setTag("6#5");
            giftCheck.setOnCheckedChangeListener(filterListener);
            sysMsgCheck.setOnCheckedChangeListener(filterListener);
            chatCheck.setOnCheckedChangeListener(filterListener);
        } else if (!filterPopup.isShowing()) {
            filterPopup.showAsDropDown(anchor, yoff, xoff, Gravity.TOP);
        }
    }

    private CheckBox findCheckBox(final View view, int id) {
        CheckBox checkBox = (CheckBox) view.findViewById(id);
        return checkBox;
    }

    /**
     * Once the current level's threshold is passed, the bar's maximum is the next level's energy;
     * otherwise it is the current level's. Progress is capped at the top level. For example, with
     * energies 0, 100 and 500: levelIndex 1 and energy 250 give max 500 and progress 250; energy
     * 700 at index 2 gives max 500 and progress 500.
     */
    private void updateGiftProgress(boolean animate) {
        giftProgressBar.setValueText(String.valueOf(currentEnergy));
        if (levelIndex < giftLevels.size() - 1 && currentEnergy > giftLevels.get(levelIndex).energy) {
            giftProgressBar.setMaxValue(giftLevels.get(levelIndex + 1).energy);
        } else {
            giftProgressBar.setMaxValue(giftLevels.get(levelIndex).energy);
        }
        if (currentEnergy <= giftLevels.get(giftLevels.size() - 1).energy) {
            giftProgressBar.updateProgress(currentEnergy, animate);
        } else {
            giftProgressBar.updateProgress(giftLevels.get(giftLevels.size() - 1).energy, animate);
        }
    }

    /**
     * Finds the level whose band strictly contains the energy, and energy at or above the last
     * level selects the last one. Both bounds are exclusive, so a value equal to a middle
     * threshold falls back to 0. For example, with energies 0, 100 and 500: 250 gives 1, 100 gives
     * 0, and 600 gives 2.
     */
    private int findCurrentLevelIndex() {
        /* 根据不同的档级开始填充 */
        int levelIndex = 0;
        for (int i = 0; i < giftLevels.size() - 1; i++) {
            if (currentEnergy > giftLevels.get(i).energy
                    && currentEnergy < giftLevels.get(i + 1).energy) {
                levelIndex = i;
                break;
            }
        }
        if (currentEnergy >= giftLevels.get(giftLevels.size() - 1).energy) {
            levelIndex = giftLevels.size() - 1;
        }

        return levelIndex;
    }

    /**
     * Shows one gift as a rich-text banner that slides in, then schedules HIDE after
     * GIFT_HIDE_MSG_TIME (5000 ms). RichTextHelper renders msg.richText at size 14 in opaque
     * white.
     */
    private void showGiftTip(ChatMsg msg) {
        if (giftInAnim == null) {
            giftInAnim = AnimationUtils.loadAnimation(this, R.anim.csrec_float_gift_right_to_left_in);
        }

        giftBar.setVisibility(View.VISIBLE);

        Spanny draweeBuilder = new Spanny();

        RichTextHelper.parse(this, draweeBuilder, msg.richText, 14, 0xFFFFFFFF, tipText);

        tipText.setText(draweeBuilder, true);
        giftBar.startAnimation(giftInAnim);
        giftHandler.sendEmptyMessageDelayed(GIFT_CODE_HIDE_MSG, GIFT_HIDE_MSG_TIME);

    }

    /**
     * When the slide-out ends, the banner is hidden and SHOW_NEXT_DELAY reopens the gate for the
     * next queued gift. This chain is what advances the gift queue.
     */
    private void hideGiftTip() {
        if (giftOutAnim == null) {
            giftOutAnim = AnimationUtils.loadAnimation(this, R.anim.csrec_float_gift_right_to_left_out);
            giftOutAnim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    giftBar.setVisibility(View.GONE);
                    giftHandler.sendEmptyMessage(GIFT_CODE_SHOW_NEXT_DELAY);
                }
            });
        }

        giftBar.startAnimation(giftOutAnim);
    }


    /**
     * Replaces the mini list with up to the last two chat messages. For example, 5 messages copy
     * indexes 3 and 4, one message copies index 0, and an empty list leaves the mini list empty.
     */
    private void refreshMiniMsgs() {
        int count = miniAdapter.getItemCount();
        miniMsgs.clear();
        miniAdapter.notifyItemRangeRemoved(0, count);
        int size = chatMsgs.size();
        int miniMsgSize = Math.min(size, miniMsgCount);
        miniMsgs.addAll(chatMsgs.subList(size - miniMsgSize, size));
        miniAdapter.notifyItemRangeInserted(0, miniMsgSize);
    }

    /**
     * miniMsgShowing allows only one delayed insert to be pending. Each insert runs 300 ms after
     * its poll, drops the oldest row when two are shown, appends the message and then calls this
     * method again. A queue of 3 therefore appears at 300, 600 and 900 ms.
     */
    private void showNextMiniMsg() {
        if (miniMsgShowing) {
            return;
        }
        if (!pendingMsgQueue.isEmpty() && !isFinishing()) {
            miniMsgShowing = true;
            final ChatMsg msg = pendingMsgQueue.poll();
            borderHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        int count = miniAdapter.getItemCount();
                        // Keeps the mini list at two rows: with 2 shown, row 0 is removed and the
                        // new message lands at index 1.
                        if (count == miniMsgCount) {
                            miniMsgs.remove(0);
                            miniAdapter.notifyItemRemoved(0);
                            count -= 1;
                        }
                        miniMsgs.add(msg);
                        miniAdapter.notifyItemInserted(count);
                        miniMsgShowing = false;
                        showNextMiniMsg();
                    }
                }
            }, 300);
        }
    }

    /**
     * Request code 9162 picks any image through ACTION_GET_CONTENT and shows a toast if no app
     * handles it. Code 3002 asks a camera app to write straight to the cover Uri. That Uri is
     * stored in photoUri first, because the result intent is not read in this case. A missing
     * camera app is ignored.
     */
    private void openImageSource(int requestCode) {
        if (requestCode == 9162) {

            Intent getMultipleImageIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(getMultipleImageIntent, requestCode);
            } catch (ActivityNotFoundException e) {
                Toast t = Toast.makeText(this, R.string.csrec_crop__pick_error, Toast.LENGTH_SHORT);
                t.show();
            }
        } else if (requestCode == 3002) {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoUri = ToolUtils.getCoverUri();
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            try {
                startActivityForResult(imageCaptureIntent, requestCode);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * A tap on the chat lists first closes an open name editor. Otherwise it shows the control tip
     * when the live control panel is hidden, or hides the panel when it is shown.
     */
    private void toggleControls() {
        if (modifyNameLayout.getVisibility() == View.GONE) {
            if (liveControlLayout.getVisibility() == View.GONE) {
                showControls();
            } else {
                toggleLiveControl();
            }
        } else {
            toggleModifyNamePanel();
        }
    }

    /**
     * A hidden tip slides in and hides itself after 5 s through message 5. A visible tip is hidden
     * at once by cancelling the pending message and sending it now.
     */
    private void showControls() {
        if (showControlTipLayout.getVisibility() == View.GONE) {
            showControlTipLayout.setAnimation(AnimationUtils.loadAnimation(getActivityContext(),
                    R.anim.csrec_live_control_top_bottom_anim));
            showControlTipLayout.setVisibility(View.VISIBLE);
            borderHandler.sendEmptyMessageDelayed(5, 5 * 1000);
        } else {
            borderHandler.removeMessages(5);
            borderHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Opening prefills the detected foreground app's name when polling found one, else the stored
     * live game name, and puts the cursor at the end. Closing hides the keyboard before the panel
     * slides away.
     */
    private void toggleModifyNamePanel() {
        if (modifyNameLayout.getVisibility() == View.GONE) {
            /* 显示 */
            ToolUtils.showSoftInput(modifyNameEdit);
            String lastLiveGameName = foregroundAppName == null ? UserInfoStore.getInstance()
                    .getLiveGameName() : foregroundAppName;
            modifyNameEdit.setText(lastLiveGameName);
            modifyNameEdit.setSelection(lastLiveGameName.length());
            modifyNameEdit.requestFocus();
            modifyNameLayout.setAnimation(AnimationUtils.loadAnimation(getActivityContext(),
                    R.anim.csrec_live_control_top_bottom_anim));
            modifyNameLayout.setVisibility(View.VISIBLE);
        } else {
            ToolUtils.hideSoftInput(modifyNameEdit);
            modifyNameLayout.setAnimation(AnimationUtils.loadAnimation(getActivityContext(),
                    R.anim.csrec_live_control_bottom_top_anim));
            modifyNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the panel cancels the tip's hide and starts a 5 s auto-hide through message 4, which
     * calls this method again to close the panel. Hiding cancels that timer so it cannot reopen
     * the panel.
     */
    private void toggleLiveControl() {
        if (liveControlLayout.getVisibility() == View.GONE) {
            liveControlLayout.setAnimation(AnimationUtils.loadAnimation(getActivityContext(),
                    R.anim.csrec_live_control_top_bottom_anim));
            liveControlLayout.setVisibility(View.VISIBLE);
            borderHandler.removeMessages(5);
            borderHandler.sendEmptyMessageDelayed(4, 5 * 1000);
        } else {
            borderHandler.removeMessages(4);
            liveControlLayout.setAnimation(AnimationUtils.loadAnimation(getActivityContext(),
                    R.anim.csrec_live_control_bottom_top_anim));
            liveControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts the 5 s countdown of message 4. Because message 4 toggles the panel, it hides a
     * visible panel but shows a hidden one.
     */
    private void resetHideTimer() {
        borderHandler.removeMessages(4);
        borderHandler.sendEmptyMessageDelayed(4, 5 * 1000);
    }

    /**
     * One listener dispatches every view click by id. It is a field set during construction, so it
     * exists before onCreate's init methods attach it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.csrec_update_image_switch_btn) {
                resetHideTimer();
                // With the camera on, this button flips cameras. With it off, it opens the dialog
                // to take, pick or delete the cover picture.
                if (cameraOpen) {
                    if (!cameraHelper.switchCamera()) {
                        ToolUtils.showToast(getString(R.string.csrec_switch_camera_error));
                    }
                } else {
                    final SelectPictureDialog pdlg = new SelectPictureDialog();
                    pdlg.setTakePhotoListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pdlg.dismiss();
                            LogUtils.debug("FullScreenChatActivity", " uri is == " + photoUri);
                            openImageSource(3002);
                        }
                    });
                    pdlg.setPickPhotoListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pdlg.dismiss();
                            openImageSource(9162);
                        }
                    });
                    pdlg.setDeleteListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pdlg.dismiss();
                            // The indicator returns to the default icon only when the file was
                            // actually deleted.
                            boolean delete = ToolUtils.getCoverFile().delete();
                            if (delete) {
                                indicatorImage.setImageResource(R.drawable.csrec_full_screen_chat_icon);
                            }
                        }
                    });

                    pdlg.show(getSupportFragmentManager(), "");
                }
            } else if (id == R.id.csrec_cover) {
                if (modifyNameLayout.getVisibility() == View.GONE) {
                    if (liveControlLayout.getVisibility() == View.GONE) {
                        showControls();
                    } else {
                        toggleLiveControl();
                    }
                } else {
                    toggleModifyNamePanel();
                }
            } else if (id == R.id.csrec_chat_msg_list_view) {
                // 消息列表事件
            } else if (id == R.id.csrec_open_live_control_btn) {
                // Opening the panel from its own button also hides the tip straight away.
                toggleLiveControl();
                borderHandler.sendEmptyMessage(5);
            } else if (id == R.id.csrec_share_btn_layout) {
                ShareEvent e = new ShareEvent();
                e.context = FullScreenChatActivity.this;
                RxBusHelper.post(e);
            } else if (id == R.id.csrec_stop_live) {
                // stopLiveInProgress ignores repeated taps and recorder callbacks while a stop is
                // running. The recorder stops first, then the server call is made. Both outcomes
                // finish the screen, but only success stops chat and opens the end screen.
                if (stopLiveInProgress || isFinishing()) {
                    return;
                }
                stopLiveInProgress = true;
                DialogUtils.showLoading(getSupportFragmentManager(), getString(R.string.csrec_disconnect_server));
                if (recorderService != null) {
                    recorderService.stopRecord();
                }
                LiveApi.getInstance().stopLive(UserInfoStore.getInstance().getRoomId(), new ApiCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        DialogUtils.dismissLoading(getSupportFragmentManager());
                        stopLiveInProgress = false;
                        ChatManager.getInstance().stopChat();
                        Intent intent = new Intent(FullScreenChatActivity.this, OnlineLiveEndActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        DialogUtils.dismissLoading(getSupportFragmentManager());
                        stopLiveInProgress = false;
                        ToolUtils.showToast(errorMsg);
                        finish();
                    }
                });
            } else if (id == R.id.csrec_trigger_edit_layout) {
                // Shows the editor in place of the control bar, with focus and the keyboard. The
                // close button or a send reverses this.
                sendMsgLayout.setVisibility(View.VISIBLE);
                sendMsgEdit.requestFocus();
                /* 展开输入法 */
                ToolUtils.showSoftInput(sendMsgEdit);
                chatRoomControlLayout.setVisibility(View.INVISIBLE);
            } else if (id == R.id.csrec_screen_capture) {
                /* 截屏 */
                ClickStatistics.getInstance().recordClick(v);
                // Captures the current screen as a bitmap and hands it to the recorder service. A
                // null capture shows a failure toast instead.
                Bitmap scaledBitmap = ScreenshotUtils.capture(FullScreenChatActivity.this);
                if (scaledBitmap == null) {
                    ToolUtils.showToast(getString(R.string.csrec_screen_capture_failed));
                } else recorderService.sendScreenshot(scaledBitmap);
            } else if (id == R.id.csrec_ll_online) {
                Intent intent = new Intent(FullScreenChatActivity.this, AdminManagerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    };
    /**
     * True from the stop tap until the server answers.
     */
    private boolean stopLiveInProgress = false;
    /**
     * Created on the first chat batch. It holds the activity only weakly.
     */
    private GiftHandler giftHandler;

    /**
     * Runs timed UI work on the main thread. Message 4 toggles the live control panel, 5 hides the
     * control tip, 6 polls the foreground app, and 8 sets gift progress from arg1 with the animate
     * flag as a Boolean in obj.
     */
    private Handler borderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    toggleLiveControl();
                    break;

                case 5:
                    if (showControlTipLayout.getVisibility() == View.VISIBLE) {
                        showControlTipLayout.setAnimation(AnimationUtils.loadAnimation(getActivityContext(),
                                R.anim.csrec_live_control_bottom_top_anim));
                        showControlTipLayout.setVisibility(View.GONE);
                    }
                    break;

                // Every 60 s, the first process in the running list is examined, skipping the
                // launcher and this app. After ten counted polls, if all of them saw the same app
                // label, it becomes foregroundAppName, and then the window resets. Lookup errors
                // are swallowed, and the poll is rescheduled in every case.
                case 6: {
                    /* 获取到最后一段有效游戏名称 */
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    PackageManager pm = getPackageManager();
                    List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
                    if (pids != null && pids.size() > 0) {
                        ActivityManager.RunningAppProcessInfo info = pids.get(0);
                        if (info != null) {
                            try {
                                if (!(info.processName.equals(homePackageName) || info.processName.equals(getPackageName()))) {
                                    ApplicationInfo appInfo = pm.getApplicationInfo(info.processName, 0);
                                    String appName = pm.getApplicationLabel(appInfo).toString();
                                    LogUtils.debug("FullScreenChatActivity", " app package name = " + foregroundAppName);
                                    appCheckCount = appCheckCount + 1;
                                    recentApps.put(appName, appName);
                                    if (appCheckCount == 10) {
                                        if (recentApps.size() == 1) {
                                            foregroundAppName = recentApps.get(appName);
                                        }
                                        recentApps.clear();
                                        appCheckCount = 0;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    borderHandler.sendEmptyMessageDelayed(6, 60 * 1000);
                    break;
                }

                // Lets other code post a progress update as a message. arg1 is the value, and obj
                // must hold a Boolean for animate.
                case 8: {
                    int progress = msg.arg1;
                    boolean animate = (Boolean) msg.obj;
                    giftProgressBar.updateProgress(progress, animate);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Cancelled or failed results are ignored. A picked image is stored as photoUri, shown, and
     * saved as the cover. A captured photo is read back from photoUri, where the camera app wrote
     * it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 9162) {
            if (data.getData() != null) {
                Uri selectedUri = data.getData();
                photoUri = selectedUri;
                handleImageUri(selectedUri);
                ToolUtils.saveCoverImage(getActivityContext(), selectedUri);
            }
        } else if (requestCode == 3002) {
            handleImageUri(photoUri);
        }
    }

    /**
     * Decodes the image off the main thread, using a sample size from ScreenshotUtils to limit
     * memory, then shows it cropped on the indicator. Any exception or OutOfMemoryError yields
     * null, which leaves the indicator unchanged. The stream is closed in every case.
     */
    private void handleImageUri(final Uri otherUri) {
        if (otherUri == null)
            return;
        AsyncTask<Uri, Void, Bitmap> task = new AsyncTask<Uri, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Uri... params) {
                InputStream is = null;
                try {
                    if (params.length == 0)
                        return null;
                    Uri uri = params[0];
                    int maxColor = ScreenshotUtils.calculateSampleSize(uri, FullScreenChatActivity.this);
                    is = getActivityContext()
                            .getContentResolver().openInputStream(uri);
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = maxColor;
                    opt.outWidth = getWindowManager().getDefaultDisplay().getWidth();
                    opt.outHeight = getWindowManager().getDefaultDisplay().getHeight();
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
                    return bitmap;
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (result != null) {
                    indicatorImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    indicatorImage.setImageDrawable(new CoverDrawable(result));
                }
            }
        };
        task.execute(otherUri);
    }

    /**
     * The preview can be attached only once the surface exists, so the holder is handed to
     * CameraHelper and the preview starts here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraHelper.setPreviewDisplay(holder, cameraSurfaceView);
        cameraHelper.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private Context getActivityContext() {
        return this;
    }

    /**
     * Row holder shared by both adapters for message types 3, 4 and 5, with two corners of the
     * avatar rounded. The row's tag holds the bound ChatMsg, set in onBindViewHolder, and the
     * click handler reads it.
     */
    private class ChatMsgHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        FrescoThumbnailView ownerIcon;
        TextView ownerNameText;

        public ChatMsgHolder(final View itemView) {
            super(itemView);

            ownerIcon = (FrescoThumbnailView) itemView.findViewById(R.id.csrec_msg_owner_icon);
            final float radius = getResources().getDimension(R.dimen.csrec_chat_msg_user_icon_radius);
            ownerIcon.setCornerRadii(radius, 0.0f, 0.0f, radius);
            ownerNameText = (TextView) itemView.findViewById(R.id.csrec_msg_owner_name);
            contentText = (TextView) itemView.findViewById(R.id.csrec_msg_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only type 5 rows react. A confirm dialog quotes the nickname and the
                    // message, and confirming asks the server to ban that uid in the current room.
                    // Either result is shown as a toast.
                    final ChatMsg msg = (ChatMsg) itemView.getTag();
                    /* 禁言 */
                    if (msg.type == 5) {

                        final MiroRoDialog dlg = MiroRoDialog.newInstance();
                        dlg.show(getSupportFragmentManager(), "");
                        dlg.setContent(msg.nickname + "：" + msg.content);
                        dlg.setTitle(getString(R.string.csrec_ban_speak));
                        dlg.setCancelText(getString(R.string.csrec_cancel));
                        dlg.setConfirmText(getString(R.string.csrec_done));
                        dlg.setOnButtonClickListener(new MiroRoDialog.OnButtonClickListener() {
                            @Override
                            public void onCancel() {
                                dlg.dismissAllowingStateLoss();
                            }

                            @Override
                            public void onConfirm() {
                                dlg.dismissAllowingStateLoss();
                                LiveApi.getInstance()
                                        .banSpeak(UserInfoStore.getInstance()
                                                .getRoomId(), msg.uid,
                                                new ApiCallback<JSONObject>() {

                                                    @Override
                                                    public void onSuccess(JSONObject data) {
                                                        ToolUtils.showToast(getString(R.string.csrec_ban_speak_success));
                                                    }

                                                    @Override
                                                    public void onFailure(int errorCode,
                                                                          String errorMsg) {
                                                        ToolUtils.showToast(errorMsg);
                                                    }
                                                });
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Binds miniMsgs. The view type is the message type: types 5, 4 and 3 share the chat row
     * layout, while 6 and 2 have their own layouts.
     */
    private class MiniMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return miniMsgs.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 5) {
                View v = inflater.inflate(R.layout.csrec_chat_room_msg_item, parent, false);
                holder = new ChatMsgHolder(v);
            } else if (viewType == 6) {
                View v = inflater.inflate(R.layout.csrec_chat_room_my_msg_item, parent, false);
                holder = new UserMsgHolder(v);
            } else if (viewType == 2) {
                View v = inflater.inflate(R.layout.csrec_chat_room_broadcast_msg_item, parent, false);
                holder = new BroadcastMsgHolder(v);
            } else if (viewType == 4) {
                View v = inflater.inflate(R.layout.csrec_chat_room_msg_item, parent, false);
                holder = new ChatMsgHolder(v);
            } else if (viewType == 3) {
                View v = inflater.inflate(R.layout.csrec_chat_room_msg_item, parent, false);
                holder = new ChatMsgHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ChatMsg msg = miniMsgs.get(position);
            holder.itemView.setTag(msg);
            if (holder instanceof ChatMsgHolder) {
                final ChatMsgHolder chatHolder = (ChatMsgHolder) holder;

                chatHolder.ownerNameText.setText("@" + msg.nickname);
                if (!TextUtils.isEmpty(msg.gender) && msg.gender.equals("male")) {
                    chatHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_man_icon);
                } else {
                    chatHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_female_icon);
                }

                // Gift rows set plain text first, then switch to text plus the gift icon once the
                // bitmap loads. A bitmap already in ChatManager's cache is used right away.
                if (msg.type == 3) {
                    if (!TextUtils.isEmpty(msg.avatar)) {
                        chatHolder.ownerIcon.loadImage(msg.avatar, 0);
                    }
                    chatHolder.contentText.setText(msg.content);

                    if (msg.gift.iconUrl != null) {
                        chatHolder.contentText.setText(msg.content);
                        FrescoUtils.loadBitmap(msg.gift.iconUrl, 0, 0, new FrescoUtils.BitmapLoadCallback() {
                            @Override
                            public void onBitmapLoaded(@Nullable Bitmap result) {
                                if (result != null) {
                                    chatHolder.contentText.setText(ToolUtils.buildGiftText(msg.content, result));
                                }
                            }
                        });
                    }

                    Bitmap bitmap = ChatManager.getInstance().getCachedBitmap(msg.gift.iconUrl);
                    if (bitmap != null) {
                        chatHolder.contentText.setText(ToolUtils.buildGiftText(msg.content, bitmap));
                    }
                } else if (msg.type == 4) {
                    chatHolder.ownerIcon.setBackgroundResource(R.drawable.csrec_system_msg_icon_bkg);
                    chatHolder.ownerIcon.setImageResource(R.drawable.csrec_broadcast_icon);
                    chatHolder.ownerIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    chatHolder.contentText.setText(msg.content);
                    chatHolder.ownerNameText.setText("@" + getString(R.string.csrec_system_msg));
                } else {
                    // Other types get the user's avatar, cropped, and an @nickname label. Gender
                    // decides the placeholder shown until the avatar loads.
                    if (!TextUtils.isEmpty(msg.gender) && msg.gender.equals("male")) {
                        chatHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_man_icon);
                    } else {
                        chatHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_female_icon);
                    }

                    chatHolder.ownerIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (msg.avatar != null) {
                        chatHolder.ownerIcon.loadImage(msg.avatar, 0);
                    }

                    chatHolder.contentText.setText(msg.content);
                    chatHolder.ownerNameText.setText("@" + msg.nickname);
                }
            } else if (holder instanceof UserMsgHolder) {
                UserMsgHolder usrHolder = (UserMsgHolder) holder;
                usrHolder.contentText.setText(miniMsgs.get(position).content);
            } else if (holder instanceof BroadcastMsgHolder) {
                BroadcastMsgHolder bhMsgHolder = (BroadcastMsgHolder) holder;
                bhMsgHolder.contentText.setText(msg.content);
                bhMsgHolder.ownerNameText.setText("@" + msg.nickname);
                if (!TextUtils.isEmpty(msg.gender) && msg.gender.equals("male")) {
                    bhMsgHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_man_icon);
                } else {
                    bhMsgHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_female_icon);
                }

                if (!TextUtils.isEmpty(msg.avatar)) {
                    bhMsgHolder.ownerIcon.loadImage(msg.avatar, 0);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the raw message type, which onCreateViewHolder maps to a layout.
            return miniMsgs.get(position).type;
        }
    }

    /* 待显示的礼物消息 */
    private LinkedBlockingQueue<ChatMsg> giftMsgQueue;
    /**
     * Message codes for GiftHandler: SHOW takes the next banner, HIDE starts the slide-out, and
     * SHOW_NEXT_DELAY reopens the gate afterwards. GIFT_HIDE_MSG_TIME is how long a banner stays
     * up, in milliseconds.
     */
    private static final int GIFT_CODE_SHOW_MSG = 1;
    private static final int GIFT_CODE_HIDE_MSG = 2;
    private static final int GIFT_CODE_SHOW_NEXT_DELAY = 3;
    private static final int GIFT_HIDE_MSG_TIME = 5000;

    /**
     * Shows queued gift banners one at a time. It holds the activity weakly and drops every
     * message once the activity is gone or finishing, clearing the reference, so messages arriving
     * after onDestroy do nothing.
     */
    private static class GiftHandler extends Handler {
        /**
         * False while a banner is on screen. SHOW messages that arrive then are ignored, and the
         * queued gifts wait.
         */
        private boolean canPlayGift = true;
        private WeakReference<FullScreenChatActivity> activityRef;

        public GiftHandler(FullScreenChatActivity activity) {
            super();
            activityRef = new WeakReference<FullScreenChatActivity>(activity);
        }

        private void releaseActivity() {
            activityRef.clear();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final FullScreenChatActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                releaseActivity();
                return;
            }

            switch (msg.what) {
                case GIFT_CODE_SHOW_MSG: {
                    LinkedBlockingQueue<ChatMsg> giftQueue = activity.giftMsgQueue;
                    if (giftQueue != null
                            && !giftQueue.isEmpty() && canPlayGift) {
                        canPlayGift = false;
                        ChatMsg chatMsg = giftQueue.poll();
                        activity.showGiftTip(chatMsg);
                    }
                }
                break;

                case GIFT_CODE_HIDE_MSG: {
                    activity.hideGiftTip();
                }
                break;

                // SHOW is only queued here, so canPlayGift is already true by the time it is
                // handled.
                case GIFT_CODE_SHOW_NEXT_DELAY: {
                    sendEmptyMessage(GIFT_CODE_SHOW_MSG);
                    canPlayGift = true;
                }
                break;

                default:
                    break;
            }
        }
    }


    /**
     * 聊天消息列表适配器
     */
    private class GameTagChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Backs the full chat list with chatMsgs. The count must match that list, because the
         * batch listener sends exact range notifications.
         */
        @Override
        public int getItemCount() {
            return chatMsgs.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 5) {
                View v = inflater.inflate(R.layout.csrec_chat_room_msg_item, parent, false);
                holder = new ChatMsgHolder(v);
            } else if (viewType == 6) {
                View v = inflater.inflate(R.layout.csrec_chat_room_my_msg_item, parent, false);
                holder = new UserMsgHolder(v);
            } else if (viewType == 2) {
                View v = inflater.inflate(R.layout.csrec_chat_room_broadcast_msg_item, parent, false);
                holder = new BroadcastMsgHolder(v);
            } else if (viewType == 4) {
                View v = inflater.inflate(R.layout.csrec_chat_room_msg_item, parent, false);
                holder = new ChatMsgHolder(v);
            } else if (viewType == 3) {
                View v = inflater.inflate(R.layout.csrec_chat_room_msg_item, parent, false);
                holder = new ChatMsgHolder(v);
            }
            return holder;
        }

        /**
         * Same binding as the mini adapter, but over chatMsgs. Gift rows have no cached-bitmap
         * shortcut, and gender and avatar use null checks instead of empty checks.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ChatMsg msg = chatMsgs.get(position);
            holder.itemView.setTag(msg);
            if (holder instanceof ChatMsgHolder) {
                final ChatMsgHolder chatHolder = (ChatMsgHolder) holder;

                chatHolder.ownerNameText.setText("@" + msg.nickname);
                if (!TextUtils.isEmpty(msg.gender) && msg.gender.equals("male")) {
                    chatHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_man_icon);
                } else {
                    chatHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_female_icon);
                }

                if (msg.type == 3) {
                    chatHolder.contentText.setText(msg.content);
                    if (msg.avatar != null) {
                        chatHolder.ownerIcon.loadImage(msg.avatar, 0);
                    }

                    if (msg.gift.iconUrl != null) {
                        chatHolder.contentText.setText(msg.content);
                        FrescoUtils.loadBitmap(msg.gift.iconUrl, 0, 0, new FrescoUtils.BitmapLoadCallback() {
                            @Override
                            public void onBitmapLoaded(@Nullable Bitmap result) {
                                if (result != null) {
                                    chatHolder.contentText.setText(ToolUtils.buildGiftText(msg.content, result));
                                }
                            }
                        });
                    }
                } else if (msg.type == 4) {
                    chatHolder.ownerIcon.setBackgroundResource(R.drawable.csrec_system_msg_icon_bkg);
                    chatHolder.ownerIcon.setImageResource(R.drawable.csrec_broadcast_icon);
                    chatHolder.ownerIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    chatHolder.contentText.setText(msg.content);
                    chatHolder.ownerNameText.setText("@" + getString(R.string.csrec_system_msg));
                } else {
                    if (msg.gender != null && msg.gender.equals("male")) {
                        chatHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_man_icon);
                    } else {
                        chatHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_female_icon);
                    }

                    chatHolder.ownerIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (msg.avatar != null) {
                        chatHolder.ownerIcon.loadImage(msg.avatar, 0);
                    }

                    chatHolder.contentText.setText(msg.content);
                    chatHolder.ownerNameText.setText("@" + msg.nickname);
                }
            } else if (holder instanceof UserMsgHolder) {
                UserMsgHolder usrHolder = (UserMsgHolder) holder;
                usrHolder.contentText.setText(chatMsgs.get(position).content);
            } else if (holder instanceof BroadcastMsgHolder) {
                BroadcastMsgHolder bhMsgHolder = (BroadcastMsgHolder) holder;
                bhMsgHolder.contentText.setText(msg.content);
                bhMsgHolder.ownerNameText.setText("@" + msg.nickname);
                if (msg.gender != null && msg.gender.equals("male")) {
                    bhMsgHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_man_icon);
                } else {
                    bhMsgHolder.ownerIcon.getOptions().setPlaceholder(R.drawable.csrec_record_female_icon);
                }

                bhMsgHolder.ownerIcon.loadImage(msg.avatar, 0);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return chatMsgs.get(position).type;
        }
    }

    /**
     * 自己发送的消息
     */
    private class UserMsgHolder extends RecyclerView.ViewHolder {
        TextView contentText;

        /**
         * Allows multi-line text, so long messages the user sent wrap instead of being cut to one
         * line.
         */
        public UserMsgHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.csrec_user_msg);
            contentText.setSingleLine(false);
        }
    }

    private class BroadcastMsgHolder extends RecyclerView.ViewHolder {
        FrescoThumbnailView ownerIcon;
        TextView ownerNameText;
        TextView contentText;

        /**
         * Holder for type 2 rows, which use the broadcast layout. Its avatar gets the same corner
         * rounding as chat rows.
         */
        public BroadcastMsgHolder(View view) {
            super(view);
            ownerIcon = (FrescoThumbnailView) view.findViewById(R.id.csrec_msg_owner_icon);
            final float radius = getResources().getDimension(R.dimen.csrec_chat_msg_user_icon_radius);
            ownerIcon.setCornerRadii(radius, 0.0f, 0.0f, radius);
            ownerNameText = (TextView) view.findViewById(R.id.csrec_msg_owner_name);
            contentText = (TextView) view.findViewById(R.id.csrec_msg_content);
        }
    }

    /* 解析游戏分类，建立游戏标签索引 */
    private void parseGameCategories() {
        // Reads the cached categories JSON and skips parsing when it is empty. Each entry of the
        // data array becomes a GameCategory, and every tag of every category is indexed by name. A
        // parse error is printed and leaves whatever was added before it.
        String val = UserInfoStore.getInstance().getGameCategoriesJson();
        if (!val.equals("")) {
            try {
                JSONObject dataJsonObj = new JSONObject(val);
                JSONArray dataJsonArray = dataJsonObj.optJSONArray("data");
                if (dataJsonArray != null) {
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        gameCategories.add(new GameCategory(dataJsonArray.optJSONObject(i)));
                    }
                    for (GameCategory category : gameCategories) {
                        ArrayList<GameTag> tags = category.tags;
                        if (tags != null) {
                            for (GameTag tag : tags) {
                                gameTagMap.put(tag.name, tag);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断游戏是否重复
     */
    private boolean isGameNameExists(String name) {
        // Exact, case-sensitive match against the stored game names. A null set counts as no
        // match.
        Set<String> nameList = UserInfoStore.getInstance().getGameNames();
        if (nameList != null) {
            for (String item : nameList) {
                if (item.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Never returns null. An empty name gives the default tag built from two empty strings, and an
     * unknown name gives that default with its name set. A new default is made on every call, so
     * changing it never touches gameTagMap.
     */
    private GameTag findGameTag(String name) {
        GameTag defaultTag = new GameTag("", "");
        GameTag tag = defaultTag;
        if (!TextUtils.isEmpty(name)) {
            tag = gameTagMap.get(name);
            if (tag == null) {
                defaultTag.name = name;
                tag = defaultTag;
            }
        }
        return tag;
    }
}
