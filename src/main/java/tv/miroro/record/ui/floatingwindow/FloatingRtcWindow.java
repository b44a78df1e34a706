/*
 * Keeps a single floating icon in a system overlay window for an RTC session. The icon can be
 * dragged and snaps to the left or right screen edge. Tapping it swaps the icon for a popup menu
 * whose items fan out and later fold back. Chat messages queued by callers appear one per second
 * in a popup beside the icon. The shared state is layoutParams, the edge status, the dragging flag
 * and the message queue. The touch, menu and message code all read it, and attach() must run
 * before anything else because it supplies the context, WindowManager and screen size.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import tv.miroro.record.R;
import tv.miroro.record.RtcService;
import tv.miroro.record.customview.simple.SimpleAnimatorListener;
import tv.miroro.zues.toolkit.richtext.RichText;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.InteractHelper;
import tv.miroro.record.utils.WindowUtils;

/**
 * Acts as the touch, click and check listener for the icon, the menu items and the menu check
 * boxes, and tells them apart by view identity or id.
 */
public class FloatingRtcWindow implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    /**
     * ALIGN_LEFT and ALIGN_RIGHT decide which side the menu and message popups open toward.
     * FLOATING, which only occurs mid-drag, matches neither branch when a popup is about to be
     * shown.
     */
    enum FloatStatus {
        ALIGN_LEFT, FLOATING, ALIGN_RIGHT
    }


    private final String tag = "FloatRtcWindow";

    private View floatView = null;
    private ImageView floatIcon = null;
    private WindowManager.LayoutParams layoutParams = null;

    private int offsetY = 0;// 纵向偏移（含实际高度的一半）
    private int offsetX = 0;// 实际宽度的一半
    /**
     * Minimum finger travel before a drag moves the icon, set to a third of the icon's smaller
     * side when the view is created.
     */
    private int touchSlop = 0;
    private Context context = null;
    private WindowManager windowManager = null;
    private Point screenSize = null;

    /**
     * 防止双击穿透机制
     */
    private final int clickInterval = 1000;
    private long touchDownTime = 0;
    private final long clickTimeout = 180L;//设置点击超时

    /**
     * True from the first ACTION_MOVE until the finger lifts. While it is set, the once-a-second
     * message loop skips polling the queue.
     */
    private boolean dragging = false;
    /**
     * Stays null until the icon view exists. Every popup branch treats null as ALIGN_LEFT.
     */
    private FloatStatus status;

    private PopupWindow menuPopup;
    private int menuWidth;
    private int animationScale = 1;// 动画播放速率
    /**
     * Horizontal distance menu items travel while animating. It is computed in showMenu from the
     * item size, before the animators that read it are built.
     */
    private int menuOffset = 0;
    private View menuView;
    private ImageView leftIcon, rightIcon;
    // 菜单项部件
    private CheckBox speakCheckBox, muteAllCheckBox, speakSrcCheckBox;
    private ImageButton backRoomButton;

    /**
     * LinkedHashMap keeps insertion order, and the layout listeners and expandMenu rely on that
     * order to stagger the items by 50 ms each.
     */
    private Map<View, ObjectAnimator> showLeftAnimators = new LinkedHashMap<>();
    private Map<View, ObjectAnimator> showRightAnimators = new LinkedHashMap<>();
    private Map<View, ObjectAnimator> hideLeftAnimators = new LinkedHashMap<>();
    private Map<View, ObjectAnimator> hideRightAnimators = new LinkedHashMap<>();

    private PopupWindow messagePopup;
    private LinearLayout messageLayout;
    private TextView messageText;
    private int messageWidth;
    private int messageHeight;

    private RtcService rtcService;

    /**
     * Eagerly created single instance that every caller shares, so all state below lives for the
     * whole process unless destroy() clears it.
     */
    private static FloatingRtcWindow instance = new FloatingRtcWindow();

    /**
     * The handler comes from Handler's no-argument constructor, so it is bound to the Looper of
     * whichever thread first loads this class.
     */
    private FloatingRtcWindow() {
        menuWidth = 0;
        handler = new WeakHandler(this);
        messageContent = new Spanny();
        messageColor = Color.parseColor("#ffffff");
        messageGravity = Gravity.CENTER;
        screenSize = new Point();
    }

    public static FloatingRtcWindow getInstance() {
        return instance;
    }

    /**
     * Keeping only the application context avoids holding the caller. The RTC service is captured
     * only when the caller is that service, and the menu toggles need it to do anything.
     */
    public void attach(Context context) {
        this.context = context.getApplicationContext();
        if (context instanceof RtcService) {
            rtcService = (RtcService) context;
        }
        // getRealSize includes system bars, so screenSize covers the full physical display in
        // pixels.
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        // Must be set before show(), because createFloatView adds half the icon height to it. On a
        // repeat attach the view already exists, so offsetY keeps its full value.
        if (floatView == null) {
            offsetY = WindowUtils.getStatusBarHeight(context);
        }
        // Sending message 1 starts the message loop. It keeps rescheduling itself every second
        // while the icon or menu is visible.
        show();
        handler.sendEmptyMessage(1);
    }

    /**
     * dismissMenu must run before hide(). The menu's dismiss listener calls show(), which makes
     * the icon visible again, so hide() has to come after it for the icon to end up hidden.
     */
    public void reset() {
        messageQueue.clear();
        handler.removeMessages(1);
        dismissMenu();
        hide();
        dismissMessage();
        rtcService = null;
    }

    /**
     * Tears down everything attach() and the popups built. A later attach() starts from scratch
     * and recomputes offsetY, because floatView is null again.
     */
    public void destroy() {
        reset();
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView.setOnClickListener(null);
            floatView.setOnTouchListener(null);
            floatView = null;
            floatIcon = null;
            layoutParams = null;
            offsetX = 0;
            offsetY = 0;
            windowManager = null;
        }
        if (menuPopup != null) {
            // These ids are looked up in the menu layout, and each listener is cleared only when
            // its view is found.
            View leftIcon = menuView.findViewById(R.id.csrec_btn_float_icon);
            View rightIcon = menuView.findViewById(R.id.csrec_btn_back_room);
            if (leftIcon != null) {
                leftIcon.setOnClickListener(null);
            }
            if (rightIcon != null) {
                rightIcon.setOnClickListener(null);
            }
            if (speakCheckBox != null) {
                speakCheckBox.setOnCheckedChangeListener(null);
                speakCheckBox = null;
            }
            if (speakSrcCheckBox != null) {
                speakSrcCheckBox.setOnCheckedChangeListener(null);
                speakSrcCheckBox = null;
            }
            if (muteAllCheckBox != null) {
                muteAllCheckBox.setOnCheckedChangeListener(null);
                muteAllCheckBox = null;
            }
            showLeftAnimators.clear();
            showRightAnimators.clear();
            hideLeftAnimators.clear();
            hideRightAnimators.clear();
            menuView = null;
            menuPopup = null;
        }

        if (messagePopup != null) {
            messagePopup.dismiss();
            messageContent.clear();
            messageLayout = null;
            messagePopup = null;
        }
        context = null;
        touchDownTime = 0;
        rtcService = null;
    }

    /**
     * Re-reads the display size and moves the icon to the vertical centre. snapToEdge then pushes
     * it to whichever side edge it is nearer. The result is applied only while the icon is
     * visible.
     */
    public void updateFloatY(int y) {
        if (context != null) {
            windowManager.getDefaultDisplay().getRealSize(screenSize);
            snapToEdge(screenSize.y / 2 - offsetY);
        }
    }

    /**
     * A weak reference lets a pending delayed message find the controller without keeping it
     * reachable. When the reference is cleared, messages do nothing.
     */
    private static class WeakHandler extends Handler {

        private WeakReference<FloatingRtcWindow> controllerRef;

        private WeakHandler() {

        }

        public WeakHandler(FloatingRtcWindow controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Object obj = msg.obj;
            FloatingRtcWindow controller = controllerRef.get();
            if (controller != null) {
                switch (what) {
                    // Message 1 is the message tick. It reschedules itself only while
                    // canShowMessage() is false, that is, while the icon or the menu is visible.
                    // Once both are gone the loop stops until attach() sends it again.
                    case 1:
                        // 定时取出弹幕队列及判断是否需要显示弹幕并显示
                        if (!controller.canShowMessage()) {
                            if (!controller.dragging) {
                                UserMsgInfo info = controller.messageQueue.poll();
                                if (info != null) {
                                    controller.showMessagePopup(info);
                                } else {
                                    controller.dismissMessage();
                                }
                            }
                            // The one-second delay is both how long each message stays up and the
                            // polling rate. With three queued messages, each shows for about a
                            // second and the popup closes on the fourth tick.
                            sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                    // Message 2 comes from expandMenu, 600 ms scaled, after the fold-away
                    // animations start. By then the last one has finished.
                    case 2:
                        controller.dismissMenu();
                        break;
                }
            }
        }
    }

    /**
     * 弹幕消息队列
     */
    private LinkedBlockingQueue<UserMsgInfo> messageQueue = new LinkedBlockingQueue<>();

    /**
     * Messages are queued only while the icon or menu is visible, the same condition the tick
     * checks. Otherwise the info is dropped. LinkedBlockingQueue.offer on an unbounded queue does
     * not block.
     */
    public void enqueueMessage(UserMsgInfo info) {
        if (!canShowMessage()) {
            messageQueue.offer(info);
        }
    }

    private Spanny messageContent;
    /**
     * Remembers the lock so a menu built later starts with the speak box enabled or disabled to
     * match.
     */
    private boolean speakLocked;
    private WeakHandler handler;
    private int messageColor;
    /**
     * Records which side of the icon the message popup last opened on. The dismiss listener resets
     * it to CENTER, which matches neither side, so the next message always re-shows the popup.
     */
    private int messageGravity;

    /**
     * 根据特定位置更新停靠位置类型
     */
    private void updateAlignment() {
        // Before the view exists there is nothing to restyle, and status stays null.
        if (floatIcon == null || layoutParams == null) {
            return;
        }
        int x = layoutParams.x;
        // Edge bands are half the icon wide. With a 1080 px screen and a 120 px icon (offsetX 60),
        // x of 60 or less is ALIGN_LEFT and x of 1020 or more is ALIGN_RIGHT. After snapToEdge, x
        // is 0 or 1080, so only a drag produces FLOATING.
        status = x <= offsetX ? FloatStatus.ALIGN_LEFT : (x >= screenSize.x - offsetX ? FloatStatus.ALIGN_RIGHT : FloatStatus.FLOATING);
        if (status == FloatStatus.ALIGN_LEFT) {
            floatIcon.setBackgroundResource(R.drawable.csrec_float_rtc_icon_left);
        } else if (status == FloatStatus.ALIGN_RIGHT) {
            floatIcon.setBackgroundResource(R.drawable.csrec_float_rtc_icon_right);
        } else {
            floatIcon.setBackgroundResource(R.drawable.csrec_float_rtc_icon_floating);
        }
    }

    /**
     * Builds the view on first use. It is then re-enabled so clicks and touches reach it again
     * after hide().
     */
    private void show() {
        createFloatView();
        floatIcon.setVisibility(View.VISIBLE);
        floatView.setEnabled(true);
        updateAlignment();
    }

    /**
     * The icon is made INVISIBLE rather than GONE and the view disabled, so the overlay window
     * keeps its size and position while the menu covers it.
     */
    private void hide() {
        if (floatIcon != null) {
            floatIcon.setVisibility(View.INVISIBLE);
            floatView.setEnabled(false);
        }
    }

    private void createFloatView() {
        if (floatView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            floatView = inflater.inflate(R.layout.csrec_float_icon_rtc, null);
            floatIcon = (ImageView) floatView.findViewById(R.id.csrec_floating_icon);
            floatView.setOnTouchListener(this);
            floatView.setOnClickListener(this);

            // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, while the icon still
            // gets touches.
            int type = MiroRoLuUtils.getWindowType();
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            floatView.setLayoutParams(layoutParams);
            // START|TOP makes layoutParams.x and y offsets from the top-left corner, which the
            // drag and snap arithmetic assume.
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            // 获取实际宽与高
            floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Measuring with UNSPECIFIED specs gives the view's natural size before it is
            // attached, so the offsets can be known in advance.
            int width = floatView.getMeasuredWidth();
            int height = floatView.getMeasuredHeight();
            // offsetY already holds the status bar height from attach(). For example, a 72 px bar
            // and a 120 px icon give 132, and on a 1920 px tall screen y becomes 960 - 132 = 828.
            offsetY = offsetY + height / 2;
            offsetX = width / 2;
            touchSlop = Math.min(width, height) / 3;
            layoutParams.y = screenSize.y / 2 - offsetY;

            windowManager.addView(floatView, layoutParams);
        }
    }

    /**
     * Horizontal position goes to whichever half the icon is in, so x is always 0 or screenSize.x.
     * A negative y is clamped to 0. The new values are stored even while the icon is hidden but
     * are pushed to the window only when it is visible.
     */
    private void snapToEdge(int y) {
        if (layoutParams.x >= screenSize.x / 2) {
            layoutParams.x = screenSize.x;
        } else {
            layoutParams.x = 0;
        }
        if (y >= 0) {
            layoutParams.y = y;
        } else {
            layoutParams.y = 0;
        }
        if (floatView != null && floatIcon.getVisibility() == View.VISIBLE) {
            windowManager.updateViewLayout(floatView, layoutParams);
            updateAlignment();
        }
    }

    /**
     * Screen coordinates of the last ACTION_DOWN, used to measure drag distance against touchSlop.
     */
    private int downRawX;
    private int downRawY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event consumes the whole gesture. The view's own click
        // detection never runs, so the click is raised by hand on ACTION_UP.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // 记住手势按下时的坐标
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                // Touching the icon closes any message popup. The tick then skips polling while
                // dragging is set.
                dismissMessage();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snapping on release moves the icon to the nearer edge. performClick follows, so
                // the menu opens against the edge status set by that snap.
                snapToEdge(layoutParams.y);
                // Only timing decides a click: any press under 180 ms counts, even if the finger
                // moved.
                if (System.currentTimeMillis() - touchDownTime < clickTimeout && v.isClickable()) {
                    v.performClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // Until the finger has travelled touchSlop on either axis, the icon stays put.
                // Once past it, the icon's position follows the finger with the offsets
                // subtracted.
                if (Math.abs(rawX - downRawX) >= touchSlop || Math.abs(rawY - downRawY) >= touchSlop) {
                    layoutParams.x = rawX - offsetX;
                    layoutParams.y = rawY - offsetY;
                    windowManager.updateViewLayout(floatView, layoutParams);
                    updateAlignment();
                }
                break;
        }
        return true;
    }

    /**
     * Builds the open animations once per menu. Alpha and scale rise from 0 to 1 by 3/7 of 400 ms
     * (about 171 ms) and then hold. translationX slides in from one menu offset away, overshoots
     * by 20 %, settles back to 5 % at 6/7, and ends at 0.
     */
    private void initShowAnimators() {
        //风扇开合的属性动画
        Keyframe startK = Keyframe.ofFloat(0.0f, 0.0f);
        Keyframe midK = Keyframe.ofFloat(0.42857143f, 1.0f);//0.42857143
        Keyframe endK = Keyframe.ofFloat(1.0f, 1.0f);

        PropertyValuesHolder alphaPropertyFrame = PropertyValuesHolder.ofKeyframe("alpha", startK, midK, endK);
        PropertyValuesHolder scaleXPropertyFrame = PropertyValuesHolder.ofKeyframe("scaleX", startK, midK, endK);
        PropertyValuesHolder scaleYPropertyFrame = PropertyValuesHolder.ofKeyframe("scaleY", startK, midK, endK);


        // With a 40 px item size and a 2 px csrec_w_1, menuOffset is 62. The left slide keyframes
        // are then -62, 12.4, 3.1 and 0 px, and the right slide mirrors their signs.
        Keyframe firstKeyFrame = Keyframe.ofFloat(0.0f, -menuOffset);
        Keyframe secondKeyFrame = Keyframe.ofFloat(0.42857143f, menuOffset * 0.2f);
        Keyframe thirdKeyFrame = Keyframe.ofFloat(0.85714287f, menuOffset * 0.05f);
        Keyframe fourthKeyFrame = Keyframe.ofFloat(1.0f, 0.0f);

        PropertyValuesHolder translationXPropertyFrame = PropertyValuesHolder.ofKeyframe("translationX",
                firstKeyFrame, secondKeyFrame, thirdKeyFrame, fourthKeyFrame);

        Keyframe firstKeyFrame_2 = Keyframe.ofFloat(0.0f, menuOffset);
        Keyframe secondKeyFrame_2 = Keyframe.ofFloat(0.42857143f, -menuOffset * 0.2f);
        Keyframe thirdKeyFrame_2 = Keyframe.ofFloat(0.85714287f, -menuOffset * 0.05f);
        Keyframe fourthKeyFrame_2 = Keyframe.ofFloat(1.0f, 0.0f);
        PropertyValuesHolder translationXPropertyFrame_2 = PropertyValuesHolder.ofKeyframe("translationX",
                firstKeyFrame_2, secondKeyFrame_2, thirdKeyFrame_2, fourthKeyFrame_2);
        // The left order starts with the back-room button and the right order is its reverse.
        // Insertion into the LinkedHashMaps fixes which item the 50 ms stagger starts first. Both
        // arrays hold four views, matching the loop bound.
        View[] leftViews = new View[]{
                backRoomButton,
                speakCheckBox,
                muteAllCheckBox,
                speakSrcCheckBox,
        };
        View[] rightViews = new View[]{
                speakSrcCheckBox,
                muteAllCheckBox,
                speakCheckBox,
                backRoomButton,
        };
        ObjectAnimator animator1, animator2;
        View view1, view2;
        for (int i = 0; i < 4; i++) {
            view1 = leftViews[i];
            animator1 = ObjectAnimator.ofPropertyValuesHolder(view1, alphaPropertyFrame, scaleXPropertyFrame,
                    scaleYPropertyFrame, translationXPropertyFrame);
            animator1.setDuration(animationScale * 400);
            animator1.setInterpolator(new FastOutLinearInInterpolator());
            view1.setVisibility(View.INVISIBLE);
            // Each item is shown and enabled only as its own delayed animation starts, so
            // staggered items stay invisible until their turn.
            animator1.addListener(new SimpleAnimatorListener(view1) {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    View target = (View) this.target;
                    target.setVisibility(View.VISIBLE);
                    target.setEnabled(true);
                }
            });
            showLeftAnimators.put(view1, animator1);

            view2 = rightViews[i];
            animator2 = ObjectAnimator.ofPropertyValuesHolder(view2, alphaPropertyFrame, scaleXPropertyFrame,
                    scaleYPropertyFrame, translationXPropertyFrame_2);
            animator2.setDuration(animationScale * 400);
            animator2.setInterpolator(new FastOutLinearInInterpolator());
            animator2.addListener(new SimpleAnimatorListener(view2) {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    View target = (View) this.target;
                    target.setVisibility(View.VISIBLE);
                    target.setEnabled(true);
                }
            });
            showRightAnimators.put(view2, animator2);
        }
    }

    /**
     * Builds the close animations. Alpha and scale fall from 1 to 0 by 4/7 of 400 ms (about 229
     * ms), while translationX slides the item one menu offset outward over the full duration.
     */
    private void initHideAnimators() {
        Keyframe startK = Keyframe.ofFloat(0.0f, 1.0f);
        Keyframe midK = Keyframe.ofFloat(0.5714286f, 0.0f);
        Keyframe endK = Keyframe.ofFloat(1.0f, 0.0f);

        PropertyValuesHolder alphaPropertyFrame = PropertyValuesHolder.ofKeyframe("alpha", startK, midK, endK);
        PropertyValuesHolder scaleXPropertyFrame = PropertyValuesHolder.ofKeyframe("scaleX", startK, midK, endK);
        PropertyValuesHolder scaleYPropertyFrame = PropertyValuesHolder.ofKeyframe("scaleY", startK, midK, endK);

        Keyframe firstKeyFrame = Keyframe.ofFloat(0.0f, 0.0f);
        Keyframe secondKeyFrame = Keyframe.ofFloat(1.0f, -menuOffset);
        PropertyValuesHolder translationXPropertyFrame = PropertyValuesHolder.ofKeyframe("translationX",
                firstKeyFrame, secondKeyFrame);

        Keyframe firstKeyFrame_2 = Keyframe.ofFloat(0.0f, 0.0f);
        Keyframe secondKeyFrame_2 = Keyframe.ofFloat(1.0f, menuOffset);
        PropertyValuesHolder translationXPropertyFrame_2 = PropertyValuesHolder.ofKeyframe("translationX",
                firstKeyFrame_2, secondKeyFrame_2);

        // The hide order is the reverse of the show order on the same side, so the first item to
        // slide out is the last one that slid in.
        View[] leftViews = new View[]{
                speakSrcCheckBox,
                muteAllCheckBox,
                speakCheckBox,
                backRoomButton
        };
        View[] rightViews = new View[]{
                backRoomButton,
                speakCheckBox,
                muteAllCheckBox,
                speakSrcCheckBox,
        };
        ObjectAnimator animator1, animator2;
        View view1, view2;
        for (int i = 0; i < 4; i++) {
            view1 = leftViews[i];
            animator1 = ObjectAnimator.ofPropertyValuesHolder(view1, alphaPropertyFrame, scaleXPropertyFrame,
                    scaleYPropertyFrame, translationXPropertyFrame);
            animator1.setDuration(animationScale * 400);
            animator1.setInterpolator(new FastOutSlowInInterpolator());
            view1.setVisibility(View.VISIBLE);
            // At the end of each hide animation the item is made invisible and disabled, so a
            // folded item cannot take taps.
            animator1.addListener(new SimpleAnimatorListener(view1) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationStart(animation);
                    View target = (View) this.target;
                    target.setVisibility(View.INVISIBLE);
                    target.setEnabled(false);
                }
            });
            hideLeftAnimators.put(view1, animator1);

            view2 = rightViews[i];
            animator2 = ObjectAnimator.ofPropertyValuesHolder(view2, alphaPropertyFrame, scaleXPropertyFrame,
                    scaleYPropertyFrame, translationXPropertyFrame_2);
            animator2.setDuration(animationScale * 400);
            view2.setVisibility(View.VISIBLE);
            animator2.setInterpolator(new FastOutSlowInInterpolator());
            animator2.addListener(new SimpleAnimatorListener(view2) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationStart(animation);
                    View target = (View) this.target;
                    target.setVisibility(View.INVISIBLE);
                    target.setEnabled(false);
                }
            });
            hideRightAnimators.put(view2, animator2);
        }
    }

    /**
     * Added just before showing the menu aligned left. It runs after the popup's first layout,
     * when the items have their final positions. It removes itself so later layouts do not replay
     * the animation.
     */
    private View.OnLayoutChangeListener leftLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (menuView != null) {
                menuView.removeOnLayoutChangeListener(this);
                leftIcon.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.INVISIBLE);
                leftIcon.setEnabled(true);
                rightIcon.setEnabled(false);
                int i = 0;
                for (View view : showLeftAnimators.keySet()) {
                    view.setVisibility(View.INVISIBLE);
                    ObjectAnimator animator = showLeftAnimators.get(view);
                    // Delays grow by 50 ms per item: 0, 50, 100 and 150 ms. With a 400 ms
                    // duration, the last item settles 550 ms after the layout.
                    animator.setStartDelay(50 * i * animationScale);
                    i++;
                    animator.start();
                }
            }
        }
    };

    /**
     * The right-aligned counterpart. It shows the right-hand icon and plays the mirrored animators
     * in their own order.
     */
    private View.OnLayoutChangeListener rightLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (menuView != null) {
                menuView.removeOnLayoutChangeListener(this);
                leftIcon.setVisibility(View.INVISIBLE);
                rightIcon.setVisibility(View.VISIBLE);
                leftIcon.setEnabled(false);
                rightIcon.setEnabled(true);
                int i = 0;
                for (View view : showRightAnimators.keySet()) {
                    view.setVisibility(View.INVISIBLE);
                    ObjectAnimator animator = showRightAnimators.get(view);
                    animator.setStartDelay(50 * i * animationScale);
                    i++;
                    animator.start();
                }
            }
        }
    };

    /**
     * Runs the hide animators for the side the menu opened on, staggered like the open ones, then
     * schedules message 2. That message dismisses the popup, and the dismiss listener brings the
     * floating icon back.
     */
    private void expandMenu() {
        if (status == FloatStatus.ALIGN_LEFT || status == null) {
            int i = 0;
            for (View view : hideLeftAnimators.keySet()) {
                view.setVisibility(View.VISIBLE);
                ObjectAnimator animator = hideLeftAnimators.get(view);
                animator.setStartDelay(50 * i * animationScale);
                i++;
                animator.start();
            }
        } else {
            int i = 0;
            for (View view : hideRightAnimators.keySet()) {
                view.setVisibility(View.VISIBLE);
                ObjectAnimator animator = hideRightAnimators.get(view);
                animator.setStartDelay(50 * i * animationScale);
                i++;
                animator.start();
            }
        }
        // 600 ms covers the last item, which starts at 150 ms and runs 400 ms, so the popup closes
        // only after every item has faded.
        handler.sendEmptyMessageDelayed(2, animationScale * 600);
    }

    private void dismissMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    /**
     * The popup, its views and both animator sets are built once and reused. Each call only
     * resyncs the toggles from the service and reshows the popup.
     */
    private void showMenu() {
        if (menuPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            menuView = inflater.inflate(R.layout.csrec_float_menu_rtc, null);
            leftIcon = (ImageView) menuView.findViewById(R.id.csrec_float_icon);
            rightIcon = (ImageView) menuView.findViewById(R.id.csrec_float_icon_right);
            leftIcon.setOnClickListener(this);
            rightIcon.setOnClickListener(this);

            menuPopup = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, context.getResources()
                    .getDimensionPixelSize(R.dimen.csrec_public_room_float_height));
            menuPopup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color
                    .transparent)));
            menuPopup.setOutsideTouchable(false);
            if (Build.VERSION.SDK_INT >= 22) {
                menuPopup.setAttachedInDecor(false);
            }
            // Every dismissal of the menu reshows the floating icon. That includes message 2,
            // reset() and destroy().
            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    FloatingRtcWindow.this.show();
                }
            });

            backRoomButton = (ImageButton) menuView.findViewById(R.id.csrec_btn_back_room);
            speakCheckBox = (CheckBox) menuView.findViewById(R.id.csrec_cb_speak);
            muteAllCheckBox = (CheckBox) menuView.findViewById(R.id.csrec_cb_mute_all);
            speakSrcCheckBox = (CheckBox) menuView.findViewById(R.id.csrec_cb_speak_src);

            menuPopup.setAnimationStyle(0);
            // menuOffset must be set before initShowAnimators and initHideAnimators run, because
            // their keyframes copy its current value.
            menuOffset = (int) (context.getResources().getDimensionPixelSize(R.dimen.csrec_public_room_float_item_size)
                    * 1.5f + context.getResources().getDimensionPixelSize(R.dimen.csrec_w_1));

            menuView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The measured width lets a right-aligned menu be shifted so its right edge lines up
            // with the icon's.
            menuWidth = menuView.getMeasuredWidth();
            initShowAnimators();
            initHideAnimators();

            speakCheckBox.setOnCheckedChangeListener(this);
            // The lock may have been set before the menu existed, so it is applied here when the
            // box is created.
            speakCheckBox.setEnabled(!speakLocked);
            muteAllCheckBox.setOnCheckedChangeListener(this);
            speakSrcCheckBox.setOnCheckedChangeListener(this);
            backRoomButton.setOnClickListener(this);
        }

        // setChecked notifies onCheckedChanged when the state actually changes. Syncing from the
        // service therefore writes the same values back through setMicMode, setMuted and
        // setSpeakerEnabled.
        if (rtcService != null) {
            speakCheckBox.setChecked(rtcService.getMicStatus() == 1);
            muteAllCheckBox.setChecked(!rtcService.isPlayingAudio());
            speakSrcCheckBox.setChecked(rtcService.isSpeakerEnabled());
        }

        // The popup is placed so its top lines up with the icon's top. A right-aligned menu is
        // shifted left by menuWidth minus the icon width, for example -280 px for a 400 px menu
        // and a 120 px icon. When status is FLOATING neither branch runs, so the menu stays closed
        // and onClick leaves the icon visible.
        if (status == FloatStatus.ALIGN_LEFT || status == null) {
            menuView.addOnLayoutChangeListener(leftLayoutListener);
            menuPopup.showAsDropDown(floatView, 0, -floatView.getHeight());
        } else if (status == FloatStatus.ALIGN_RIGHT) {
            menuView.addOnLayoutChangeListener(rightLayoutListener);
            menuPopup.showAsDropDown(floatView, -menuWidth + floatView.getWidth(), -floatView.getHeight());

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.csrec_cb_speak) {
            if (rtcService != null) {
                rtcService.setMicMode(isChecked);
            }
        } else if (id == R.id.csrec_cb_speak_src) {
            if (rtcService != null) {
                rtcService.setSpeakerEnabled(isChecked);
            }
        } else if (id == R.id.csrec_cb_mute_all) {
            if (rtcService != null) {
                rtcService.setMuted(isChecked);
            }
        }
    }

    private void dismissMessage() {
        if (messagePopup != null && messagePopup.isShowing()) {
            messagePopup.dismiss();
        }
    }

    /**
     * Shows a message above the icon, or below it when there is no room above. The popup is built
     * on first use, 200 dp wide, with touch and focus disabled so taps pass through to whatever is
     * underneath.
     */
    private void showMessagePopup(UserMsgInfo info) {
        if (info == null) {
            return;
        }
        if (messagePopup == null) {
            messageLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.csrec_float_msg_rtc, null);
            messageText = (TextView) messageLayout.findViewById(R.id.csrec_tv_msg);
            messagePopup = new PopupWindow(messageLayout, MiroRoLuUtils.dpToPx(200f, context.getResources()),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            messagePopup.setFocusable(false);
            messagePopup.setTouchable(false);
            messageLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            messageLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                    .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            messagePopup.setOutsideTouchable(false);
            messagePopup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color
                    .transparent)));
            if (Build.VERSION.SDK_INT >= 22) {
                messagePopup.setAttachedInDecor(false);
            }
            messagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    messageGravity = Gravity.CENTER;
                }
            });
            // Height and width are measured once, from the empty layout, and reused to place every
            // later message.
            messageHeight = messageLayout.getMeasuredHeight();
            messageWidth = messageLayout.getMeasuredWidth();
        }

        messageContent.clear();
        // The message text is rebuilt into the shared Spanny at size 12 in messageColor before the
        // position is worked out.
        RichText.append(context, messageContent, info.contentSegments, 12, messageColor);
        // With the popup above the icon, the drop-down y offset is -messageHeight - iconHeight
        // from the icon's bottom, so its bottom meets the icon's top. If that top would be above
        // 0, offsetDy becomes the icon height and the total offset is 0, which places the popup
        // directly below the icon.
        int messageTop = layoutParams.y - messageHeight;
        int offsetDy = -messageHeight;
        int messageNewGravity;
        if (messageTop < 0) {
            messageNewGravity = Gravity.BOTTOM;
            offsetDy = floatView.getMeasuredHeight();
        } else {
            messageNewGravity = Gravity.TOP;
        }
        // When the popup is already open on the same side, only the text changes. The popup is not
        // dismissed and shown again, so its enter animation is not replayed for each message.
        boolean create = messagePopup.isShowing() && messageNewGravity == messageGravity;
        messageGravity = messageNewGravity;
        messageText.setText(messageContent);
        if (create) {
            return;
        }
        if (status == FloatStatus.ALIGN_LEFT || status == null) {
            messagePopup.dismiss();
            messageGravity = messageNewGravity;
            if (messageNewGravity == Gravity.BOTTOM) {
                // The content is pinned toward the icon: to the top when the popup is below it, to
                // the bottom when above, and to the side it is docked on.
                messageLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            } else {
                messageLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            }
            messagePopup.setAnimationStyle(R.style.csrec_PopupLeftOutInAnimation);
            messagePopup.showAsDropDown(floatView, 0, offsetDy - floatView.getHeight());
            messagePopup.update();
        } else if (status == FloatStatus.ALIGN_RIGHT) {
            messagePopup.dismiss();
            messageGravity = messageNewGravity;
            if (messageNewGravity == Gravity.BOTTOM) {
                messageLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            } else {
                messageLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            }
            messagePopup.setAnimationStyle(R.style.csrec_PopupRightOutInAnimation);
            // Right-aligned popups shift left by messageWidth minus the icon width so their right
            // edge meets the icon's right edge. When status is FLOATING neither branch runs and
            // nothing is shown.
            messagePopup.showAsDropDown(floatView, -messageWidth + floatView.getWidth(), offsetDy - floatView.getHeight());
            messagePopup.update();
        }
    }

    /**
     * True only when the icon is not visible and the menu is closed. The tick and enqueueMessage
     * both act only when this is false.
     */
    public boolean canShowMessage() {
        return !isIconVisible() && !isMenuShowing();
    }

    public boolean isIconVisible() {
        return floatIcon != null && floatIcon.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps the speak box of an open menu in step with the mic.
     */
    public void setSpeakChecked(boolean checked) {
        // Only an open menu is updated, because showMenu reads the mic state from the service each
        // time it opens.
        if (speakCheckBox != null && isMenuShowing()) {
            speakCheckBox.setChecked(checked);
        }
    }

    /**
     * While the game controls the mic, the speak box can't be changed.
     */
    public void setSpeakLocked(boolean locked) {
        speakLocked = locked;
        if (speakCheckBox != null) {
            speakCheckBox.setEnabled(!locked);
        }
    }

    public boolean isMenuShowing() {
        return menuPopup != null && menuPopup.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Every handled view is disabled for clickInterval (1000 ms), so a quick second tap cannot
        // fire the same action twice.
        InteractHelper.getInstance().disableViewTemporarily(v, clickInterval);

        int id = v.getId();
        if (v == floatView) {
            // The icon is hidden only if the menu really opened. When status is FLOATING the menu
            // stays closed and the icon remains in place.
            showMenu();
            if (isMenuShowing()) {
                hide();
            }
        } else if (id == R.id.csrec_float_icon || id == R.id.csrec_float_icon_right) {
            // The tapped icon is disabled at once so a second tap cannot start another fold while
            // the first is running.
            v.setEnabled(false);
            expandMenu();
        } else if (id == R.id.csrec_btn_back_room) {
            // Back-to-room is requested as an intent action delivered to the service, not as a
            // direct call on rtcService.
            Intent intent = new Intent(context, RtcService.class);
            intent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_ROOM");
            context.startService(intent);
        }
    }

}
