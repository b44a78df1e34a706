/*
 * Shows a draggable floating bubble over other apps that snaps to the left or right screen edge
 * and opens a popup control menu when tapped. show() must run first: it inflates the bubble, adds
 * it to the WindowManager and attaches the floating chat room. The first tap builds the menu,
 * whose toggles drive privacy, the chat overlay, a floating camera view and the rest timer, and
 * whose buttons start ScreenRecorderService or post a share event. hide() and restore() remove and
 * re-add the same bubble view, and destroy() tears everything down once. The shared layoutParams
 * holds the bubble position and also decides which side the menu animates from.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tendcloud.tenddata.TCAgent;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.customview.view.SmartHorScrollView;
import tv.miroro.record.event.BusProvider;
import tv.miroro.record.event.ShowShareEvent;
import tv.miroro.record.event.RecordPrivacyEvent;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.InteractHelper;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.WindowUtils;
import tv.miroro.zues.bus.RxBusHelper;

/**
 * Registered as the bubble's touch listener, so onTouch handles both dragging and tap detection
 * for floatingView.
 */
public class FloatingControlWindow implements View.OnTouchListener {
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private View floatingView = null;
    /**
     * Real display size in pixels, read in the constructor and again on each rotation; used for
     * vertical centering and edge snapping.
     */
    private Point screenSize = new Point();
    private Context context = null;
    /**
     * Time of the last ACTION_DOWN, compared on release to tell a tap from a drag.
     */
    private long touchDownTime = 0;
    private CheckBox faceCheck = null;
    private CheckBox privacyCheck = null;
    /**
     * Wanted state of the face checkbox, applied when the menu is built; cleared by hide() when it
     * closes the camera.
     */
    private boolean faceEnabled = false;
    private View popupView = null;
    private ImageView floatingIcon = null;
    private FloatingChatRoom chatRoom = null;
    /**
     * True while floatingView is added to the WindowManager; guards every addView and removeView
     * call.
     */
    private boolean attached = false;
    private CheckBox spitCheck = null;
    private CheckBox restTimeCheck;
    private ImageView leftMask;
    private ImageView rightMask;
    /**
     * True means the chat room view is detached; kept across hide(), restore() and menu rebuilds.
     */
    private boolean spitEnabled = false;

    /**
     * Created on the constructing thread's looper, so callbacks run on that thread. Message 0
     * dismisses the menu if it is showing; the same handler also runs the delayed re-enable
     * runnables.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (controlPopup.isShowing()) {
                        controlPopup.dismiss();
                    }
                    break;

            }
        }
    };
    /**
     * Each branch dismisses the menu first. The capture and live-room branches start
     * ScreenRecorderService with an action string that names the request.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.csrec_screen_capture_btn) {
                controlPopup.dismiss();
                Intent screenCapIntent = new Intent(context, ScreenRecorderService.class);
                screenCapIntent.setAction("com.jalvebex.miroro.FLOAT_SCREEN_CAPTURE");
                context.startService(screenCapIntent);
            } else if (id == R.id.csrec_start_live_page) {//进入我的直播间
                controlPopup.dismiss();
                Intent intent = new Intent(context, ScreenRecorderService.class);
                intent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_LIVE");
                context.startService(intent);
            } else if (id == R.id.csrec_hide_floating_btn) {
                controlPopup.dismiss();
            } else if (id == R.id.csrec_share_btn) {
                controlPopup.dismiss();
                // A fast repeat tap still dismisses the menu but posts no second share event.
                if (InteractHelper.getInstance().isFastClick()) {
                    return;
                }
                if (controlPopup != null) {
                    controlPopup.dismiss();
                }
                // The share event carries the tapped view and the room id from shared preferences;
                // the type codes are passed through as they stand.
                ShowShareEvent showShareEvent = new ShowShareEvent(context, v);
                showShareEvent.shareType = "1";
                showShareEvent.shareId = String.valueOf(ShaPreUtil.getInstance().getRoomId());
                showShareEvent.type = "5";
                BusProvider.getInstance().getBus().post(showShareEvent);
            }
        }
    };

    /**
     * Window position when the finger went down; each move adds the finger offset to this origin.
     */
    Point dragOrigin = new Point();
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN.
     */
    PointF dragTouchPoint = new PointF();
    private boolean released = false;
    private FloatingCameraView cameraView = null;
    private PopupWindow controlPopup = null;

    /**
     * The screen size must be read before createLayoutParams, because the start y is half the
     * screen height.
     */
    public FloatingControlWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        layoutParams = createLayoutParams();
    }

    /**
     * Inflates a fresh bubble on each call. Short taps reach the click listener through
     * performClick in onTouch. The chat room is created once and reused, and its view is attached
     * only when spitEnabled is false.
     */
    public void show(boolean showFaceCheck) {
        floatingView = LayoutInflater.from(context).inflate(R.layout.csrec_floating_window_layout, null);
        floatingIcon = (ImageView) floatingView.findViewById(R.id.csrec_floating_icon);
        floatingView.setOnTouchListener(this);
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(v);
            }
        });
        faceEnabled = showFaceCheck;
        windowManager.addView(floatingView, layoutParams);
        if (chatRoom == null) {
            chatRoom = new FloatingChatRoom(context);
        }
        // spitCheck stays null until the menu has been built once.
        if (spitCheck != null) {
            spitCheck.setChecked(spitEnabled);
        }
        if (!spitEnabled) {
            chatRoom.attachView();
        }
        chatRoom.getGiftBarView().setBarEnabled(true);
        attached = true;
    }

    /**
     * The first call builds the popup and shows it. Later calls toggle it. After hide() nulls the
     * popup, the next tap rebuilds it from the current state.
     */
    private void toggleMenu(final View triggerView) {
        if (controlPopup == null) {
            popupView = LayoutInflater.from(context).inflate(R.layout
                    .csrec_screen_recorder_control, null);
            // Measuring with UNSPECIFIED specs gives the layout's natural size, which becomes the
            // fixed popup width and height.
            popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                            .UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            controlPopup = new PopupWindow(popupView, popupView
                    .getMeasuredWidth(), popupView.getMeasuredHeight());
            // setAttachedInDecor exists only from API 22, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                controlPopup.setAttachedInDecor(false);
            }
            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            controlPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            controlPopup.setOutsideTouchable(true);

            privacyCheck = (CheckBox) popupView.findViewById(R.id.csrec_cb_privacy_toggle);
            // Starts from the service's current privacy state. Changes go out on the Rx bus, and
            // the checkbox is briefly unclickable to stop rapid toggling.
            privacyCheck.setChecked(ScreenRecorderService.isPrivacyOn());
            privacyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    RxBusHelper.post(new RecordPrivacyEvent(isChecked));
                    InteractHelper.getInstance().disableClickableBriefly(buttonView);
                }
            });

            // The bubble becomes unclickable for 300 ms after any dismiss, so a tap that dismissed
            // the menu cannot reopen it straight away.
            controlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    floatingView.setClickable(false);
                    floatingIcon.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatingView.setClickable(true);
                        }
                    }, 300L);
                }
            });
            // Checked detaches the chat room view; unchecked reattaches it, creating the chat room
            // if needed.
            spitCheck = (CheckBox) popupView.findViewById(R.id.csrec_spit_btn);
            spitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        chatRoom.detachView();
                    } else {
                        if (chatRoom == null) {
                            chatRoom = new FloatingChatRoom(context);
                        }
                        chatRoom.attachView();
                    }
                    spitEnabled = isChecked;
                }
            });
            // The listener is registered first, so applying the saved state re-runs attach or
            // detach whenever it differs from the layout's default.
            spitCheck.setChecked(spitEnabled);
            popupView.findViewById(R.id.csrec_start_live_page).setOnClickListener(menuClickListener);
            popupView.findViewById(R.id.csrec_hide_floating_btn).setOnClickListener
                    (menuClickListener);
            popupView.findViewById(R.id.csrec_screen_capture_btn).setOnClickListener
                    (menuClickListener);
            popupView.findViewById(R.id.csrec_share_btn).setOnClickListener(menuClickListener);
            faceCheck = (CheckBox) popupView.findViewById(R.id.csrec_show_face_btn);
            // This is set before the listener is registered, so restoring the state does not open
            // or close the camera.
            faceCheck.setChecked(faceEnabled);
            faceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        openCamera();
                    } else {
                        closeCamera();
                    }
                    // Disabled for 200 ms after each change so the camera is not opened and closed
                    // in quick succession.
                    faceCheck.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceCheck.setEnabled(true);
                        }
                    }, 200);
                }
            });
            restTimeCheck = (CheckBox) popupView.findViewById(R.id.csrec_cb_rest_time);
            // Mirrors whether the rest timer is running; toggling resumes or pauses that singleton
            // timer.
            restTimeCheck.setChecked(FloatRestTimerWindow.getInstance().isTimerRunning());
            restTimeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        FloatRestTimerWindow.getInstance().resumeTimer();
                    } else {
                        FloatRestTimerWindow.getInstance().pauseTimer();
                    }
                    InteractHelper.getInstance().disableClickableBriefly(buttonView);
                }
            });
            SmartHorScrollView hs = (SmartHorScrollView) popupView.findViewById(R.id.csrec_hs);
            // When flipped, the left mask shows once scrolled away from the start and the right
            // mask shows only at the start. Otherwise the left mask shows away from the start and
            // the right mask shows away from the end.
            hs.setOnScrollListener(new SmartHorScrollView.OnScrollListener() {
                @Override
                public void onScroll(int leftDistance, int maxDistance, boolean flipped, boolean scrolling) {
                    if (flipped) {
                        leftMask.setVisibility(leftDistance > 0 ? View.VISIBLE : View.GONE);
                        rightMask.setVisibility(leftDistance > 0 ? View.GONE : View.VISIBLE);
                    }
                    else {
                        leftMask.setVisibility(leftDistance > 0 ? View.VISIBLE : View.GONE);
                        rightMask.setVisibility(leftDistance < maxDistance ? View.VISIBLE : View.GONE);
                    }
                }
            });
            // The masks are looked up after the scroll listener is registered; the listener only
            // uses them once scrolling happens.
            leftMask = (ImageView) popupView.findViewById(R.id.csrec_iv_left_mask);
            rightMask = (ImageView) popupView.findViewById(R.id.csrec_iv_right_mask);
            // The scroll view starts at its beginning, so only the right mask is visible at first.
            leftMask.setVisibility(View.GONE);
            // Returns so the toggle logic below does not immediately act on the popup that was
            // just shown.
            showMenu(triggerView);
            return;
        }
        // Later taps: close the menu if it is open, including any pending message 0, or reopen it.
        if (controlPopup.isShowing()) {
            controlPopup.dismiss();
            floatingView.setVisibility(View.VISIBLE);
            handler.removeMessages(0);
        } else if (controlPopup != null && !controlPopup.isShowing()) {
            showMenu(triggerView);
        }
    }

    /**
     * Forwards the orientation to the camera view, then re-centers the bubble vertically and snaps
     * it for the new size. For example, going from 1080x2340 to 2340x1080 sets y to 540, and x
     * snaps against the new midpoint of 1170.
     */
    public void onRotate(int orientation) {
        if (cameraView != null) {
            cameraView.onOrientationChanged(orientation);
        }
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        // Nothing is repositioned while the bubble is hidden or before show().
        if (floatingView == null || !floatingView.isAttachedToWindow()) return;
        layoutParams.y = screenSize.y / 2;
        snapToEdge(floatingView);
    }

    /**
     * Refreshes the rest-time checkbox before showing. After snapping, x is either 0 or the right
     * edge, so x > 0 means the bubble sits on the right and gets the right-side animation.
     */
    private void showMenu(View triggerView) {
        int viewHeight = triggerView.getMeasuredHeight();
        refreshRestTime();
        if (layoutParams.x > 0) {
            controlPopup.setAnimationStyle(R.style.csrec_PopupRightOutInAnimation);
            controlPopup.update();
            // A y offset of minus the bubble height puts the popup's top level with the bubble's
            // top instead of below it.
            controlPopup.showAsDropDown(triggerView, 0, -viewHeight);
        } else {
            controlPopup.setAnimationStyle(R.style.csrec_PopupLeftOutInAnimation);
            controlPopup.update();
            controlPopup.showAsDropDown(triggerView, 0, -viewHeight);

        }
    }

    /**
     * With WRAP_CONTENT the window is sized by the bubble. FLAG_NOT_FOCUSABLE leaves key input to
     * the app underneath. LEFT|TOP gravity makes x and y absolute offsets from the top-left, so
     * the bubble starts at the left edge and half-way down.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                MiroRoLuUtils.getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.y = screenSize.y / 2;
        return layoutParams;
    }

    /**
     * Consumes every event, so a click happens only through performClick. Example: a down at raw
     * (100,500) with the window at (0,1170) followed by a move to (160,540) gives moveTo(60,1210).
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragOrigin.set(layoutParams.x, layoutParams.y);
                dragTouchPoint.set(event.getRawX(), event.getRawY());
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(dragOrigin.x + (int) (event.getRawX() - dragTouchPoint.x),
                        dragOrigin.y + (int) (event.getRawY() - dragTouchPoint.y));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release within 180 ms of the down counts as a tap, but only while the view is
                // clickable; that clickability is cleared briefly after a menu dismiss.
                if (System.currentTimeMillis() - touchDownTime < 180 &&
                        v.isClickable()) {
                    // A snap happens on every release or cancel, tap or drag.
                    snapToEdge(v);
                    v.performClick();
                } else {
                    snapToEdge(v);
                }
                break;
        }
        return true;
    }

    /**
     * Snaps to whichever half the bubble's left edge is in. With a screen width of 1080 and a
     * bubble width of 150, x=600 snaps to 930 and x=300 snaps to 0. This relies on the bubble
     * having been measured.
     */
    private void snapToEdge(View v) {
        if (layoutParams.x >= screenSize.x / 2) {
            layoutParams.x = screenSize.x - v.getMeasuredWidth();
        } else {
            layoutParams.x = 0;
        }
        windowManager.updateViewLayout(v, layoutParams);
    }

    private void moveTo(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    /**
     * Runs at most once because of the released flag. The bubble is removed only while attached,
     * the chat room is released, and the camera view is closed.
     */
    public void destroy() {
        if (!released) {
            if (controlPopup != null && controlPopup.isShowing()) {
                controlPopup.dismiss();
            }
            if (windowManager != null && floatingView != null && attached) {
                windowManager.removeView(floatingView);
            }
            if (chatRoom != null) {
                chatRoom.release();
            }
            if (cameraView != null) {
                cameraView.hide();
                cameraView = null;
            }
            released = true;
        }
    }

    /**
     * Keeps floatingView and layoutParams for restore(). The popup is nulled only if it was
     * showing, so the next tap then rebuilds it. removeViewImmediate detaches the bubble
     * synchronously.
     */
    public void hide() {
        if (controlPopup != null && controlPopup.isShowing()) {
            controlPopup.dismiss();
            controlPopup = null;
        }
        if (windowManager != null && floatingView != null && attached) {
            windowManager.removeViewImmediate(floatingView);
        }
        if (chatRoom != null) {
            chatRoom.detachView();
            chatRoom.getGiftBarView().setBarEnabled(false);
        }
        if (cameraView != null) {
            cameraView.hide();
            cameraView = null;
            // The camera is closed here, so the face toggle is remembered as off.
            faceEnabled = false;
        }
        attached = false;
    }

    /**
     * Re-adds the same bubble with the same layoutParams, so it returns to its last position. The
     * chat room follows spitEnabled and its gift bar is re-enabled. attached is set true even when
     * no bubble exists yet.
     */
    public void restore() {
        if (windowManager != null && floatingView != null && !attached) {
            windowManager.addView(floatingView, layoutParams);
            if (faceCheck != null) {
                faceCheck.setChecked(false);
            }
        }
        if (chatRoom != null && !attached) {
            if (!spitEnabled) {
                chatRoom.attachView();
            } else {
                chatRoom.detachView();
            }
            chatRoom.getGiftBarView().setBarEnabled(true);
        }
        attached = true;
    }

    /**
     * Creates the camera view on first use. If show() fails, an error window appears and
     * unchecking the box runs closeCamera through its listener. The analytics event is sent in
     * both cases.
     */
    private void openCamera() {
        if (cameraView == null) {
            cameraView = new FloatingCameraView(context);
        }
        if (!cameraView.show()) {
            WindowUtils.showErrorWindow(context, context.getString(R.string
                    .csrec_check_camera_privilege));
            faceCheck.setChecked(false);
            // Cleared again after the uncheck so that no failed view is kept.
            cameraView = null;
        }
        TCAgent.onEvent(context, "打开悬浮相机");
    }

    private void closeCamera() {
        if (cameraView != null) {
            cameraView.hide();
            cameraView = null;
        }
    }

    /**
     * Does nothing until the menu has been built. The checkbox mirrors the running state and is
     * enabled only while rest time remains above zero.
     */
    public void refreshRestTime() {
        if (restTimeCheck != null) {
            long rt = FloatRestTimerWindow.getInstance().getRestTime();
            restTimeCheck.setChecked(FloatRestTimerWindow.getInstance().isTimerRunning());
            restTimeCheck.setEnabled(rt > 0);
        }
    }
}
