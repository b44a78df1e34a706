package tv.miroro.record.event;

import android.content.Context;

/**
 * Posted when the server answers 401: the session is gone and the user has to log in again.
 */
public class ReLoginEvent {

    public final Context context;

    public ReLoginEvent(Context context) {
        this.context = context;
    }
}
