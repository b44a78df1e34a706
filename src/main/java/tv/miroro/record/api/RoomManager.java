package tv.miroro.record.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import tv.miroro.record.utils.ShaPreUtil;

/**
 * Keeps the streamer's room info (ShaPreUtil) fresh while the recorder service runs: fetches the
 * room status every half minute between start and stop.
 */
public class RoomManager {

    private static final long INTERVAL = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable fetch = new Runnable() {
        @Override
        public void run() {
            ApiClient.getInstance().fetchRoomStatus(new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (started) {
                        ShaPreUtil.getInstance().saveRoomInfo(result.optJSONObject("data"));
                    }
                }
            });
            handler.postDelayed(this, INTERVAL);
        }
    };

    public RoomManager(Context context) {
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fetch);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fetch);
    }
}
