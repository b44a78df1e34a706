package tv.miroro.record.utils.handler;

import android.os.Message;

/**
 * What a WeakHandler hands its messages to.
 */
public interface MessageHandler {
    void handleMessage(Message msg);
}
