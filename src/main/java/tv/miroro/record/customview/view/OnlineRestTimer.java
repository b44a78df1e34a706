/*
 * A square countdown widget that shows the rest time left in a period as mm:ss, with a pointer
 * image that spins while it counts. startTiming checks and adopts a period start and rest balance,
 * then sends MSG_START to TimerHandler. The handler ticks about once a second, subtracting the
 * real elapsed wall time from leftRestTimeMs, and also reports the period state to the listener at
 * intervals. stopTiming queues MSG_STOP, which ends both loops, and reports the final state.
 * periodMs and maxPeriodMs are static, so every instance shares them.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tv.miroro.record.R;

public class OnlineRestTimer extends RelativeLayout{
    /**
     * Full rest allowance per period: 15 min = 900000 ms. It is static, so setPeriodMs changes it
     * for all instances. It also sets the period-update interval in TimerHandler (5%, so 45000
     * ms).
     */
    private static long periodMs = 15 * 60 * 1000;
    /**
     * Length of a period. Once the current time reaches periodStartTimeMs + maxPeriodMs,
     * ensurePeriod starts a fresh period with a full allowance.
     */
    private static long maxPeriodMs = 60 * 60 * 1000;

    private OnRestTimerListener listener;

    private TextView timeText;
    private ImageView pointView;
    private long periodStartTimeMs = 0;
    /**
     * Takes the value periodMs has when this instance is built; a later setPeriodMs does not
     * change it.
     */
    private long leftRestTimeMs = periodMs;
    /**
     * A millisecond count is formatted as if it were a Date, so 900000 shows as "15:00". Because
     * minutes wrap at 60, 3600000 would show as "00:00".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
    private boolean isTiming = false;

    private TimerHandler timerHandler;
    private PeriodCheckRunnable periodCheckRunnable = new PeriodCheckRunnable();
    private TextView hintText;
    private boolean periodTiming = false;

    public OnlineRestTimer(Context context) {
        this(context, null);
    }

    public OnlineRestTimer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnlineRestTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without UTC, the local zone offset would shift the formatted duration.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ImageView bgView = new ImageView(getContext());
        bgView.setImageResource(R.drawable.csrec_online_rest_timer_bg);
        addView(bgView);

        pointView = new ImageView(getContext());
        pointView.setImageResource(R.drawable.csrec_online_rest_timer_point);
        addView(pointView);
        // Stays hidden until startTiming makes it visible and starts rotating it.
        pointView.setVisibility(INVISIBLE);



        LinearLayout linearLayout = new LinearLayout(getContext());
        LayoutParams lp = (LayoutParams)generateDefaultLayoutParams();
        lp.addRule(CENTER_IN_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setLayoutParams(lp);

        timeText = new TextView(getContext());
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        timeText.setTextSize((float) 15);
        timeText.setLayoutParams(linearParams);
        timeText.setTextColor(0xFFffffff);
        timeText.setText(timeFormat.format(leftRestTimeMs));
        linearLayout.addView(timeText);

        hintText = new TextView(getContext());
        hintText.setTextSize((float) 6.5);
        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        hintText.setTextColor(Color.parseColor("#B2FFFFFF"));
        hintText.setText(getResources().getString(R.string.csrec_online_rest_timer));
        paramText.setMargins(0, TypedValue.complexToDimensionPixelSize(2, displayMetrics), 0, 0);
        hintText.setLayoutParams(paramText);
        linearLayout.addView(hintText);

        addView(linearLayout);

        // The handler binds to the Looper of the thread running the constructor, so ticks and
        // listener callbacks from it run on that thread.
        timerHandler = new TimerHandler(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the larger measured side for both dimensions, so the widget is always square.
        int newWidth = Math.max(getMeasuredWidth(),getMeasuredHeight());
        setMeasuredDimension(newWidth,newWidth);
    }


    public static long getPeriodMs() {
        return periodMs;
    }

    public static void setPeriodMs(long periodMs) {
        OnlineRestTimer.periodMs = periodMs;
    }

    public static long getMaxPeriodMs() {
        return maxPeriodMs;
    }

    public static void setMaxPeriodMs(long maxPeriodMs) {
        OnlineRestTimer.maxPeriodMs = maxPeriodMs;
    }

    /**
     * If the given period has already ended, the arguments are discarded: a new period starts now
     * with the full allowance, and the listener hears of it. Otherwise both values are taken as
     * given. Example: start 0 with maxPeriodMs 3600000 and now 4000000 gives a reset.
     */
    private void ensurePeriod(long periodStartTimeMs, long leftRestTimeMs){
        long now = System.currentTimeMillis();
        if(now >= periodStartTimeMs + maxPeriodMs){
            Log.d("OnlineRestTimer","out of pre period, reset period");
            this.periodStartTimeMs = now;
            this.leftRestTimeMs = periodMs;
            if(listener != null){
                listener.onRestPeriodUpdate(this, this.periodStartTimeMs, this.leftRestTimeMs);
            }
        }else{
            this.periodStartTimeMs = periodStartTimeMs;
            this.leftRestTimeMs = leftRestTimeMs;
        }
    }

    public void startTiming(long periodStartTimeMs, long leftRestTimeMs){
        if(isTiming){
            Log.w("OnlineRestTimer","startTiming: timing is started");
        }else{
            // Accepts 0..periodMs inclusive. With 0, the first tick finds nothing left and stops
            // timing at once.
            if(leftRestTimeMs < 0 || leftRestTimeMs > periodMs) {
                Log.w("OnlineRestTimer","startTiming: invalid params, periodStartTimeMs = "
                        + periodStartTimeMs + ",leftRestTimeMs = " + leftRestTimeMs);
            }else{
                isTiming = true;
                // ensurePeriod may replace the arguments, which is why the listener below is given
                // the fields and not the parameters.
                ensurePeriod(periodStartTimeMs,leftRestTimeMs);
                pointView.setVisibility(VISIBLE);
                // Gives a pivot at the view's center. Before the first measure both values are 0,
                // so the pivot would be the top-left corner.
                int w = getMeasuredWidth();
                int h = getMeasuredHeight();
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, w / 2f, h / 2f);
                LinearInterpolator interpolator = new LinearInterpolator();
                rotateAnimation.setInterpolator(interpolator);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(3000);
                pointView.startAnimation(rotateAnimation);

                if(listener != null){
                    listener.onRestStart(this, this.periodStartTimeMs, this.leftRestTimeMs);
                }
                // Counting starts asynchronously, when the handler processes MSG_START.
                timerHandler.sendEmptyMessage(TimerHandler.MSG_START);
            }
        }
    }

    public void stopTiming(){
        if(!isTiming){
            Log.w("OnlineRestTimer","startTiming: timing is not started");
        }else{
            // The stop is only queued. When it is handled, it removes pending ticks and period
            // updates and blocks further rescheduling.
            timerHandler.sendEmptyMessage(TimerHandler.MSG_STOP);
            isTiming = false;
            pointView.clearAnimation();
            pointView.setVisibility(INVISIBLE);
            // Keeps the reported balance from going below 0.
            if(leftRestTimeMs < 0){
                leftRestTimeMs = 0;
            }
            if(listener != null){
                // Reports the final period state before the stop callback.
                listener.onRestPeriodUpdate(this, periodStartTimeMs, leftRestTimeMs);
                listener.onRestStop(this, periodStartTimeMs, leftRestTimeMs);
            }

        }
    }

    public boolean isTiming() {
        return isTiming;
    }

    public void setOnRestTimerListener(OnRestTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the period and rest left as startTiming would, without counting.
     */
    public void setTime(long periodStartTimeMs, long leftRestTimeMs) {
        // ensurePeriod may reset the values, so the text shows this.leftRestTimeMs rather than the
        // argument.
        ensurePeriod(periodStartTimeMs, leftRestTimeMs);
        timeText.setText(timeFormat.format(this.leftRestTimeMs));
    }

    public void setTimeText(String text) {
        timeText.setText(text);
    }

    /**
     * Every callback receives the timer plus its current period start and remaining rest in ms.
     */
    public interface OnRestTimerListener{
        void onRestStart(OnlineRestTimer timer, long periodStartTimeMs, long leftRestTimeMs);
        void onRestTick(OnlineRestTimer timer, long periodStartTimeMs, long leftRestTimeMs);
        void onRestStop(OnlineRestTimer timer, long periodStartTimeMs, long leftRestTimeMs);
        void onRestPeriodUpdate(OnlineRestTimer timer, long periodStartTimeMs, long leftRestTimeMs);
        void onRestPeriodCheck(OnlineRestTimer timer, long periodStartTimeMs, long leftRestTimeMs);
    }

    /**
     * Static, and holds the view only through a WeakReference, so messages still in the queue do
     * not hold a strong reference to the view.
     */
    private static class TimerHandler extends Handler {
        private static final int MSG_START = 1;
        private static final int MSG_TICK = 2;
        private static final int MSG_STOP = 3;
        private static final int MSG_PERIOD_CHECK_UPDATE = 4;

        private WeakReference<OnlineRestTimer> timerRef;

        /**
         * Set by MSG_STOP and cleared by MSG_START. While it is set, ticks and period updates do
         * not reschedule themselves.
         */
        private boolean stopped;
        private long startTimeMs;

        private TimerHandler() {
            super();
        }

        public TimerHandler(OnlineRestTimer timer) {
            super();
            this.timerRef = new WeakReference<>(timer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OnlineRestTimer timer = timerRef.get();
            int what = msg.what;
            Object obj = msg.obj;
            switch (what){
                case MSG_START:
                    stopped = false;
                    // startTimeMs is used only in the log message for an invalid tick.
                    startTimeMs = System.currentTimeMillis();
                    // Each tick carries, as a boxed Long in obj, the time of the previous tick.
                    // Each step therefore subtracts only the time since then.
                    sendMessage(obtainMessage(MSG_TICK,startTimeMs));
                    sendEmptyMessage(MSG_PERIOD_CHECK_UPDATE);
                    break;
                case MSG_TICK:
                    SimpleDateFormat timeFormat = timer.timeFormat;
                    long tickStartTimeMs = (long) obj;
                    long tickNowMs = System.currentTimeMillis();
                    // Example: previous tick at 1000, now 2005 gives a pass of 1005 ms. A balance
                    // of 900000 becomes 898995, shown as "14:58".
                    long timePassMs = tickNowMs - tickStartTimeMs;
                    // A negative gap means the wall clock moved backwards, and timing is stopped
                    // instead of adding time.
                    if(timePassMs < 0){
                        timer.stopTiming();
                        Log.w("OnlineRestTimer","timePass invalid : startTime = "
                                + timeFormat.format(new Date(startTimeMs)) + ", currentTime = "
                                + timeFormat.format(new Date(tickNowMs)));
                        break;
                    }
                    timer.leftRestTimeMs -= timePassMs;
                    // On reaching zero, the balance is clamped, a final tick is shown and
                    // reported, and timing stops. The break skips scheduling another tick.
                    if(timer.leftRestTimeMs <= 0){
                        timer.leftRestTimeMs = 0;
                        timer.timeText.setText(timeFormat.format(timer.leftRestTimeMs));
                        if(timer.listener != null){
                            timer.listener.onRestTick(timer, timer.periodStartTimeMs, timer.leftRestTimeMs);
                        }
                        timer.stopTiming();
                        Log.w("OnlineRestTimer","Rest TimeOut : left time = "
                                + timeFormat.format(timer.leftRestTimeMs));
                        break;
                    }
                    timer.timeText.setText(timeFormat.format(timer.leftRestTimeMs));
                    if(timer.listener != null){
                        timer.listener.onRestTick(timer, timer.periodStartTimeMs, timer.leftRestTimeMs);
                    }
                    if(!stopped){
                        // The 1000 ms delay is nominal. Late delivery does not cause drift,
                        // because the next tick measures from this tickNowMs.
                        sendMessageDelayed(obtainMessage(MSG_TICK, tickNowMs),1000);
                    }
                    break;
                case MSG_STOP:
                    stopped = true;
                    removeMessages(MSG_TICK);
                    removeMessages(MSG_PERIOD_CHECK_UPDATE);
                    break;
                case MSG_PERIOD_CHECK_UPDATE:
                    if(timer.listener != null){
                        timer.listener.onRestPeriodUpdate(timer, timer.periodStartTimeMs, timer.leftRestTimeMs);
                    }
                    if(!stopped){
                        sendEmptyMessageDelayed(MSG_PERIOD_CHECK_UPDATE,
                                (int)((float)periodMs * 0.05f));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each run starts a period at periodStartMs with a full allowance, moved to now if that period
     * has already ended. It reports the new period, applies it (restarting timing if counting),
     * and reposts itself for that period's end. It does nothing unless periodTiming is true.
     */
    private class PeriodCheckRunnable implements Runnable{
        private long periodStartMs;

        @Override
        public void run() {
            if(!periodTiming) {
                Log.d("OnlineRestTimer","PeriodCheckRunnable is not periodTiming, stop check");
                return;
            }

            periodStartTimeMs = periodStartMs;
            leftRestTimeMs = periodMs;
            long periodEndTimeMs = periodStartTimeMs + maxPeriodMs;

            long currentTimeMs = System.currentTimeMillis();
            if(periodEndTimeMs <= currentTimeMs){
                Log.w("OnlineRestTimer","PeriodCheckRunnable.run : invalid timestamp , " +
                        "periodEndTimeMs = " + periodEndTimeMs + ", currentTimeMs = " + currentTimeMs);
                periodStartTimeMs = currentTimeMs;
                periodEndTimeMs = periodStartTimeMs + maxPeriodMs;
            }

            if(listener != null){
                listener.onRestPeriodUpdate(OnlineRestTimer.this,periodStartTimeMs,leftRestTimeMs);
                listener.onRestPeriodCheck(OnlineRestTimer.this,periodStartTimeMs,leftRestTimeMs);
            }

            if(!isTiming()){
                timeText.setText(timeFormat.format(leftRestTimeMs));
            } else {
                stopTiming();
                startTiming(periodStartTimeMs,leftRestTimeMs);
            }
            periodStartMs = periodEndTimeMs;
            // Delay until the new period's end; its start becomes periodStartMs for the next run.
            postDelayed(PeriodCheckRunnable.this,periodEndTimeMs - currentTimeMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stopTiming runs before the listener is cleared, so the listener still receives the final
        // update and stop callbacks.
        if(isTiming){
            stopTiming();
        }
        removeCallbacks(periodCheckRunnable);
        // The null token removes every pending message and callback on the handler.
        timerHandler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
