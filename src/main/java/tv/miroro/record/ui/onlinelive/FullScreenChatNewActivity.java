/*
 * Runs the streamer's full-screen live room on top of a bound ScreenRecorderService. It shows a
 * chat list fed by ContributionManager, a queue of gift banners with a progress bar, record and
 * privacy toggles, a camera preview, and a voice-mic panel driven by RtcCallback events. The
 * layout is inflated once, either in onCreate or on the first configuration change after the
 * requested orientation takes effect, and onResumeSync then pulls state from the service and the
 * managers. RTC, IM and gift callbacks mostly post codes to MessageHandler, whose switch turns
 * them into refreshes, banner steps, invites and guide checks on the activity's looper. The
 * service reference is set by the connection bound in onStart and is null-checked before most
 * uses.
 */
package tv.miroro.record.ui.onlinelive;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.customview.anim.AnimationEndListener;
import tv.miroro.record.customview.dialog.AlertDialogBuilder;
import tv.miroro.record.customview.view.CameraSurfaceView;
import tv.miroro.record.customview.view.EmanateView;
import tv.miroro.record.customview.view.GiftProgressBar;
import tv.miroro.record.customview.view.GuideView;
import tv.miroro.record.customview.view.MultiStateButton;
import tv.miroro.record.datastruct.AnnounceStore;
import tv.miroro.record.datastruct.DanmuItem;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.datastruct.GiftLevel;
import tv.miroro.record.datastruct.RoomRadioVo;
import tv.miroro.record.datastruct.ShareInfo2;
import tv.miroro.record.event.EventMessage;
import tv.miroro.record.event.RecordPrivacyEvent;
import tv.miroro.record.event.ShareMessage;
import tv.miroro.record.rtc.CSRtcEngine;
import tv.miroro.record.rtc.CSRtcGame;
import tv.miroro.record.rtc.CSRtcQQGroup;
import tv.miroro.record.rtc.CSRtcRoomInfo;
import tv.miroro.record.rtc.CSRtcUserInfo;
import tv.miroro.record.rtc.RtcCallback;
import tv.miroro.record.rtc.RtcCommon;
import tv.miroro.record.rtc.RtcMicInfo;
import tv.miroro.record.api.ApiCallback;
import tv.miroro.record.api.ApiClient;
import tv.miroro.record.api.ApiConfig;
import tv.miroro.record.api.ContributionManager;
import tv.miroro.record.ui.AdminManagerActivity;
import tv.miroro.record.ui.adapter.MessageAdapter;
import tv.miroro.record.ui.adapter.RoomRadioAdapter;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.ui.publicroom.RoomRadioDialog;
import tv.miroro.record.ui.webgame.GameChromeClient;
import tv.miroro.record.ui.webgame.GameWebViewClient;
import tv.miroro.record.ui.webgame.WebGameActivity;
import tv.miroro.record.ui.webgame.WrapWebView;
import tv.miroro.record.utils.ClickTracker;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.record.utils.ImageUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.record.utils.NetworkUtils;
import tv.miroro.record.utils.RecordStateHolder;
import tv.miroro.record.utils.ScreenUtils;
import tv.miroro.record.utils.StatisticsUtils;
import tv.miroro.record.utils.ToastUtils;
import tv.miroro.record.utils.UserManager;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 新版的直播画面
 */
public class FullScreenChatNewActivity extends BaseAppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RoomRadioAdapter.OnRecyclerViewItemClickListener {
    /**
     * Tags under which dialog fragments are added or shown, so each kind of dialog has its own
     * entry in the fragment manager.
     */
    private static final String FRAGMENT_CONTRIBUTION_LIST = "contribution";
    private static final String FRAGMENT_SET_BG = "wallpaper";
    private static final String FRAGMENT_QQ_AUTH = "qqAccount";
    private static final String FRAGMENT_KICK_TIP = "kickTip";
    private static final String FRAGMENT_KICK_TIP2 = "kickTip2";
    private static final String FRAGMENT_LEAVE_ROOM_TIP = "leaveRoom";
    private static final String FRAGMENT_INVITE_FRIEND = "inviteFriend";
    private static final String FRAGMENT_INVITE_MIC = "micInviteDialog";

    /**
     * What-codes for MessageHandler. Each value must differ from the others, because handleMessage
     * dispatches on msg.what in one switch and removeMessages(ACTION_HIDE_CONTROL_LAYOUT) cancels
     * by code.
     */
    private static final int ACTION_HIDE_CONTROL_LAYOUT = 0x01;
    private static final int ACTION_CAPTURE = 0x02;
    private static final int ACTION_SHOW_GIFT = 0x03;
    private static final int MESSAGE_HIDE_GIFT_BANNER = 0x04;
    private static final int MESSAGE_RESET_GIFT_BANNER = 0x05;
    private static final int UI_ACTION_REFRESH_VOICE_ROOM = 0x06;
    private static final int UI_ACTION_REFRESH_MEMBER = 0x07;
    private static final int UI_ACTION_REFRESH_MIC_SLOT = 0x08;
    private static final int UI_ACTION_SEND_MIC_INVITE = 0x09;
    private static final int UI_ACTION_HANDLE_MIC_REQUEST = 0x0a;
    private static final int UI_ACTION_GAME_CHECK = 0x0b;

    /**
     * Initial capacity of the list that holds the two entries (invite and lock) built in
     * onAddClick.
     */
    private static final int RADIO_SIZE = 2;

    /**
     * Compared with orientation, which comes from the "orientation" intent extra: 0 selects the
     * landscape toasts and tip resources, anything else the portrait ones.
     */
    private final int landscapeValue = 0;
    private final int portraitValue = 1;
    private final int requestRoomInfo = 1;
    private final int requestQqAuth = 2;

    /**
     * Time of the last ACTION_DOWN on the message list. The touch listener subtracts it on release
     * to tell a short tap from a drag.
     */
    private long lastTouchTime = 0;
    /**
     * Set while a stop request is in flight, so repeated taps on the stop button, or the
     * sync-stopped callback that clicks it, do not start a second stopLive call.
     */
    private boolean stoppingLive;
    /**
     * False while a finger is down on the message list, so onMessagesAdded does not jump the list
     * to the bottom during a manual scroll.
     */
    private boolean autoScroll = true;
    /**
     * Uid chosen for a mic invite while the mic room may not exist yet. flushPendingUid sends it
     * and resets it to 0, which means nothing is pending.
     */
    private long pendingUid = 0;

    /**
     * True once initContent has run. It prevents a second inflation in onConfigurationChanged and
     * makes onResumeSync do nothing before the views exist.
     */
    private boolean contentInflated = false;
    /**
     * Blocks a second capture request until the delayed ACTION_CAPTURE message has run and cleared
     * the flag.
     */
    private boolean capturing = false;

    /**
     * Orientation requested by the launching intent, 1 when the extra is missing. onCreate treats
     * any value other than 1 as landscape.
     */
    private int orientation;
    private FrescoThumbnailView giftIcon;

    /**
     * Shared delay, 5000 ms, both for auto-hiding the live control bar after it appears and for
     * hiding each gift banner.
     */
    private final int hideDelayMillis = 5000;
    /**
     * Set in onPause and cleared in onResumeSync. While it is true, invite dialogs are not shown
     * and incoming IM batches are scanned for the recording-state message.
     */
    private boolean paused;

    /**
     * Gift messages waiting for the banner. onMessagesAdded fills it and the ACTION_SHOW_GIFT
     * handler case drains it one item at a time.
     */
    private LinkedBlockingQueue<DanmuItem> giftQueue = new LinkedBlockingQueue<>();
    private MessageAdapter messageAdapter;
    private LinearLayoutManager messageLayoutManager;
    /**
     * Created in a field initializer, so the no-argument Handler binds to the main looper on which
     * the activity is constructed. Callbacks post here to reach the UI.
     */
    private MessageHandler uiHandler = new MessageHandler(this);
    /**
     * A single Runnable instance, so removeCallbacks can cancel the running timer chain before a
     * new one is posted.
     */
    private RecordTimeUpdater recordTimeUpdater = new RecordTimeUpdater();

    /**
     * 录制的录播管理类
     */
    ScreenRecorderService recorderService;
    /**
     * 礼物信息
     */
    private GiftProgressBar giftProgressBar;
    private LinearLayout playGiftLayout;
    private LinearLayout playGiftContainer;
    private TextView currentLevelText;
    private TextView nextLevelText;
    /**
     * 头像光圈（花瓣效果）
     */
    private EmanateView emanateView;

    /**
     * Requests the title-less window before super.onCreate because window features must be set
     * before any content is added. It then applies full-screen mode and the orientation from the
     * intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null intent ends the activity at once, before any view is inflated.
        if (intent == null) {
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Worked example: an extra of 0 requests landscape, while an extra of 1 or a missing extra
        // requests portrait. The value is kept for later choices of animation and layout.
        orientation = intent.getIntExtra("orientation", 1);
        setRequestedOrientation(orientation != 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 方向还没切换过来时，等onConfigurationChanged再加载布局
        if (orientation == ToastUtils.getScreenOrientation(this)) {
            initContent(R.layout.activity_full_screen_chat);
        }
    }

    /**
     * Inflates the layout, wires the views, then builds the callbacks and starts data fetches.
     * initViews must run before initListeners, because the listeners write to views that initViews
     * looks up.
     */
    private void initContent(@LayoutRes int layoutRes) {
        contentInflated = true;
        setContentView(layoutRes);
        initViews();
        initListeners();
    }

    /**
     * Handles deferred inflation. When onCreate skipped the layout, the first configuration change
     * inflates it and calls onResumeSync directly, because onResume already ran while
     * contentInflated was false and returned early.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!contentInflated) {
            initContent(R.layout.activity_full_screen_chat);
            onResumeSync();
        }
    }

    /**
     * Receives the redirect intent after authorisation. Only the matching action is forwarded,
     * with its data URI, to QAuthLauncher, which reports back through qqAuthCallback (created in
     * initListeners).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.jalvebex.miroro.lu.ACTION_TVRESPQAUTH")) {
                Uri data = intent.getData();
                QAuthLauncher.getInstance().handleAuthResult(this, data, qqAuthCallback);
            }
        }
    }

    /**
     * 连麦区域
     */
    private RecyclerView membersRecycler;
    private MemberListAdapter membersAdapter;
    private LinearLayoutManager membersLayoutManager;
    private LinearLayout micLaunchLayout;
    private FrescoThumbnailView launchIcon;
    private TextView launchCapacityText;
    private RelativeLayout voiceLayout;
    private ImageView voiceLabIcon;
    private ImageView voiceMuteLabIcon;
    private TextView applyNumText;
    private View giftBar;
    private TextView tipText;
    /**
     * Popup built lazily by showRecordTip to report whether stopping an online recording
     * succeeded.
     */
    private PopupWindow filterPopup;
    /**
     * Filter checkboxes keyed by view id. The filter listener iterates over the values to rebuild
     * the tag string.
     */
    private Map<Integer, CheckBox> filterCheckBoxes;
    private TextView onlineNumText;
    private TextView coinNumText;
    private LinearLayout bottomLayout;
    private MultiStateButton filterButton;
    private MultiStateButton privacyButton;
    private MultiStateButton recordButton;
    private CameraSurfaceView cameraView;
    private FrescoThumbnailView backgroundView;
    private RecyclerView msgRecycler;
    private ImageView recordTipIcon;
    private TextView recordTipResult;
    private TextView recordTipDesc;
    private LinearLayout micLayout;
    private LinearLayout shrinkLayout;
    private GuideView guideView;
    private CheckedTextView muteText;
    private CheckedTextView leaveText;

    private RelativeLayout liveControlLayout;
    private ImageButton openLiveControlButton;
    private LinearLayout controlLayout;
    private Button stopLiveButton;
    private CheckBox cameraCheckBox;
    private ImageButton updateWallpaperButton;
    private ImageButton switchCameraButton;
    private TextView capacityText;
    private TextView openText;
    private ImageView openQqIcon;
    private LinearLayout openQqLayout;
    private LinearLayout modifyLayout;
    private EditText modifyNameEdit;
    private LinearLayout editMsgLayout;
    private EditText sendMsgEdit;
    private ImageButton closeSendMsgButton;
    private RelativeLayout topLayer;
    private View ppLevelView;
    private WrapWebView ppLevelWebView;
    private ProgressBar loadingBar;
    private CheckBox msgToggleCheckBox;
    private View moreView;
    /**
     * Built in initListeners and handed to the service whenever the mic room is created, a share
     * arrives or the panel is refreshed.
     */
    private RtcCallback rtcCallback;
    private ImClientHelper.ImClientCallback imCallback;
    /**
     * The last invite dialog shown, kept so showInviteDialog can dismiss it before adding a fresh
     * one.
     */
    private FscMicInviteDialog micInviteDialog;
    private ContributionManager.ContributionListener giftCallback;
    private QAuthLauncher.QAuthCallback qqAuthCallback;

    /**
     * Looks up and wires each view once per inflation. It then sets the starting visibilities:
     * camera, gift bar, editors, top layer and mic panels hidden, message list shown.
     */
    private void initViews() {
        guideView = (GuideView) findViewById(R.id.view_guide);
        onlineNumText = (TextView) findViewById(R.id.tv_online_num);
        coinNumText = (TextView) findViewById(R.id.tv_coin_num);
        onlineNumText.setOnClickListener(this);
        coinNumText.setOnClickListener(this);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        findViewById(R.id.tv_edit_msg).setOnClickListener(this);
        filterButton = (MultiStateButton) findViewById(R.id.tv_filter);
        filterButton.setOnClickListener(this);
        privacyButton = (MultiStateButton) findViewById(R.id.tv_privacy);
        privacyButton.setOnClickListener(this);
        recordButton = (MultiStateButton) findViewById(R.id.tv_record);
        recordButton.setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);

        msgToggleCheckBox = (CheckBox) findViewById(R.id.cb_msg_toggle);
        // Unchecked matches the compact MINI mode set below. onCheckedChanged switches between
        // MINI and FULL.
        msgToggleCheckBox.setChecked(false);
        msgToggleCheckBox.setOnCheckedChangeListener(this);

        cameraView = (CameraSurfaceView) findViewById(R.id.sv_camera);
        cameraView.setVisibility(View.GONE);
        backgroundView = (FrescoThumbnailView) findViewById(R.id.iv_bg);
        backgroundView.setOnClickListener(this);

        playGiftContainer = (LinearLayout) findViewById(R.id.ll_play_gift_container);

        msgRecycler = (RecyclerView) findViewById(R.id.rv_msg);
        messageAdapter = new MessageAdapter();
        msgRecycler.setAdapter(messageAdapter);
        messageLayoutManager = new LinearLayoutManager(this);
        msgRecycler.setLayoutManager(messageLayoutManager);
        messageAdapter.setMode(MessageAdapter.DisplayMode.MINI);
        // Stacks items from the bottom, so a short message list sits next to the toolbar rather
        // than at the top.
        messageLayoutManager.setStackFromEnd(true);
        // Pauses auto-scroll while a finger is down. A short tap on the list is turned into a
        // background click, so tapping over messages still toggles the control layer.
        msgRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = System.currentTimeMillis();
                        autoScroll = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        autoScroll = true;
                        long duration = System.currentTimeMillis() - lastTouchTime;
                        // Worked example with the platform's usual 100 ms tap timeout: a release
                        // 60 ms after ACTION_DOWN counts as a tap and clicks the background, while
                        // a 400 ms drag does not.
                        if (duration < ViewConfiguration.getTapTimeout()) {
                            backgroundView.performClick();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the RecyclerView, so scrolling still works.
                return false;
            }
        });
        nextLevelText = (TextView) findViewById(R.id.tv_next_pp_level);
        nextLevelText.setOnClickListener(this);

        /**
         * 下面是收到礼物之后的效果
         */
        giftProgressBar = (GiftProgressBar) findViewById(R.id.gift_progressbar);
        // When the bar finishes filling, the petal effect is stopped and hidden, the gift layout
        // is hidden, and ContributionManager is refreshed so onGiftUpdate can repaint from fresh
        // totals.
        giftProgressBar.setCompleteListener(new GiftProgressBar.CompleteListener() {
            @Override
            public void onComplete() {
                emanateView.stop();
                emanateView.setVisibility(View.GONE);
                playGiftLayout.setVisibility(View.INVISIBLE);
                ContributionManager.getInstance().refresh();
            }
        });

        playGiftLayout = (LinearLayout) findViewById(R.id.ll_play_gift);
        giftIcon = (FrescoThumbnailView) findViewById(R.id.iv_gift);
        currentLevelText = (TextView) findViewById(R.id.tv_current_level);

        giftIcon.setOnClickListener(this);

        emanateView = (EmanateView) findViewById(R.id.emanate_view);
        // Anchors the petal effect to the gift icon.
        emanateView.attachTo(giftIcon);

        giftBar = findViewById(R.id.csrec_ll_gift_bar);
        tipText = (TextView) findViewById(R.id.tv_tip);

        micLaunchLayout = (LinearLayout) findViewById(R.id.ll_mic_launch);
        micLaunchLayout.setOnClickListener(this);
        launchCapacityText = (TextView) findViewById(R.id.tv_launch_capacity);
        launchCapacityText.setVisibility(View.GONE);

        launchIcon = (FrescoThumbnailView) findViewById(R.id.iv_launch_icon);
        launchIcon.setImageResource(R.drawable.csrec_fsc_mic_icon_default);

        voiceLayout = (RelativeLayout) findViewById(R.id.rl_voice);
        voiceLabIcon = (ImageView) findViewById(R.id.iv_voice_lab);
        voiceMuteLabIcon = (ImageView) findViewById(R.id.iv_voice_mute_lab);

        capacityText = (TextView) findViewById(R.id.tv_capacity);
        findViewById(R.id.ll_invite).setOnClickListener(this);
        findViewById(R.id.tv_leave).setOnClickListener(this);
        findViewById(R.id.tv_mute).setOnClickListener(this);
        applyNumText = (TextView) findViewById(R.id.tv_apply_num);

        membersRecycler = (RecyclerView) findViewById(R.id.rv_members);
        // Mic seats are laid out in a grid of five columns.
        membersLayoutManager = new GridLayoutManager(this, 5);
        membersRecycler.setLayoutManager(membersLayoutManager);
        membersAdapter = new MemberListAdapter();
        membersRecycler.setAdapter(membersAdapter);
        openQqLayout = (LinearLayout) findViewById(R.id.ll_open);
        openQqLayout.setOnClickListener(this);
        openQqIcon = (ImageView) findViewById(R.id.iv_open_qq);
        openText = (TextView) findViewById(R.id.tv_open);

        findViewById(R.id.ll_invite).setOnClickListener(this);
        muteText = (CheckedTextView) findViewById(R.id.tv_mute);
        leaveText = (CheckedTextView) findViewById(R.id.tv_leave);

        micLayout = (LinearLayout) findViewById(R.id.layout_mic);
        micLayout.setVisibility(View.GONE);
        shrinkLayout = (LinearLayout) findViewById(R.id.ll_shrink);
        shrinkLayout.setVisibility(View.GONE);
        shrinkLayout.findViewById(R.id.btn_shrink).setOnClickListener(this);

        liveControlLayout = (RelativeLayout) findViewById(R.id.rl_live_control);
        openLiveControlButton = (ImageButton) findViewById(R.id.btn_open_live_control);
        openLiveControlButton.setOnClickListener(this);
        controlLayout = (LinearLayout) findViewById(R.id.ll_control);
        stopLiveButton = (Button) findViewById(R.id.btn_stop_live);
        stopLiveButton.setOnClickListener(this);

        cameraCheckBox = (CheckBox) findViewById(R.id.cb_camera);
        cameraCheckBox.setOnCheckedChangeListener(this);
        cameraCheckBox.setChecked(false);

        updateWallpaperButton = (ImageButton) findViewById(R.id.btn_update_wallpaper);
        updateWallpaperButton.setOnClickListener(this);

        switchCameraButton = (ImageButton) findViewById(R.id.btn_switch_camera);
        switchCameraButton.setOnClickListener(this);

        modifyLayout = (LinearLayout) findViewById(R.id.ll_modify);
        modifyNameEdit = (EditText) findViewById(R.id.et_modify_name);
        findViewById(R.id.btn_confirm_modify).setOnClickListener(this);

        editMsgLayout = (LinearLayout) findViewById(R.id.ll_edit_msg);
        sendMsgEdit = (EditText) findViewById(R.id.et_send_msg);
        closeSendMsgButton = (ImageButton) findViewById(R.id.btn_close_send_msg);
        closeSendMsgButton.setOnClickListener(this);
        // Handles only the IME send action. Whitespace-only text is not sent, but the editor still
        // closes through the close button's click branch, which clears the text and hides the
        // keyboard.
        sendMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean processed = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String msg = sendMsgEdit.getText().toString();
                    if (!TextUtils.isEmpty(msg.trim())) {
                        ApiClient.getInstance().sendChatMessage(UserManager.getInstance().getRoomId(),
                                msg, null);
                    }
                    closeSendMsgButton.performClick();
                    processed = true;
                }
                // Returning false for other actions lets the IME carry out its default behaviour.
                return processed;
            }
        });

        topLayer = (RelativeLayout) findViewById(R.id.rl_top_layer);
        topLayer.setOnClickListener(this);
        // ViewStub.inflate may be called only once. initViews runs once per activity because
        // contentInflated gates initContent.
        ppLevelView = ((ViewStub) findViewById(R.id.vs_pp_level)).inflate();
        ppLevelWebView = (WrapWebView) ppLevelView.findViewById(R.id.wv_pp_level);
        ppLevelWebView.setWebChromeClient(new GameChromeClient());
        loadingBar = (ProgressBar) ppLevelView.findViewById(R.id.pb_loading);
        // When a page finishes loading, the web view replaces the spinner, the loading dialog is
        // removed, and any parked mic invite is sent.
        ppLevelWebView.setWebViewClient(new GameWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ppLevelWebView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                DialogUtil.dismissLoading(getSupportFragmentManager());
                flushPendingUid();
            }
        });
        ppLevelWebView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        ppLevelView.setVisibility(View.GONE);

        // The "more" drawer is inflated up front but kept hidden until the more button opens it.
        moreView = ((ViewStub) findViewById(R.id.vs_more)).inflate();
        moreView.setVisibility(View.GONE);

        giftBar.setVisibility(View.GONE);
        editMsgLayout.setVisibility(View.GONE);
        modifyLayout.setVisibility(View.GONE);
        emanateView.setVisibility(View.GONE);
        topLayer.setVisibility(View.GONE);
        msgRecycler.setVisibility(View.VISIBLE);
        moreView.findViewById(R.id.ll_capture).setOnClickListener(this);
        moreView.findViewById(R.id.ll_live_setting).setOnClickListener(this);
        moreView.findViewById(R.id.ll_admin_manager).setOnClickListener(this);
    }

    /**
     * 获取数据，初始化设置数据
     */
    private void initListeners() {
        // Clears any message filter left from an earlier session, so the filter state starts empty
        // and refreshFilterState shows the button off.
        UserManager.getInstance().setFilterTags(null);
        ApiClient.getInstance().fetchRoomStatus(null);
        LogUtils.setDebugEnabled(true);
        // A background picked or shot earlier is stored in the screen cache file. Without that
        // file the default artwork is used.
        if (ToastUtils.getScreenCacheFile().exists()) {
            backgroundView.loadImage(
                    ToastUtils.getScreenCacheUri().toString(),
                    0, 0, 0);
        } else {
            backgroundView.setImageResource(R.drawable.csrec_full_screen_chat_icon);
        }
        coinNumText.setText(String.valueOf(ContributionManager.getInstance().getCoinCount()));
        // Tapping a chat message opens a user card for its sender with three actions: ban speech
        // (left), invite to the mic (right) and make admin (middle). The sender's uid travels in
        // the dialog's Bundle.
        messageAdapter.setItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DanmuItem item) {
                Bundle args = new Bundle();
                args.putLong("uid", item.uid);
                FscConfirmDialog dialog = FscConfirmDialog.newUserDialogWithMiddle(getString(R.string
                                .csrec_ban_speak),
                        getString(R.string.csrec_fsc_prompt_invite_mic),
                        getString(R.string.fsc_prompt_set_maneger),
                        args);
                dialog.setButtonListener(new FscConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick(Bundle bundle) {
                        if (bundle != null) {
                            long uid = bundle.getLong("uid");
                            ApiClient.getInstance().banSpeak(UserManager.getInstance().getRoomId(),
                                    uid, new ApiCallback<JSONObject>() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            ToastUtils.showToast(getString(R.string.csrec_ban_speak_success));
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String errorMsg) {
                                            ToastUtils.showToast(errorMsg);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onRightClick(Bundle bundle) {
                        // The invite is parked in pendingUid. With no mic room, one is created and
                        // the invite waits for a later flushPendingUid. Inside a room, it is sent
                        // through the handler right away.
                        if (recorderService != null) {
                            if (bundle != null) {
                                pendingUid = bundle.getLong("uid");
                            }
                            if (!recorderService.isInRoom()) {
                                recorderService.createMicRoom(UserManager.getInstance().getRoomTitle(),
                                        rtcCallback);
                            } else {
                                flushPendingUid();
                            }
                        }
                    }
                });
                dialog.setMiddleListener(new FscConfirmDialog.MiddleClickListener() {
                    @Override
                    public void onMiddleClick(Bundle bundle) {
                        // With no bundle the uid stays -1 and is still sent to addAdmin, as the
                        // string "-1".
                        long uid = -1;
                        if (bundle != null) {
                            uid = bundle.getLong("uid");
                        }
                        ApiClient.getInstance().addAdmin(String.valueOf(uid), new ApiCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ToastUtils.showToast(FullScreenChatNewActivity.this, getString(
                                        R.string.csrec_rec_add_admin_success));
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                ToastUtils.showToast(FullScreenChatNewActivity.this, errorMsg);

                            }
                        });
                    }
                });

                // commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState,
                // at the cost of it not being restored if that state is later used.
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, "userCard");
                ft.commitAllowingStateLoss();
            }
        });

        // A seat click does something only for a real user, only while in a room, and never for
        // the current user. Only the room owner gets kick and cancel buttons; other users get a
        // card with null button texts.
        membersAdapter.setListener(new MemberListAdapter.MemberClickListener() {
            @Override
            public void onMemberClick(int index, final CSRtcUserInfo userInfo) {
                if (userInfo == null) {
                    return;
                }
                if (recorderService == null || !recorderService.isInRoom()) {
                    return;
                }
                if (UserManager.getInstance().getUserId() == userInfo.getUid()) {
                    return;
                }
                Bundle args = new Bundle();
                args.putLong("uid", userInfo.getUid());
                args.putString("nickName", userInfo.getNickName());
                String text = null;
                String cancel = null;
                if (recorderService.isOwner()) {
                    text = getString(R.string.csrec_public_room_gift_kickout);
                    cancel = getString(R.string.csrec_cancel);
                }
                FscConfirmDialog dialog = FscConfirmDialog.newUserDialog(text,
                        cancel, args);
                dialog.setButtonListener(new FscConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick(Bundle bundle) {
                        if (bundle != null) {
                            String nickName = bundle.getString("nickName");
                            // A second confirmation names the user before the kick. Its left
                            // button passes the uid from the bundle to setRoomSeat.
                            FscConfirmDialog dialog = FscConfirmDialog.newTextDialog(
                                    getString(R.string.csrec_fsc_warm_prompt),
                                    getString(R.string.csrec_fsc_prompt_kick_someone, nickName),
                                    getString(R.string.csrec_fsc_prompt_kick),
                                    getString(R.string.csrec_click_incorrect_str),
                                    bundle);
                            dialog.setButtonListener(new FscConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onLeftClick(Bundle bundle) {
                                    long uid = bundle.getLong("uid");
                                    if (recorderService != null) {
                                        recorderService.setRoomSeat(uid);
                                    }
                                }

                                @Override
                                public void onRightClick(Bundle bundle) {

                                }
                            });
                            final FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                            ft2.add(dialog, FRAGMENT_KICK_TIP2);
                            ft2.commitAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onRightClick(Bundle bundle) {

                    }
                });
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, FRAGMENT_KICK_TIP);
                ft.commitAllowingStateLoss();
            }

            @Override
            public void onAddClick(int index, int last) {
                // Only the owner gets the invite-or-lock menu. Other users see a toast saying they
                // are not allowed. Nothing happens before the service is bound.
                if (recorderService != null) {
                    if (recorderService.isOwner()) {
                        // The two entries carry freeId 0 (invite) and 1 (lock), and request id 2.
                        // These must match the switch in onItemClick.
                        ArrayList<RoomRadioVo> addMember = new ArrayList<RoomRadioVo>(RADIO_SIZE);
                        RoomRadioVo item0 = new RoomRadioVo();
                        item0.putInt("freeId", 0);
                        item0.setTitle(getString(R.string.csrec_public_room_invite));
                        item0.setIconRes(R.drawable.csrec_public_room_radio_add_people);
                        addMember.add(item0);

                        RoomRadioVo item1 = new RoomRadioVo();
                        item1.setTitle(getString(R.string.csrec_public_room_lock_free));
                        item1.putInt("freeId", 1);
                        item1.setIconRes(R.drawable.csrec_public_room_radio_lock);
                        addMember.add(item1);

                        RoomRadioDialog dialog = RoomRadioDialog.newInstance(
                                2, true, addMember, true, false);
                        dialog.setItemClickListener(FullScreenChatNewActivity.this);

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(dialog, "freeMember");
                        ft.commitAllowingStateLoss();
                    } else {
                        ToastUtils.showToast(getString(R.string.csrec_fsc_mic_tip_not_admin_lock_free));
                    }
                }
            }

            @Override
            public void onRemoveClick(int index, int last) {
                // The owner's remove action sets the mic count to last + 1. For example, when last
                // is 3 the count becomes 4. Non-owners get the not-admin toast.
                if (recorderService != null) {
                    if (recorderService.isOwner()) {
                        recorderService.setMicCount(last + 1);
                    } else {
                        ToastUtils.showToast(getString(R.string.csrec_fsc_mic_tip_not_admin_lock_free));
                    }
                }
            }
        });

        // Each override calls super first and then reacts. Most UI work is posted to uiHandler, so
        // it runs on the main looper in the order received.
        rtcCallback = new RtcCallback() {

            @Override
            public void onUserKicked(RtcCommon.RtcErrorCode code, long uid, String errorMsg) {
                super.onUserKicked(code, uid, errorMsg);
                // A successful kick is recorded as a system chat line (type -3, subType 4) handed
                // to ContributionManager.
                if (code == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                    ArrayList<DanmuItem> messages = new ArrayList<>(1);
                    DanmuItem item = new DanmuItem();
                    item.type = -3;
                    item.subType = 4;
                    item.title = getString(R.string.csrec_fsc_mic_sys_msg_kick_out);
                    messages.add(item);
                    ContributionManager.getInstance().addMessages(messages);
                }
            }

            @Override
            public void onUserRemoved(RtcCommon.RtcErrorCode code, long uid, String errorMsg) {
                super.onUserRemoved(code, uid, errorMsg);
                if (code == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                    uiHandler.sendEmptyMessage(UI_ACTION_REFRESH_VOICE_ROOM);
                }
            }

            @Override
            public void onConnected() {
                super.onConnected();
                uiHandler.sendEmptyMessage(UI_ACTION_REFRESH_VOICE_ROOM);
            }


            @Override
            public void onDisconnected() {
                super.onDisconnected();
                uiHandler.sendEmptyMessage(UI_ACTION_REFRESH_VOICE_ROOM);
            }

            @Override
            public void onRoomInfoUpdated(CSRtcRoomInfo roomInfo) {
                super.onRoomInfoUpdated(roomInfo);
                uiHandler.sendEmptyMessage(UI_ACTION_REFRESH_VOICE_ROOM);
            }

            @Override
            public void onUserListUpdated(ArrayList<CSRtcUserInfo> userInfos) {
                super.onUserListUpdated(userInfos);
                // The user list travels as msg.obj. The handler case ignores it unless the service
                // is still in a room.
                Message msg = uiHandler.obtainMessage(UI_ACTION_REFRESH_MEMBER);
                msg.obj = userInfos;
                msg.sendToTarget();
            }

            @Override
            public void onMicChanged(RtcCommon.RtcErrorCode errorCode, int seat, String errorMsg) {
                super.onMicChanged(errorCode, seat, errorMsg);
                if (errorCode != RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                    ToastUtils.showToast(errorMsg);
                } else {
                    // Compares the new seat value with the adapter's current limit. With a limit
                    // of 5, seat 6 shows the "free" toast, seat 4 the "lock" toast, and seat 5 no
                    // toast. A refresh follows in every success case.
                    int last = membersAdapter.getMemberLimit();
                    if (seat > last) {
                        ToastUtils.showToast(FullScreenChatNewActivity.this,
                                getString(R.string.csrec_fsc_mic_tip_free),
                                getResources().getColor(R.color.csrec_publicroom_toast_free),
                                Gravity.LEFT | Gravity.TOP,
                                (int) (getResources().getDimension(R.dimen.csrec_publicroom_toast_lock_left)),
                                (int) (getResources().getDimension(R.dimen.csrec_publicroom_toast_lock_top)));
                    } else if (seat < last) {
                        ToastUtils.showToast(FullScreenChatNewActivity.this,
                                getString(R.string.csrec_fsc_mic_tip_lock),
                                getResources().getColor(R.color.csrec_publicroom_toast_lock),
                                Gravity.LEFT | Gravity.TOP,
                                (int) (getResources().getDimension(R.dimen.csrec_publicroom_toast_lock_left)),
                                (int) (getResources().getDimension(R.dimen.csrec_publicroom_toast_lock_top)));
                    }
                    uiHandler.sendEmptyMessage(UI_ACTION_REFRESH_VOICE_ROOM);
                }
            }

            @Override
            public void onMicSlotsUpdated(RtcMicInfo.RtcMicSlot[] micInfos, int error) {
                super.onMicSlotsUpdated(micInfos, error);
                // Slot data travels as msg.obj and is converted to speaking states in the handler.
                Message msg = uiHandler.obtainMessage(UI_ACTION_REFRESH_MIC_SLOT);
                msg.obj = micInfos;
                msg.sendToTarget();
            }

            @Override
            public void onJoinResult(RtcCommon.RtcErrorCode code, CSRtcRoomInfo roomInfo, String errorMsg) {
                super.onJoinResult(code, roomInfo, errorMsg);
                // Both a successful join and a successful leave pass the room info to
                // handleRoomInfo.
                if (code == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                    handleRoomInfo(roomInfo);
                }
            }

            @Override
            public void onRoomLeft(RtcCommon.RtcErrorCode code, CSRtcRoomInfo roomInfo) {
                super.onRoomLeft(code, roomInfo);
                if (code == RtcCommon.RtcErrorCode.CSRtc_Error_NoError) {
                    handleRoomInfo(roomInfo);
                }
            }

            @Override
            public void onGameChanged(RtcCommon.RtcErrorCode code, CSRtcGame game, String errorMsg) {
                super.onGameChanged(code, game, errorMsg);
                // Ignored while finishing, before the service is bound, or when no game is given.
                if (isFinishing() || recorderService == null || game == null) {
                    return;
                }
                // A type 2 game with no group yet turns video on. An enabled game routes audio
                // with true. Otherwise, in RTC mode 1 with the mic live, the route is set to
                // false.
                if (game.type == 2 && recorderService.getQQGroup() == null) {
                    recorderService.enableVideo();
                }
                if (game.enabled == 1) {
                    recorderService.setAudioRoute(true);
                } else if (recorderService.getRtcMode() == 1 && !recorderService.isMicMuted()) {
                    recorderService.setAudioRoute(false);
                }
                // The game check runs 600 ms later, after the immediate refresh below has updated
                // the mic panel whose visibility and enabled state onGameTipCheck reads.
                uiHandler.sendEmptyMessageDelayed(UI_ACTION_GAME_CHECK, 600);
                uiHandler.sendEmptyMessage(UI_ACTION_REFRESH_VOICE_ROOM);
            }

            @Override
            public void onMessagesReceived(List<ImMessage> messages) {
                super.onMessagesReceived(messages);
            }

            @Override
            public void onUserJoined(CSRtcUserInfo userInfo) {
                super.onUserJoined(userInfo);
            }

            @Override
            public void onUserLeft(CSRtcUserInfo userInfo) {
                super.onUserLeft(userInfo);
            }
        };
        imCallback = new ImClientHelper.ImClientCallback() {

            @Override
            public void onInviteResult(int code, String msg) {

            }

            @Override
            public void onApplyResult(int code, String msg) {
            }

            @Override
            public void onMessages(List<DanmuItem> messages) {
                // Only while paused, the first message with type -3 and subType 5 sets the shared
                // record state to 3. Later matches in the same batch are skipped by the break.
                if (paused && messages != null) {
                    for (DanmuItem item : messages) {
                        if (item.type == -3 && item.subType == 5) {
                            RecordStateHolder.getInstance().setState(3);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onShareMessages(List<ImUserShareChatMessage> messages) {
                // A share message re-reads all share messages from the service and shows them in a
                // fresh invite dialog.
                showInviteDialog();
            }

            @Override
            public void onMicApplies(List<ImMicRoomApplyNotifyMessage> messages) {
                // A mic apply only updates the badge count. The applies themselves are read from
                // the service.
                refreshApplyNum();
            }
        };
        giftCallback = new ContributionManager.ContributionListener() {

            @Override
            public void onCoinUpdate(ContributionManager.ContributionUpdate update) {
                // Writes update.count into onlineNumText only when it is positive, so a zero or
                // negative count leaves the previous text.
                if (update.count > 0) {
                    onlineNumText.setText(String.valueOf(update.count));
                }
            }

            @Override
            public void onGiftUpdate(int coins, int progress, GiftLevel currentLevel,
                                     GiftLevel nextLevel) {
                if (coinNumText != null) {
                    coinNumText.setText(String.valueOf(coins));
                }
                // While the petal effect plays, the coin count still updates but the bar and level
                // are left alone, so the running effect is not disturbed. The bar's completion
                // listener refreshes afterwards.
                if (emanateView != null && emanateView.isAnimating()) {
                    return;
                }
                if (nextLevel != null) {
                    // The bar's maximum follows the next level's threshold and is set only when it
                    // differs.
                    int max = giftProgressBar.getMaxProgress();
                    if (nextLevel.value != max) {
                        LogUtils.debug("FullScreenChatActivity", "set Max");
                        giftProgressBar.setMaxProgress(nextLevel.value);
                    }
                    if (nextLevelText != null) {
                        nextLevelText.setText(nextLevel.name);
                    }
                }

                int currentProgress = giftProgressBar.getProgress();
                if (progress != currentProgress) {
                    // The bar is cleared only when it already had progress and the two levels
                    // differ. Because != binds tighter than &, this reads shouldClear & (levels
                    // differ). Example: progress 40 with levels 2 and 3 clears; progress 0 never
                    // clears.
                    boolean shouldClear = currentProgress != 0;
                    if (currentLevel != null && nextLevel != null) {
                        shouldClear = shouldClear & currentLevel.level != nextLevel.level;
                    }
                    giftProgressBar.setProgress(progress, shouldClear);
                    giftProgressBar.setText(String.valueOf(progress));
                }

                // The level icon and name appear only when a current level exists; otherwise the
                // whole gift layout is hidden.
                if (currentLevel != null) {
                    playGiftLayout.setVisibility(View.VISIBLE);
                    giftIcon.loadImage(currentLevel.iconUrl, 0);
                    currentLevelText.setText(currentLevel.name);
                } else {
                    playGiftLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onMessagesAdded(List<DanmuItem> newMessages, int mode) {
                // The adapter receives every batch. Gift messages (type 2) from users with role 1
                // are then queued for the banner.
                messageAdapter.setMessages(newMessages, mode);
                if (newMessages != null) {
                    for (DanmuItem item : newMessages) {
                        if (item.type == 2) {
                            if (item.user != null && item.user.role == 1) {
                                giftQueue.offer(item);
                            }
                        }
                    }
                }
                // Posting ACTION_SHOW_GIFT while a banner is already up does nothing extra: the
                // handler skips it until giftReady is restored.
                if (!giftQueue.isEmpty()) {
                    uiHandler.sendEmptyMessage(ACTION_SHOW_GIFT);
                }
                if (autoScroll) {
                    scrollMsgToBottom();
                }
            }

            @Override
            public void onGiftReceived(GiftLevel currentLevel, List<GiftInfo> gifts) {

                // The animated gif of the current level replaces the static icon, and any received
                // gifts feed the petal effect, which onGiftUpdate then waits for.
                playGiftLayout.setVisibility(View.VISIBLE);
                if (currentLevel != null && giftIcon != null) {
                    giftIcon.loadImage(currentLevel.gifUrl, 0);
                }
                if (gifts != null && gifts.size() > 0) {
                    emanateView.setVisibility(View.VISIBLE);
                    emanateView.addGifts(gifts);
                }
                // The level's energy value is reported as a statistics event only when a level is
                // known.
                if (currentLevel != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("能量值", String.valueOf(currentLevel.value));
                    StatisticsUtils.onEvent(FullScreenChatNewActivity.this, "放炮", null, map);
                }
            }

            @Override
            public void onMessagesReplaced(List<DanmuItem> messages) {
                // A full replacement always scrolls to the end, unlike added batches, which
                // respect autoScroll.
                messageAdapter.setMessages(messages);
                scrollMsgToBottom();
            }
        };

        qqAuthCallback = new QAuthLauncher.QAuthCallback() {
            @Override
            public void onAuthResult(int type, String response) {
                // Codes 9021 and 1101 ask for a fresh authorisation, and any other non-zero code
                // shows the error. Code 0 requests the group URL for the current
                // room, with the room id cast to int.
                if (type == 9021 || type == 1101) {
                    showQqAuthDialog(response);
                } else if (type != 0) {
                    showErrorDialog(response);
                } else {
                    if (recorderService == null || recorderService.getRoomInfo() == null) {
                        return;
                    }
                    QAuthLauncher.getInstance().requestGroupUrl(FullScreenChatNewActivity.this, (int) recorderService.getRoomInfo().getRoomId(), this);
                }
            }

            @Override
            public void onGroupUrlResult(int type, String response, String token) {
                // Uses the same code handling as onAuthResult, after removing the loading dialog.
                // On success, a non-empty token is loaded as a URL in the level web view, and the
                // guide closes in either case.
                DialogUtil.dismissLoading(FullScreenChatNewActivity.this.getSupportFragmentManager());
                if (type == 9021 || type == 1101) {
                    showQqAuthDialog(response);
                } else if (type != 0) {
                    showErrorDialog(response);
                } else {
                    if (!TextUtils.isEmpty(token)) {
                        DialogUtil.showLoading(getSupportFragmentManager(),
                                getString(R.string.load_qq_page));
                        ppLevelWebView.loadUrl(token);
                    }
                    dismissGuide();
                }
            }
        };
        // The room config's "data" object is handed to AnnounceStore. A missing object is ignored;
        // a failure only shows a toast.
        ApiClient.getInstance().fetchRoomConfig(new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    AnnounceStore.getInstance().parse(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtils.showToast(errorMsg);
            }
        });
    }

    /**
     * 底部消息列表滚动到最后一屏
     */
    private void scrollMsgToBottom() {
        // Posted so the scroll runs after the RecyclerView has taken the new items. The guard
        // scrolls only with two or more items: a single item gives 0 > 0 and no scroll.
        msgRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (messageAdapter.getItemCount() - 1 > 0) {
                    msgRecycler.scrollToPosition(messageAdapter.getItemCount() - 1);
                }
            }
        });
    }

    /**
     * Forwards a share message to the service together with rtcCallback. It does nothing before
     * the service is bound.
     */
    public void onUserShare(ImUserShareChatMessage message) {
        if (recorderService != null) {
            recorderService.onUserShareChanged(rtcCallback, message);
        }
    }

    /**
     * Passes a mic application to the service. It is dropped when no service is bound.
     */
    public void onMicApply(ImMicRoomApplyNotifyMessage message) {
        if (recorderService != null) {
            recorderService.onMicApply(message);
        }
    }

    /**
     * Runs when a guide closes or when no guide applies. For game type 1 or 3, or type 2 with
     * subType 0, with at most one user online and RTC started, it opens the invite dialog through
     * the handler, sends any parked invite and disables audio. A null service, room or game stops
     * it early.
     */
    private void checkGuideForGame() {
        if (recorderService == null) {
            return;
        }
        CSRtcRoomInfo room = recorderService.getRoomInfo();
        if (room == null) {
            return;
        }
        CSRtcGame game = room.getGame();
        if (game == null) {
            return;
        }
        if ((game.type == 1 || game.type == 3)
                || (game.type == 2
                && (game.subType == 0))) {
            if (room.getOnlineCount() <= 1 && recorderService.isRtcStarted()) {
                //邀请好友
                uiHandler.sendEmptyMessage(UI_ACTION_HANDLE_MIC_REQUEST);
                flushPendingUid();
                recorderService.disableAudio();
            }
        }
    }

    /**
     * 处理房间对象
     *
     * @param roomInfo 房间对象
     */
    private void handleRoomInfo(CSRtcRoomInfo roomInfo) {
        // Skipped while the activity is finishing. Otherwise the guide and the loading dialog are
        // closed first.
        if (isFinishing()) {
            return;
        }
        guideView.hide();
        DialogUtil.dismissLoading(getSupportFragmentManager());
        // Only a room id above 0 with a bound service shows the mic panel. When in a room that has
        // a group but no open id yet, the group URL is requested and any parked invite sent, then
        // the game's audio route is applied.
        if (roomInfo != null && roomInfo.roomId > 0 && recorderService != null) {
            if (recorderService.isInRoom()) {
                if (recorderService.getQQGroup() != null) {
                    if (TextUtils.isEmpty(QAuthLauncher.getInstance().getOpenId())) {
                        QAuthLauncher.getInstance().requestGroupUrl(this, (int) roomInfo.roomId, null);
                        flushPendingUid();
                    }
                }
                handleGame(roomInfo.game);
            }
            showMicLayout();
        }
    }

    /**
     * 根据游戏设置音频路由
     *
     * @param game 游戏对象
     */
    private void handleGame(CSRtcGame game) {
        // Only an enabled game changes the route. A null or disabled game leaves the route as it
        // is.
        if (game == null) {
            return;
        }
        if (game.enabled == 1) {
            recorderService.setAudioRoute(true);
        }
    }

    /**
     * 发送暂存的连麦邀请
     */
    private void flushPendingUid() {
        // The uid goes through the handler as a boxed Long. pendingUid is reset at once, so one
        // choice sends one invite even if several triggers fire later.
        if (pendingUid > 0) {
            uiHandler.obtainMessage(UI_ACTION_SEND_MIC_INVITE, Long.valueOf(pendingUid)).sendToTarget();
            pendingUid = 0;
        }
    }

    /**
     * 显示麦位连麦页面
     */
    private void showMicLayout() {
        // Expands the mic panel and hides the launch button. refreshMicRoom then fills the panel,
        // and its final refreshLaunchIcon returns early because the panel is now visible.
        micLayout.setVisibility(View.VISIBLE);
        shrinkLayout.setVisibility(View.VISIBLE);
        micLaunchLayout.setVisibility(View.GONE);
        refreshMicRoom();
    }

    /**
     * Updates the collapsed mic button and does nothing while the expanded panel is visible.
     * Outside a room it restores the default icon, hides the capacity and voice views, and stops
     * the voice animation.
     */
    private void refreshLaunchIcon() {
        if (micLayout.getVisibility() == View.VISIBLE) {
            return;
        } else if (recorderService == null || !recorderService.isInRoom()) {
            launchIcon.setImageResource(R.drawable.csrec_fsc_mic_icon_default);
            launchCapacityText.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            Drawable voiceDrawable = voiceLabIcon.getDrawable();
            if (voiceDrawable != null && voiceDrawable instanceof AnimationDrawable) {
                if (((AnimationDrawable) voiceDrawable).isRunning()) {
                    ((AnimationDrawable) voiceDrawable).stop();
                }
            }
            return;
        }
        CSRtcRoomInfo room = recorderService.getRoomInfo();
        if (room == null) {
            return;
        }
        // Shows online count over capacity, for example "2/5" style text from the format string
        // with room values 2 and 5.
        launchCapacityText.setVisibility(View.VISIBLE);
        launchCapacityText.setText(getString(R.string.csrec_fsc_toolbar_mic_capacity, room.getOnlineCount(),
                room.getCapacity()));
        HashMap<Integer, Boolean> states = membersAdapter.getSpeakingStates();
        List<CSRtcUserInfo> userInfos = recorderService.getRoomUsers();
        Set<Integer> keys = states.keySet();
        // Takes the first key in the speaking-state map whose value is true. HashMap iteration
        // order is unspecified, so with two speakers either may be picked.
        int targetSeat = -1;
        for (Integer seat : keys) {
            if (states.get(seat)) {
                targetSeat = seat;
                break;
            }
        }
        String avatarUrl = null;
        // The key is matched against user uids, and only a positive key is looked up. When no user
        // matches, the current user's own avatar is shown and the voice indicators are hidden.
        if (userInfos != null && targetSeat > 0) {
            for (CSRtcUserInfo userInfo : userInfos) {
                if (userInfo.getUid() == targetSeat) {
                    avatarUrl = userInfo.getAvatar();
                    break;
                }
            }
        }
        if (ScreenUtils.isEmptyString(avatarUrl)) {
            launchIcon.loadImage(UserManager.getInstance().getAvatarUrl(), R.drawable.csrec_default_user_icon);
            voiceLayout.setVisibility(View.GONE);
            voiceMuteLabIcon.setVisibility(View.GONE);
            Drawable voiceDrawable = voiceLabIcon.getDrawable();
            if (voiceDrawable != null && voiceDrawable instanceof AnimationDrawable) {
                if (((AnimationDrawable) voiceDrawable).isRunning()) {
                    ((AnimationDrawable) voiceDrawable).stop();
                }
            }
        } else {
            // A matched speaker's avatar is shown with the voice animation running; start is
            // called only if it is not already running.
            launchIcon.loadImage(avatarUrl, R.drawable.csrec_default_user_icon);
            voiceLayout.setVisibility(View.VISIBLE);
            Drawable voiceDrawable = voiceLabIcon.getDrawable();
            if (voiceDrawable != null && voiceDrawable instanceof AnimationDrawable) {
                if (!((AnimationDrawable) voiceDrawable).isRunning()) {
                    ((AnimationDrawable) voiceDrawable).start();
                }
            }
        }
    }

    /**
     * 刷新申请人数
     */
    private void refreshApplyNum() {
        // Worked example: 7 applies shows "7", 120 shows "99+". Without new applies the badge is
        // hidden.
        if (recorderService != null && recorderService.hasNewMicApply()) {
            applyNumText.setVisibility(View.VISIBLE);
            if (recorderService.getMicApplyCount() <= 99) {
                applyNumText.setText(String.valueOf(recorderService.getMicApplyCount()));
            } else {
                applyNumText.setText("99+");
            }
        } else {
            applyNumText.setVisibility(View.GONE);
        }
    }

    /**
     * clear主面板上的浮层
     *
     * @return 是否有被clear
     */
    private boolean hideControlsAnimated() {
        // Cancels the pending auto-hide first, so it cannot fire mid-animation. Layouts become
        // GONE only when their animation ends, so a second call during that time still sees them
        // as visible. The message editor closes through its close button's click branch.
        boolean changed = false;
        uiHandler.removeMessages(ACTION_HIDE_CONTROL_LAYOUT);
        final boolean m1 = liveControlLayout.getVisibility() == View.VISIBLE;
        final boolean m2 = modifyLayout.getVisibility() == View.VISIBLE;
        final boolean m3 = editMsgLayout.getVisibility() == View.VISIBLE;
        if (m1) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.csrec_live_control_bottom_top_anim);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    liveControlLayout.setVisibility(View.GONE);
                }
            });
            liveControlLayout.startAnimation(animation);
        }
        if (m2) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.csrec_live_control_bottom_top_anim);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    modifyLayout.setVisibility(View.GONE);
                }
            });
            modifyLayout.startAnimation(animation);
        }
        if (m3) {
            closeSendMsgButton.performClick();
        }
        changed = m1 || m2 || m3;
        return changed;
    }

    /**
     * 获取弹出更多的抽屉动画
     *
     * @return 窗口的进入动画
     */
    private Animation getPopInAnimation() {
        // Orientation 0 slides the drawer in from the right, any other value from the bottom.
        // getPopOutAnimation mirrors the same choice.
        return AnimationUtils.loadAnimation(this, orientation == 0 ? R.anim.csrec_fsc_top_layer_right_left_anim
                : R.anim.csrec_fsc_top_layer_bottom_top_anim);
    }

    /**
     * 获取弹出更多的抽屉动画
     *
     * @return 窗口的退出动画
     */
    private Animation getPopOutAnimation() {
        return AnimationUtils.loadAnimation(this, orientation == 0 ? R.anim.csrec_fsc_top_layer_left_right_anim
                : R.anim.csrec_fsc_top_layer_top_bottom_anim);
    }

    /**
     * 隐藏弹出层
     *
     * @return 是否有隐藏
     */
    private boolean hideTopLayer() {
        // Both panels may be open at once. Each is animated out and set GONE when its animation
        // ends, and the shared dim layer fades out.
        boolean more = moreView.getVisibility() == View.VISIBLE;
        boolean pp = ppLevelView.getVisibility() == View.VISIBLE;
        if (more) {
            Animation animation = getPopOutAnimation();
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    moreView.setVisibility(View.GONE);
                }
            });
            moreView.startAnimation(animation);
        }
        if (pp) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.csrec_fsc_top_layer_left_right_anim);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    ppLevelView.setVisibility(View.GONE);
                }
            });
            ppLevelView.startAnimation(animation);
        }
        if (more || pp) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.csrec_fsc_top_layer_alpha_hide_anim);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // Restores the background that matches the orientation, because opening the
                    // level panel forces the landscape background whatever the orientation.
                    topLayer.setBackgroundResource(orientation == 0 ?
                            R.drawable.csrec_fsc_top_layer_landscape_bg
                            : R.drawable.csrec_fsc_top_layer_portrait_bg);
                    topLayer.setVisibility(View.GONE);
                }
            });
            topLayer.startAnimation(animation);
        }

        return more || pp;
    }

    /**
     * 弹出礼物条动作
     *
     * @param danmuItem 礼物的聊天消息
     */
    private void showGiftBanner(DanmuItem danmuItem) {
        // The in-animation is loaded once and reused. The message content is parsed into styled
        // text at size 14 in white, then the hide is scheduled after hideDelayMillis. The
        // handler's giftReady flag keeps another banner from starting meanwhile.
        if (giftInAnimation == null) {
            giftInAnimation = AnimationUtils.loadAnimation(this, R.anim.csrec_float_gift_right_to_left_in);
        }
        giftBar.setVisibility(View.VISIBLE);
        Spanny builder = new Spanny();
        SegmentParser.parse(this, builder, danmuItem.content, 14, Color.WHITE,
                tipText);
        tipText.setText(builder);
        giftBar.startAnimation(giftInAnimation);
        uiHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_GIFT_BANNER, hideDelayMillis);
    }

    /**
     * 隐藏礼物条
     */
    private void hideGiftBanner() {
        // The out-animation and its listener are created once. When it ends, the bar is hidden and
        // MESSAGE_RESET_GIFT_BANNER restores giftReady and asks for the next queued gift.
        if (giftOutAnimation == null) {
            giftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.csrec_float_gift_right_to_left_out);
            giftOutAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    giftBar.setVisibility(View.GONE);
                    uiHandler.sendEmptyMessage(MESSAGE_RESET_GIFT_BANNER);

                }
            });
        }
        giftBar.startAnimation(giftOutAnimation);
    }


    /**
     * 停止播放礼物特效
     */
    private void stopGiftEffects() {
        // Called when the live stops successfully. It also cancels the record timer, so no further
        // runnables touch the record button.
        if (emanateView != null) {
            emanateView.stop();
            emanateView.setVisibility(View.GONE);
        }
        uiHandler.removeCallbacks(recordTimeUpdater);
    }

    /**
     * Banner animations, loaded on first use and reused for every later banner.
     */
    private Animation giftInAnimation;
    private Animation giftOutAnimation;
    /**
     * Built on the first showFilterWindow call and reused, so checkbox state survives between
     * openings.
     */
    private PopupWindow msgFilterWindow = null;

    /**
     * 筛选的弹窗
     *
     * @param anchor 筛选按钮
     */
    @TargetApi(19)
    private void showFilterWindow(View anchor) {
        final int paddingHeight = getResources().getDimensionPixelSize(
                R.dimen.csrec_filter_msg_window_height);
        final int marginBottom = getResources().getDimensionPixelSize(
                R.dimen.csrec_filter_msg_window_margin_bottom);
        // The offsets move the popup from below the anchor to above it. With anchor height 40,
        // padding 120 and margin 10, offsetY = -170; with anchor width 60, offsetX = -60 + 30 =
        // -30.
        final int offsetY = -(anchor.getMeasuredHeight() + paddingHeight + marginBottom);
        final int offsetX = -paddingHeight / 2 + anchor.getMeasuredWidth() / 2;
        if (msgFilterWindow == null) {
            final View contentView = LayoutInflater.from(this).inflate(R.layout.csrec_msg_filter_window_layout,
                    null);
            filterCheckBoxes = new HashMap<>();
            msgFilterWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // setAttachedInDecor exists only from API 22, hence the version check.
            if (Build.VERSION.SDK_INT >= 22) {
                msgFilterWindow.setAttachedInDecor(false);
            }
            // A background drawable combined with outside-touchable lets a touch outside the popup
            // dismiss it.
            msgFilterWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            msgFilterWindow.setOutsideTouchable(true);
            msgFilterWindow.showAsDropDown(anchor, offsetX, offsetY, Gravity.TOP);
            final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change rebuilds the whole tag string from every checked box and stores
                    // it in UserManager before refreshing the messages.
                    StringBuffer tags = new StringBuffer();
                    Iterator<CheckBox> iterator = filterCheckBoxes.values().iterator();
                    while (iterator.hasNext()) {
                        CheckBox box = iterator.next();
                        if (box.isChecked()) {
                            tags.append(box.getTag() + "#");
                        }
                    }
                    // Each checked box's tag plus "#" is appended in the map's iteration order,
                    // then the trailing "#" is cut. Example: with only the gift box checked,
                    // "3#-2#" becomes "3#-2". With none checked, lastIndexOf returns -1 and an
                    // empty string is stored.
                    int last = tags.lastIndexOf("#");
                    if (last > 0) {
                        tags.delete(last, tags.length());
                    }
                    UserManager.getInstance().setFilterTags(tags.toString());
                    // Checking any box lights the filter button. It goes dark only when all three
                    // boxes are unchecked.
                    if (isChecked) {
                        filterButton.setFilter(isChecked);
                    } else {
                        CheckBox gift = (CheckBox) contentView.findViewById(R.id.csrec_filter_gift_check);
                        CheckBox sysMsg = (CheckBox) contentView.findViewById(R.id.csrec_filter_sys_msg_check);
                        CheckBox chatMsg = (CheckBox) contentView.findViewById(R.id.csrec_filter_chat_msg_check);
                        if (!gift.isChecked() && !sysMsg.isChecked() && !chatMsg.isChecked()) {
                            filterButton.setFilter(false);
                        }
                    }
                    ContributionManager.getInstance().refreshMessages();
                }
            };
            CheckBox gift = (CheckBox) contentView.findViewById(R.id.csrec_filter_gift_check);
            CheckBox sysMsg = (CheckBox) contentView.findViewById(R.id.csrec_filter_sys_msg_check);
            CheckBox chatMsg = (CheckBox) contentView.findViewById(R.id.csrec_filter_chat_msg_check);
            filterCheckBoxes.put(R.id.csrec_filter_gift_check, gift);
            filterCheckBoxes.put(R.id.csrec_filter_sys_msg_check, sysMsg);
            filterCheckBoxes.put(R.id.csrec_filter_chat_msg_check, chatMsg);

            // Each tag is a "#"-separated list that the listener joins with the other checked
            // tags.
            gift.setTag("3#-2");
            sysMsg.setTag("4#-3#41");
            chatMsg.setTag("6#5#-1");
            gift.setOnCheckedChangeListener(listener);
            sysMsg.setOnCheckedChangeListener(listener);
            chatMsg.setOnCheckedChangeListener(listener);
        } else if (!msgFilterWindow.isShowing()) {
            msgFilterWindow.showAsDropDown(anchor, offsetX, offsetY, Gravity.TOP);
        }
    }

    /**
     * Builds the popup lazily, measuring it with UNSPECIFIED specs so its size is known before it
     * is shown. It then fills the icon and texts for success or failure.
     */
    private void showRecordTip(boolean success) {
        if (filterPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.csrec_online_record_tip_popu, null);
            recordTipIcon = (ImageView) contentView.findViewById(R.id.iv_icon);
            recordTipResult = (TextView) contentView.findViewById(R.id.tv_result);
            recordTipDesc = (TextView) contentView.findViewById(R.id.tv_desc);

            filterPopup = new PopupWindow(this);
            filterPopup.setContentView(contentView);
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            filterPopup.setWidth(contentView.getMeasuredWidth());
            filterPopup.setHeight(contentView.getMeasuredHeight());
            filterPopup.setOutsideTouchable(true);
            filterPopup.setBackgroundDrawable(new ColorDrawable(0));
        }
        if (success) {
            recordTipIcon.setImageResource(R.drawable.csrec_online_record_tip_success);
            recordTipResult.setText(getString(R.string.csrec_online_record_success_tip_0));
            recordTipDesc.setText(getString(R.string.csrec_online_record_success_tip_1));
        } else {
            recordTipIcon.setImageResource(R.drawable.csrec_online_record_tip_failure);
            recordTipResult.setText(getString(R.string.csrec_online_record_failure_tip_0));
            recordTipDesc.setText(getString(R.string.csrec_online_record_failure_tip_1));
        }
        View contentView = filterPopup.getContentView();
        int totalWidth = contentView.getMeasuredWidth();
        int totalHeight = contentView.getMeasuredHeight();
        int anchorWidth = recordButton.getWidth();
        int anchorHeight = recordButton.getHeight();
        // Centres the popup above the record button. A 200x80 popup over a 60x50 button gives x =
        // -100 + 30 = -70 and y = -80 - 50 = -130, lifting it from below the button to just above
        // it.
        int x = -totalWidth / 2 + anchorWidth / 2;
        int y = -totalHeight - anchorHeight;
        filterPopup.showAsDropDown(recordButton, x, y);
    }

    /**
     * 显示连麦邀请弹窗
     */
    private void showInviteDialog() {
        // Skipped while paused, finishing or unbound. Any earlier invite dialog is dismissed first
        // so only one is shown, and a new one appears only when the service holds share messages.
        if (paused || isFinishing() || recorderService == null) {
            return;
        }
        if (micInviteDialog != null) {
            micInviteDialog.dismissAllowingStateLoss();
        }
        List<ImUserShareChatMessage> messages = recorderService.getShareMessages();
        if (messages != null && messages.size() != 0) {
            micInviteDialog = FscMicInviteDialog.newInstance();
            micInviteDialog.setShareMessages(messages);
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(micInviteDialog, FRAGMENT_INVITE_MIC);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * One dispatcher for every view registered with this listener, branching on the view id.
     * Several branches trigger others through performClick.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_bg) {
            // A background tap first closes any open control layer. Only when nothing was open
            // does it slide in the control bar, collapsed, and schedule its auto-hide.
            boolean changed = hideControlsAnimated();
            if (!changed) {
                liveControlLayout.setVisibility(View.VISIBLE);
                openLiveControlButton.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this,
                        R.anim.csrec_live_control_top_bottom_anim);
                liveControlLayout.startAnimation(animation);
                controlLayout.setVisibility(View.GONE);
                uiHandler.sendEmptyMessageDelayed(ACTION_HIDE_CONTROL_LAYOUT,
                        hideDelayMillis);
            }
            // With the camera on and visible, a background tap also asks the camera to focus.
            if (cameraCheckBox.isChecked() && cameraView != null &&
                    cameraView.getVisibility() == View.VISIBLE) {
                cameraView.focus();
            }
        } else if (id == R.id.btn_open_live_control) {
            // Restarts the auto-hide timer, so the expanded controls stay for a full
            // hideDelayMillis.
            uiHandler.removeMessages(ACTION_HIDE_CONTROL_LAYOUT);
            uiHandler.sendEmptyMessageDelayed(ACTION_HIDE_CONTROL_LAYOUT,
                    hideDelayMillis);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.csrec_live_control_bottom_top_anim);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    openLiveControlButton.setVisibility(View.GONE);
                }
            });
            openLiveControlButton.startAnimation(animation);
            controlLayout.setVisibility(View.VISIBLE);
            Animation animation2 = AnimationUtils.loadAnimation(this,
                    R.anim.csrec_live_control_top_bottom_anim);
            controlLayout.startAnimation(animation2);
        } else if (id == R.id.btn_stop_live) {
            if (stoppingLive || isFinishing()) {
                return;
            }
            stoppingLive = true;
            DialogUtil.showLoading(getSupportFragmentManager(),
                    getString(R.string.csrec_disconnect_server));
            // Recording stops locally before the server call. Both outcomes close this activity;
            // success first opens OnlineLiveEndActivity.
            if (recorderService != null) {
                recorderService.stopRecord();
            }
            ApiClient.getInstance().stopLive(UserManager.getInstance().getRoomId(),
                    new ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            DialogUtil.dismissLoading(getSupportFragmentManager());
                            stoppingLive = false;
                            stopGiftEffects();
                            Intent intent = new Intent(FullScreenChatNewActivity.this,
                                    OnlineLiveEndActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            DialogUtil.dismissLoading(getSupportFragmentManager());
                            stoppingLive = false;
                            ToastUtils.showToast(errorMsg);
                            finish();
                        }
                    });
        } else if (id == R.id.tv_edit_msg) {
            // The bottom bar is made INVISIBLE, not GONE, while the editor is open, so it keeps
            // its space.
            editMsgLayout.setVisibility(View.VISIBLE);
            sendMsgEdit.requestFocus();
            bottomLayout.setVisibility(View.INVISIBLE);
            ToastUtils.showKeyboard(sendMsgEdit);
        } else if (id == R.id.btn_close_send_msg) {
            sendMsgEdit.setText(null);
            sendMsgEdit.clearFocus();
            editMsgLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            ToastUtils.hideKeyboard(sendMsgEdit);
        } else if (id == R.id.tv_filter) {
            showFilterWindow(v);
        } else if (id == R.id.tv_privacy) {
            // Flips the button state and posts the new value on RxBus as a RecordPrivacyEvent.
            boolean enabled = privacyButton.isPrivacy();
            privacyButton.setPrivacy(!enabled);
            RxBusHelper.post(new RecordPrivacyEvent(!enabled));
            ClickTracker.getInstance().track(v);
        } else if (id == R.id.tv_record) {
            // Toggles online caching. A running cache that is not yet long enough cannot be
            // stopped and returns before the button refresh. A stop shows the result popup; a
            // failed start shows an error.
            if (recorderService == null) {
                return;
            }
            if (ScreenRecorderService.isCacheOnlineRunning()) {
                if (!ScreenRecorderService.isCacheLongEnough()) {
                    ToastUtils.showToast(getString(R.string.csrec_record_time_cannot_lt_5s));
                    return;
                } else {
                    boolean success = recorderService.stopCacheOnline();
                    showRecordTip(success);
                }
            } else {
                boolean success = recorderService.startCacheOnline();
                if (!success) {
                    ToastUtils.showError(getString(R.string.csrec_start_record_failed));
                }
            }
            updateRecordButton();
        } else if (id == R.id.tv_share) {
            // Sharing is delegated to whoever handles a ShareMessage on RxBus, with this activity
            // as its context.
            ShareMessage message = new ShareMessage();
            message.context = this;
            RxBusHelper.post(message);
        } else if (id == R.id.tv_more) {
            // The more button acts as a toggle: if any top panel was open it only closes it,
            // otherwise it opens the drawer with the dim layer.
            boolean changed = hideTopLayer();
            if (!changed) {
                topLayer.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.VISIBLE);
                Animation popInAnimation = getPopInAnimation();
                moreView.startAnimation(popInAnimation);
                Animation animation = AnimationUtils.loadAnimation(
                        this, R.anim.csrec_fsc_top_layer_alpha_show_anim);
                topLayer.startAnimation(animation);
            }
        } else if (id == R.id.tv_next_pp_level) {
            // Opens the level help page in the side panel. The signed URL is loaded, while the
            // unsigned one is reported to statistics.
            boolean changed = hideTopLayer();
            if (!changed) {
                topLayer.setBackgroundResource(R.drawable.csrec_fsc_top_layer_landscape_bg);
                topLayer.setVisibility(View.VISIBLE);
                ppLevelView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(
                        this, R.anim.csrec_fsc_top_layer_right_left_anim);
                ppLevelView.startAnimation(animation);
                String url = NetworkUtils.signUrl(ApiConfig.baseUrl + "rec-help/bang-guide.htm");
                ppLevelWebView.loadUrl(url);
                Map<String, String> map = new HashMap<>();
                map.put("URL", ApiConfig.baseUrl + "rec-help/bang-guide.htm");
                StatisticsUtils.onEvent(this, "展示网页", null, map);
            }
        } else if (id == R.id.rl_top_layer) {
            hideTopLayer();
        } else if (id == R.id.tv_coin_num) {
            // The contribution list opens only when the coin text is not exactly "0".
            boolean coins = !coinNumText.getText().toString().equals("0");
            if (coins) {
                ContributionListView contribution = new ContributionListView();
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(contribution, FRAGMENT_CONTRIBUTION_LIST);
                ft.commitAllowingStateLoss();
            }
        } else if (id == R.id.tv_online_num) {
            final Intent intent = new Intent(this, AdminManagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (id == R.id.iv_gift) {
            ContributionManager.getInstance().onGiftClick();
        } else if (id == R.id.btn_update_wallpaper) {
            // Offers camera, gallery and delete. Camera and gallery results come back through
            // onActivityResult with request codes 3002 and 9162, both aimed at the screen cache
            // URI.
            SelectPictureDialog pictureDialog = new SelectPictureDialog();
            pictureDialog.setTakePhotoListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pictureDialog.dismissAllowingStateLoss();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            ToastUtils.getScreenCacheUri());
                    try {
                        // A missing camera app is ignored without feedback, while a missing
                        // gallery app below shows a toast.
                        startActivityForResult(intent, 3002);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            });
            pictureDialog.setPickPictureListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pictureDialog.dismissAllowingStateLoss();
                    Uri outputUri = ToastUtils.getScreenCacheUri();
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    try {
                        startActivityForResult(intent, 9162);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToast(FullScreenChatNewActivity.this,
                                getString(R.string.csrec_crop__pick_error));
                    }
                }
            });
            pictureDialog.setDeleteListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pictureDialog.dismissAllowingStateLoss();
                    // The default background is restored only when the cached file was actually
                    // deleted.
                    if (ToastUtils.getScreenCacheFile().delete()) {
                        backgroundView.setImageResource(R.drawable.csrec_full_screen_chat_icon);
                    }
                }
            });
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(pictureDialog, FRAGMENT_SET_BG);
            ft.commitAllowingStateLoss();
        } else if (id == R.id.btn_switch_camera) {
            if (cameraCheckBox.isChecked() && cameraView != null) {
                cameraView.switchCamera();
            }
        } else if (id == R.id.ll_capture) {
            hideTopLayer();
            ClickTracker.getInstance().track(v);
            if (!capturing) {
                capturing = true;
                // The 800 ms delay lets the top layer's hide animation, started above, run before
                // the activity is captured.
                uiHandler.sendEmptyMessageDelayed(ACTION_CAPTURE, 800);
            }
        } else if (id == R.id.ll_live_setting) {
            hideTopLayer();
            modifyLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.csrec_live_control_top_bottom_anim);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    ToastUtils.showKeyboard(modifyNameEdit);
                    // The title is filled and focused after the slide-in animation ends, with the
                    // cursor placed at its end.
                    String roomTitle = UserManager.getInstance().getRoomTitle();
                    modifyNameEdit.setText(roomTitle);
                    modifyNameEdit.setSelection(roomTitle.length());
                    modifyNameEdit.requestFocus();
                }
            });
            modifyLayout.startAnimation(animation);
        } else if (id == R.id.btn_confirm_modify) {
            // Rejects an empty trimmed name or one that already exists, each with a toast.
            // Otherwise the game info's url is sent as the tag, and on success the name and tag
            // are saved locally.
            String name = modifyNameEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                if (ToastUtils.isNameExists(name)) {
                    ToastUtils.showToast(String.format(
                            getString(R.string.csrec_input_in_panel_name_exist), name));
                    return;
                }
                String tag = ToastUtils.getGameInfo(name).url;
                ApiClient.getInstance().updateRoomName(UserManager.getInstance().getRoomId(),
                        name, tag, new ApiCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                ToastUtils.hideKeyboard(modifyNameEdit);
                                hideControlsAnimated();
                                ToastUtils.showToast(getString(R.string.csrec_modify_live_game_name_success));
                                UserManager.getInstance().saveGameInfo(name, tag);
                                Map<String, String> map = new HashMap<>();
                                map.put("游戏", name);
                                StatisticsUtils.onEvent(FullScreenChatNewActivity.this, "修改标签", null, map);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                ToastUtils.showToast(errorMsg);
                            }
                        });
            } else {
                ToastUtils.showToast(getString(R.string.csrec_input_valide_game_name));
            }
        } else if (id == R.id.ll_admin_manager) {
            hideTopLayer();
            // Reuses the online-count branch, which opens AdminManagerActivity.
            onlineNumText.performClick();
        } else if (id == R.id.ll_mic_launch) {
            // Inside a room the panel expands; otherwise a room named after the live title is
            // created, and its join result later shows the panel.
            if (recorderService != null) {
                if (recorderService.isInRoom()) {
                    showMicLayout();
                } else {
                    recorderService.createMicRoom(UserManager.getInstance().getRoomTitle(), rtcCallback);
                }
            }
        } else if (id == R.id.tv_leave) {
            // The wording differs for the owner and a member. Confirming resets the service state,
            // and refreshMicRoom then redraws the panel from the new state.
            if (recorderService != null && recorderService.isInRoom()) {
                String message;
                if (recorderService.isOwner()) {
                    message = getString(R.string.fsc_mic_room_exit_admin);
                } else {
                    message = getString(R.string.csrec_fsc_prompt_leave_room_member);
                }
                FscConfirmDialog dialog = FscConfirmDialog.newTextDialog(
                        getString(R.string.csrec_fsc_warm_prompt), message,
                        getString(R.string.csrec_fsc_prompt_leave_room),
                        getString(R.string.csrec_fsc_prompt_continue), null);
                dialog.setButtonListener(new FscConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick(Bundle bundle) {
                        if (recorderService != null) {
                            recorderService.resetState();
                        }
                        refreshMicRoom();
                    }

                    @Override
                    public void onRightClick(Bundle bundle) {

                    }
                });
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, FRAGMENT_LEAVE_ROOM_TIP);
                ft.commitAllowingStateLoss();
            }
        } else if (id == R.id.ll_invite) {
            if (recorderService != null) {
                final CSRtcRoomInfo info = recorderService.getRoomInfo();
                if (info != null) {
                    // Opening the invite dialog hides the apply badge. The dialog receives the
                    // room id, orientation and apply counter.
                    applyNumText.setVisibility(View.GONE);
                    ClickTracker.getInstance().track(v);
                    FscInviteFriendDialog dialog = FscInviteFriendDialog.newInstance(
                            info.getRoomId(), orientation, recorderService.getMicApplyCounter());
                    dialog.setListener(new FscInviteFriendDialog.OnShareSelectedListener() {
                        @Override
                        public void onShareSelected(View v, String channel) {
                            // The room's share info and the chosen channel travel on RxBus as a
                            // type-4 ShareMessage.
                            ShareInfo2 share = info.getShareInfo();
                            ShareMessage msg = new ShareMessage();
                            msg.type = 4;
                            Bundle args = new Bundle();
                            args.putSerializable("share_info", share);
                            args.putString("platform", channel);
                            msg.extras = args;
                            RxBusHelper.post(msg);
                        }
                    });
                    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialog, FRAGMENT_INVITE_FRIEND);
                    ft.commitAllowingStateLoss();
                }
            }
        } else if (id == R.id.tv_mute) {
            if (recorderService != null && recorderService.isInRoom()) {
                // isMuted holds the state before the toggle, so setAudioRoute(isMuted ? false :
                // true) passes the new muted state: muting sends true, unmuting false. With an
                // enabled game the route is left alone, and with no game no toast appears.
                boolean isMuted = recorderService.isMicMuted();
                recorderService.setMicMuted(!isMuted);
                CSRtcRoomInfo roomInfo = recorderService.getRoomInfo();
                if (roomInfo != null) {
                    CSRtcGame game = roomInfo.game;
                    if (game != null) {
                        if (game.enabled == 1) {
                            showMuteToast(recorderService.isMicMuted());
                        } else {
                            recorderService.setAudioRoute(isMuted ? false : true);
                            showMuteToast(recorderService.isMicMuted());
                        }
                    }
                }
                refreshMicRoom();
            }
        } else if (id == R.id.ll_open) {
            // The guide is dismissed on every tap, even when the checks below stop early.
            dismissGuide();
            if (recorderService == null || !recorderService.isInRoom()) {
                return;
            }
            CSRtcRoomInfo roomInfo = recorderService.getRoomInfo();
            if (roomInfo == null) {
                return;
            }
            CSRtcGame game = roomInfo.getGame();
            if (game == null) {
                return;
            } else if (game.type == 2) {
                if (!ToastUtils.isQQInstalled(this)) {
                    AlertDialogBuilder.create(this)
                            .setTitle(R.string.csrec_fsc_warm_prompt)
                            .setMessage(R.string.fsc_mic_room_qq_not_install)
                            .setPositiveButton(R.string.csrec_public_room_i_know, null).show();
                } else {
                    CSRtcQQGroup group = recorderService.getQQGroup();
                    if (group == null) {
                        // Without a group the user is sent to authorise: directly when already
                        // logged in, otherwise through the account dialog that reports to
                        // qqAuthCallback. The group's join URL is opened only once a group exists.
                        if (UserManager.getInstance().isQQLoggedIn()) {
                            QAuthLauncher.getInstance().requestAuth(this, "recReqQAuthLive");
                        } else {
                            FscQQAccountDialog dialog = new FscQQAccountDialog();
                            dialog.setCallback(qqAuthCallback)
                                    .setReqSource("recReqQAuthLive");
                            final FragmentManager fm = getSupportFragmentManager();
                            dialog.show(fm, FRAGMENT_QQ_AUTH);
                        }
                        return;
                    }
                    String url = group.joinUrl;
                    if (!TextUtils.isEmpty(url)) {

                        DialogUtil.showLoading(getSupportFragmentManager(), getString(R.string.load_qq_page));
                        ppLevelWebView.loadUrl(url);
                    }

                }
            } else if (game.type == 1) {
                // The fixed URL compared here opens DemoDialog instead of the web game.
                if (game.url.equals("https://live.example/404.htm")) {
                    DemoDialog dialog = new DemoDialog();
                    dialog.setOrientation(orientation);
                    FragmentManager fm = getSupportFragmentManager();
                    dialog.show(fm, "");
                } else {
                    Intent intent = new Intent(this, WebGameActivity.class);
                    intent.putExtra("url", game.url);
                    intent.putExtra("gameName", game.name);
                    intent.putExtra("gameId", String.valueOf(game.gameId));
                    intent.putExtra("roomId", String.valueOf(roomInfo.roomId));
                    // Maps the game's orientation to the extra: 0 keeps this screen's orientation,
                    // 1 passes 1, 2 passes 0, and any other value passes no extra.
                    if (recorderService.getRoomInfo().game.orientation == 0) {
                        intent.putExtra("orientation", orientation);
                    } else if (recorderService.getRoomInfo().game.orientation == 1) {
                        intent.putExtra("orientation", 1);
                    } else if (recorderService.getRoomInfo().game.orientation == 2) {
                        intent.putExtra("orientation", 0);
                    }
                    startActivity(intent);
                    // The server is told the game started, with mode 1 and no callback, right
                    // after the game screen is launched.
                    ApiClient.getInstance().startGame(roomInfo.roomId,
                            String.valueOf(game.gameId), game.url,
                            1, null);
                }
            }
        } else if (id == R.id.btn_shrink) {
            // Collapses the panel to the launch button, then redraws that button from the current
            // speaker state.
            micLayout.setVisibility(View.GONE);
            shrinkLayout.setVisibility(View.GONE);
            micLaunchLayout.setVisibility(View.VISIBLE);
            refreshLaunchIcon();
        }
    }

    /**
     * The message toggle switches between FULL and MINI modes and scrolls when expanding. The
     * camera box swaps the camera preview with the wallpaper button and stores the choice through
     * setStopOnExit, which onResumeSync reads back to restore the box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();
        if (id == R.id.cb_msg_toggle) {
            if (isChecked) {
                messageAdapter.setMode(MessageAdapter.DisplayMode.FULL);
                buttonView.setText(getString(R.string.csrec_close_str));
                scrollMsgToBottom();
            } else {
                messageAdapter.setMode(MessageAdapter.DisplayMode.MINI);
                buttonView.setText(getString(R.string.csrec_open_str));
            }
        } else if (id == R.id.cb_camera) {
            if (isChecked) {
                cameraView.setVisibility(View.VISIBLE);
                updateWallpaperButton.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.VISIBLE);

                StatisticsUtils.onEvent(this, "打开内建相机");
            } else {
                cameraView.setVisibility(View.GONE);
                updateWallpaperButton.setVisibility(View.VISIBLE);
                switchCameraButton.setVisibility(View.GONE);
            }
            ScreenRecorderService.setStopOnExit(isChecked);
        }
    }

    /**
     * Removes any queued timer first, so repeated calls do not stack several once-per-second
     * chains. A running cache restarts the timer; otherwise the label is reset.
     */
    private void updateRecordButton() {
        if (recordButton != null && recorderService != null) {
            uiHandler.removeCallbacks(recordTimeUpdater);
            recordButton.setRecord(ScreenRecorderService.isCacheOnlineRunning());
            if (ScreenRecorderService.isCacheOnlineRunning()) {
                uiHandler.post(recordTimeUpdater);
            } else {
                recordButton.setText(getString(R.string.csrec_fsc_toolbar_bottom_record));
            }
        }
    }

    /**
     * Writes the cache duration text onto the record button while online caching runs.
     */
    private class RecordTimeUpdater implements Runnable {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            recordButton.setText(ScreenRecorderService.getCacheDurationText());
            // The updater reschedules itself every 1000 ms. It stops when removeCallbacks is
            // called from updateRecordButton or stopGiftEffects, or once the activity is finishing.
            uiHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Redraws the mic panel from the service. In a room it re-registers rtcCallback. With the
     * panel expanded it updates capacity, rebuilds members when capacity changes, sets the game
     * button by type, and reapplies mute and the apply badge. Outside a room it collapses the
     * panel. refreshLaunchIcon runs last.
     */
    final void refreshMicRoom() {
        if (recorderService != null) {
            if (recorderService.isInRoom()) {
                recorderService.setRtcListener(rtcCallback);
                CSRtcRoomInfo info = recorderService.getRoomInfo();
                if (micLayout.getVisibility() == View.VISIBLE) {
                    if (info != null) {
                        capacityText.setText(getString(
                                R.string.csrec_fsc_toolbar_mic_capacity,
                                info.getOnlineCount(), info.getCapacity()));
                        if (info.getCapacity() != membersAdapter.getMemberLimit()) {
                            List<CSRtcUserInfo> users = recorderService.getRoomUsers();
                            // A copy of the user list is passed, so the adapter does not hold the
                            // service's list. A null list becomes empty.
                            membersAdapter.updateMembers(users != null ? new ArrayList<>(users)
                                    : new ArrayList<CSRtcUserInfo>(), info.getCapacity());
                        }
                        CSRtcQQGroup qqGroup = info.getQqGroup();
                        CSRtcGame game = info.getGame();
                        if (game != null) {
                            if (game.type == 2) {
                                // For type 2 the button is enabled for the owner or when a join
                                // URL exists. Its text depends on ownership and on whether the
                                // service already has a group.
                                openQqLayout.setEnabled(recorderService.isOwner()
                                        || qqGroup != null && !TextUtils.isEmpty(qqGroup.joinUrl));
                                openQqIcon.setVisibility(View.VISIBLE);
                                if (recorderService.getQQGroup() == null) {
                                    if (recorderService.isOwner()) {
                                        openText.setText(R.string.fsc_mic_room_open_qq_ji_huo);
                                    } else {
                                        openText.setText(R.string.fsc_mic_room_open_qq_yong_hu_ji_huo);
                                    }
                                } else {
                                    openText.setText(R.string.fsc_mic_room_open_qq_yi_ji_huo);
                                }
                                openQqLayout.setBackgroundResource(R.drawable.fsc_mic_play_tx_game_bkg);
                            } else if (game.type == 1) {
                                openQqLayout.setEnabled(true);
                                openQqIcon.setVisibility(View.GONE);
                                openText.setText(R.string.fsc_mic_playing_cs_game);
                                openQqLayout.setBackgroundResource(R.drawable.fsc_mic_play_cs_game_bkg);
                            } else {
                                openQqLayout.setEnabled(false);
                                openQqIcon.setVisibility(View.GONE);
                                openText.setText(R.string.gossip);
                                openQqLayout.setBackgroundResource(R.drawable.fsc_mic_play_xl_game_bkg);
                            }
                        }
                    }
                    // Reapplies the service's current mute state together with the game's route
                    // and the seat icons, so the panel and the audio agree after any change.
                    if (recorderService.isMicMuted()) {
                        muteText.setText(getString(R.string.csrec_fsc_mic_mute));
                        muteText.setChecked(true);
                        handleGame(info != null ? info.game : null);
                        recorderService.setMicMuted(true);
                        membersAdapter.setAllMuted(true);
                    } else {
                        muteText.setText(getString(R.string.csrec_fsc_mic_listen));
                        muteText.setChecked(false);
                        recorderService.setMicMuted(false);
                        handleGame(info != null ? info.game : null);
                        membersAdapter.setAllMuted(false);
                    }
                    refreshApplyNum();
                }
            } else {
                micLayout.setVisibility(View.GONE);
                shrinkLayout.setVisibility(View.GONE);
                micLaunchLayout.setVisibility(View.VISIBLE);
                dismissGuide();
            }
        }
        refreshLaunchIcon();
    }

    private void showMuteToast(boolean isMuted) {
        String msg = null;
        if (isMuted) {
            msg = getString(R.string.csrec_fsc_mic_mute_toast);
        } else {
            msg = getString(R.string.csrec_fsc_mic_listen_toast);
        }
        // Landscape anchors the toast to the top left, portrait to the top right, each with its
        // own offset resources.
        if (orientation == landscapeValue) {
            ToastUtils.showToast(this, msg,
                    getResources().getColor(R.color.csrec_black_80),
                    Gravity.LEFT | Gravity.TOP,
                    (int) getResources().getDimension(R.dimen.csrec_publicroom_toast_mute_left),
                    (int) getResources().getDimension(R.dimen.csrec_publicroom_toast_mute_top));
        } else {
            ToastUtils.showToast(this, msg,
                    getResources().getColor(R.color.csrec_black_80),
                    Gravity.RIGHT | Gravity.TOP,
                    (int) getResources().getDimension(R.dimen.csrec_publicroom_toast_mute_right),
                    (int) getResources().getDimension(R.dimen.csrec_publicroom_toast_lock_top));
        }
    }

    /**
     * The filter button lights when any filter type is stored, restoring its look after resume.
     */
    private void refreshFilterState() {
        Set<Integer> types = UserManager.getInstance().getFilterSet();
        filterButton.setFilter(!types.isEmpty());
    }

    /**
     * Handles the seat menu from onAddClick (request id 2). freeId 1 locks a seat by setting the
     * mic count to capacity minus one, for example 5 to 4; freeId 0 opens the invite dialog
     * through the handler.
     */
    @Override
    public void onItemClick(int requestId, View itemView, RoomRadioVo vo) {
        switch (requestId) {
            case 2:
                int freeId = (Integer) vo.getExtra("freeId");
                if (freeId == 1) {
                    if (recorderService != null) {
                        CSRtcRoomInfo roomInfo = recorderService.getRoomInfo();
                        if (roomInfo != null) {
                            recorderService.setMicCount(roomInfo.getCapacity() - 1);
                        }
                    }
                } else if (freeId == 0) {
                    uiHandler.sendEmptyMessage(UI_ACTION_HANDLE_MIC_REQUEST);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop ties the service connection to visibility.
        // The float view is hidden while this screen is visible and shown again when it stops.
        bindService(new Intent(this, ScreenRecorderService.class), recorderConnection, BIND_AUTO_CREATE);
        RxBusHelper.post(new EventMessage<>("hide_float_view_action"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(recorderConnection);
        RxBusHelper.post(new EventMessage<>("show_float_view_action"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Any record-result popup is dismissed when leaving the foreground.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        // The camera preview is hidden while paused. onResumeSync shows it again when the
        // stop-on-exit flag is set.
        if (cameraCheckBox != null && cameraCheckBox.isChecked()) {
            cameraView.setVisibility(View.GONE);
        }
    }

    /**
     * 界面恢复时同步录制状态与消息
     */
    private void onResumeSync() {
        // Before inflation there are no views to sync. The deferred onConfigurationChanged path
        // calls this again later.
        if (!contentInflated) {
            return;
        }
        paused = false;
        if (privacyButton != null) {
            if (ScreenRecorderService.getInstance() != null) {
                ScreenRecorderService service = ScreenRecorderService.getInstance();
                privacyButton.setPrivacy(ScreenRecorderService.isPrivacyOn());
            }
        }
        if (cameraCheckBox != null) {
            // The stop-on-exit flag doubles as the stored camera state, so the checkbox and
            // preview follow it.
            cameraCheckBox.setChecked(ScreenRecorderService.isStopOnExit());
            if (ScreenRecorderService.isStopOnExit()) {
                cameraView.setVisibility(View.VISIBLE);
            } else {
                cameraView.setVisibility(View.GONE);
            }
        }
        ArrayList<DanmuItem> messages = ContributionManager.getInstance().getMessages();
        if (messageAdapter != null) {
            // The adapter is reset to ContributionManager's full message list and scrolled to the
            // end.
            messageAdapter.setMessages(messages);
            scrollMsgToBottom();
        }
        updateRecordButton();
        refreshMicRoom();
        refreshFilterState();
        DialogUtil.bindInput(this, sendMsgEdit);
        ContributionManager.getInstance().setRoomId(UserManager.getInstance().getRoomId());
        // The listener is set before refresh, so the refreshed totals reach giftCallback.
        ContributionManager.getInstance().setListener(giftCallback);
        ContributionManager.getInstance().refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeSync();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the top layer, then the control layers. Only when nothing was open
        // does it move the task to the background instead of finishing the activity.
        boolean changed = hideTopLayer();
        if (!changed) {
            changed = hideControlsAnimated();
        }
        if (!changed) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 9162) {
                //从相册获取到了照片
                if (data.getData() != null) {
                    Uri uri = ToastUtils.getScreenCacheUri();
                    // Fresco caches by URI, and the new picture reuses the same cache URI, so the
                    // old entry is evicted before reloading. The gallery image is first copied
                    // there by saveImage.
                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);
                    ToastUtils.saveImage(this, data.getData());
                    backgroundView.loadImage(ToastUtils.getScreenCacheUri().toString(), 0, 0, 0);
                }
            } else if (requestCode == 3002) {
                //直接拍摄到了照片
                Uri uri = ToastUtils.getScreenCacheUri();
                // The camera already wrote to the cache URI through EXTRA_OUTPUT, so only eviction
                // and reload are needed.
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);
                backgroundView.loadImage(ToastUtils.getScreenCacheUri().toString(), 0, 0, 0);
            }
        }
    }

    /**
     * A finished sync clicks the stop button, so it runs the same stop flow, including the
     * stoppingLive guard.
     */
    private ScreenRecorderService.SyncCallback recorderListener = new ScreenRecorderService.SyncCallback() {
        @Override
        public void onSyncFile(String fileName) {
        }

        @Override
        public void onSyncStopped(int error, String fileName, long startLocal,
                                  long startRemote, long pausedDuration, long duration) {
            if (stopLiveButton != null) {
                stopLiveButton.performClick();
            }
        }
    };

    private ServiceConnection recorderConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the sync and IM callbacks on the service. When the service is not
            // recording, the activity finishes; otherwise stored share messages may open the
            // invite dialog.
            recorderService = ((ScreenRecorderService.LocalBinder)service).getService();
            recorderService.setSyncCallback(recorderListener);
            recorderService.setFloatListener(imCallback);
            if (!recorderService.isRecording()) {
                Log.e("FullScreenChatActivity",
                        "FullScreenChatActivity.ServiceConnection : ScreenRecorderService is not running");
                finish();
            } else {
                showInviteDialog();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service process goes away, so later null checks skip service calls.
            recorderService = null;
        }
    };

    /**
     * 提示重新进行QQ授权的弹窗
     *
     * @param onlineNumText 提示信息(为空时展示默认的QQ验证错误)
     */
    private void showQqAuthDialog(String onlineNumText) {
        // Offers re-authorisation. An empty message falls back to the default server-failure
        // string.
        AlertDialogBuilder.create(FullScreenChatNewActivity.this)
                .setPositiveButton(R.string.fsc_mic_room_qq_auth_again,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                QAuthLauncher.getInstance().requestAuth(
                                        FullScreenChatNewActivity.this,
                                        "recReqQAuthLive");
                            }
                        })
                .setNegativeButton(R.string.csrec_negativ_str, null)
                .setMessage(TextUtils.isEmpty(onlineNumText) ?
                        getResources().getString(R.string.fsc_mic_room_qq_auth_from_server_failure)
                        : onlineNumText).show();
    }

    /**
     * 显示错误的QQ验证信息
     *
     * @param onlineNumText qq错误信息(默认展示QQ信息验证错误)
     */
    protected void showErrorDialog(String onlineNumText) {
        // Shows a single-button error. An empty message falls back to the same default failure
        // string.
        AlertDialogBuilder.create(FullScreenChatNewActivity.this)
                .setPositiveButton(R.string.done, null)
                .setMessage(TextUtils.isEmpty(onlineNumText) ?
                        getResources().getString(R.string.fsc_mic_room_qq_auth_from_server_failure)
                        : onlineNumText).show();
    }

    /**
     * Runs 600 ms after a game change and exits unless the room has a game of type 1 or 2. Type 2
     * with non-zero subType, video on and an enabled button shows the group guide. Type 1 with
     * audio on shows the game guide. Other cases go straight to checkGuideForGame.
     */
    private void onGameTipCheck() {
        if (recorderService == null) {
            return;
        }
        final CSRtcRoomInfo roomInfo = recorderService.getRoomInfo();
        CSRtcGame game = null;
        if (roomInfo == null || (game = roomInfo.getGame()) == null ||
                (game.type != 2 && game.type != 1)) {
            return;
        }
        if (game.type == 2 && game.subType != 0
                && recorderService.isVideoEnabled() && openQqLayout.isEnabled()) {
            if (micLayout.getVisibility() == View.VISIBLE) {
                // Posted to the button's queue so it runs after pending layout work. The room is
                // rechecked inside because it may have changed by then.
                openQqLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recorderService == null || !recorderService.isInRoom()) {
                            return;
                        } else {
                            recorderService.disableVideo();
                        }
                        int tipDrawable,
                                tipWidth,
                                tipHeight;
                        boolean hasTarget;
                        if (recorderService.isOwner()) {
                            if (orientation == landscapeValue) {
                                tipDrawable = R.drawable.fsc_mic_room_dui_zhang_tip_qq_land;
                                tipWidth = R.dimen.fsc_mic_admin_qq_tip_land_width;
                                tipHeight = R.dimen.fsc_mic_admin_qq_tip_land_height;
                            } else {
                                tipDrawable = R.drawable.fsc_mic_room_dui_zhang_tip_qq_port;
                                tipWidth = R.dimen.fsc_mic_admin_qq_tip_port_width;
                                tipHeight = R.dimen.fsc_mic_admin_qq_tip_port_height;
                            }
                            // For the owner, hasTarget is whether a group exists; members always
                            // count as having one. It decides whether a touch dismisses the guide,
                            // whether the tip animation hides or plays, and whether the backdrop
                            // is transparent or dimmed.
                            hasTarget = recorderService.getQQGroup() != null;
                        } else {
                            hasTarget = true;
                            if (orientation == landscapeValue) {
                                tipDrawable = R.drawable.fsc_mic_room_yong_hu_tip_qq_land;
                                tipWidth = R.dimen.fsc_mic_member_qq_tip_land_width;
                                tipHeight = R.dimen.fsc_mic_member_qq_tip_land_height;
                            } else {
                                tipDrawable = R.drawable.fsc_mic_room_yong_hu_tip_qq_port;
                                tipWidth = R.dimen.fsc_mic_member_qq_tip_port_width;
                                tipHeight = R.dimen.fsc_mic_member_qq_tip_port_height;
                            }
                        }
                        // The X offset resource is picked by orientation, and a uniform padding is
                        // applied around the animated anchor.
                        final int tipOffsetX = orientation == landscapeValue ?
                                R.dimen.fsc_mic_tip_qq_offset_land_x
                                : R.dimen.fsc_mic_tip_qq_offset_port_x;
                        int padding = getResources()
                                .getDimensionPixelSize(R.dimen.fsc_mic_qq_tip_anim_padding);
                        final int[] animPadding = new int[]{padding, padding, padding, padding};
                        guideView.appendGuide(1, openQqLayout, tipDrawable,
                                new GuideView.LayoutOptions()
                                        .setGravity(Gravity.LEFT | Gravity.BOTTOM)
                                        .setTipWidth(tipWidth)
                                        .setTipHeight(tipHeight)
                                        .setOffsetX(tipOffsetX))
                                .appendAnchorAttach(1, R.id.iv_tip_anim,
                                        1, animPadding)
                                .setDismissOnTouch(hasTarget)
                                .setOnAnchorClickListener(new GuideView.OnAnchorClickListener() {
                                    @Override
                                    public void onAnchorClick(GuideView view, int targetId, GuideView.AnchorInfo anchorInfo) {
                                        openQqLayout.performClick();
                                        view.dismiss();
                                    }
                                })
                                .setOnStateChangeListener(new GuideView.OnStateChangeListener() {
                                    @Override
                                    public void onStateChanged(int state, GuideView view) {
                                        if (isFinishing()) {
                                            return;
                                        }
                                        // State 2 hands over to checkGuideForGame. State 1 either
                                        // hides the tip animation or plays it, depending on
                                        // hasTarget.
                                        if (state == 2) {
                                            checkGuideForGame();
                                        } else if (state == 1) {
                                            View tipView = findViewById(R.id.iv_tip_anim);
                                            if (hasTarget) {
                                                tipView.setVisibility(View.INVISIBLE);
                                            } else {
                                                Animation animation = AnimationUtils.loadAnimation(
                                                        FullScreenChatNewActivity.this,
                                                        R.anim.csrec_guide_tx_game_tip);
                                                tipView.clearAnimation();
                                                tipView.startAnimation(animation);
                                            }
                                        }
                                    }
                                });
                        if (hasTarget) {
                            guideView.setBackgroundColorRes(R.color.transparent);
                        } else {
                            guideView.setBackgroundColorRes(R.color.csrec_black_50);
                        }
                        guideView.show();
                    }
                });
            }
        } else if (game.type == 1 && recorderService.isAudioEnabled()) {
            if (micLayout.getVisibility() == View.VISIBLE) {
                openQqLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // The animated tip from the group guide is stopped and hidden, since this
                        // guide does not use it.
                        View tipView = findViewById(R.id.iv_tip_anim);
                        tipView.clearAnimation();
                        tipView.setVisibility(View.GONE);
                        guideView.appendGuide(2, openQqLayout,
                                R.drawable.fsc_mic_room_tip_miroro,
                                new GuideView.LayoutOptions()
                                        .setGravity(Gravity.LEFT | Gravity.BOTTOM)
                                        .setTipWidth(R.dimen.fsc_mic_tip_miroro_width)
                                        .setTipHeight(R.dimen.fsc_mic_tip_miroro_height)
                                        .setOffsetX(R.dimen.fsc_mic_tip_miroro_offset_x))
                                .setBackgroundColorRes(android.R.color.transparent)
                                .setDismissOnTouch(true)
                                .setOnAnchorClickListener(new GuideView.OnAnchorClickListener() {
                                    @Override
                                    public void onAnchorClick(GuideView view, int targetId, GuideView.AnchorInfo anchorInfo) {
                                        openQqLayout.performClick();
                                        view.dismiss();
                                    }
                                })
                                .setOnStateChangeListener(new GuideView.OnStateChangeListener() {
                                    @Override
                                    public void onStateChanged(int state, GuideView view) {
                                        if (isFinishing()) {
                                            return;
                                        }
                                        if (state == 2) {
                                            checkGuideForGame();
                                        }
                                    }
                                })
                                .show();
                    }
                });
                // The camera is disabled straight after posting, before the guide appears.
                recorderService.setCameraEnabled(false);
            }
        } else {
            checkGuideForGame();
        }
    }

    /**
     * Safe to call before inflation; the null check covers a missing guide view.
     */
    final void dismissGuide() {
        if (guideView != null) {
            guideView.hide();
        }
    }

    /**
     * Holds the activity weakly, so queued or delayed messages do not keep a destroyed activity
     * reachable. Every message is dropped once the activity is gone or finishing.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<FullScreenChatNewActivity> activityRef;
        /**
         * True when no banner is on screen. ACTION_SHOW_GIFT clears it and
         * MESSAGE_RESET_GIFT_BANNER sets it back, so banners show strictly one after another.
         */
        private boolean giftReady = true;

        public MessageHandler(FullScreenChatNewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final FullScreenChatNewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case ACTION_HIDE_CONTROL_LAYOUT: {
                    activity.hideControlsAnimated();
                    break;
                }
                case ACTION_CAPTURE: {
                    // A failed capture only shows a toast. A successful one is sent to the service
                    // if it is bound, and capturing is cleared either way.
                    Bitmap bitmap = ImageUtils.captureActivity(activity);
                    if (bitmap == null) {
                        ToastUtils.showToast(activity.getString(R.string.csrec_screen_capture_failed));
                    } else {
                        if (activity.recorderService != null) {
                            activity.recorderService.sendScreenshot(bitmap);
                        }
                    }
                    activity.capturing = false;
                    break;
                }
                case ACTION_SHOW_GIFT: {
                    LinkedBlockingQueue<DanmuItem> giftQueue = activity.giftQueue;
                    // Polls one gift only when the previous banner has fully left. Extra posts
                    // while busy fall through without effect.
                    if (giftQueue != null && !giftQueue.isEmpty() && giftReady) {
                        giftReady = false;
                        activity.showGiftBanner(giftQueue.poll());
                    }
                    break;
                }
                case MESSAGE_HIDE_GIFT_BANNER: {
                    activity.hideGiftBanner();
                    break;
                }
                case MESSAGE_RESET_GIFT_BANNER: {
                    // Sending first still works, because the new message is handled after this one
                    // returns, by which time giftReady is true again.
                    sendEmptyMessage(ACTION_SHOW_GIFT);
                    giftReady = true;
                    break;
                }
                case UI_ACTION_REFRESH_VOICE_ROOM: {
                    activity.refreshMicRoom();
                    break;
                }
                case UI_ACTION_REFRESH_MEMBER: {
                    ArrayList<CSRtcUserInfo> users = (ArrayList<CSRtcUserInfo>) msg.obj;
                    // Returning here behaves like break: the list is dropped when no room is
                    // active.
                    if (activity.recorderService == null || !activity.recorderService.isInRoom()) {
                        return;
                    }
                    activity.membersAdapter.setMembers(users);
                    break;
                }
                case UI_ACTION_REFRESH_MIC_SLOT: {
                    RtcMicInfo.RtcMicSlot[] slots = (RtcMicInfo.RtcMicSlot[]) msg.obj;
                    boolean detailed = activity.micLayout.getVisibility() == View.VISIBLE;
                    CSRtcEngine.IntPair[] speakers = null;
                    if (slots != null) {
                        // Each slot becomes an IntPair of uid (cast to int) and volume for the
                        // adapter's speaking-state update. A null array passes null.
                        speakers = new CSRtcEngine.IntPair[slots.length];
                        for (int i = 0; i < slots.length; i++) {
                            speakers[i] = new CSRtcEngine.IntPair();
                            speakers[i].first = (int) slots[i].uid;
                            speakers[i].second = slots[i].volume;
                        }
                    }
                    activity.membersAdapter.updateSpeakingStates(speakers);
                    // The launch icon shows the speaker's avatar only while the panel is
                    // collapsed, so it is refreshed only then.
                    if (!detailed) {
                        activity.refreshLaunchIcon();
                    }
                    break;
                }
                case UI_ACTION_SEND_MIC_INVITE: {
                    // The uid arrives boxed as a Long from flushPendingUid. The invite is dropped
                    // if the room was left in the meantime.
                    long invitedUid = (Long) msg.obj;
                    if (activity.recorderService == null || !activity.recorderService.isInRoom()) {
                        return;
                    }
                    activity.recorderService.sendMicInvite(invitedUid);
                    break;
                }
                case UI_ACTION_HANDLE_MIC_REQUEST: {
                    // Simulating a click reuses the ll_invite branch of onClick, which opens the
                    // invite dialog.
                    View inviteView = activity.findViewById(R.id.ll_invite);
                    if (inviteView != null) {
                        inviteView.performClick();
                    }
                    break;
                }
                case UI_ACTION_GAME_CHECK: {
                    // Delayed by 600 ms from onGameChanged, so the panel refresh queued at the
                    // same time has already run.
                    activity.onGameTipCheck();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
