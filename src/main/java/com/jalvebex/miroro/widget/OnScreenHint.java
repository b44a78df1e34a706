/*
 * Shows an inflated hint view as a non-focusable, non-touchable panel window through the
 * WindowManager, like a toast but with no timeout. makeText builds the instance and stages the
 * view in mNextView. show and hide post runnables through WeakHandler instead of changing the
 * window directly, and mCurrentView tracks which view is attached. dismiss removes the view at
 * once and clears the staged view, so later show calls do nothing.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvebex.miroro.R;

import com.jalvebex.miroro.utils.WeakHandler;

/**
 * Makes a text view like a {@link android.widget.Toast} overlaying a window of an application.
 * <p/>
 * The only difference is that this text view appears on top of
 * the current window and is non-touchable.
 */
public class OnScreenHint {
    private final WindowManager mWM;

    /**
     * mNextView is staged for display and mCurrentView is attached now; showView acts only when
     * they differ.
     */
    private View mNextView;
    private View mCurrentView;

    /**
     * The default places the hint at the bottom, centred horizontally.
     */
    private int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    private float mHorizontalMargin;
    private float mVerticalMargin;
    private int xOffset;
    /**
     * yOffset comes from the hint_y_offset dimension in the constructor.
     */
    private int yOffset;

    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

    /**
     * The runnables are fixed instances, so every show or hide posts the same object.
     */
    private final WeakHandler mHandler = new WeakHandler();
    private final Runnable mShowRunnable = new Runnable() {
        public void run() {
            showView();
        }
    };
    private final Runnable mHideRunnable = new Runnable() {
        public void run() {
            removeView();
        }
    };

    /**
     * Make hint text that appears on top of the current window.
     */
    public static OnScreenHint makeText(Context context, CharSequence text) {
        OnScreenHint result = new OnScreenHint(context);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root ignores the root's XML layout params; the window params set
        // the size instead.
        View v = inflate.inflate(R.layout.on_screen_hint, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);

        result.mNextView = v;
        return result;
    }

    public void dismiss() {
        removeView();
        // Clearing the staged view turns later show calls into no-ops.
        mNextView = null;
    }

    public void show() {
        if (mNextView != null) {
            mHandler.post(mShowRunnable);
        }
    }

    public void hide() {
        mHandler.post(mHideRunnable);
    }

    /**
     * After show, mCurrentView is this same view, so changing its text updates the hint on screen.
     */
    public void setText2(CharSequence s) {
        if (mNextView != null) {
            TextView tv = (TextView) mNextView.findViewById(R.id.message);
            if (tv != null) {
                tv.setText(s);
            }
        }
    }

    /**
     * Sets up the window parameters of the hint.
     */
    public OnScreenHint(Context context) {
        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        final Resources resources = context.getResources();
        yOffset = resources.getDimensionPixelSize(R.dimen.hint_y_offset);

        final WindowManager.LayoutParams params = mParams;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The hint never takes focus or touches, so input goes to the windows beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.Animation_OnScreenHint;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.setTitle("OnScreenHint");
    }

    /**
     * Synchronized with removeView on this instance. Showing the view that is already attached
     * changes nothing because both fields hold the same view.
     */
    private synchronized void showView() {
        if (mCurrentView != mNextView) {
            removeView();

            mCurrentView = mNextView;

            final WindowManager.LayoutParams params = mParams;
            final int gravity = mGravity;
            params.gravity = gravity;
            // A fill gravity gives the window full weight on that axis; the default gravity
            // triggers neither branch.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                    == Gravity.FILL_HORIZONTAL) {
                params.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK)
                    == Gravity.FILL_VERTICAL) {
                params.verticalWeight = 1.0f;
            }
            params.x = xOffset;
            params.y = yOffset;
            params.verticalMargin = mVerticalMargin;
            params.horizontalMargin = mHorizontalMargin;

            // A view that still has a parent is removed first, because WindowManager refuses to
            // add a view that is already attached.
            if (mCurrentView.getParent() != null) {
                mWM.removeView(mCurrentView);
            }

            mWM.addView(mCurrentView, mParams);
        }
    }

    private synchronized void removeView() {
        // Does nothing when no view is shown; otherwise it detaches the view and clears the field
        // so the next show re-adds it.
        if (mCurrentView != null) {
            if (mCurrentView.getParent() != null) {
                mWM.removeView(mCurrentView);
            }
            mCurrentView = null;
        }
    }
}
