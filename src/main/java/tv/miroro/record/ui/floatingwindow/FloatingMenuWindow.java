/*
 * Keeps a draggable overlay view docked to the left or right screen edge, and tears down the
 * overlay, its popup, a companion toggle window and a camera helper together. Dragging moves the
 * view by the finger's offset from where it was pressed. On release the view snaps to the nearer
 * edge, and a press shorter than 180 ms on a clickable view also counts as a click. Orientation
 * changes re-read the real screen size, move the view to mid-height and re-snap.
 */
package tv.miroro.record.ui.floatingwindow;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import tv.miroro.record.utils.CameraUtils;

public class FloatingMenuWindow implements View.OnTouchListener {
    private CheckBox checkBox;
    private WindowManager windowManager;
    private View view;
    private PopupWindow popupWindow;

    private FloatingToggleWindow floatingWindow;

    private WindowManager.LayoutParams layoutParams;
    private Point screenSize;

    private CameraUtils listener;
    private boolean released;

    private long pressTime;

    PointF touchDownPoint;
    Point startPosition;
    private boolean added;

    public void onOrientationChanged(int orien) {
        if (listener != null) {
            listener.updateOrientation();
        }
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        if (view != null && view.isAttachedToWindow()) {
            layoutParams.y = screenSize.y / 2;
            snapToEdge(view);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Window position and raw finger position at press are the drag baselines; raw
                // coordinates are used because view-relative ones shift as the view moves under
                // the finger.
                startPosition.set(layoutParams.x, layoutParams.y);
                touchDownPoint.set(event.getRawX(), event.getRawY());
                pressTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: window at x=100, pressed at raw x=300, finger now at 340, so the window
                // moves to 140.
                final int x = startPosition.x + (int) (event.getRawX() - touchDownPoint.x);
                final int y = startPosition.y + (int) (event.getRawY() - touchDownPoint.y);
                moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (System.currentTimeMillis() - pressTime < 180 && v.isClickable()) {
                    snapToEdge(v);
                    v.performClick();
                } else {
                    snapToEdge(v);
                }
                break;
        }
        return true;
    }

    private void snapToEdge(View v) {
        // Example on a 1080-wide screen: x=600 becomes 1080 minus the view width so it sits flush
        // right, x=400 becomes 0.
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
        windowManager.updateViewLayout(view, layoutParams);
    }

    public void dismiss() {
        if (released) {
            return;
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (windowManager != null && view != null && added) {
            windowManager.removeView(view);
        }

        if (floatingWindow != null) {
            floatingWindow.hide();
        }

        if (listener != null) {
            listener.closeCamera();
            listener = null;
        }
        // Set last, so a repeated call returns at once instead of removing the view again.
        released = true;
    }

    public void reset() {
        if (checkBox != null) {
        }
    }
}
