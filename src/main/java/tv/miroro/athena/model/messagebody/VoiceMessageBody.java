/*
 * Voice message payload built on a file body identified by an object id. It adds a duration and a
 * file state, which toJson writes as "duration" and "state".
 */
package tv.miroro.athena.model.messagebody;

import com.jalvebex.miroro.im.bean.messagebody.FileMessageBody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessageBody extends FileMessageBody implements Serializable {

    private static final long serialVersionUID = 8603891281631803741L;
    public int mDuration;
    public int mFileState;

    public VoiceMessageBody(String objectId, int duration) {
        super(objectId);
        mDuration = duration;
        mFileState = 0;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("duration", mDuration);
        jsonObject.put("state", mFileState);
        return jsonObject;
    }

    public static VoiceMessageBody fromJson(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        // The object id comes from the "url" key, and a missing duration or state reads as 0. The
        // state is set after construction because the constructor always resets it to 0.
        String objectId = jsonObject.optString("url", "");
        int duration = jsonObject.optInt("duration", 0);
        int state = jsonObject.optInt("state", 0);

        VoiceMessageBody body = new VoiceMessageBody(objectId, duration);
        body.mFileState = state;
        return body;
    }
}
