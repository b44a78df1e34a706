/*
 * Singleton floating overlay that counts down a rest interval, shown either as a round timer
 * (MODE_REST_TIMER) or as a desktop panel with an mm:ss label (MODE_REST_DESKTOP). Its state is a
 * start time and a remaining time, persisted through ShaPreUtil as "start_rest". restoreTimerState
 * reloads that state and begins a fresh period once the maximum period has passed. setup lazily
 * builds the window, the tip popup and the OnlineRestTimer listener, and that listener drives the
 * rest. It opens and closes the camera, persists progress, flips or fades the views, warns once
 * near the end and asks ScreenRecorderService to sync. Touch drags the window, which snaps to a
 * side edge, and release drops the views so the next show rebuilds them.
 */
package tv.miroro.record.ui.floatingwindow;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.customview.simple.SimpleAnimListener;
import tv.miroro.record.customview.view.OnlineRestTimer;
import tv.miroro.record.network.ApiActionImpl;
import tv.miroro.record.utils.AudioPlayHelper;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.WindowUtils;

public class FloatRestTimerWindow implements View.OnTouchListener
{
    /**
     * Created eagerly. Its fields outlive release, so mode, both thresholds and tipShown carry
     * over to the next setup.
     */
    private static FloatRestTimerWindow instance = new FloatRestTimerWindow();

    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private WindowManager.LayoutParams layoutParams;

    private OnlineRestTimer timer;
    private View rootView;
    private View desktopView;
    private TextView timeText;
    private PopupWindow tipPopup;
    private View tipView;
    private ImageView tipIcon;
    private TextView tipText;
    private int statusBarHeight;
    /**
     * Touch-down offsets inside the view. They are subtracted from raw coordinates while dragging,
     * so the grab point stays under the finger.
     */
    private float touchDownX, touchDownY;
    private long touchDownTime;
    private boolean attached;
    /**
     * Set by the last showTimer, showRest, showTimerWindow or showRestWindow call. The timer
     * listener reads it to choose which view to flip or refresh.
     */
    private int mode;
    /**
     * startTime is in epoch millis and restTime is the remaining time in millis. Both mirror the
     * persisted pair and are reloaded by restoreTimerState.
     */
    private long minRemainMillis, tipTriggerMillis, startTime, restTime;
    private boolean tipShown;
    private int screenWidth;
    private final String TAG = FloatRestTimerWindow.class.getSimpleName();

    /**
     * The constructor sets the zone to UTC, so a duration in millis formats as minutes and
     * seconds. For example, 95000 shows 01:35. Hours are not in the pattern, so an hour or more
     * wraps.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);

    private static final int MODE_REST_TIMER = 0;
    private static final int MODE_REST_DESKTOP = 1;

    /**
     * An ACTION_UP within this many milliseconds of ACTION_DOWN counts as a tap.
     */
    private static final long clickTimeoutMillis = 180;

    private FloatRestTimerWindow()
    {
        mode = MODE_REST_TIMER;
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Defaults: more than 60 s of the interval must remain, and the tip fires at 5 s of rest
        // left.
        minRemainMillis = 60 * 1000;
        tipTriggerMillis = 5 * 1000;
    }

    public static FloatRestTimerWindow getInstance()
    {
        return instance;
    }

    //剩余重开时间大于此时间时才可以重开直播
    public FloatRestTimerWindow setMinRemainMillis(long millis)
    {
        minRemainMillis = millis;
        return this;
    }

    //剩余重开时间小于此值时开始提示
    public FloatRestTimerWindow setTipTriggerMillis(long millis)
    {
        tipTriggerMillis = millis;
        return this;
    }

    private void setup(Context context)
    {
        // Runs on every call, even when the views exist, so the time labels set at the end reflect
        // the persisted value.
        restoreTimerState();

        // The block below runs once per rootView. release nulls rootView, so the next call
        // rebuilds everything, including a new listener.
        if (null == rootView)
        {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            rootView = LayoutInflater.from(context).inflate(R.layout.csrec_float_rest_timer_window, null);
            timer = (OnlineRestTimer) rootView.findViewById(R.id.csrec_timer);
            timer.setTime(startTime, restTime);
            rootView.setOnTouchListener(this);

            desktopView = rootView.findViewById(R.id.csrec_ll_desktop);
            timeText = (TextView) rootView.findViewById(R.id.csrec_tv_time);

            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    MiroRoLuUtils.getWindowType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            tipView = LayoutInflater.from(context).inflate(R.layout.csrec_float_rest_timer_tip, null);
            // Measuring with unspecified specs makes getMeasuredHeight valid for the offset math
            // before the popup has ever been shown.
            int wms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tipView.measure(wms, hms);

            tipIcon = (ImageView) tipView.findViewById(R.id.csrec_iv_tip);
            tipText = (TextView) tipView.findViewById(R.id.csrec_tv_tip);

            tipPopup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                // This setter exists only from API 22, hence the version check.
                tipPopup.setAttachedInDecor(false);
            }
            // A background drawable is needed for outside touches to dismiss the popup on older
            // Android versions.
            tipPopup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            tipPopup.setOutsideTouchable(true);
            tipPopup.setAnimationStyle(R.style.csrec_PopupRestTipLeftAnimation);
            tipPopup.update();

            statusBarHeight = WindowUtils.getStatusBarHeight(context);
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Initial vertical offset of 45 dp, rounded by +0.5. For example, density 3.0 gives
            // 135 px.
            layoutParams.y = (int) (45 * displayMetrics.density + 0.5f);

            // Width at setup time. onOrientationChanged later replaces it with the longer or
            // shorter display side.
            screenWidth = displayMetrics.widthPixels;

            timer.setOnRestTimerListener(new OnlineRestTimer.OnRestTimerListener()
            {
                @Override
                public void onRestStart(OnlineRestTimer timer, long startTime, long restTime)
                {
                    // The camera is opened when a rest starts and closed in onRestStop.
                    ApiActionImpl.getInstance().openCamera(null);

                    if (MODE_REST_DESKTOP == mode)
                    {
                        showRestWindow(desktopView.getContext());
                    }
                }

                @Override
                public void onRestPeriodUpdate(OnlineRestTimer timer, long startTime, long restTime)
                {
                    // Persists progress in the same start_rest form that restoreTimerState splits
                    // and parses.
                    ShaPreUtil.getInstance().setRestTimeAndLeft(startTime + "_" + restTime);
                }

                @Override
                public void onRestPeriodCheck(OnlineRestTimer timer, long startTime, long restTime)
                {
                    // The flip only plays while the timer runs, and flipView skips hidden views.
                    if (timer.isTiming())
                    {
                        if (MODE_REST_DESKTOP == mode)
                        {
                            flipView(desktopView);
                        } else
                        {
                            flipView(timer);
                        }
                    }

                    // onRestStop may have disabled rootView. A disabled view receives no touch
                    // callbacks, and pauseTimer and resumeTimer refuse to act, so this re-enables
                    // all of them.
                    rootView.setEnabled(true);

                    if (MODE_REST_TIMER == mode)
                    {
                        showTimerWindow(timer.getContext());
                    }

                    // Asks ScreenRecorderService to sync rest state. onRestStop sends the same
                    // action when a finished run leaves enough interval.
                    Intent intent = new Intent(rootView.getContext(), ScreenRecorderService.class);
                    intent.setAction("com.jalvebex.miroro.ACTION_SYNC_REST");
                    rootView.getContext().startService(intent);
                }

                @Override
                public void onRestStop(OnlineRestTimer timer, long startTime, long restTime)
                {
                    tipShown = false;
                    if (tipPopup.isShowing())
                    {
                        tipPopup.dismiss();
                    }

                    // now is the moment the rest would end, so remain is the interval left after
                    // it. Example: with start 0, a max period of 600000, an end at 300000 and
                    // restTime 0, remain is 300000.
                    long endTime = System.currentTimeMillis();
                    long now = endTime + restTime;
                    long remain = startTime + OnlineRestTimer.getMaxPeriodMs() - now;

                    ApiActionImpl.getInstance().closeCamera(null);

                    // Only a run that reached zero is handled here. A stop with time left, such as
                    // a pause, just clears the tip and closes the camera.
                    if (0 == restTime)
                    {
                        // With enough interval left, both views fade out, touch is disabled and
                        // the window snaps to an edge until the next onRestPeriodCheck.
                        if (remain > minRemainMillis)
                        {
                            fadeOut(FloatRestTimerWindow.this.timer);
                            fadeOut(desktopView);
                            rootView.setEnabled(false);
                            snapToEdge();

                            Intent intent = new Intent(rootView.getContext(), ScreenRecorderService.class);
                            intent.setAction("com.jalvebex.miroro.ACTION_SYNC_REST");
                            rootView.getContext().startService(intent);
                        } else
                        {
                            if (MODE_REST_TIMER == mode)
                            {
                                flipView(timer);
                            } else
                            {
                                flipView(desktopView);
                            }

                            // Too little interval is left, so a new full period starts right away
                            // from endTime. setTime refreshes the display before startTiming.
                            long begin = endTime;
                            timer.stopTiming();
                            timer.setTime(begin, OnlineRestTimer.getPeriodMs());
                            timer.startTiming(begin, OnlineRestTimer.getPeriodMs());
                        }
                    }
                }

                @Override
                public void onRestTick(OnlineRestTimer timer, long startTime, long restTime)
                {
                    if (MODE_REST_DESKTOP == mode)
                    {
                        // Only the desktop label is written here, and only in desktop mode.
                        String timeText = timeFormat.format(restTime);
                        FloatRestTimerWindow.this.timeText.setText(timeText);
                    }

                    // tipShown limits the tip to once per run; onRestStop clears it.
                    if (restTime <= tipTriggerMillis && !tipShown)
                    {
                        tipShown = true;

                        // Mirrors the remaining-interval test in onRestStop, so the tip warns only
                        // before a stop that will hide the window, not before an immediate
                        // restart.
                        long finishTime = startTime + OnlineRestTimer.getMaxPeriodMs();
                        long data = System.currentTimeMillis();
                        long remain = finishTime - (data + restTime);
                        if (remain > minRemainMillis)
                        {
                            int tipBackground = R.drawable.csrec_online_rest_timer_end_tip_bg_left;
                            // By default the tip sits right of the window and is vertically
                            // centred on it. yOff lifts it from showAsDropDown's below-anchor spot
                            // by half the combined heights. Example: a 100 px window and a 60 px
                            // tip give yOff -80.
                            int xOff = rootView.getWidth();
                            int yOff = -(rootView.getHeight() + tipView.getMeasuredHeight()) / 2;
                            tipPopup.setAnimationStyle(R.style.csrec_PopupRestTipLeftAnimation);
                            // When the window's left edge is on the right half, the tip moves to
                            // its left by its own width, with the matching background and
                            // animation.
                            if (layoutParams.x >= screenWidth / 2)
                            {
                                tipBackground = R.drawable.csrec_online_rest_timer_end_tip_bg_right;
                                xOff = -tipView.getWidth();
                                tipPopup.setAnimationStyle(R.style.csrec_PopupRestTipRightAnimation);
                            }
                            // Applies the animation style just chosen to the popup before it is
                            // shown.
                            tipPopup.update();
                            tipView.setBackgroundResource(tipBackground);
                            tipIcon.setImageResource(R.drawable.csrec_online_rest_timer_tip_horn);
                            tipText.setText(R.string.csrec_rest_time_out_tip);
                            tipPopup.showAsDropDown(rootView, xOff, yOff);
                            AudioPlayHelper.getInstance().playSound(1);
                        }
                    }
                }
            });
        }

        // Runs on every setup, so both displays show the restored remaining time even while the
        // timer is stopped.
        String timeText = timeFormat.format(restTime);
        FloatRestTimerWindow.this.timeText.setText(timeText);
        timer.setTimeText(timeText);
    }

    /**
     * Rotates a visible view edge-on and back: 0 to 90 degrees, then -90 to 0, so the second half
     * turns in from the other side. Hidden views are left alone.
     */
    private void flipView(final View view)
    {
        if (view.getVisibility() == View.VISIBLE)
        {
            view.clearAnimation();

            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", 0, 90);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "rotationY", -90, 0);
            AnimatorSet set = new AnimatorSet();
            set.play(animator).before(animator2);
            set.start();
        }
    }

    /**
     * Animates alpha only. Callers set VISIBLE first.
     */
    private void fadeIn(final View view)
    {
        view.clearAnimation();

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000L);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(alphaAnimation);
    }

    /**
     * After the one-second fade the view becomes GONE, which is the state the already-shown checks
     * in showTimerWindow and showRestWindow look for. Views that are not visible are left as they
     * are.
     */
    private void fadeOut(final View view)
    {
        if (view.getVisibility() == View.VISIBLE)
        {
            view.clearAnimation();

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(1000L);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setAnimationListener(new SimpleAnimListener(view)
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    ((View) target).clearAnimation();
                    ((View) target).setVisibility(View.GONE);
                }
            });
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * Both parts of the stored string must parse as longs, or parseLong throws. Once the max
     * period since startTime has passed, a new period starts now with the full getPeriodMs and is
     * written back. Example: start 1000, a max period of 600000 and now 700000 give start 700000
     * with a full period.
     */
    private void restoreTimerState()
    {
        String v = ShaPreUtil.getInstance().getRestTimeAndLeft();
        String[] tv = v.split("_");
        startTime = Long.parseLong(tv[0]);
        restTime = Long.parseLong(tv[1]);

        long now = System.currentTimeMillis();
        if (now >= startTime + OnlineRestTimer.getMaxPeriodMs())
        {
            startTime = now;
            restTime = OnlineRestTimer.getPeriodMs();

            v = String.valueOf(startTime) + "_" + String.valueOf(restTime);
            ShaPreUtil.getInstance().setRestTimeAndLeft(v);
        }
    }

    public void showTimer(Context context)
    {
        mode = MODE_REST_TIMER;
        setup(context);
        showTimerWindow(context);
    }

    /**
     * A running timer shows the desktop panel. A stopped one fades out both views and dismisses
     * any tip, and the window stays attached.
     */
    public void showRest(Context context)
    {
        mode = MODE_REST_DESKTOP;
        setup(context);

        if (timer.isTiming())
        {
            showRestWindow(context);
        } else
        {
            if (tipPopup.isShowing())
            {
                tipPopup.dismiss();
            }
            fadeOut(timer);
            fadeOut(desktopView);
        }
    }

    /**
     * Shows the current tip one second later, right of the window and centred as in onRestTick.
     * The null checks inside cover a release during the delay.
     */
    private void showTipDelayed()
    {
        if (attached)
        {
            if (null != rootView)
            {
                rootView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (null != rootView && null != tipView)
                        {
                            int xOff = rootView.getWidth();
                            int yOff = -(rootView.getHeight() + tipView.getMeasuredHeight()) / 2;
                            tipPopup.showAsDropDown(rootView, xOff, yOff);
                        }
                    }
                }, 1000);
            }
        }
    }

    public void showTimerWindow(Context context)
    {
        setup(context);
        mode = MODE_REST_TIMER;

        //1.已经没有剩余重开时间
        if (0 >= restTime)
        {
            return;
        }

        //2.设置已经展示，直接返回
        if (desktopView.getVisibility() == View.GONE && timer.getVisibility() == View.VISIBLE)
        {
            return;
        }

        // The panel is hidden at once, with no fade, while the timer fades in.
        desktopView.clearAnimation();
        desktopView.setVisibility(View.GONE);

        timer.setVisibility(View.VISIBLE);
        fadeIn(timer);

        // The overlay is added only once. After the first layout the listener removes itself and
        // schedules the tip.
        if (!attached)
        {
            windowManager.addView(rootView, layoutParams);
            attached = true;

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if (null != rootView)
                    {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        showTipDelayed();
                    }
                }
            });
        }
    }

    public void showRestWindow(Context context)
    {
        setup(context);
        mode = MODE_REST_DESKTOP;

        //1.已经没有剩余重开时间
        if (0 >= restTime)
        {
            return;
        }

        //2.设置已经展示，直接返回
        if (desktopView.getVisibility() == View.VISIBLE && timer.getVisibility() == View.GONE)
        {
            return;
        }

        timer.clearAnimation();
        timer.setVisibility(View.GONE);

        // Mirror of showTimerWindow: the timer is hidden at once and the panel fades in.
        desktopView.setVisibility(View.VISIBLE);
        fadeIn(desktopView);

        if (!attached)
        {
            windowManager.addView(rootView, layoutParams);
            attached = true;

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if (null != rootView)
                    {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        showTipDelayed();
                    }
                }
            });
        }
    }

    public void onOrientationChanged(int orientation)
    {
        if (attached)
        {
            if (Configuration.ORIENTATION_LANDSCAPE == orientation)
            {
                // displayMetrics holds setup-time values, so landscape takes the longer side and
                // portrait the shorter before re-snapping.
                screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            } else
            {
                screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }

            snapToEdge();
        }
    }

    public boolean resumeTimer()
    {
        // Resumes only while paused and not disabled by onRestStop. The state is reloaded first, so
        // an expired interval restarts in full.
        if (!timer.isTiming() && rootView.isEnabled())
        {
            restoreTimerState();
            timer.startTiming(startTime, restTime);
            showRestWindow(desktopView.getContext());
            return true;
        }

        return false;
    }

    public boolean pauseTimer()
    {
        // Only a running, enabled timer is paused. The panel fades out and the window stays.
        if (timer.isTiming() && rootView.isEnabled())
        {
            fadeOut(desktopView);
            timer.stopTiming();
            return true;
        }

        return false;
    }

    public boolean isTimerRunning()
    {
        return timer.isTiming();
    }

    public long getRestTime()
    {
        // Reads the persisted pair, not the live timer. An expired interval is reported, and
        // stored, as a fresh full period.
        restoreTimerState();
        return restTime;
    }

    public void release()
    {
        // Each step checks its own state, so a repeated call does little. The fields are nulled so
        // the next setup rebuilds the views.
        if (attached)
        {
            windowManager.removeView(rootView);
            attached = false;
        }
        if (null != timer)
        {
            timer.stopTiming();
            timer.stopTiming();
        }
        if (null != tipPopup)
        {
            tipPopup.dismiss();
            tipPopup = null;
        }

        rootView = null;
        timer = null;
        desktopView = null;
        timeText = null;
        layoutParams = null;
        windowManager = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // While the tip is showing, a move only snaps the window to its edge and does not
                // drag it away from the tip.
                if (tipPopup.isShowing())
                {
                    snapToEdge();
                } else
                {
                    if (attached)
                    {
                        int x = (int) (event.getRawX() - touchDownX);
                        // Example: grabbed at (20,30) in the view, raw point (500,800) and a 60 px
                        // status bar give x 480, y 710.
                        int y = (int) (event.getRawY() - touchDownY - statusBarHeight);

                        layoutParams.x = x;
                        layoutParams.y = y;
                        windowManager.updateViewLayout(rootView, layoutParams);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // A short tap in timer mode toggles the timer. There is no break, so control falls
                // through to ACTION_CANCEL and every release also snaps.
                if (MODE_REST_TIMER == mode && System.currentTimeMillis() - touchDownTime <= clickTimeoutMillis)
                {
                    toggleTimer();
                }
            }
            case MotionEvent.ACTION_CANCEL:
            {
                snapToEdge();
                break;
            }

            default:
                break;
        }

        return true;
    }

    /**
     * Compares the left x with half the screen. Example: with screenWidth 1080 and a 150 px
     * window, x 600 moves to 930 and x 500 moves to 0.
     */
    private void snapToEdge()
    {
        if (attached)
        {
            if (layoutParams.x > screenWidth / 2)
            {
                //吸附在右边
                layoutParams.x = screenWidth - rootView.getWidth();
            } else
            {
                layoutParams.x = 0;
            }
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    private void toggleTimer()
    {
        if (timer.isTiming())
        {
            timer.stopTiming();
        } else
        {
            // Starting reloads the persisted pair, so a stop and restart resumes from the last
            // remaining time saved by onRestPeriodUpdate.
            restoreTimerState();
            timer.startTiming(startTime, restTime);
        }
    }
}
