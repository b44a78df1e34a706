/*
 * Throttles repeated taps in two ways. isFastClick compares the current time with the last
 * accepted tap held in the shared singleton. The temporarilyDisable methods turn a view's
 * clickable or enabled flag off and post a task on one shared Handler that turns it back on after
 * the delay.
 */
package tv.miroro.record.utils;

import android.os.Handler;
import android.view.View;

public class ClickUtils {

    private static ClickUtils instance = new ClickUtils();

    public static ClickUtils getInstance() {
        return instance;
    }

    private ClickUtils() {
    }

    private long lastClickTime = 0;
    /**
     * A Handler built with no arguments binds to the looper of the thread that first loads this
     * class, so the delayed re-enable runs on that thread.
     */
    private Handler handler = new Handler();

    public boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long durationMs = currentTime - lastClickTime;
        // A tap counts as fast when it lands within 1000 ms of the last accepted tap. For example,
        // with the last tap at 5000 and now at 5600 the gap is 600, so the result is true and
        // lastClickTime stays 5000. A zero or negative gap is not fast and resets the time.
        boolean result = (0 < durationMs && durationMs < 1000);
        if (!result) {
            lastClickTime = currentTime;
        }
        return result;
    }

    /**
     * 在一定的时间间隔内，暂时不能点击
     *
     * @param delayTime 延时时间：毫秒
     */
    public void temporarilyDisableClick(final View v, long delayTime) {
        // A view that is already not clickable is skipped, so a second call while disabled posts
        // no second re-enable.
        if (v == null || !v.isClickable()) {
            return;
        }

        final View view = v;
        //不可点击
        view.setClickable(false);
        //延迟一定时间后可点击
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, delayTime);
    }

    /**
     * 防止多次点击事件
     * 在一定的时间间隔内，暂时不能点击
     * 默认500毫秒
     */
    public void temporarilyDisableClick(final View v) {
        temporarilyDisableClick(v, 500l);
    }

    /**
     * 防止多次点击
     * 在一定的时间间隔内 设 view.disabled - true
     *
     * @param delayTime 延时时间：毫秒
     */
    public void temporarilyDisableView(final View v, long delayTime) {
        // The same skip applies here, keyed on the enabled flag instead of the clickable flag.
        if (v == null || !v.isEnabled()) {
            return;
        }

        final View view = v;
        view.setEnabled(false);
        //延迟一定时间后可点击
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, delayTime);
    }
}
