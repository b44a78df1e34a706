package tv.miroro.record.datastruct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One report of the live push's health: frames waiting, send speed (bytes a second), stream
 * state, duration (seconds) and the device. toString gives the JSON the server takes.
 */
public class LiveStatistics {
    public int videoFrameCount;
    public int audioFrameCount;
    public long sendSpeed;
    public int streamState;
    public long duration;
    public String deviceModel;
    public String osVersion;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("videoFrameCount", videoFrameCount);
            json.put("audioFrameCount", audioFrameCount);
            json.put("sendSpeed", sendSpeed);
            json.put("streamState", streamState);
            json.put("duration", duration);
            json.put("deviceModel", deviceModel);
            json.put("osVersion", osVersion);
        } catch (JSONException e) {
            // the keys are fixed and the values plain
        }
        return json.toString();
    }
}
