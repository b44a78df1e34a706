/*
 * Image message payload that adds three image URLs, a local file path, pixel size, a state and a
 * cas string to the base message JSON in toJson and reads them back in fromJson. Missing strings
 * default to "" and missing sizes to 0. The state is not restored as written: fromJson keeps only
 * state 2 and maps every other value to 3.
 */
package tv.miroro.athena.model.messagebody;

import com.jalvebex.miroro.im.bean.messagebody.MessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageBody extends MessageBody {
    private static final long serialVersionUID = 7250148788302394852L;
    public String mOriginUrl;
    public String mNormalUrl;
    public String mThumbnailUrl;
    public String mLocalPath;
    public int mWidth;
    public int mHeight;
    public int mState;
    public String mCas;

    public ImageMessageBody() {
        super();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("originUrl", mOriginUrl);
        jsonObject.put("normalUrl", mNormalUrl);
        jsonObject.put("thumbnailUrl", mThumbnailUrl);
        jsonObject.put("localPath", mLocalPath);
        jsonObject.put("width", mWidth);
        jsonObject.put("height", mHeight);
        jsonObject.put("state", mState);
        jsonObject.put("cas", mCas);
        return jsonObject;
    }

    public static ImageMessageBody fromJson(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        ImageMessageBody body = new ImageMessageBody();
        body.mOriginUrl = jsonObject.optString("originUrl", "");
        body.mNormalUrl = jsonObject.optString("normalUrl", "");
        body.mThumbnailUrl = jsonObject.optString("thumbnailUrl", "");
        body.mLocalPath = jsonObject.optString("localPath", "");
        body.mWidth = jsonObject.optInt("width", 0);
        body.mHeight = jsonObject.optInt("height", 0);
        body.mCas = jsonObject.optString("cas", "");
        // With no fallback given, a missing "state" reads as 0. That 0, like a 0 or 1 written by
        // toJson, becomes 3 below, so only 2 survives a round trip.
        int state = jsonObject.optInt("state");
        if (state == 2) {
            body.mState = state;
        } else {
            // any other stored state is treated as state 3
            body.mState = 3;
        }
        return body;
    }
}
