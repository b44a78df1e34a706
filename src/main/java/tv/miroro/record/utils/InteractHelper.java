/*
 * Eager singleton that throttles taps. isFastClick rejects taps that come within a second of the
 * last accepted one. The disable methods switch a view off and post its re-enabling on one shared
 * Handler.
 */
package tv.miroro.record.utils;

import android.os.Handler;
import android.view.View;

public class InteractHelper {
    private static InteractHelper instance = new InteractHelper();

    public static InteractHelper getInstance() {
        return instance;
    }

    private long lastClickTime = 0;

    private Handler handler;

    private InteractHelper() {
        // The no-argument Handler binds to the looper of the thread that first touches this class,
        // so that thread must have a looper, and delayed re-enables run on it.
        this.handler = new Handler();
    }

    public boolean isFastClick() {
        boolean t = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            t = true;
        } else {
            // Only accepted taps move the stamp: after an accept at t, taps at t+600 and t+900 are
            // fast and t+1200 is accepted; a zero or negative gap is accepted too.
            lastClickTime = time;
        }
        return t;
    }

    public void disableClickable(final View view, long delay) {
        // Acting only on a view that is still clickable keeps overlapping calls from stacking; the
        // first call's delay decides when it comes back.
        if (view != null && view.isClickable()) {
            view.setClickable(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setClickable(true);
                }
            }, delay);
        }
    }

    public void disableClickableBriefly(final View view) {
        disableClickable(view, 500);
    }

    public void disableViewTemporarily(final View view, long delay) {
        if (view != null && view.isEnabled()) {
            view.setEnabled(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, delay);
        }
    }

}
