/*
 * Share message payload that pairs a web URL with a NavItem. toJson writes them under "url" and
 * "navitem", and fromJson reads them back.
 */
package tv.miroro.athena.model.messagebody;

import com.jalvebex.miroro.im.bean.messagebody.MessageBody;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.utils.IMUtils;

public class ShareMessageBody extends MessageBody implements Serializable {

    private static final long serialVersionUID = 6753873674525591690L;
    public String mH5Url;
    public NavItem mItem;

    /**
     * Both fields start non-null, as "" and an empty NavItem.
     */
    public ShareMessageBody() {
        super();
        mItem = new NavItem();
        mH5Url = "";
    }


    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("url", mH5Url);
        jsonObject.put("navitem", IMUtils.navItemToJson(mItem));
        return jsonObject;
    }

    public static ShareMessageBody fromJson(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        ShareMessageBody body = new ShareMessageBody();
        body.mH5Url = jsonObject.optString("url", "");
        // When "navitem" is missing or is not an object, the body keeps the empty NavItem from the
        // constructor rather than null.
        JSONObject object = jsonObject.optJSONObject("navitem");
        if(object != null)
            body.mItem = IMUtils.jsonToNavItem(object);
        return body;
    }
}
