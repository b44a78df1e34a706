/*
 * Shows toasts as overlay windows added through WindowManager, one at a time, from a queue shared
 * by all instances. show enqueues the instance and, when nothing is running, starts a loop on the
 * static handler. showNextToast attaches the queue head. After the toast's duration, detach
 * removes it and polls it, and the loop checks the queue again. activeCount goes to 1 when the
 * loop starts and back down when the loop finds the queue empty.
 */
package tv.miroro.record.customview.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import tv.miroro.record.utils.CommonUtils;

public class WindowToast implements ToastBuilder {

    private static Handler handler = new Handler();
    private static BlockingQueue<WindowToast> queue = new LinkedBlockingQueue<>();
    /**
     * show raises this from 0 to 1 when it starts the loop, and showNextToast lowers it once the
     * queue is empty.
     */
    protected static AtomicInteger activeCount = new AtomicInteger(0);
    private static final Runnable nextRunnable = new Runnable() {
        public void run() {
            WindowToast.showNextToast();
        }
    };
    private View view;
    /**
     * Milliseconds the toast stays attached, set only through setDuration; if never set it is 0.
     */
    private long duration;
    private final Runnable showRunnable = new Runnable() {
        public void run() {
            WindowToast.this.attach();
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            WindowToast.this.detach();
        }
    };
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;

    public WindowToast(Context context) {
        this.context = context;

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        CommonUtils.setOverlayType(params);
        params.setTitle("Toast");
        // The window takes neither focus nor touches, so input keeps reaching the windows below,
        // and the screen stays on while it shows.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    }

    /**
     * Reads the layout direction from the context, so no view needs to be set before this is called.
     */
    @TargetApi(17)
    @Override
    public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {

        if (Build.VERSION.SDK_INT >= 17) {
            // Resolves relative START/END gravity to LEFT/RIGHT for the context's layout direction.
            gravity = Gravity.getAbsoluteGravity(gravity, context.getResources()
                    .getConfiguration().getLayoutDirection());
        }

        params.gravity = gravity;

        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            params.horizontalWeight = 1.0f;
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            params.verticalWeight = 1.0f;
        }

        params.y = yOffset;
        params.x = xOffset;

        return this;
    }

    @Override
    public ToastBuilder setDuration(long duration) {

        // Maps the platform length constants: 0 and any negative value become 2000 ms, 1 becomes
        // 3500 ms, and any other value is taken as milliseconds, so 2 means 2 ms.
        if (duration < 0) {
            duration = 0L;
        }

        if (duration == 0) {
            this.duration = 2000L;
        } else if (duration == 1) {
            this.duration = 3500L;
        } else {
            this.duration = duration;
        }

        return this;
    }

    @Override
    public ToastBuilder setView(View view) {
        this.view = view;
        return this;
    }

    @Override
    public ToastBuilder setMargin(float horizontalMargin, float verticalMargin) {
        params.horizontalMargin = horizontalMargin;
        params.verticalMargin = verticalMargin;
        return this;
    }

    public ToastBuilder setText(String text) {
        // Borrows a platform toast's view and sets the text on its message TextView. When that
        // toast has no view, none is stored and attach later shows nothing.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            TextView tv = (TextView) view.findViewById(android.R.id.message);
            tv.setText(text);
            setView(view);
        }
        return this;
    }

    @Override
    public void show() {
        queue.offer(this);
        // Only a show made while the loop is idle posts nextRunnable; later calls just join the
        // queue and are reached by the scheduled checks.
        if (activeCount.get() == 0) {
            activeCount.incrementAndGet();
            handler.post(nextRunnable);
        }
    }

    private void attach() {
        if (view != null) {
            // A view that already has a parent is removed first, so it is added again with the
            // current params.
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            windowManager.addView(view, params);
        }
    }

    /**
     * Removes this toast from the queue head. Clearing view
     * makes any later attach of this instance a no-op.
     */
    private void detach() {
        queue.poll();
        if (view != null) {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            view = null;
        }
    }

    // Shows the head of the queue, then schedules its removal and the next check after its duration
    private static void showNextToast() {
        WindowToast toast = queue.peek();
        if (toast == null) {
            activeCount.decrementAndGet();
        } else {
            handler.post(toast.showRunnable);
            // hideRunnable is posted before nextRunnable with the same delay, so the head is
            // polled before the next peek and the same toast is not shown twice.
            handler.postDelayed(toast.hideRunnable, toast.duration);
            handler.postDelayed(nextRunnable, toast.duration);
        }
    }

}
