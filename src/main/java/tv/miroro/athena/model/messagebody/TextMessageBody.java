/*
 * Plain text message payload. toJson adds the text under "text", and fromJson rebuilds the body
 * through the constructor, using "" when the key is missing.
 */
package tv.miroro.athena.model.messagebody;

import com.jalvebex.miroro.im.bean.messagebody.MessageBody;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;

public class TextMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = -1784769471356409281L;
    public String mText;
    public ArrayList<RichText> mRichTextList;

    public TextMessageBody(String text) {
        super();
        this.mText = text;
        // The rich-text list is parsed only here. Later changes to mText do not update it, and
        // toJson never writes it.
        this.mRichTextList = RichTextHelper.parseRichText(text);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("text", mText);
        return jsonObject;
    }

    public static TextMessageBody fromJson(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        String text = jsonObject.optString("text", "");
        return new TextMessageBody(text);
    }
}
