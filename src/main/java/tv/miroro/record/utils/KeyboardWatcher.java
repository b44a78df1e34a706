package tv.miroro.record.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over an activity, and its height in pixels: the
 * part of the window the visible frame leaves out at the bottom.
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
        if (height != lastHeight && listener != null) {
            lastHeight = height;
            listener.onKeyboardChanged(height > 0, height);
        }
    }
}
