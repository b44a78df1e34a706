/*
 * System message payload holding text content, its parsed rich-text list and an optional NavItem.
 * setContent keeps the content and the list together, and fromJson goes through it, so a body that
 * was read has both. toJson writes only the content and the nav item, never the list.
 */
package tv.miroro.athena.model.messagebody;

import com.jalvebex.miroro.im.bean.messagebody.MessageBody;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;

public class SystemMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = -1442025380163064081L;
    public String mContent;
    public ArrayList<RichText> mRickTextList;
    public NavItem mItem;

    public SystemMessageBody() {
        super();
        // mRickTextList stays null until setContent runs, so a bare constructor leaves it unset.
        mContent = "";
    }

    /**
     * Assigning mContent directly skips this parse and leaves mRickTextList stale.
     */
    public void setContent(String content){
        mContent = content;
        mRickTextList = RichTextHelper.parseRichText(mContent);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("content", mContent);
        jsonObject.put("navitem", IMUtils.navItemToJson(mItem));
        return jsonObject;
    }

    public static SystemMessageBody fromJson(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        SystemMessageBody body = new SystemMessageBody();
        body.setContent(jsonObject.optString("content", ""));
        JSONObject object = jsonObject.optJSONObject("navitem");
        if(object != null)
            body.mItem = IMUtils.jsonToNavItem(object);

        return body;
    }
}
