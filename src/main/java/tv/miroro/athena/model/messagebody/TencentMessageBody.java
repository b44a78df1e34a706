/*
 * Message payload holding a NavItem and a list of medal strings, written as "navitem" and a
 * "medalList" JSON array and read back in the same order. The constructor makes both fields
 * non-null. fromJson keeps those defaults when a key is absent, so a body that was read never has
 * a null list.
 */
package tv.miroro.athena.model.messagebody;

import com.jalvebex.miroro.im.bean.messagebody.MessageBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.core.utils.IMUtils;

public class TencentMessageBody extends MessageBody implements Serializable {
    private static final long serialVersionUID = 4552075655291862515L;
    public NavItem mItem;
    public List<String> mMedalList;

    public TencentMessageBody() {
        super();
        mItem = new NavItem();
        mMedalList = new ArrayList<>();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("navitem", IMUtils.navItemToJson(mItem));
        JSONArray array = new JSONArray();
        // Requires mMedalList to be non-null. Each entry goes to the same index, so the list ["a",
        // "b"] becomes the JSON array ["a","b"].
        for(int i=0;i<mMedalList.size();i++) {
            array.put(i, mMedalList.get(i));
        }
        jsonObject.put("medalList", array);
        return jsonObject;
    }

    /**
     * Requires a non-null jsonObject, because optJSONObject is called without a null check.
     */
    public static TencentMessageBody fromJson(JSONObject jsonObject) {
        TencentMessageBody body = new TencentMessageBody();
        JSONObject object = jsonObject.optJSONObject("navitem");
        if(object != null)
            body.mItem = IMUtils.jsonToNavItem(object);

        JSONArray array = jsonObject.optJSONArray("medalList");
        if(array != null) {
            for(int i=0;i<array.length();i++) {
                body.mMedalList.add(array.optString(i, ""));
            }
        }
        return body;
    }
}
