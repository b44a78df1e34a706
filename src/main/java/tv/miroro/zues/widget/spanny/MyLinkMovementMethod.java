package tv.miroro.zues.widget.spanny;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Delivers taps to the clickable spans of a text. While a popup opened by a long press is up
 * (setActive(true)), the lift of that press opens no link.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

    private static MyLinkMovementMethod instance;
    private boolean active;

    public static MyLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new MyLinkMovementMethod();
        }
        return instance;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (active && event.getAction() == MotionEvent.ACTION_UP) {
            active = false;
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
