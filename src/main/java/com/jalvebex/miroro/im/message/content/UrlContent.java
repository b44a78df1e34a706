/*
 * Base for content that points at a url, such as audio; toJson adds the url to the empty object
 * from BaseContent.
 */
package com.jalvebex.miroro.im.message.content;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlContent extends BaseContent implements Serializable {
    public String url;

    public UrlContent(String url) {
        this.url = url;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("url", url);
        return json;
    }
}
