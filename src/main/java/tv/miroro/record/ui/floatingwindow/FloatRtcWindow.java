/*
 * A singleton drives a draggable overlay icon that RtcService shows above other apps through
 * WindowManager, plus two popups anchored to it: a menu of call toggles and a strip that shows
 * queued chat messages. attach(ctx) must run before anything else, because it sets the context,
 * window manager and screen size that the other methods use. Touches move the icon, and on release
 * it snaps to the nearer side edge. A quick tap opens the menu, whose checkboxes pass their state
 * to RtcService. A Handler tick, repeating every second while the icon or menu is up, shows one
 * queued message per tick. release() hides everything but keeps the views for the next attach(),
 * while destroy() removes them and drops every reference.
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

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
import tv.miroro.record.customview.animation.AnimatorListenerAdapter2;
import tv.miroro.record.datastruct.ChatMessage;
import tv.miroro.record.utils.ClickUtils;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.record.utils.WindowUtils;
import tv.miroro.zues.toolkit.richtext.SegmentParser;
import com.jalvebex.miroro.widget.spanny.Spanny;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;

public class FloatRtcWindow implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Returns the one instance, created when the class loads; the same object, with its fields,
     * survives repeated attach, release and destroy cycles.
     */
    public static FloatRtcWindow getInstance() {
        return instance;
    }

    private static final int MSG_HIDE_MESSAGE = 1;

    private static final int MSG_HIDE_MENU = 2;

    /**
     * Set from floatParams.x in updateAlignment and null until that first runs; the menu and
     * message code treat null the same as ALIGN_LEFT.
     */
    static enum Alignment {
        ALIGN_LEFT,
        FLOATING,
        ALIGN_RIGHT
    }

    /**
     * Holds its owner through a WeakReference, so delayed messages still in the queue do not keep
     * the window object reachable; once the owner is collected, each message is dropped.
     */
    private static class FloatHandler extends Handler {
        private WeakReference<FloatRtcWindow> ownerRef;

        private FloatHandler() {
            // no op
        }

        public FloatHandler(FloatRtcWindow owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Object extra = msg.obj;
            FloatRtcWindow owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            switch (what) {
                // Works as a repeating tick: while not idle it shows the next queued message, or
                // dismisses the current one when the queue is empty, then posts itself again one
                // second later. With three messages queued, ticks one to three show them in turn
                // and tick four dismisses the popup. Dragging skips the display step but keeps the
                // chain alive. Once idle, the chain stops until attach() posts it again.
                case MSG_HIDE_MESSAGE:
                    if (!owner.isIdle()) {
                        if (!owner.dragging) {
                            ChatMessage msgToShow = owner.messageQueue.poll();
                            if (msgToShow != null) {
                                owner.showMessage(msgToShow);
                            } else {
                                owner.dismissMessage();
                            }
                        }
                        sendEmptyMessageDelayed(MSG_HIDE_MESSAGE, CHECK_MESSAGE_INTERVAL_MS);
                    }
                    break;
                // Posted by expandMenu after the item animations; dismissing the popup fires its
                // dismiss listener, which calls show() to bring the icon back.
                case MSG_HIDE_MENU:
                    owner.dismissMenu();
                    break;
            }
        }
    }

    private FloatHandler handler;

    private final static int CHECK_MESSAGE_INTERVAL_MS = 1000;

    private static FloatRtcWindow instance = new FloatRtcWindow();

    private final String tag = "FloatRtcWindow";

    private View floatView = null;

    private ImageView floatIcon = null;

    private WindowManager.LayoutParams floatParams = null;

    /**
     * Status bar height plus half the icon height; subtracting it from a raw touch y puts the
     * icon's centre under the finger.
     */
    private int yOffset = 0;

    /**
     * Half the icon width; used both to centre the icon on the finger and as the edge threshold in
     * updateAlignment.
     */
    private int xOffset = 0;

    /**
     * A third of the icon's shorter side; movement inside this distance of the touch-down point
     * does not move the icon.
     */
    private int touchSlop = 0;

    private Context context = null;

    private WindowManager windowManager = null;

    /**
     * Filled by Display.getRealSize, so it includes the system bars; allocated once in the
     * constructor and refilled on attach and on screen change.
     */
    private Point screenSize = null;

    private final int clickIntervalMs = 1000;

    /**
     * Time of the last ACTION_DOWN; an ACTION_UP less than tapTimeoutMs after it counts as a tap.
     */
    private long lastTouchTime = 0;

    private final long tapTimeoutMs = 180;

    /**
     * Set by every ACTION_MOVE, even one inside the slop, and cleared on up or cancel; the handler
     * reads it to pause message cycling.
     */
    private boolean dragging = false;

    private Alignment alignment;

    private RtcService rtcService;

    /**
     * Multiplies every animation duration, stagger delay and the menu dismiss delay; at 1 the
     * written millisecond values apply unchanged.
     */
    private int animScale = 1;

    /**
     * Horizontal distance the menu items travel while animating; computed in showMenu before the
     * animators are built.
     */
    private int menuOffset = 0;

    /**
     * LinkedHashMap keeps insertion order, and that order decides which item gets which stagger
     * delay in the layout listeners and expandMenu.
     */
    private Map<View, ObjectAnimator> leftEnterAnimators = new LinkedHashMap<>();

    private Map<View, ObjectAnimator> rightEnterAnimators = new LinkedHashMap<>();

    private Map<View, ObjectAnimator> leftExitAnimators = new LinkedHashMap<>();

    private Map<View, ObjectAnimator> rightExitAnimators = new LinkedHashMap<>();

    private PopupWindow menuPopup = null;

    private View menuView = null;

    private ImageButton backRoomButton = null;

    private CheckBox speakCheckBox = null;

    private CheckBox muteAllCheckBox = null;

    private CheckBox speakSrcCheckBox = null;

    private ImageView menuIconLeft;

    private ImageView menuIconRight;

    private int menuWidth = 0;

    /**
     * Runs once for each showMenu: it removes itself on the first layout pass, so the enter
     * animations play only after the menu has been laid out. Each item is hidden, then started
     * with a delay 50 ms longer than the last (0, 50, 100, 150 ms at animScale 1); the start
     * listener makes it visible again.
     */
    private View.OnLayoutChangeListener leftLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (menuView != null) {
                menuView.removeOnLayoutChangeListener(this);
                menuIconLeft.setVisibility(View.VISIBLE);
                menuIconRight.setVisibility(View.INVISIBLE);

                menuIconLeft.setEnabled(true);
                menuIconRight.setEnabled(false);
                int delay = 0;
                for (View animKey : leftEnterAnimators.keySet()) {
                    animKey.setVisibility(View.INVISIBLE);
                    ObjectAnimator animValue = leftEnterAnimators.get(animKey);
                    animValue.setStartDelay(delay * 50 * animScale);
                    delay++;
                    animValue.start();
                }
            }
        }
    };

    /**
     * Mirror of leftLayoutListener for a right-aligned icon: it shows the right-side menu icon and
     * plays rightEnterAnimators, whose item order is the reverse of the left set.
     */
    private View.OnLayoutChangeListener rightLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (menuView != null) {
                menuView.removeOnLayoutChangeListener(this);
                menuIconLeft.setVisibility(View.INVISIBLE);
                menuIconRight.setVisibility(View.VISIBLE);

                menuIconLeft.setEnabled(false);
                menuIconRight.setEnabled(true);
                int delay = 0;
                for (View animKey : rightEnterAnimators.keySet()) {
                    animKey.setVisibility(View.INVISIBLE);
                    ObjectAnimator animValue = rightEnterAnimators.get(animKey);
                    animValue.setStartDelay(delay * 50 * animScale);
                    delay++;
                    animValue.start();
                }
            }
        }
    };

    private PopupWindow messagePopup = null;

    private LinearLayout messageView = null;

    private SimpleDraweeSpanTextView messageText = null;

    private int messageWidth = 0;

    private int messageHeight = 0;

    /**
     * Filled by enqueueMessage and drained one item per tick by the handler; cleared by release.
     */
    private LinkedBlockingQueue<ChatMessage> messageQueue = new LinkedBlockingQueue<>();

    /**
     * Reused for every message and cleared before SegmentParser fills it.
     */
    private Spanny messageBuilder = new Spanny();

    private int messageColor = Color.parseColor("#ffffff");

    /**
     * The side of the icon where the message popup sits. The dismiss listener resets it to CENTER,
     * so the next showMessage always counts as a change of side and places the popup again.
     */
    private int messageGravity = Gravity.CENTER;

    private FloatRtcWindow() {
        handler = new FloatHandler(this);
        screenSize = new Point();
    }

    /**
     * Keeps the application context rather than ctx, but holds ctx itself as rtcService when it is
     * one, so the toggles can reach it. yOffset is reset to the status bar height here. When the
     * view already exists from an earlier attach, half its height is added at once, because
     * createFloatView will not run again to add it. The final sendEmptyMessage starts the message
     * tick.
     */
    public void attach(Context ctx) {
        context = ctx.getApplicationContext();
        if (ctx instanceof RtcService) {
            rtcService = (RtcService) ctx;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(screenSize);
        yOffset = WindowUtils.getStatusBarHeight(ctx);
        if (floatView != null) {
            yOffset += floatView.getMeasuredHeight() / 2;
        }
        show();
        handler.sendEmptyMessage(MSG_HIDE_MESSAGE);
    }

    /**
     * dismissMenu must come before hide(): the menu's dismiss listener calls show(), and hide()
     * afterwards leaves the icon hidden. The views and popups stay in place so a later attach()
     * can reuse them.
     */
    public void release() {
        messageQueue.clear();
        handler.removeMessages(MSG_HIDE_MESSAGE);
        dismissMenu();
        hide();
        dismissMessage();
        rtcService = null;
    }

    /**
     * Calls release() first, then removes the icon from the window manager and clears its
     * listeners. Without a float view, windowManager is not cleared here.
     */
    public void destroy() {
        release();
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView.setOnClickListener(null);
            floatView.setOnTouchListener(null);
            floatView = null;
            floatIcon = null;
            floatParams = null;
            xOffset = 0;
            yOffset = 0;
            windowManager = null;
        }
        if (menuPopup != null) {
            // The local floatIcon shadows the field, which is already null at this point. Either
            // lookup may find nothing in the menu layout, hence the null checks.
            View floatIcon = menuView.findViewById(R.id.csrec_btn_float_icon);
            View backRoom = menuView.findViewById(R.id.csrec_btn_back_room);
            if (floatIcon != null) {
                floatIcon.setOnClickListener(null);
            }
            if (backRoom != null) {
                backRoom.setOnClickListener(null);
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
            leftEnterAnimators.clear();
            rightEnterAnimators.clear();
            leftExitAnimators.clear();
            rightExitAnimators.clear();
            menuView = null;
            menuPopup = null;
        }
        if (messagePopup != null) {
            messagePopup.dismiss();
            messageBuilder.clear();
            messageView = null;
            messagePopup = null;
        }
        context = null;
        lastTouchTime = 0;
        rtcService = null;
    }

    /**
     * Rereads the real display size, since width and height trade places on rotation, then snaps
     * the icon to the vertical centre. With yOffset 132, going from 1080x1920 to 1920x1080 gives y
     * = 540 - 132 = 408. An icon at x 1080 stays on the right, because 1080 >= 1920 / 2 and it
     * snaps to 1920. The context check stands for whether attach() has run.
     */
    public void onScreenChanged(int orientation) {
        if (context != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getRealSize(screenSize);
            snapTo(screenSize.y / 2 - yOffset);
        }
    }

    /**
     * Messages that arrive while idle are dropped, so nothing builds up while the icon and menu
     * are both hidden.
     */
    public void enqueueMessage(ChatMessage chatMessage) {
        if (!isIdle()) {
            messageQueue.offer(chatMessage);
        }
    }

    /**
     * Classifies by the window's left x. With a screen 1080 wide and an icon 120 wide (xOffset
     * 60), x <= 60 is left, x >= 1020 is right, and anything between is floating. snapTo sets x to
     * 0 or 1080, which always lands in one of the edge cases.
     */
    private void updateAlignment() {
        if (floatIcon == null || floatParams == null) {
            return;
        }
        Alignment alignment;
        int currentX = floatParams.x;
        if (currentX <= xOffset)
            alignment = Alignment.ALIGN_LEFT;
        else if (currentX >= screenSize.x - xOffset)
            alignment = Alignment.ALIGN_RIGHT;
        else
            alignment = Alignment.FLOATING;
        FloatRtcWindow.this.alignment = alignment;
        if (alignment == Alignment.ALIGN_LEFT) {
            floatIcon.setBackgroundResource(R.drawable.csrec_float_rtc_icon_left);
        } else if (alignment == Alignment.ALIGN_RIGHT) {
            floatIcon.setBackgroundResource(R.drawable.csrec_float_rtc_icon_right);
        } else {
            floatIcon.setBackgroundResource(R.drawable.csrec_float_rtc_icon_floating);
        }
    }

    /**
     * createFloatView does nothing once the view exists, so show() is also the cheap way to make
     * an existing icon visible again.
     */
    private void show() {
        createFloatView();
        floatIcon.setVisibility(View.VISIBLE);
        floatView.setEnabled(true);
        updateAlignment();
    }

    private void hide() {
        if (floatIcon != null) {
            floatIcon.setVisibility(View.INVISIBLE);
            floatView.setEnabled(false);
        }
    }

    /**
     * Measured with UNSPECIFIED specs to get its natural size before the view is added.
     * FLAG_NOT_FOCUSABLE keeps key input with the windows underneath. Example: status bar 72 and
     * icon 120x120 give yOffset 132, xOffset 60 and touchSlop 40; on a screen 1920 high the start
     * y is 960 - 132 = 828, and x stays at its default 0, the left edge.
     */
    private void createFloatView() {
        if (floatView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            floatView = inflater.inflate(R.layout.csrec_float_icon_rtc, null);
            floatIcon = (ImageView) floatView.findViewById(R.id.csrec_floating_icon);
            floatView.setOnTouchListener(this);
            floatView.setOnClickListener(this);
            floatParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    CommonUtils.getOverlayWindowType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            floatView.setLayoutParams(floatParams);
            floatParams.gravity = Gravity.START | Gravity.TOP;
            floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = floatView.getMeasuredWidth();
            int height = floatView.getMeasuredHeight();
            yOffset += height / 2;
            xOffset = width / 2;
            touchSlop = Math.min(width, height) / 3;
            floatParams.y = screenSize.y / 2 - yOffset;
            windowManager.addView(floatView, floatParams);
        }
    }

    /**
     * Picks the edge by comparing the window's left x with half the screen width. On a screen 1080
     * wide, x 539 goes to 0 and x 540 goes to 1080. A negative y is clamped to 0, with no
     * lower-edge clamp. While the icon is hidden only the params change, and they take effect at
     * the next layout update.
     */
    private void snapTo(int newY) {
        if (floatParams.x >= screenSize.x / 2) {
            floatParams.x = screenSize.x;
        } else {
            floatParams.x = 0;
        }
        if (newY >= 0) {
            floatParams.y = newY;
        } else {
            floatParams.y = 0;
        }
        if (floatView != null && floatIcon.getVisibility() == View.VISIBLE) {
            windowManager.updateViewLayout(floatView, floatParams);
            updateAlignment();
        }
    }

    private int touchDownX = 0;

    private int touchDownY = 0;

    /**
     * Consumes every event by returning true, so a tap is detected here and sent on through
     * performClick. A move only repositions the icon once the finger is a slop away from the down
     * point, measured each time from that point. On up or cancel the icon snaps to an edge keeping
     * its y. Any up within 180 ms of the down counts as a click, whatever the distance: a down at
     * 0 ms and an up at 150 ms opens the menu through onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                //如果消息框显示暂时隐藏消息框
                dismissMessage();
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (Math.abs(x - touchDownX) < touchSlop && Math.abs(y - touchDownY) < touchSlop) {
                    // moved less than the touch slop
                    break;
                }
                floatParams.x = x - xOffset;
                floatParams.y = y - yOffset;
                windowManager.updateViewLayout(floatView, floatParams);
                updateAlignment();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                snapTo(floatParams.y);
                long deltaTime = System.currentTimeMillis() - lastTouchTime;
                if (deltaTime < tapTimeoutMs && v.isClickable()) {
                    v.performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Builds animators of 400 ms in which alpha and scale reach 1 at 3/7, about 171 ms.
     * translationX overshoots before it settles: with menuOffset 100, the left set goes -100, 20,
     * 5, 0 and the right set goes 100, -20, -5, 0. The same holders are shared by all four views
     * of a side. The right order is the reverse of the left, so the stagger runs from the other
     * end. Each view stays invisible until its own start delay has passed.
     */
    private void prepareEnterAnimations() {
        int duration = 400;
        Keyframe[] alphaIn = new Keyframe[] { Keyframe.ofFloat(0, 0f), Keyframe.ofFloat(3f / 7f, 1f), Keyframe.ofFloat(1, 1f) };
        Keyframe[] scaleIn = new Keyframe[] { Keyframe.ofFloat(0, 0f), Keyframe.ofFloat(3f / 7f, 1f), Keyframe.ofFloat(1, 1f) };
        Keyframe[] translationXInLeft = new Keyframe[] {
                Keyframe.ofFloat(0, -menuOffset),
                Keyframe.ofFloat(3f / 7f, 0.2f * menuOffset),
                Keyframe.ofFloat(6f / 7f, 0.05f * menuOffset),
                Keyframe.ofFloat(1f, 0)
        };
        Keyframe[] translationXInRight = new Keyframe[] {
                Keyframe.ofFloat(0, menuOffset),
                Keyframe.ofFloat(3f / 7f, -0.2f * menuOffset),
                Keyframe.ofFloat(6f / 7f, -0.05f * menuOffset),
                Keyframe.ofFloat(1f, 0)
        };
        PropertyValuesHolder alphaInProp = PropertyValuesHolder.ofKeyframe("alpha", alphaIn);
        PropertyValuesHolder scaleIXProp = PropertyValuesHolder.ofKeyframe("scaleX", scaleIn);
        PropertyValuesHolder scaleIYProp = PropertyValuesHolder.ofKeyframe("scaleY", scaleIn);
        PropertyValuesHolder translationXILProp = PropertyValuesHolder.ofKeyframe("translationX", translationXInLeft);
        PropertyValuesHolder translationXIRProp = PropertyValuesHolder.ofKeyframe("translationX", translationXInRight);

        View[] leftInAnimViews = new View[] { backRoomButton, speakCheckBox, muteAllCheckBox, speakSrcCheckBox};
        View[] rightInAnimViews = new View[] { speakSrcCheckBox, muteAllCheckBox, speakCheckBox, backRoomButton };

        for (int i = 0; i < leftInAnimViews.length; i++) {
            View anim = leftInAnimViews[i];
            ObjectAnimator enterAnimatorL = ObjectAnimator.ofPropertyValuesHolder(anim, alphaInProp, scaleIXProp, scaleIYProp, translationXILProp);
            enterAnimatorL.setDuration(duration * animScale);
            enterAnimatorL.setInterpolator(new FastOutLinearInInterpolator());
            anim.setVisibility(View.INVISIBLE);
            enterAnimatorL.addListener(new AnimatorListenerAdapter2(anim) {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    View anim = (View) target;
                    anim.setVisibility(View.VISIBLE);
                    anim.setEnabled(true);
                }
            });
            leftEnterAnimators.put(anim, enterAnimatorL);

            View animR = rightInAnimViews[i];
            ObjectAnimator enterAnimatorR = ObjectAnimator.ofPropertyValuesHolder(animR, alphaInProp, scaleIXProp, scaleIYProp, translationXIRProp);
            enterAnimatorR .setDuration(duration * animScale);
            enterAnimatorR .setInterpolator(new FastOutLinearInInterpolator());
            enterAnimatorR.addListener(new AnimatorListenerAdapter2(animR) {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    View anim = (View) target;
                    anim.setVisibility(View.VISIBLE);
                    anim.setEnabled(true);
                }
            });
            rightEnterAnimators.put(animR, enterAnimatorR);
        }
    }

    /**
     * Builds animators of 400 ms in which alpha and scale reach 0 at 4/7, about 229 ms, while the
     * view slides linearly by menuOffset, leftward for the left set and rightward for the right.
     * The orders are the reverse of the matching enter orders. The end listener hides and disables
     * each view so it cannot be tapped after fading.
     */
    private void prepareExitAnimations() {
        int duration = 400;
        Keyframe[] alphaOut = new Keyframe[] { Keyframe.ofFloat(0, 1f), Keyframe.ofFloat(4f / 7f, 0f), Keyframe.ofFloat(1, 0f) };
        Keyframe[] scaleOut = new Keyframe[] { Keyframe.ofFloat(0, 1f), Keyframe.ofFloat(4f / 7f, 0f), Keyframe.ofFloat(1, 0f) };
        Keyframe[] translationXOut = new Keyframe[] { Keyframe.ofFloat(0, 0), Keyframe.ofFloat(1f, -menuOffset)};
        Keyframe[] translationXOutRight = new Keyframe[] { Keyframe.ofFloat(0, 0), Keyframe.ofFloat(1f, menuOffset)};

        PropertyValuesHolder alphaOutProp = PropertyValuesHolder.ofKeyframe("alpha", alphaOut);
        PropertyValuesHolder scaleOXProp = PropertyValuesHolder.ofKeyframe("scaleX", scaleOut);
        PropertyValuesHolder scaleOYProp = PropertyValuesHolder.ofKeyframe("scaleY", scaleOut);
        PropertyValuesHolder translationXOProp = PropertyValuesHolder.ofKeyframe("translationX", translationXOut);
        PropertyValuesHolder translationXOPropRight = PropertyValuesHolder.ofKeyframe("translationX", translationXOutRight);

        View[] leftOutAnimViews = new View[]{ speakSrcCheckBox, muteAllCheckBox, speakCheckBox, backRoomButton };
        View[] rightOutAnimViews = new View[] { backRoomButton, speakCheckBox, muteAllCheckBox, speakSrcCheckBox};

        for (int i = 0; i < leftOutAnimViews.length; i++) {
            View anim = leftOutAnimViews[i];
            ObjectAnimator exitAnimator = ObjectAnimator.ofPropertyValuesHolder(anim, alphaOutProp, scaleOXProp, scaleOYProp, translationXOProp);
            exitAnimator.setDuration(duration * animScale);
            exitAnimator.setInterpolator(new FastOutSlowInInterpolator());
            anim.setVisibility(View.VISIBLE);
            exitAnimator.addListener(new AnimatorListenerAdapter2(anim) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationStart(animation);
                    View anim = (View) target;
                    anim.setVisibility(View.INVISIBLE);
                    anim.setEnabled(false);
                }
            });
            leftExitAnimators.put(anim, exitAnimator);

            View animR = rightOutAnimViews[i];
            ObjectAnimator exitAnimatorR = ObjectAnimator.ofPropertyValuesHolder(animR, alphaOutProp, scaleOXProp, scaleOYProp, translationXOPropRight);
            exitAnimatorR.setDuration(duration * animScale);
            animR.setVisibility(View.VISIBLE);
            exitAnimatorR.setInterpolator(new FastOutSlowInInterpolator());
            exitAnimatorR.addListener(new AnimatorListenerAdapter2(animR) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationStart(animation);
                    View anim = (View) target;
                    anim.setVisibility(View.INVISIBLE);
                    anim.setEnabled(false);
                }
            });
            rightExitAnimators.put(animR, exitAnimatorR);
        }
    }

    /**
     * Plays the exit animators, with any alignment other than left using the right set. At
     * animScale 1 the last item starts at 150 ms and ends at 550 ms, so the MSG_HIDE_MENU posted
     * for 600 ms dismisses the popup after every item has faded.
     */
    private void expandMenu() {
        int delay = 0;
        if (alignment == null || alignment == Alignment.ALIGN_LEFT) {
            for (View animKey : leftExitAnimators.keySet()) {
                animKey.setVisibility(View.VISIBLE);
                ObjectAnimator animValue = leftExitAnimators.get(animKey);
                animValue.setStartDelay(delay * 50 * animScale);
                delay++;
                animValue.start();
            }
        } else {
            for (View animKey : rightExitAnimators.keySet()) {
                animKey.setVisibility(View.VISIBLE);
                ObjectAnimator animValue = rightExitAnimators.get(animKey);
                animValue.setStartDelay(delay * 50 * animScale);
                delay++;
                animValue.start();
            }
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 600 * animScale);
    }

    /**
     * Has effect only while the menu is open. When the state actually changes, setChecked fires
     * onCheckedChanged, which passes the value back to rtcService.setSpeakSrcEnabled.
     */
    public void setSpeakSrcChecked(boolean isChecked) {
        if (speakSrcCheckBox != null && isMenuShowing()) {
            speakSrcCheckBox.setChecked(isChecked);
        }
    }

    /**
     * Dismissing fires the popup's dismiss listener, which calls show() and brings the icon back.
     */
    private void dismissMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    /**
     * Builds the popup once, then reuses it. Before the listeners are set, the menu is measured so
     * its width is known for right alignment, and the animators are built once the item views have
     * been looked up. menuOffset is 1.5 item sizes plus one w_1 step: items of 40 px with a step
     * of 2 px give 62. setAttachedInDecor(false) is called only on API 22 and up, where the method
     * exists.
     */
    private void showMenu() {
        if (menuPopup == null) {
            menuView = LayoutInflater.from(context).inflate(R.layout.csrec_float_menu_rtc, null);
            menuIconLeft = (ImageView) menuView.findViewById(R.id.csrec_float_icon);
            menuIconRight = (ImageView) menuView.findViewById(R.id.csrec_float_icon_right);
            menuIconLeft.setOnClickListener(this);
            menuIconRight.setOnClickListener(this);
            menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(R.dimen.csrec_public_room_float_height));
            menuPopup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            menuPopup.setOutsideTouchable(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                menuPopup.setAttachedInDecor(false);
            }

            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    show();
                }
            });

            backRoomButton = (ImageButton) menuView.findViewById(R.id.csrec_btn_back_room);
            speakCheckBox = (CheckBox) menuView.findViewById(R.id.csrec_cb_speak);
            muteAllCheckBox = (CheckBox) menuView.findViewById(R.id.csrec_cb_mute_all);
            speakSrcCheckBox = (CheckBox) menuView.findViewById(R.id.csrec_cb_speak_src);
            menuPopup.setAnimationStyle(0);

            menuOffset = (int) (1.5f * context.getResources().getDimensionPixelSize(R.dimen.csrec_public_room_float_item_size) + context.getResources().getDimensionPixelSize(R.dimen.csrec_w_1));
            menuView.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            menuWidth = menuView.getMeasuredWidth();

            prepareEnterAnimations();
            prepareExitAnimations();

            speakCheckBox.setOnCheckedChangeListener(this);
            muteAllCheckBox.setOnCheckedChangeListener(this);
            speakSrcCheckBox.setOnCheckedChangeListener(this);
            backRoomButton.setOnClickListener(this);
        }
        // Syncs the checkboxes from the service on every open. Any box whose state changes fires
        // onCheckedChanged, which writes the service's own value back to it.
        if (rtcService != null) {
            speakCheckBox.setChecked(rtcService.isSpeakEnabled());
            muteAllCheckBox.setChecked(rtcService.isMuteAll());
            speakSrcCheckBox.setChecked(rtcService.isSpeakSrcEnabled());
        }

        // A left or null alignment shows the menu over the icon's top-left corner, and right
        // alignment lines up the right edges: a menu 400 wide and an icon 120 wide give an x
        // offset of -280. A floating icon matches neither branch, so no menu opens and onClick
        // keeps the icon visible.
        if (alignment == null || alignment == Alignment.ALIGN_LEFT) {
            menuView.addOnLayoutChangeListener(leftLayoutListener);
            menuPopup.showAsDropDown(floatView, 0, -floatView.getHeight());
        } else if (alignment == Alignment.ALIGN_RIGHT) {
            menuView.addOnLayoutChangeListener(rightLayoutListener);
            menuPopup.showAsDropDown(floatView, -menuWidth + floatView.getWidth(), -floatView.getHeight());
        }
    }

    /**
     * Routes each checkbox to the matching RtcService setter by view id; changes are ignored when
     * no service is held.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.csrec_cb_speak) {
            if (rtcService != null) {
                rtcService.setSpeakEnabled(isChecked);
            }
        } else if (id == R.id.csrec_cb_speak_src) {
            if (rtcService != null) {
                rtcService.setSpeakSrcEnabled(isChecked);
            }
        } else if (id == R.id.csrec_cb_mute_all) { // 是否全员禁言
            if (rtcService != null) {
                rtcService.setMuteAll(isChecked);
            }
        }
    }

    /**
     * Dismissing also resets messageGravity to CENTER through the popup's dismiss listener.
     */
    private void dismissMessage() {
        if (messagePopup != null && messagePopup.isShowing()) {
            messagePopup.dismiss();
        }
    }

    /**
     * Builds the popup once: 200 dp wide, not focusable and not touchable. messageHeight and
     * messageWidth are measured at that time and are used for every later message. The text is
     * parsed by SegmentParser at size 12 in messageColor.
     */
    private void showMessage(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }

        if (messagePopup == null) {
            messageView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.csrec_float_msg_rtc, null);
            messageText = (SimpleDraweeSpanTextView) messageView.findViewById(R.id.csrec_tv_msg);
            messagePopup = new PopupWindow(messageView, CommonUtils.dpToPx(200.0F, context.getResources()), WindowManager.LayoutParams.WRAP_CONTENT);
            messagePopup.setFocusable(false);
            messagePopup.setTouchable(false);
            messageView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            messageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            messagePopup.setOutsideTouchable(false);

            messagePopup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                messagePopup.setAttachedInDecor(false);
            }

            messagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    messageGravity = Gravity.CENTER;
                }
            });
            messageHeight = messageView.getMeasuredHeight();
            messageWidth = messageView.getMeasuredWidth();
        }

        boolean needUpdateGravity = false;
        int yOffset = -messageHeight;

        messageBuilder.clear();
        SegmentParser.parse(context, messageBuilder, chatMessage.content, 12, messageColor, messageText);

        // Goes above the icon when a full message height fits above its y, and below it otherwise.
        // With messageHeight 80 and an icon 120 high, an icon at y 300 gives offset -80, and an
        // icon at y 50 gives offset 120.
        if ((floatParams.y - messageHeight) >= 0) {
            if (!messagePopup.isShowing() || Gravity.TOP != messageGravity) {
                needUpdateGravity = true;
            }
            messageGravity = Gravity.TOP;
        } else {
            if (!messagePopup.isShowing() || Gravity.BOTTOM != messageGravity) {
                needUpdateGravity = true;
            }
            messageGravity = Gravity.BOTTOM;
            yOffset = floatView.getMeasuredHeight();
        }

        // When the popup is already showing on the same side, only the text is replaced and the
        // popup is not moved.
        messageText.setText(messageBuilder);
        if (needUpdateGravity) {
            // showAsDropDown measures from the anchor's bottom edge, hence the subtraction of the
            // icon height. Above: -80 - 120 puts the popup's top 80 px over the icon's top. Below:
            // 120 - 120 puts it right under the icon. dismiss() resets the gravity through the
            // listener, so the value is saved and restored around it. Content is pinned toward the
            // icon, top when below it and bottom when above it.
            if (alignment == null || alignment == Alignment.ALIGN_LEFT) {
                int gravity = messageGravity;
                messagePopup.dismiss();
                messageGravity = gravity;
                if (Gravity.BOTTOM == messageGravity) {
                    messageView.setGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    messageView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                }
                messagePopup.setAnimationStyle(R.style.csrec_PopupLeftOutInAnimation);
                messagePopup.showAsDropDown(floatView, 0, yOffset - floatView.getHeight());
                messagePopup.update();
            } else if (alignment == Alignment.ALIGN_RIGHT) {
                int gravity = messageGravity;
                messagePopup.dismiss();
                messageGravity = gravity;
                if (Gravity.BOTTOM == messageGravity) {
                    messageView.setGravity(Gravity.TOP | Gravity.RIGHT);
                } else {
                    messageView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                }
                messagePopup.setAnimationStyle(R.style.csrec_PopupRightOutInAnimation);
                messagePopup.showAsDropDown(floatView, -messageWidth + floatView.getWidth(), yOffset - floatView.getHeight());
                messagePopup.update();
            }
        }
    }

    /**
     * The icon is hidden while the menu is open, so the menu check keeps the window from counting
     * as idle during that time.
     */
    public boolean isIdle() {
        return !isFloatVisible() && !isMenuShowing();
    }

    public boolean isFloatVisible() {
        return floatIcon != null && floatIcon.getVisibility() == View.VISIBLE;
    }

    public boolean isMenuShowing() {
        return menuPopup != null && menuPopup.isShowing();
    }

    /**
     * Passes each clicked view and the 1000 ms interval to ClickUtils. The icon is hidden only
     * when showMenu actually opened the menu, which does not happen for a floating icon. A menu
     * icon disables itself, then plays the collapse. The back-room button sends RtcService an
     * intent with the back-to-room action.
     */
    @Override
    public void onClick(View v) {
        ClickUtils.getInstance().temporarilyDisableView(v, clickIntervalMs);
        final int id = v.getId();
        if (v == floatView) {
            showMenu();
            if (isMenuShowing()) {
                hide();
            }
        } else if (id == R.id.csrec_float_icon || id == R.id.csrec_float_icon_right) {
            v.setEnabled(false);
            expandMenu();
        }
        else if (id == R.id.csrec_btn_back_room) {
            // back room
            Intent intent = new Intent(context, RtcService.class);
            intent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_ROOM");
            context.startService(intent);
        }
    }
}
