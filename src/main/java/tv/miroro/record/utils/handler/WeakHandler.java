package tv.miroro.record.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so queued messages keep no dialog or
 * activity alive; messages for an owner that is gone are dropped.
 */
public class WeakHandler<T extends MessageHandler> extends Handler {

    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<T>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = owner.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }

    /** Drops every pending message and callback. */
    public void clear() {
        removeCallbacksAndMessages(null);
    }
}
