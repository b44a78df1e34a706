package tv.miroro.zues;

import android.os.Handler;
import android.os.Message;

/** A main-looper {@link MessageHandler} with short names for sending by what code, now or later. */
public class DelayedHandler extends MessageHandler {

    public DelayedHandler() {
        super();
    }

    public DelayedHandler(Handler.Callback callback) {
        super(callback);
    }

    public boolean sendEmpty(int what) {
        return sendEmptyMessage(what);
    }

    public boolean sendDelayed(int what, long delayMillis) {
        return sendEmptyMessageDelayed(what, delayMillis);
    }

    public Message obtain(int what) {
        return obtainMessage(what);
    }

    public boolean send(Message message) {
        return sendMessage(message);
    }
}
