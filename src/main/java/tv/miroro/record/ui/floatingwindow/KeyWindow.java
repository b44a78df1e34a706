package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The root of a floating window that hands the key events it receives (the back key) to a
 * listener, since such a window has no activity to handle them.
 */
public class KeyWindow extends FrameLayout {

    public interface OnKeyEventListener {
        void onKeyEvent(KeyEvent event);
    }

    private OnKeyEventListener onKeyEventListener;

    public KeyWindow(Context context) {
        super(context);
    }

    public KeyWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyEventListener(OnKeyEventListener listener) {
        onKeyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (onKeyEventListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            onKeyEventListener.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
