/*
 * Callbacks for subscription changes, new or read IM messages, and the floating IM icon.
 */
package tv.miroro.athena.toolkit.bridge;

import android.app.Activity;

public interface NotifyBridge {
    void notifySubscribe(String uid, boolean subscribed);
    void notifyImMessage();
    void notifyMessageRead();
    void updateFloatIcon(Activity activity);
}
