/*
 * Pairs a url with a navigation item and converts both to and from JSON, handing the item's
 * encoding to ImUtils under the key navitem.
 */
package com.jalvebex.miroro.im.message.content;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvebex.miroro.im.voice.ImUtils;

import tv.miroro.im.client.nav.NavItem;

public class NavContent extends BaseContent implements Serializable {
    public NavItem navItem = new NavItem();
    public String url = "";

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("url", url);
        json.put("navitem", ImUtils.navItemToJson(navItem));
        return json;
    }

    public static NavContent fromJson(JSONObject json) {
        NavContent content = null;
        if (null == json) {
            return null;
        }
        content = new NavContent();
        content.url = json.optString("url", "");
        JSONObject navJson = json.optJSONObject("navitem");
        // If navitem is absent or not an object, the default NavItem from the field initializer is
        // kept rather than left null.
        if (null != navJson) {
            content.navItem = ImUtils.jsonToNavItem(navJson);
        }
        return content;
    }
}
