/*
 * Runs the recording overlay as one shared instance: a draggable icon that docks to a screen edge
 * and, when tapped, is swapped for a popup menu with a privacy checkbox, a live duration readout
 * and buttons to return to or stop recording. start must run first, since it supplies the context,
 * window manager, screen size and status bar height the other methods use. Touches drag the icon
 * and snap it on release, and a short press becomes a click that opens the menu. While the menu is
 * up, run re-posts itself every second to refresh the duration. Menu actions reach
 * ScreenRecorderService through intents and the privacy toggle through an RxBus event. destroy
 * removes the views and clears the state so start can build them again.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.event.ToggleFlag;
import tv.miroro.record.utils.ClickUtils;
import tv.miroro.record.utils.CommonUtils;
import tv.miroro.record.utils.WindowUtils;
import tv.miroro.record.utils.LogUtils;
import tv.miroro.zues.bus.RxBusHelper;

public class FloatingRecordWindow implements View.OnClickListener, View.OnTouchListener, Runnable {
    private final String tag = "FloatingRecordWindow";
    /**
     * 单例实例化
     */
    private static FloatingRecordWindow instance = new FloatingRecordWindow();
    /**
     * 悬浮图标View
     */
    private View floatView = null;
    /**
     * Only its visibility is toggled to hide the icon; the window itself stays added until
     * destroy.
     */
    private ImageView iconView = null;
    /**
     * 功能菜单View
     */
    private View menuView = null;
    /**
     * 功能菜单弹窗
     */
    private PopupWindow menuWindow = null;
    /**
     * 录制时长
     */
    private TextView durationText = null;

    /**
     * 上下文
     */
    private Context context = null;

    /**
     * WindowManager 操作指针
     */
    private WindowManager windowManager = null;

    /**
     * 悬浮图标View的布局参数(改变位置参数)
     */
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * 状态栏高度(设备相关)
     */
    private int offsetY = 0;

    /**
     * Half of the csrec_w_5 dimension, subtracted from the finger's raw x while dragging.
     */
    private int offsetX = 0;
    /**
     * 功能菜单View的高度
     */
    private int menuHeight = 0;
    /**
     * 功能菜单View距离浮窗图标的间距
     */
    private int menuMargin = 0;
    /**
     * 屏幕尺寸
     */
    private Point screenSize = null;

    /**
     * 图标按下时间
     */
    private long pressTime = 0;
    /**
     * 图标click超时时长(ms)
     */
    private final long clickTimeout = 180;

    private View baseMenu = null;

    /**
     * 录制开始时间(ms格式)
     */
    private long recordStartTime = 0;

    /**
     * View更新Handler
     */
    private Handler handler = null;

    /**
     * Built together with the menu, so it stays null until the menu first opens and
     * setPrivacyChecked does nothing before then.
     */
    private CheckBox privacyCheckBox = null;

    /**
     * 获取实例
     */
    public static FloatingRecordWindow getInstance() {
        return instance;
    }

    /**
     * 单例构造，初始化内部对象
     */
    private FloatingRecordWindow() {
        this.handler = new Handler();
        this.screenSize = new Point();
    }

    /**
     * 初始化悬浮图标
     */
    private void addFloatView() {
        // Inflates and adds the window only once; later calls just reuse the existing view and
        // layout params.
        if (this.floatView == null) {
            this.floatView = LayoutInflater.from(this.context).inflate(R.layout.csrec_floating_window_layout, null);
            this.iconView = (ImageView) this.floatView.findViewById(R.id.csrec_floating_icon);
            this.floatView.setOnTouchListener(this);
            this.floatView.setOnClickListener(this);
            this.layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    CommonUtils.getOverlayWindowType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );

            this.layoutParams.gravity = Gravity.TOP | Gravity.START;


            // Adds to the status bar height that start stored, so offsetY is that height plus half
            // of csrec_w_5. This relies on start having reset offsetY first, otherwise the
            // half-dimension would pile up.
            offsetY += context.getResources().getDimensionPixelSize(R.dimen.csrec_w_5) / 2;
            offsetX = context.getResources().getDimensionPixelSize(R.dimen.csrec_w_5) / 2;
            // The icon starts on the left edge, since x defaults to 0, about halfway down the
            // screen.
            layoutParams.y = screenSize.y / 2 - offsetY;
            this.windowManager.addView(this.floatView, this.layoutParams);
        }
    }

    /**
     * 初始化菜单View
     */
    private void initMenu() {
        if (this.menuWindow == null) {
            this.menuView = LayoutInflater.from(this.context).inflate(R.layout.csrec_record_screen_tofile_popu, null);
            this.menuWindow = new PopupWindow(this.menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.menuWindow.setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(android.R.color.transparent)));
            this.menuWindow.setOutsideTouchable(true);
            // Any dismissal, including a touch outside the popup, brings the icon back, because
            // showMenu hid it.
            this.menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showFloatView();
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                menuWindow.setAttachedInDecor(false);
            }
            this.menuMargin = this.context.getResources().getDimensionPixelSize(R.dimen.csrec_w_28);
            // Measuring with UNSPECIFIED specs gives the menu's natural height before it is ever
            // shown; showMenu needs that height to decide whether the menu fits below the icon.
            int macroWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int macroHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.menuView.measure(macroWidth, macroHeight);
            this.menuHeight = this.menuView.getMeasuredHeight();

            ImageButton floatIcon = (ImageButton) this.menuView.findViewById(R.id.csrec_btn_float_icon);
            ImageButton record = (ImageButton) this.menuView.findViewById(R.id.csrec_btn_recording);
            ImageButton stopRecord = (ImageButton) this.menuView.findViewById(R.id.csrec_btn_stop_recording);
            this.privacyCheckBox = (CheckBox) this.menuView.findViewById(R.id.csrec_cb_privacy_toggle);
            this.durationText = (TextView) this.menuView.findViewById(R.id.csrec_tv_recording_duration);
            this.baseMenu = this.menuView.findViewById(R.id.csrec_base_menu);

            this.privacyCheckBox.setChecked(tv.miroro.record.ScreenRecorderService.isPrivacyOn());
            this.privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new state is posted to the bus and the checkbox is briefly made
                    // unclickable, so rapid toggles do not flood the bus.
                    RxBusHelper.post2(new ToggleFlag(isChecked));
                    ClickUtils.getInstance().temporarilyDisableClick(buttonView);
                }
            });
            floatIcon.setOnClickListener(this);
            record.setOnClickListener(this);
            stopRecord.setOnClickListener(this);
        }
    }

    /**
     * 初始化悬浮球
     */
    public void start(Context context, long recordStartTime) {
        this.context = context;
        this.recordStartTime = recordStartTime;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.windowManager.getDefaultDisplay().getRealSize(this.screenSize);
        // Resets offsetY to the status bar height on each start; addFloatView then adds its
        // half-dimension on top.
        offsetY = WindowUtils.getStatusBarHeight(context);
        this.showFloatView();
    }

    /**
     * 设置隐私开关状态
     */
    public void setPrivacyChecked(boolean isChecked) {
        if (this.privacyCheckBox != null) {
            this.privacyCheckBox.setChecked(isChecked);
        }
    }

    public void hideAll() {
        // The menu is dismissed first because, when it was showing, its dismiss listener makes the
        // icon visible again; hiding the icon afterwards leaves both hidden.
        dismissMenu();
        hideFloatView();
    }

    /**
     * 销毁悬浮图标/录制菜单
     */
    public void destroy() {
        this.hideAll();
        if (this.floatView != null) {
            // The window is removed before the references are cleared. The window manager is
            // nulled here, so onOrientationChanged, which checks context, stays inert after
            // destroy.
            this.windowManager.removeView(this.floatView);
            this.floatView.setOnClickListener(null);
            this.floatView.setOnTouchListener(null);
            this.floatView = null;
            this.iconView = null;
            this.layoutParams = null;
            this.offsetY = 0;
            this.offsetX = 0;
            this.menuMargin = 0;
            this.windowManager = null;
        }
        if (this.menuWindow != null) {
            ImageButton floatIcon = (ImageButton) this.menuView.findViewById(R.id.csrec_btn_float_icon);
            ImageButton record = (ImageButton) this.menuView.findViewById(R.id.csrec_btn_recording);
            ImageButton stopRecord = (ImageButton) this.menuView.findViewById(R.id.csrec_btn_stop_recording);
            floatIcon.setOnClickListener(null);
            record.setOnClickListener(null);
            stopRecord.setOnClickListener(null);
            this.menuView = null;
            this.privacyCheckBox = null;
            this.baseMenu = null;
            this.durationText = null;
            this.menuWindow = null;
        }
        if (handler != null) {
            // Stops the once-a-second duration refresh so it does not keep the cleared fields
            // alive.
            this.handler.removeCallbacks(this);
        }
        this.context = null;
        this.pressTime = 0;
        this.recordStartTime = 0;
    }

    public void onOrientationChanged(int orientation) {
        //横屏状态下,悬浮窗也将以最近的边进行隐藏
        if (this.context != null) {
            // Re-reads the real size, because width and height swap on rotation. The icon then
            // moves to the new mid-height and the nearer edge.
            this.windowManager.getDefaultDisplay().getRealSize(this.screenSize);
            this.snapToEdge(this.screenSize.y / 2 - this.offsetY);
        }
    }

    /**
     * 显示悬浮图标
     */
    private void showFloatView() {
        this.addFloatView();
        this.iconView.setVisibility(View.VISIBLE);
        this.floatView.setEnabled(true);
    }

    /**
     * 显示菜单View
     */
    private void showMenu(View v) {
        LogUtils.debug(this.tag, "showMenu initMenuConfig");
        initMenu();
        this.hideFloatView();
        int owidth = v.getMeasuredWidth() - 0;
        int oheight = v.getMeasuredHeight() - 0;

        // The popup is placed with its top level with the icon, or bottom-aligned with it if it
        // would run past the usable height. Example: screen 1920, offsetY 80, icon y 1700, icon
        // height 100, menu 400: 1700-100+400=2000 > 1840, so the offset becomes -400 and the menu
        // opens upward.
        if ((this.layoutParams.y - oheight + this.menuHeight) > (this.screenSize.y - this.offsetY)) {
            oheight = -this.menuHeight;
        } else {
            oheight = -oheight;
        }

        // The edge checks compare against the exact values snapToEdge assigns: 0 for left and the
        // full screen width for right.
        if (this.layoutParams.x == 0) {
            this.menuWindow.showAsDropDown(v, 0, oheight);
            this.menuWindow.setAnimationStyle(R.style.csrec_PopupLeftOutInAnimation);
            this.menuWindow.update();
        } else if (this.layoutParams.x == this.screenSize.x) {
            // For the right edge the popup shifts by the icon width minus the margin.
            int xOffset = owidth + -this.menuMargin;
            this.menuWindow.showAsDropDown(v, xOffset, oheight);
            this.menuWindow.setAnimationStyle(R.style.csrec_PopupRightOutInAnimation);
            this.menuWindow.update();
        }
        // Starts the duration refresh at once; run then re-posts itself every second.
        this.handler.post(this);
    }

    /**
     * 隐藏悬浮图标
     */
    private void hideFloatView() {
        if (this.iconView != null) {
            this.iconView.setVisibility(View.INVISIBLE);
            this.floatView.setEnabled(false);
        }
    }

    /**
     * 隐藏菜单
     */
    private void dismissMenu() {
        if (this.menuWindow != null) {
            this.menuWindow.dismiss();
        }
        if (this.handler != null) {
            this.handler.removeCallbacks(this);
        }
    }

    /**
     * 吸附悬浮图标
     */
    private void snapToEdge(int y) {
        // 坐标修正
        if (this.layoutParams.x >= this.screenSize.x / 2) {
            // The right edge is stored as the full screen width, not width minus the view, and
            // showMenu checks for that exact value.
            this.layoutParams.x = this.screenSize.x;
        } else {
            this.layoutParams.x = 0;
        }
        // A negative y, as onTouch passes, keeps the current vertical position and only docks
        // horizontally.
        if (y >= 0) {
            this.layoutParams.y = y;
        }
        // The layout is only pushed when the view is attached, because updateViewLayout requires
        // an added view.
        if (this.floatView != null && this.floatView.isAttachedToWindow()) {
            this.windowManager.updateViewLayout(this.floatView, this.layoutParams);
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Clicks that ClickUtils reports as too quick after the previous one are ignored entirely.
        if (!ClickUtils.getInstance().isFastClick()) {
            if (v == this.floatView) { //显示操作菜单
                this.showMenu(v);
            } else if (viewId == R.id.csrec_btn_float_icon) { //隐藏菜单，显示图标
                this.dismissMenu();
                this.showFloatView();
            } else if (viewId == R.id.csrec_btn_recording) {
                Intent intent = new Intent(this.context, tv.miroro.record.ScreenRecorderService.class);
                intent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_RECORDING");
                this.context.startService(intent);
            } else if (viewId == R.id.csrec_btn_stop_recording) {
                // Elapsed time is truncated to whole seconds, so 5.9 s gives 5 and is still
                // refused; the stop intent is sent only from 6 s onward.
                long timeDiff = (System.currentTimeMillis() - this.recordStartTime) / 1000;

                if (timeDiff <= 5) {
                    CommonUtils.showAppToast(this.context.getString(R.string.csrec_record_time_cannot_lt_5s));
                } else {
                    this.hideAll();
                    Intent intent = new Intent(this.context, tv.miroro.record.ScreenRecorderService.class);
                    intent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_STOP_RECORDING");
                    this.context.startService(intent);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger's raw position minus the offsets sets the window's top-left, so the
                // icon follows the finger rather than keeping its original grab point.
                this.layoutParams.x = (int) event.getRawX() - this.offsetX;
                this.layoutParams.y = (int) event.getRawY() - this.offsetY;
                this.windowManager.updateViewLayout(this.floatView, this.layoutParams);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snapping happens before the click check, so a tap also docks the icon before the
                // menu is positioned from it.
                this.snapToEdge(-1);
                // A release within 180 ms of the press counts as a tap, but only for clickable
                // views.
                if (System.currentTimeMillis() - pressTime < clickTimeout && v.isClickable()) {
                    v.performClick();
                }
                break;
        }
        return true;
    }


    @Override
    public void run() {
        // Shows elapsed whole minutes and seconds, e.g. 125 s becomes "02 : 05". Minutes are not
        // wrapped into hours, so 3725 s shows "62 : 05".
        long time = (System.currentTimeMillis() - this.recordStartTime) / 1000;
        long m = time / 60;
        long s = time % 60;
        String output = String.format(Locale.CHINA, "%02d : %02d", m, s);
        this.durationText.setText(output);
        // Keeps rescheduling until dismissMenu or destroy removes the callback.
        this.handler.postDelayed(this, 1000);
    }
}
