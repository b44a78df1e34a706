/*
 * Carries an audio message's url, duration and a state flag, and round-trips them through JSON.
 * toJson adds both ints to the url written by the parent, and fromJson rebuilds the object, using
 * an empty url and zero for any missing key.
 */
package com.jalvebex.miroro.im.message.content;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioContent extends UrlContent implements Serializable {
    public int state;
    public int duration;//时长

    public AudioContent(String url, int seconds) {
        super(url);
        this.duration = seconds;
        this.state = 0;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("duration", this.duration);
        json.put("state", this.state);
        return json;
    }

    public static AudioContent fromJson(JSONObject json) {
        if (null == json) {
            return null;
        }
        String url = json.optString("url", "");
        int duration = json.optInt("duration", 0);
        int state = json.optInt("state", 0);
        AudioContent audio = new AudioContent(url, duration);
        // The constructor always resets state to zero, so the parsed state has to be assigned
        // after construction.
        audio.state = state;
        return audio;
    }
}
