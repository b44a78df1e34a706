/*
 * Moves an overlay view by dragging and flips a checkbox when the top strip of the view is tapped
 * quickly. Dragging adds the finger's raw displacement since the press to the window position
 * saved at the press. On release, a press under 180 ms whose y inside the view is above the
 * csrec_min_chat_msg_bar_height mark toggles the checkbox. Unlike the other floating windows,
 * release never snaps the view to an edge. hide removes the view and unregisters its two
 * ChatManager listeners, but only when attached is set.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import tv.miroro.record.R;
import tv.miroro.record.net.ChatManager;

public class FloatingToggleWindow implements View.OnTouchListener {
    private static final String TAG = FloatingToggleWindow.class.getSimpleName();
    private WindowManager windowManager;
    private View floatView;
    private WindowManager.LayoutParams layoutParams;
    private Context context;

    private CheckBox toggleCheckBox;
    private boolean attached;

    PointF touchDownPoint;
    Point startPosition;
    long pressTime;

    private ChatManager.ListListener recordListener;
    private ChatManager.CountListener durationListener;

    public void hide() {
        // Skips removal when the view is not attached, which would otherwise make removeView fail.
        if (attached) {
            windowManager.removeView(floatView);
            ChatManager.getInstance().removeListListener(recordListener);
            ChatManager.getInstance().removeCountListener(durationListener);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPosition.set(layoutParams.x, layoutParams.y);
                touchDownPoint.set(ev.getRawX(), ev.getRawY());
                pressTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                final int x = startPosition.x + (int) (ev.getRawX() - touchDownPoint.x);
                final int y = startPosition.y + (int) (ev.getRawY() - touchDownPoint.y);
                moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, " current y == " + ev.getY());
                // getY is relative to the view, so only taps within the top strip as tall as the
                // dimension toggle the checkbox; taps lower in the view only end the drag.
                if (System.currentTimeMillis() - pressTime < 180 && ev.getY() < context.getResources().getDimensionPixelSize(R.dimen.csrec_min_chat_msg_bar_height)) {
                    // Flipping through setChecked fires any change listener on the checkbox, just
                    // as a direct tap would.
                    if (toggleCheckBox.isChecked()) {
                        toggleCheckBox.setChecked(false);
                    } else {
                        toggleCheckBox.setChecked(true);
                    }
                }
                break;
        }
        return true;
    }

    private void moveTo(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(floatView, layoutParams);
    }
}
