package tv.miroro.record.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

/**
 * Tells when the soft keyboard opens or closes over an activity, and its height in pixels: the
 * part of the window the visible frame leaves out at the bottom, less the navigation bar.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardChanged(boolean shown, int height);
    }

    private final View root;
    private KeyboardListener listener;
    private int lastHeight = -1;

    public KeyboardWatcher(Activity activity) {
        root = activity.getWindow().getDecorView();
    }

    public KeyboardWatcher setListener(KeyboardListener listener) {
        this.listener = listener;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight() - visible.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = root.getRootWindowInsets();
            if (insets != null) {
                height = Math.max(0, height - insets.getStableInsetBottom());
            }
        }
        if (height != lastHeight && listener != null) {
            lastHeight = height;
            listener.onKeyboardChanged(height > 0, height);
        }
    }
}
