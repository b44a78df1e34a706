package tv.miroro.zues;

import android.os.Handler;
import android.os.Looper;

/** A Handler on the main looper (or the one given) whose messages go to a Callback. */
public class MessageHandler extends Handler {

    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    public MessageHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public MessageHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
