/*
 * Turns a tapped text view unclickable for a fixed delay and then makes it clickable again through
 * a Handler message.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class BuildInCDTextView extends TextView {
    /**
     * Length of the lockout in milliseconds after a tap.
     */
    private long delayMillis = 1000;
    private Handler handler = null;

    public BuildInCDTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public BuildInCDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BuildInCDTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The no-argument Handler uses the constructing thread's Looper. Any message it receives
        // restores clickability.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                setClickable(true);
            }
        };
    }

    public void startCountdown() {
        // While the view is already unclickable, further calls do nothing, so countdowns never
        // stack.
        if (isClickable()) {
            setClickable(false);
            handler.sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The countdown starts only when the text view handled the touch. A view that is
                // neither clickable nor long-clickable does not, so touches during the lockout do
                // not restart it.
                if (result) {
                    startCountdown();
                }
                break;
            default:
                break;
        }
        return result;
    }
}
