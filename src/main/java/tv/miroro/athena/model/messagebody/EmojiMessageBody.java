/*
 * Emoji message payload that adds its text, url, type, result id, state and two drawable ids to
 * the base message JSON and rebuilds them from it. toJson and fromJson use the same lowercase
 * keys, so a body survives a round trip. When a key is missing, fromJson uses "" for strings and 0
 * for ints.
 */
package tv.miroro.athena.model.messagebody;

import com.jalvebex.miroro.im.bean.messagebody.MessageBody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = 3044892459561848150L;
    public String mText;
    public String mUrl;
    public String mType;
    public String mResultId;
    public int mState = 0;
    public int mDrawableId;
    public int mResultDrawableId;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // org.json drops a key that is put with a null value, so a null mText, or any other null
        // string here, comes back from fromJson as "".
        jsonObject.put("text", mText);
        jsonObject.put("url", mUrl);
        jsonObject.put("type", mType);
        jsonObject.put("resultid", mResultId);
        jsonObject.put("state", mState);
        jsonObject.put("drawableid", mDrawableId);
        jsonObject.put("resultdrawableid", mResultDrawableId);
        return jsonObject;
    }

    public static EmojiMessageBody fromJson(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        EmojiMessageBody body = new EmojiMessageBody();
        body.mText = jsonObject.optString("text", "");
        body.mUrl = jsonObject.optString("url", "");
        body.mType = jsonObject.optString("type", "");
        body.mResultId = jsonObject.optString("resultid", "");
        body.mState = jsonObject.optInt("state", 0);
        body.mDrawableId = jsonObject.optInt("drawableid", 0);
        body.mResultDrawableId = jsonObject.optInt("resultdrawableid", 0);

        return body;
    }
}
