/*
 * Runs the floating overlay of a live room during screen recording. It manages three windows: a
 * small draggable ball, an expandable panel and a gift bar, all added through the window manager.
 * Tapping the ball hides it and opens the panel with its button menu. The side icon then collapses
 * the menu or returns to the ball, and a tap on the toolbar opens a chat list with an input box.
 * Chat data comes from a room listener that is registered each time the panel is added and cleared
 * in hidePanel; it feeds both the list adapter and the one-line preview. Tips, tip expiry and chat
 * auto-scroll all go through the inherited handler as message codes 2, 1 and 3, and the button
 * states mirror static flags held by the recorder service.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.event.ShareParams;
import tv.miroro.record.event.RecordPrivacyEvent;
import tv.miroro.record.net.GiftRankManager;
import tv.miroro.record.net.RecordApi;
import tv.miroro.record.net.ResultCallback;
import tv.miroro.record.customview.view.MultiStateButton;
import tv.miroro.record.customview.view.StrokeTextView;
import tv.miroro.record.datastruct.BangInfo;
import tv.miroro.record.datastruct.ChatMessage;
import tv.miroro.record.datastruct.OnlineRecordEvent;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.ClickUtils;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.record.utils.DialogUtil;
import tv.miroro.zues.bus.RxBusHelper;
import tv.miroro.zues.toolkit.richtext.MessageSegment;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import com.jalvebex.miroro.widget.spanny.Spanny;

/**
 * 直播间悬浮窗口控制器
 */

public class RecordFloatingWindow extends BaseFloatingWindow implements View.OnClickListener {
    /**
     * Eagerly created single instance; the constructor is private, so every caller shares this one
     * object and its view state.
     */
    private static RecordFloatingWindow instance = new RecordFloatingWindow();

    public static RecordFloatingWindow getInstance() {
        return instance;
    }

    /**
     * Five seconds, used both to compute tipExpireTime and as the delay of the expiry message, so
     * each shown tip lives at least this long.
     */
    private final int tipDuration = 5 * 1000;
    private PopupWindow tipPopup;
    private ImageView tipIcon;
    private StrokeTextView tipText;
    /**
     * Absolute expiry time of the current tip. Message 1 dismisses only if the clock has reached
     * this, so a newer tip outlives an older pending expiry: tips at t=0 and t=3000 give expiry
     * 8000, so the message arriving at 5000 leaves the tip up.
     */
    private long tipExpireTime;
    /**
     * The side icon that is currently visible on the panel, set by updateIconSide and used as the
     * tip anchor while the panel is shown.
     */
    private View anchorView;

    private final int stateCollapsed = 1;
    private final int stateMenu = 2;
    private final int stateMsg = 3;

    /**
     * Screen position of the visible side icon minus topOffset; when the panel folds back to the
     * ball, the ball is placed here.
     */
    private Point anchorPoint = new Point();
    /**
     * Set by both touch listeners while a finger moves; displayTip does nothing while it is true.
     */
    private boolean isDragging = false;
    private CheckBox arrowCheckBox;
    private LinearLayout toolbarLayout;
    private View divider;
    private TextView lastMsgText;
    /*--------工具栏 数据-------*/
    private int collapsedWidth;
    private int collapsedHeight;
    /**
     * Gap between the ball's edge and the panel's edge, used when converting a ball position into
     * a panel position in onClick.
     */
    private int iconMargin;
    private int touchDownRawX;
    private int touchDownRawY;
    /**
     * Set in showBall to a third of the ball's smaller side; it stays zero until the ball has been
     * inflated.
     */
    private int touchSlop = 0;
    private long touchDownTime = 0;
    /**
     * A touch counts as a click when up comes less than 180 ms after down, whatever the distance
     * moved.
     */
    private final long clickTimeout = 180;

    /**
     * Touch handling for the ball. A move beyond touchSlop places the window at finger minus
     * ballOffsetX/ballOffsetY. Release clamps x to the screen and may turn the touch into a click.
     * It returns true for every event, so clicks only come from the explicit performClick below.
     */
    private View.OnTouchListener toolbarTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A tip is positioned relative to the ball, so it is closed as soon as a touch
                    // starts rather than left at the old spot.
                    dismissTip();
                    touchDownTime = System.currentTimeMillis();
                    touchDownRawX = (int) event.getRawX();
                    touchDownRawY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    isDragging = true;
                    int xMove = (int) event.getRawX();
                    int yMove = (int) event.getRawY();
                    // Movement is ignored until the finger leaves the slop square around the down
                    // point; after that every move repositions the ball. isDragging is set even
                    // for moves inside the slop.
                    if (Math.abs(xMove - touchDownRawX) >= touchSlop || Math.abs(yMove - touchDownRawY) >= touchSlop) {
                        ballParams.x = xMove - ballOffsetX;
                        ballParams.y = yMove - ballOffsetY;
                        windowManager.updateViewLayout(ballView, ballParams);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isDragging = false;

                    // Only x is clamped. ballOffsetX is half the measured width, so the limit is
                    // screen width minus the ball width: a 1080-wide screen and a 120-wide ball
                    // give at most 960.
                    if (ballParams.x < 0) {
                        ballParams.x = 0;
                    } else if (ballParams.x >= screenSize.x - ballOffsetX * 2) {
                        ballParams.x = screenSize.x - ballOffsetX * 2;
                    }
                    windowManager.updateViewLayout(ballView, ballParams);

                    // Click detection uses time only, so a fast flick shorter than clickTimeout
                    // also opens the panel. Views that are not clickable never get the click.
                    if ((System.currentTimeMillis() - touchDownTime) < clickTimeout && v.isClickable()) {
                        v.performClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    private FloatingGiftBarView giftBar;
    private WindowManager.LayoutParams giftBarParams;
    private GiftRankManager.GiftRankListener chatRoomListener;
    private EditText msgEditText;
    private ImageView ivIconLeft;
    private ImageView ivIconRight;
    private MultiStateButton msgButton;
    private MultiStateButton recordButton;
    private MultiStateButton privacyButton;
    private MultiStateButton muteButton;
    private MultiStateButton cameraButton;
    private LinearLayout menuLayout;
    private int menuHeight;
    private Point dragStartPoint = new Point();
    /**
     * Touch handling for the toolbar and both side icons. It drags the whole panel by the finger's
     * offset from the down point, added to the panel position saved at down. There is no slop and
     * no clamping; release re-picks the icon side and may fire a click.
     */
    private View.OnTouchListener iconTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dismissTip();
                    touchDownTime = System.currentTimeMillis();
                    touchDownRawX = (int) event.getRawX();
                    touchDownRawY = (int) event.getRawY();
                    // Saves the panel position at touch start so each move adds the total offset
                    // to a fixed origin instead of accumulating deltas.
                    dragStartPoint.x = panelParams.x;
                    dragStartPoint.y = panelParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isDragging = true;
                    int xOffset = (int) (event.getRawX() - touchDownRawX);
                    int yOffset = (int) (event.getRawY() - touchDownRawY);
                    panelParams.x = xOffset + dragStartPoint.x;
                    panelParams.y = yOffset + dragStartPoint.y;
                    windowManager.updateViewLayout(panelView, panelParams);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isDragging = false;

                    // After a drop the panel may have crossed the screen midpoint, so the icon,
                    // background and tip anchor are recomputed.
                    updateIconSide();

                    if ((System.currentTimeMillis() - touchDownTime) < clickTimeout && v.isClickable()) {
                        v.performClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    private LinearLayout msgLayout;
    private RecyclerView msgRecyclerView;
    private ChatMsgAdapter chatAdapter;
    private int msgListHeight;
    private ScreenRecorderService recorderService;
    private FloatingCameraView cameraHelper = null;

    /**
     * Click handling for the menu buttons, dispatched by view id. Each toggle button keeps its
     * state in its own selected flag and, for most, also in a flag or event on the service side.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btn_home) {
                // Returning to the live screen is delegated to the service through an intent
                // action; the panel itself is left as is.
                Intent intent = new Intent(appContext, ScreenRecorderService.class);
                intent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_LIVE");
                appContext.startService(intent);

            } else if (i == R.id.btn_msg_show) {
                // Toggling message display also decides whether the toolbar is clickable, so
                // tapping the bar opens the chat list only while messages are shown. The flag is
                // stored on the service, and the preview is redrawn to match.
                msgButton.setSelected(!msgButton.isSelected());
                toolbarLayout.setClickable(msgButton.isSelected());
                ScreenRecorderService.setMsgShow(msgButton.isSelected());
                refreshLastMessage();

            } else if (i == R.id.btn_online_record) {
                // Stopping a recording is refused with a toast while the service says the cache is
                // not long enough. Otherwise an event with the new state is posted; starting also
                // starts the one-second label timer, and stopping removes the timer and restores
                // the label text.
                boolean isOnRecord = recordButton.isSelected();
                ClickUtils.getInstance().temporarilyDisableClick(v);
                if (isOnRecord && !ScreenRecorderService.isCacheLongEnough()) {
                    CommonUtils.showCustomToast(appContext.getString(R.string.csrec_record_time_cannot_lt_5s));
                } else {
                    boolean flagRecord = !isOnRecord;
                    RxBusHelper.post2(new OnlineRecordEvent(flagRecord));
                    if (flagRecord) {
                        recordButton.setSelected(true);
                        handler.post(recordTimer);
                    } else {
                        handler.removeCallbacks(recordTimer);
                        recordButton.setSelected(false);
                        recordButton.setText(appContext.getString(R.string.csrec_fsc_toolbar_bottom_record));
                    }
                }

            } else if (i == R.id.btn_privacy) {
                ClickUtils.getInstance().temporarilyDisableClick(v);
                // The new privacy state is posted as an event; refreshButtonStates later reads the
                // service's flag back into the button.
                boolean selected = !privacyButton.isSelected();
                privacyButton.setSelected(selected);
                RxBusHelper.post2(new RecordPrivacyEvent(selected));

            } else if (i == R.id.btn_mute) {
                // Without a service reference the mute tap does nothing and the button keeps its
                // state.
                if (recorderService != null) {
                    boolean selected = !muteButton.isSelected();
                    recorderService.setMute(selected);
                    muteButton.setSelected(selected);
                }

            } else if (i == R.id.btn_camera) {
                // The camera view is created lazily. If show() returns false, a permission dialog
                // appears and the instance is dropped, so the next tap starts with a new one. The
                // button and the service flag are set only on success.
                if (!cameraButton.isSelected()) {
                    if (cameraHelper == null) {
                        cameraHelper = new FloatingCameraView(appContext);
                    }
                    if (!cameraHelper.show()) {
                        DialogUtil.showDialog(appContext, appContext.getString(R.string.csrec_check_camera_privilege));
                        cameraHelper = null;
                    } else {
                        cameraButton.setSelected(true);
                        ScreenRecorderService.setCameraOpen(true);
                    }
                    //悬浮相机点击事件日志数据
                    com.tendcloud.tenddata.TCAgent.onEvent(appContext, "打开悬浮相机");

                } else {
                    // Closing always clears the button and the service flag, even when no camera
                    // view exists.
                    cameraButton.setSelected(false);
                    ScreenRecorderService.setCameraOpen(false);
                    if (cameraHelper != null) {
                        cameraHelper.hide();
                        cameraHelper = null;
                    }
                }
            } else if (i == R.id.btn_capture) {
                // Clicking the left icon first runs the icon branch of onClick, folding the menu
                // (or going back to the ball when messages are off) before the capture intent goes
                // to the service.
                ivIconLeft.performClick();
                Intent intent = new Intent(appContext, ScreenRecorderService.class);
                intent.setAction("com.jalvebex.miroro.FLOAT_SCREEN_CAPTURE");
                appContext.startService(intent);

            } else if (i == R.id.btn_share) {
                // Folds the menu the same way, then posts share parameters carrying the room id
                // and fixed platform and type codes.
                ivIconLeft.performClick();
                ShareParams shareParams = new ShareParams(appContext, v);
                String platform = "1";
                shareParams.platformType = platform;
                shareParams.shareId = String.valueOf(ShaPreUtil.getInstance().getRoomId());
                shareParams.type = "5";
                RxBusHelper.post2(shareParams);
            }

        }
    };
    /**
     * Text colors resolved once in init. nameColor is the default text color of every chat line
     * and preview.
     */
    private int nameColor;
    private int chatUserColor;
    private int myMsgColor;
    private int broadcastColor;
    /**
     * Color of the sender's nickname in gift messages, both in the preview and in the list.
     */
    private String defaultNameColorHex = "#8cadb6";
    /**
     * A single runnable instance, so removeCallbacks can always find and cancel the one scheduled
     * chain.
     */
    private RecordTimerTask recordTimer = new RecordTimerTask();

    private RecordFloatingWindow() {

    }

    /**
     * Resolves the chat colors once after the base setup has made appContext available.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        chatUserColor = appContext.getResources().getColor(R.color.csrec_float_chat_room_user_color);
        nameColor = Color.parseColor("#a0ffffff");
        myMsgColor = appContext.getResources().getColor(R.color.csrec_float_chat_room_my_msg_color);
        broadcastColor = appContext.getResources().getColor(R.color.csrec_float_broadcast_color);
    }

    /**
     * Stores the service when the caller is one. It inflates and measures the ball only on first
     * use, then adds it only if not already shown, so repeated calls do not add the view twice.
     */
    @Override
    public void showBall(Context context) {
        super.showBall(context);
        if (context instanceof ScreenRecorderService) {
            recorderService = (ScreenRecorderService) context;
        }
        if (ballView == null) {
            ballView = LayoutInflater.from(appContext).inflate(R.layout.csrec_floating_window_layout, null);
            ballView.setOnTouchListener(toolbarTouchListener);
            ballView.setOnClickListener(this);

            // Measuring with unspecified specs gives the ball's natural size before it is
            // attached, which the offsets and slop below need.
            ballView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int viewWidth = ballView.getMeasuredWidth();
            int viewHeight = ballView.getMeasuredHeight();
            // On first inflation, half the height is added to whatever ballOffsetY already holds,
            // and ballOffsetX becomes half the width; the drag code subtracts these from the
            // finger position.
            ballOffsetY = ballOffsetY + viewHeight / 2;
            ballOffsetX = viewWidth / 2;
            touchSlop = Math.min(viewWidth, viewHeight) / 3;
        }
        if (!isBallShown()) {
            windowManager.addView(ballView, ballParams);
            ballShown = true;
        }


    }

    /**
     * Builds the panel on first use and picks every size from largeMode at that moment only; later
     * changes to largeMode do not rebuild it. Each time the panel is added it starts collapsed,
     * loads the stored messages, registers the listener and starts the room. Afterwards the
     * preview, the icon side and the camera state are refreshed.
     */
    @Override
    public void showPanel(Context context) {
        super.showPanel(context);
        if (context instanceof ScreenRecorderService) {
            recorderService = (ScreenRecorderService) context;
        }
        if (panelView == null) {
            int layoutId = largeMode ? R.layout.csrec_float_online_window_large : R.layout.csrec_float_online_window;
            panelView = LayoutInflater.from(context).inflate(layoutId, null);
            //工具栏初始化 start
            toolbarLayout = (LinearLayout) panelView.findViewById(R.id.ll_toolbar);
            toolbarLayout.setOnTouchListener(iconTouchListener);
            toolbarLayout.setOnClickListener(this);
            lastMsgText = (TextView) panelView.findViewById(R.id.tv_last_msg);
            lastMsgText.setText(context.getString(R.string.csrec_float_online_default_text));
            divider = panelView.findViewById(R.id.diver);
            arrowCheckBox = (CheckBox) panelView.findViewById(R.id.cb_arrow);
            arrowCheckBox.setChecked(false);
            collapsedWidth = CommonUtils.dpToPx(largeMode ? 315.0F : 240.0F, context.getResources());
            collapsedHeight = CommonUtils.dpToPx(largeMode ? 40.0F : 35.0F, context.getResources());
            iconMargin = CommonUtils.dpToPx(largeMode ? 10.0F : 5.0F, context.getResources());
            //工具栏初始化 end
            //菜单初始化  start
            menuLayout = (LinearLayout) panelView.findViewById(R.id.ll_menu);
            ivIconLeft = (ImageView) panelView.findViewById(R.id.iv_icon_left);
            ivIconRight = (ImageView) panelView.findViewById(R.id.iv_icon_right);
            ivIconLeft.setOnClickListener(this);
            ivIconRight.setOnClickListener(this);
            ivIconLeft.setOnTouchListener(iconTouchListener);
            ivIconRight.setOnTouchListener(iconTouchListener);

            panelView.findViewById(R.id.btn_home).setOnClickListener(buttonClickListener);
            msgButton = (MultiStateButton) panelView.findViewById(R.id.btn_msg_show);
            msgButton.setOnClickListener(buttonClickListener);
            msgButton.setSelected(ScreenRecorderService.isMsgShow());
            // Same rule as the message toggle: the toolbar accepts clicks only while message
            // display is on.
            toolbarLayout.setClickable(msgButton.isSelected());
            recordButton = (MultiStateButton) panelView.findViewById(R.id.btn_online_record);
            recordButton.setOnClickListener(buttonClickListener);
            privacyButton = (MultiStateButton) panelView.findViewById(R.id.btn_privacy);
            privacyButton.setOnClickListener(buttonClickListener);
            muteButton = (MultiStateButton) panelView.findViewById(R.id.btn_mute);
            muteButton.setOnClickListener(buttonClickListener);
            cameraButton = (MultiStateButton) panelView.findViewById(R.id.btn_camera);
            cameraButton.setOnClickListener(buttonClickListener);
            panelView.findViewById(R.id.btn_capture).setOnClickListener(buttonClickListener);
            panelView.findViewById(R.id.btn_share).setOnClickListener(buttonClickListener);

            menuHeight = CommonUtils.dpToPx(largeMode ? 188.0F : 155.0F, context.getResources());
            menuLayout.setVisibility(View.GONE);
            //菜单初始化  end
            //消息栏初始化 start
            msgLayout = (LinearLayout) panelView.findViewById(R.id.ll_msg);
            msgRecyclerView = (RecyclerView) panelView.findViewById(R.id.rv_msg);
            msgEditText = (EditText) panelView.findViewById(R.id.edit_msg);
            // The keyboard's send action is routed to the send button, so both paths go through
            // onClick's btn_send branch.
            msgEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        panelView.findViewById(R.id.btn_send).performClick();
                        return true;
                    }
                    return false;
                }
            });
            panelView.findViewById(R.id.btn_send).setOnClickListener(this);
            msgRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            chatAdapter = new ChatMsgAdapter();
            msgRecyclerView.setAdapter(chatAdapter);
            msgListHeight = CommonUtils.dpToPx(largeMode ? 275.0F : 210.0F, context.getResources());
            // The chat list and divider start hidden; only the collapsed bar is visible until the
            // menu or chat is opened.
            msgLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            //消息栏初始化 end

            panelParams.width = collapsedWidth;

            // Room listener. The online count replaces the arrow checkbox text only when it is
            // positive. Appended messages go to the adapter and the preview, scroll the list to
            // the end only when it is visible and idle, and those of type 2 with barrageStyle 1
            // are also handed to the gift bar.
            chatRoomListener = new GiftRankManager.GiftRankListener() {
                @Override
                public void onStatusUpdated(GiftRankManager.RoomStatus status) {
                    if (status.onlineCount > 0) {
                        RecordFloatingWindow.this.arrowCheckBox.setText(RecordFloatingWindow.this.appContext.getString(R.string.csrec_current_person_num, String.valueOf(status.onlineCount)));
                    }
                }

                @Override
                public void onRankUpdated(int type, int rank, BangInfo elec, BangInfo diamond) {

                }

                @Override
                public void onMessagesAppended(List<ChatMessage> messages, int removedCount) {
                    if (messages != null) {
                        RecordFloatingWindow.this.chatAdapter.appendMessages(messages, removedCount);
                        RecordFloatingWindow.this.refreshLastMessage();

                        // Auto-scroll is skipped while the list is hidden or moving, so a user
                        // reading older lines is not pulled to the bottom.
                        if (isMsgVisible() && msgRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            int count = RecordFloatingWindow.this.chatAdapter.getItemCount();
                            if (count > 0) {
                                msgRecyclerView.smoothScrollToPosition(count - 1);
                            }
                        }

                        for (ChatMessage msg : messages) {
                            if (msg != null && msg.type == 2 && msg.metaInfo != null && msg.metaInfo.barrageStyle == 1) {
                                RecordFloatingWindow.this.giftBar.addGiftMessage(msg);
                            }
                        }
                    }
                }

                @Override
                public void onGiftsLoaded(BangInfo bangInfo, List<GiftInfo> gifts) {

                }

                @Override
                public void onMessagesLoaded(List<ChatMessage> messages) {

                }
            };

            // The gift bar is a separate window added once, together with the panel's first build,
            // and sized from a third of the screen height.
            giftBar = new FloatingGiftBarView(appContext);
            giftBarParams = giftBar.createLayoutParams(screenSize.y / 3);
            windowManager.addView(giftBar, giftBarParams);

        }
        if (!isPanelShown()) {
            // Every time the panel is re-added it starts at collapsed height, whatever height it
            // had before it was hidden.
            panelParams.height = collapsedHeight;
            windowManager.addView(panelView, panelParams);
            panelShown = true;
            // Existing messages are loaded before the listener is set, so the list starts complete
            // and appends continue from there.
            chatAdapter.setMessages(GiftRankManager.getInstance().getMessages());
            GiftRankManager.getInstance().setListener(chatRoomListener);
            GiftRankManager.getInstance().startRoom(ShaPreUtil.getInstance().getRoomId());
        }

        refreshLastMessage();
        updateIconSide();
        // If the service says the camera is open but the button is not selected, or the reverse, a
        // click runs the camera branch to bring the two back in line.
        if (ScreenRecorderService.isCameraOpen() != cameraButton.isSelected()) {
            cameraButton.performClick();
        }

    }

    /**
     * Moves whichever window is shown to the left edge at topOffset and rebuilds the gift bar
     * layout for the new screen height, disabling the bar during the update.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);

        if (isPanelShown()) {
            panelParams.y = topOffset;
            panelParams.x = 0;
            windowManager.updateViewLayout(panelView, panelParams);
            updateIconSide();
        }
        if (isBallShown()) {
            ballParams.y = topOffset;
            ballParams.x = 0;
            windowManager.updateViewLayout(ballView, ballParams);
        }
        if (giftBar != null) {
            giftBar.setBarEnabled(false);
            giftBarParams = giftBar.createLayoutParams(screenSize.y / 3);
            windowManager.updateViewLayout(giftBar, giftBarParams);
            giftBar.setBarEnabled(true);
        }
    }

    /**
     * Stops polling, drops the listener and stops the record timer only when the panel is actually
     * shown, then lets the base class remove it.
     */
    @Override
    public void hidePanel() {
        if (isPanelShown()) {
            GiftRankManager.getInstance().stopPolling();
            GiftRankManager.getInstance().setListener(null);
            handler.removeCallbacks(recordTimer);
        }

        super.hidePanel();
    }

    /**
     * Besides the base cleanup, closes the tip, hides the camera, removes the gift bar window and
     * clears every pending handler message, including tip expiry and scroll requests.
     */
    @Override
    public void release() {
        super.release();
        dismissTip();
        recorderService = null;
        if (cameraHelper != null) {
            cameraHelper.hide();
            cameraHelper = null;
        }
        if (giftBar != null) {
            windowManager.removeView(giftBar);
            giftBar = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Tells the anchor how many mic applies wait, as a tip beside the window.
     */
    public void onMicApplyChanged() {
        // The tip appears only when the service reports a new apply; the current count is
        // formatted into the text.
        if (recorderService != null && recorderService.hasNewMicApply()) {
            showTip(false, appContext.getString(R.string.csrec_float_mic_apply_tip, recorderService.getMicApplyCounter()));
        }
    }

    public void dismissTip() {
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
    }

    /**
     * Hands the flag and text to the handler as message 2 in an Object array; handleMessage
     * unpacks them in the same order and calls displayTip.
     */
    public void showTip(boolean isCaptureCountDown, String text) {
        Message msg = handler.obtainMessage(2);
        Object[] params = new Object[]{isCaptureCountDown, text};
        msg.obj = params;
        msg.sendToTarget();
    }

    /**
     * Shows or moves the tip popup next to the ball or the panel's visible icon, then restarts its
     * five-second expiry. Nothing happens while dragging or when neither window is shown.
     */
    private void displayTip(boolean isCaptureCountDown, String text) {
        if (!isDragging && (isBallShown() || isPanelShown())) {
            // The popup is built once with a transparent background, no animation and, on API 22
            // and later, not attached in the decor; later tips only change icon, text and
            // position.
            if (tipPopup == null) {
                View tipView = LayoutInflater.from(appContext).inflate(R.layout.csrec_float_online_tip_popu_window, null);
                tipPopup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tipPopup.setBackgroundDrawable(new ColorDrawable(appContext.getResources().getColor(android.R.color.transparent)));
                tipPopup.setOutsideTouchable(false);
                tipPopup.setAnimationStyle(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    tipPopup.setAttachedInDecor(false);
                }

                tipIcon = (ImageView) tipView.findViewById(R.id.iv_tip);
                tipText = (StrokeTextView) tipView.findViewById(R.id.tv_tip);

                tipText.setStrokeEnabled(true);
                tipText.setStrokeWidth(2.0F);
                tipText.setStrokeColor(Color.parseColor("#4c000000"));
            }

            // Countdown tips show the icon and start its animation when it is an
            // AnimationDrawable; other tips hide it and stop the animation.
            if (isCaptureCountDown) {
                tipIcon.setVisibility(View.VISIBLE);
                Drawable drawable = tipIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            } else {
                tipIcon.setVisibility(View.GONE);
                Drawable drawable = tipIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
            }
            tipText.setText(text);
            // 显示悬浮窗口控制栏 弹出tip
            if (isBallShown()) {
                // For showAsDropDown the popup top lies at anchor bottom plus yOff. A yOff of
                // minus (height + 5 dp) therefore puts the top 5 dp above the ball's top.
                int[] location = new int[2];
                ballView.getLocationOnScreen(location);
                int xTip;

                int window_right_x = screenSize.x / 2;
                int yOff = -(ballView.getMeasuredHeight() + CommonUtils.dpToPx(5.0F, appContext.getResources()));
                // On the left half the tip starts 2 dp right of the ball. On the right half it
                // shifts left by the text width, and 10 dp more for the countdown icon, so it ends
                // near the ball's left edge. For example, text 200 px wide gives xTip = -200, or
                // -(200 + 10 dp) for a countdown.
                if (window_right_x > location[0]) {
                    xTip = ballView.getMeasuredWidth() + CommonUtils.dpToPx(2.0F, appContext.getResources());
                } else {

                    float txtWidth = tipText.getPaint().measureText(text);
                    int offset = 0;
                    if (isCaptureCountDown) {
                        offset -= CommonUtils.dpToPx(10.0F, appContext.getResources());
                    }
                    xTip = (int) (offset - txtWidth);
                }

                // An already visible popup is moved with update, so consecutive tips do not stack.
                if (tipPopup.isShowing()) {
                    tipPopup.update(ballView, xTip, yOff, -1, -1);
                } else {
                    tipPopup.showAsDropDown(ballView, xTip, yOff);
                }
            } else if (isPanelShown() && anchorView != null) {

                {
                    // Panel tips use a larger gap (15 or 10 dp) both above the icon and, on the
                    // right side, before the text.
                    int xdp = largeMode ? 15 : 10;
                    int xpx = CommonUtils.dpToPx(xdp, appContext.getResources());
                    int yOff = -(anchorView.getMeasuredHeight() + xpx);

                    int xTip;
                    if (anchorView == ivIconLeft) {
                        xTip = anchorView.getMeasuredWidth() + CommonUtils.dpToPx(5.0F, appContext.getResources());
                    } else {
                        float txtWidth = tipText.getPaint().measureText(text);
                        int offset = 0;
                        if (isCaptureCountDown) {
                            offset -= CommonUtils.dpToPx(10.0F, appContext.getResources());
                        }
                        xTip = (int) (offset - (xpx + txtWidth));

                    }
                    if (tipPopup.isShowing()) {
                        tipPopup.update(anchorView, xTip, yOff, -1, -1);
                    } else {
                        tipPopup.showAsDropDown(anchorView, xTip, yOff);
                    }
                }
            }

            // Each display pushes the expiry forward and queues a fresh message 1; older pending
            // messages then find the time not reached and do nothing.
            tipExpireTime = System.currentTimeMillis() + tipDuration;
            handler.sendEmptyMessageDelayed(1, tipDuration);

        }
    }

    /**
     * Dispatches the handler codes: 1 dismisses the tip once its time has passed, 2 displays a
     * queued tip, and 3 scrolls the chat list to the last item if it is visible and idle.
     */
    @Override
    public void handleMessage(int msgWhat, Object obj) {
        super.handleMessage(msgWhat, obj);

        if (msgWhat == 1) {
            if (System.currentTimeMillis() >= tipExpireTime) {
                dismissTip();
            }
        } else if (msgWhat == 2) {
            Object[] params = (Object[]) obj;
            displayTip((boolean) params[0], (String) params[1]);
        } else if (msgWhat == 3) {
            //start msg post-delay
            if (isMsgVisible() && msgRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                int itemCount = this.chatAdapter.getItemCount();
                if (itemCount > 0) {
                    msgRecyclerView.smoothScrollToPosition(itemCount - 1);
                }
            }
        }
    }

    private boolean isMenuVisible() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isMsgVisible() {
        return msgLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true before the panel exists, so message display counts as on until msgButton has
     * been inflated.
     */
    private boolean isMsgSelected() {
        return msgButton == null ? true : msgButton.isSelected();
    }

    /**
     * Fills the one-line bar. With messages off it shows default text and hides the arrow. With
     * the chat list open it shows a prompt with the arrow checked. Otherwise it renders the newest
     * message by type, with the same rules as bindHolder, and limits parsed content to 12 or 11 by
     * largeMode.
     */
    private void refreshLastMessage() {
        if (isPanelShown()) {
            // The color is reset on every call because the type 6 branch overrides it.
            lastMsgText.setTextColor(nameColor);
            if (!isMsgSelected()) {
                arrowCheckBox.setVisibility(View.GONE);
                lastMsgText.setText(appContext.getString(R.string.csrec_float_online_default_text));

            } else if (isMsgVisible()) {
                arrowCheckBox.setVisibility(View.VISIBLE);
                arrowCheckBox.setChecked(true);
                lastMsgText.setText(appContext.getString(R.string.csrec_talk));

            } else {
                arrowCheckBox.setVisibility(View.VISIBLE);
                arrowCheckBox.setChecked(false);
                ChatMessage lastMsg = chatAdapter.getLastItem();
                if (lastMsg == null) {
                    lastMsgText.setText(appContext.getString(R.string.csrec_talk));

                } else if (lastMsg.type == 3) {
                    //礼物消息
                    ArrayList<MessageSegment> segments = new ArrayList<>(4);

                    // A gift line is built from the nickname in the default hex color, the
                    // content, the gift icon and, if combo is positive, a count segment.
                    MessageSegment nameSeg = new MessageSegment();
                    nameSeg.text = lastMsg.nickname + " ";
                    nameSeg.color = Color.parseColor(defaultNameColorHex);
                    nameSeg.type = 1;
                    segments.add(nameSeg);

                    MessageSegment contentSeg = new MessageSegment();
                    contentSeg.text = lastMsg.content;
                    segments.add(contentSeg);
                    MessageSegment roleSeg = new MessageSegment();
                    roleSeg.type = 2;
                    roleSeg.image = lastMsg.metaInfo.giftIcon;

                    segments.add(roleSeg);
                    if (lastMsg.metaInfo.combo > 0) {
                        MessageSegment countSeg = new MessageSegment();
                        countSeg.type = 4;
                        countSeg.count = lastMsg.metaInfo.combo;
                        segments.add(countSeg);
                    }
                    int limit = largeMode ? 12 : 11;
                    Spanny sbuilder = new Spanny();
                    SegmentParser.parse(appContext, sbuilder, segments, limit, nameColor, lastMsgText);
                    lastMsgText.setText(sbuilder);

                } else if (lastMsg.type == 4
                        || lastMsg.type == 41) {
                    //弹幕消息

                    lastMsgText.setText(lastMsg.content);

                } else if (lastMsg.type == 2) {
                    {
                        //广播消息
                        Drawable drawable = appContext.getResources().getDrawable(R.drawable.csrec_float_default_broadcast_icon);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        ImageSpan imageSpan = new ImageSpan(drawable, android.text.style.ImageSpan.ALIGN_BASELINE);
                        // The first of the two spaces carries the broadcast icon and the second
                        // separates it from the text, so the colored span starts at index 2.
                        SpannableStringBuilder vipName = new SpannableStringBuilder("  ");
                        vipName.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        int start = vipName.length();
                        vipName.append(lastMsg.content);
                        vipName.setSpan(new ForegroundColorSpan(broadcastColor), start, vipName.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        lastMsgText.setText(vipName);
                    }

                } else if (lastMsg.type == 21) {
                    // 图文混排消息，使用加强方法渲染

                    Spanny sbuilder = new Spanny();
                    SegmentParser.parse(appContext, sbuilder, lastMsg.contentSegments
                            , (largeMode ? 12 : 11), nameColor, lastMsgText);
                    lastMsgText.setText(sbuilder);
                } else if (lastMsg.type == 6) {
                    //主播消息
                    lastMsgText.setTextColor(myMsgColor);
                    lastMsgText.setText(lastMsg.content);
                } else {
                    //普通用户消息
                    String msg = lastMsg.nickname + " " + lastMsg.content;
                    SpannableStringBuilder sb = new SpannableStringBuilder(msg);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(chatUserColor);
                    // Only the nickname is colored; the content after it keeps the default text
                    // color.
                    sb.setSpan(fcs, 0, lastMsg.nickname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    lastMsgText.setText(sb);
                }
            }
        }
    }

    /**
     * Matches the record button to the service's cache state. It removes the timer before posting
     * so only one one-second chain ever runs.
     */
    private void refreshRecordButton() {
        if (ScreenRecorderService.isCacheOnlineRunning()) {
            recordButton.setSelected(true);
            // 避免重复投递计时任务
            handler.removeCallbacks(recordTimer);
            handler.post(recordTimer);
        } else {
            handler.removeCallbacks(recordTimer);
            recordButton.setSelected(false);
            recordButton.setText(appContext.getString(R.string.csrec_fsc_toolbar_bottom_record));
        }
    }

    /**
     * Syncs the menu buttons from service state each time the menu opens. Mute is visible only
     * while recording; with no service reference it is left untouched.
     */
    private void refreshButtonStates() {
        refreshRecordButton();
        privacyButton.setSelected(ScreenRecorderService.isPrivacyOn());
        cameraButton.setSelected(ScreenRecorderService.isCameraOpen());

        if (recorderService != null) {
            boolean recording = recorderService.isRecording();
            muteButton.setVisibility(recording ? View.VISIBLE : View.GONE);
            if (recording) {
                muteButton.setSelected(recorderService.isMute());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the ball replaces it with the panel at the same spot and opens the menu at
        // once.
        if (v == ballView) {

            // 点击悬浮条切换到工具栏

            // 调整工具栏位置。
            int[] outLocation = new int[2];
            ballView.getLocationOnScreen(outLocation);
            panelParams.x = outLocation[0];
            int window_right_x = screenSize.x / 2;
            // If the panel's center would fall on the right half, it is aligned so its right edge
            // sits iconMargin beyond the ball's right edge. Example: screen 1080, collapsedWidth
            // 480, ball x 900, ballOffsetX 60, margin 10: 900 + 240 > 540, so x = 900 - 480 + 130
            // = 550.
            if ((panelParams.x + collapsedWidth / 2) > window_right_x) {

                panelParams.x = panelParams.x - collapsedWidth + (iconMargin + ballOffsetX * 2);
            } else {
                panelParams.x = panelParams.x - iconMargin;

            }
            // The ball's screen y is converted to window coordinates by removing topOffset,
            // matching how anchorPoint is stored.
            panelParams.y = outLocation[1] - topOffset;
            hideBall();
            showPanel(appContext);


            // showPanel has just set the collapsed height, so the height is raised here to include
            // the menu before it becomes visible.
            panelParams.height = collapsedHeight + menuHeight;
            menuLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            windowManager.updateViewLayout(panelView, panelParams);
            refreshButtonStates();

        } else {
            int id = v.getId();
            // Side icon click. An open chat is closed and the panel made non-focusable again. The
            // menu then toggles; with the chat closed first the menu was hidden, so that case ends
            // with the menu open.
            if (id == R.id.iv_icon_left || id == R.id.iv_icon_right) {

                if (isPanelShown()) {

                    if (isMsgVisible()) {
                        msgLayout.setVisibility(View.GONE);
                        panelParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    }
                    if (isMenuVisible()) {
                        // Closing the menu with messages off folds back to the ball at
                        // anchorPoint; with messages on, only the menu collapses and the bar shows
                        // the preview.
                        if (!isMsgSelected()) {
                            //折叠悬浮窗口
                            hidePanel();

                            showBall(appContext);

                            ballParams.x = anchorPoint.x;
                            ballParams.y = anchorPoint.y;

                            windowManager.updateViewLayout(ballView, ballParams);

                        } else {
                            panelParams.height = collapsedHeight;
                            menuLayout.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            windowManager.updateViewLayout(panelView, panelParams);
                            refreshLastMessage();
                        }
                    } else {
                        panelParams.height = collapsedHeight + menuHeight;
                        menuLayout.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        windowManager.updateViewLayout(panelView, panelParams);
                        refreshLastMessage();

                        refreshButtonStates();
                    }
                }
            } else if (id == R.id.ll_toolbar) {
                // Toolbar click, reached only while messages are on. It hides the menu and toggles
                // the chat list, resizing the panel and redrawing the preview.
                if (isPanelShown()) {
                    menuLayout.setVisibility(View.GONE);

                    if (msgLayout.getVisibility() != View.VISIBLE) {
                        msgLayout.setVisibility(View.VISIBLE);
                        panelParams.height = collapsedHeight + msgListHeight;
                        divider.setVisibility(View.VISIBLE);
                        //可得到焦点，以便输入消息
                        panelParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                        handler.sendEmptyMessageDelayed(3, 500);

                    } else {
                        panelParams.height = collapsedHeight;
                        msgLayout.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        //不可得到焦点
                        panelParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    }

                    windowManager.updateViewLayout(panelView, panelParams);
                    refreshLastMessage();
                }
            } else if (id == R.id.btn_send) {
                // Whitespace-only input is refused with a toast. The request carries the untrimmed
                // text, the box is cleared only on success, and the keyboard is hidden without
                // waiting for the result.
                ClickUtils.getInstance().temporarilyDisableClick(v);
                String content = msgEditText.getText().toString();
                if (!TextUtils.isEmpty(content.trim())) {
                    RecordApi.getInstance().sendChatMessage(ShaPreUtil.getInstance().getRoomId(), content, new ResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            msgEditText.setText("");
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            CommonUtils.showCustomToast(errorMsg);
                        }
                    });
                    CommonUtils.hideKeyboard(msgEditText);
                } else {
                    CommonUtils.showCustomToast(appContext.getString(R.string.csrec_reply_comment_not_empty));
                }

            }

        }

    }

    /**
     * Chooses the icon side from the panel's center: left when the center lies left of the screen
     * midpoint. Example: width 1080, collapsedWidth 480, x 100 gives center 340 < 540, so left. It
     * then records that icon as tip anchor and its position as anchorPoint.
     */
    private void updateIconSide() {
        if (isPanelShown()) {
            // 更新图标显示方向
            ImageView anchorView = null;
            int window_left_x = screenSize.x / 2;
            // 悬浮窗口位于屏幕左半边时，图标显示在左侧
            if (window_left_x > (panelParams.x + collapsedWidth / 2)) {
                ivIconLeft.setVisibility(View.VISIBLE);
                ivIconRight.setVisibility(View.GONE);
                panelView.setBackgroundResource(largeMode ? R.drawable.csrec_float_online_window_large_left_bg : R.drawable.csrec_float_online_window_left_bg);
                anchorView = ivIconLeft;
            } else {
                ivIconLeft.setVisibility(View.GONE);
                ivIconRight.setVisibility(View.VISIBLE);
                panelView.setBackgroundResource(largeMode ? R.drawable.csrec_float_online_window_large_right_bg : R.drawable.csrec_float_online_window_right_bg);
                anchorView = ivIconRight;
            }

            if (anchorView != null) {
                int[] outLocation = new int[2];
                anchorView.getLocationOnScreen(outLocation);
                anchorPoint.x = outLocation[0];
                anchorPoint.y = outLocation[1] - topOffset;
                this.anchorView = anchorView;
            }
        }
    }

    /**
     * Adapter for the chat list, holding its own copy of the message list; appends and resets
     * notify exact ranges.
     */
    private class ChatMsgAdapter extends RecyclerView.Adapter {
        private ArrayList<ChatMessage> messages = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
            bindHolder((ChatMsgViewHolder) view, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * An empty or null batch changes nothing, not even the removal. toRemove oldest items are
         * dropped only when positive and not more than the stored count. Example: 50 stored,
         * remove 10, add 10 gives removal of 0..9, then insertion at 40..49.
         */
        public void appendMessages(List<ChatMessage> list, int toRemove) {
            if (list != null && list.size() != 0) {
                int start = messages.size();

                if (start >= toRemove && toRemove > 0) {
                    messages.subList(0, toRemove).clear();
                    notifyItemRangeRemoved(0, toRemove);
                    start = messages.size();
                }

                messages.addAll(list);
                notifyItemRangeInserted(start, list.size());
            }
        }

        /**
         * Always clears first, so a null or empty list leaves the adapter empty.
         */
        public void setMessages(List<ChatMessage> list) {
            int oldCount = getItemCount();
            messages.clear();
            notifyItemRangeRemoved(0, oldCount);

            if (list != null && list.size() != 0) {
                messages.addAll(list);
                notifyItemRangeInserted(0, getItemCount());
            }
        }

        private ChatMessage getItem(int position) {
            return messages.get(position);
        }

        /**
         * Returns null when there are no messages, which refreshLastMessage turns into the prompt
         * text.
         */
        public ChatMessage getLastItem() {
            if (messages != null && messages.size() > 0) {
                return messages.get(messages.size() - 1);
            } else {
                return null;
            }
        }

        public ChatMsgViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ChatMsgViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.csrec_float_chat_room_msg_item, parent, false));
        }

        /**
         * Resets the name view and text color on each bind because holders are reused across
         * messages; normal messages show the nickname in the separate name view instead of inline.
         */
        public void bindHolder(ChatMsgViewHolder holder, int position) {
            ChatMessage msg = getItem(position);

            holder.nameView.setVisibility(View.GONE);
            holder.contentView.setTextColor(nameColor);

            if (msg.type == 3) {
                //礼物
                ArrayList<MessageSegment> segments = new ArrayList<>(4);
                MessageSegment nameSeg = new MessageSegment();
                nameSeg.text = msg.nickname + " ";
                nameSeg.color = Color.parseColor(defaultNameColorHex);
                nameSeg.type = 1;
                segments.add(nameSeg);
                MessageSegment contentSeg = new MessageSegment();
                contentSeg.text = msg.content;
                segments.add(contentSeg);
                MessageSegment roleSeg = new MessageSegment();
                roleSeg.type = 2;
                roleSeg.image = msg.metaInfo.giftIcon;
                segments.add(roleSeg);

                if (msg.metaInfo.combo > 0) {
                    MessageSegment countSeg = new MessageSegment();
                    countSeg.type = 4;
                    countSeg.count = msg.metaInfo.combo;
                    segments.add(countSeg);
                }
                int limit = largeMode ? 12 : 11;
                Spanny sbuilder = new Spanny();
                SegmentParser.parse(appContext, sbuilder, segments, limit, nameColor, holder.contentView);
                holder.contentView.setText(sbuilder);
            } else if (msg.type == 4
                    || msg.type == 41) {
                //弹幕消息

                holder.contentView.setText(msg.content);
            } else if (msg.type == 2) {
                //普通广播
                {
                    Drawable drawable = appContext.getResources().getDrawable(R.drawable.csrec_float_default_broadcast_icon);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(drawable, android.text.style.ImageSpan.ALIGN_BASELINE);
                    SpannableStringBuilder vipName = new SpannableStringBuilder("  ");
                    vipName.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    int start = vipName.length();
                    vipName.append(msg.content);
                    vipName.setSpan(new ForegroundColorSpan(broadcastColor), start, vipName.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.contentView.setText(vipName);
                }
            } else if (msg.type == 21) {
                Spanny sbuilder = new Spanny();
                SegmentParser.parse(holder.itemView.getContext(), sbuilder, msg.contentSegments
                        , (largeMode ? 12 : 11), nameColor, holder.contentView);
                holder.contentView.setText(sbuilder);
            } else if (msg.type == 6) {
                //主播消息
                holder.contentView.setTextColor(myMsgColor);
                holder.contentView.setText(msg.content);
            } else {
                //普通消息
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(msg.nickname);
                holder.contentView.setText(msg.content);

            }

        }

        /**
         * The message type serves as view type, so holders are pooled per type even though
         * createHolder inflates the same layout for all.
         */
        @Override
        public int getItemViewType(int position) {


            return getItem(position).type;
        }

        class ChatMsgViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView contentView;

            public ChatMsgViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                contentView = (TextView) itemView.findViewById(R.id.csrec_msg_owner_msg_content);

                // Text size is fixed by largeMode when the holder is created, matching the parse
                // limit used while binding.
                contentView.setTextSize(largeMode ? 12 : 11);
                nameView.setTextSize(largeMode ? 12 : 11);

            }

        }
    }

    /**
     * Shows the service's cache duration on the record button and reposts itself every second
     * until removeCallbacks stops the chain.
     */
    private class RecordTimerTask implements Runnable {

        @Override
        public void run() {
            recordButton.setText(ScreenRecorderService.getCacheDurationText());
            handler.postDelayed(this, 1000L);
        }
    }
}
