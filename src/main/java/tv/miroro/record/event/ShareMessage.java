package tv.miroro.record.event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * A share the record screens ask the app for, posted on the RxBus for ShareDispatcher: type
 * says what is shared (2 the live before it starts, 4 a room, 5 and 10 a mic invite, 9 a room to
 * app friends); extras holds "share_info" (a ShareInfo2) and "platform". The callback hears when
 * the share was handed on.
 */
public class ShareMessage {
    public int type;
    public Bundle extras;
    public Context context;
    public Activity activity;
    private RecordCommandCallback callback;

    public interface RecordCommandCallback {
        void onComplete();
    }

    public void setCallback(RecordCommandCallback callback) {
        this.callback = callback;
    }

    public RecordCommandCallback getCallback() {
        return callback;
    }
}
