/*
 * Lets a view be dragged with a finger, optionally within bounds, when its parent is a
 * RelativeLayout or FrameLayout. drag checks the view's layout params to record which parent type
 * applies, then installs the TouchListener; views with other params are left untouched. On each
 * move the listener clamps the offset, lays the view out at its new position and writes matching
 * margins into its layout params. A SimpleCallback, if given, receives down, move and up through
 * the class's own action codes.
 */
package tv.miroro.record.common.widget.other;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import tv.miroro.zues.utils.DeviceUtils;
import tv.miroro.record.common.widget.simple.SimpleCallback;

public class DragViewUtil {
    /**
     * The ACTION_ codes are passed to the callback and are separate from MotionEvent's constants;
     * the TYPE_ codes tell the listener which layout params class to cast to.
     */
    public static final int TYPE_RELATIVE_LAYOUT = 1, TYPE_FRAME_LAYOUT = 2,
            ACTION_DOWN = 1,
            ACTION_MOVE = 2,
            ACTION_UP = 3;

    public static void drag(View view, TouchListener listener) {

        // A null view or listener means no touch listener is installed.
        if (null == view || null == listener) return;

        ViewGroup.LayoutParams lp = view.getLayoutParams();

        // Any other layout params type returns before the listener is set, so such a view cannot
        // be dragged.
        if (lp instanceof RelativeLayout.LayoutParams) listener.setParentLayoutType
                (TYPE_RELATIVE_LAYOUT);
        else if (lp instanceof FrameLayout.LayoutParams) listener.setParentLayoutType
                (TYPE_FRAME_LAYOUT);
        else return;

        view.setOnTouchListener(listener);

    }

    public static class TouchListener implements View.OnTouchListener {

        private SimpleCallback callback;
        /**
         * Screen size that turns the new right and bottom edges into right and bottom margins.
         */
        private DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics();
        private int parentLayoutType;
        private float downX;
        private float downY;
        /**
         * Bounds are in the parent's coordinates, as returned by getLeft, getTop and the others;
         * the defaults leave movement unlimited.
         */
        private int minLeft = -Integer.MAX_VALUE;
        private int maxRight = Integer.MAX_VALUE;
        private int minTop = -Integer.MAX_VALUE;
        private int maxBottom = Integer.MAX_VALUE;
        /**
         * Milliseconds the finger must stay down before moves start dragging; 0 drags at once.
         */
        private long dragDelay;
        private long downTime;

        public void setParentLayoutType(int parentLayoutType) {
            this.parentLayoutType = parentLayoutType;
        }

        /**
         * 不限制拖动范围
         */
        public TouchListener(SimpleCallback callback) {
            this(callback, -Integer.MAX_VALUE, Integer.MAX_VALUE,
                    -Integer.MAX_VALUE, Integer.MAX_VALUE, 0);
        }

        /**
         * 自定义拖动范围
         */
        public TouchListener(int minLeft, int maxRight, int minTop, int maxBottom) {
            this(null, minLeft, maxRight, minTop, maxBottom, 0);
        }

        /**
         * 自定义拖动范围
         */
        public TouchListener(SimpleCallback callback, int minLeft, int maxRight
                , int minTop, int maxBottom) {
            this(callback, minLeft, maxRight, minTop, maxBottom, 0);
        }

        /**
         * 自定义拖动范围且有长按时拖动
         */
        public TouchListener(SimpleCallback callback, int minLeft, int maxRight
                , int minTop, int maxBottom, long dragDelay) {
            this.callback = callback;
            this.minLeft = minLeft;
            this.maxRight = maxRight;
            this.minTop = minTop;
            this.maxBottom = maxBottom;
            this.dragDelay = dragDelay;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // getX and getY are relative to the view, and the view moves along with the
                    // finger, so each move's difference from this point is the displacement since
                    // the previous event.
                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();
                    if (null != callback) callback.onCallback(this, ACTION_DOWN);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves before dragDelay has passed since the down event are ignored, which
                    // gives drag-after-long-press behaviour.
                    if (System.currentTimeMillis() - downTime >= dragDelay) {
                        float moveX = event.getX() - downX;
                        float moveY = event.getY() - downY;

                        int left = view.getLeft();
                        int right = view.getRight();
                        int top = view.getTop();
                        int bottom = view.getBottom();

                        // Only one side per axis is clamped, left before right; for example, left
                        // 10, minLeft 0 and moveX -25 make moveX -10, so the view stops at the
                        // bound.
                        if (left + moveX < minLeft) moveX = minLeft - left;
                        else if (right + moveX > maxRight) moveX = maxRight - right;

                        if (top + moveY < minTop) moveY = minTop - top;
                        else if (bottom + moveY > maxBottom) moveY = maxBottom - bottom;

                        // A move clamped to zero on both axes skips layout and the callback.
                        if (moveX == 0 && moveY == 0) break;

                        // Compound assignment truncates the float sum back to int.
                        left += moveX;
                        right += moveX;
                        top += moveY;
                        bottom += moveY;

                        // Moves the view at once so it follows the finger before the next layout
                        // pass.
                        view.layout(left, top, right, bottom);

                        // Measured against the display size, not the parent's size.
                        int rightM = displayMetrics.widthPixels - right;
                        int bottomM = displayMetrics.heightPixels - bottom;

                        if (parentLayoutType == TYPE_RELATIVE_LAYOUT) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                                    view.getLayoutParams();
                            lp.setMargins(left, top, rightM, bottomM);
                            view.setLayoutParams(lp);
                        } else if (parentLayoutType == TYPE_FRAME_LAYOUT) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                                    view.getLayoutParams();
                            lp.setMargins(left, top, rightM, bottomM);
                            view.setLayoutParams(lp);
                        }

                        if (null != callback) callback.onCallback(this, ACTION_MOVE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (null != callback) callback.onCallback(this, ACTION_UP);
                    break;
            }

            // Consuming every event keeps the gesture coming to this listener, and it also keeps
            // the view's own touch and click handling from running.
            return true;
        }
    }
}
