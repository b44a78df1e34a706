/*
 * Holds the data for a button in a message and maps it to and from JSON. toJson writes each field
 * under a lowercase key, and fromJson reads them back, with an empty string or zero standing in
 * for any absent key.
 */
package com.jalvebex.miroro.im.message.content;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonContent extends BaseContent implements Serializable {
    /** The type of a picture, shown from url; "1" and "2" are emoji. */
    public static final String TYPE_IMAGE = "image";
    public String text;
    public String url;
    public int state = 0;
    public String resultId;
    public int drawableId;
    public int resultDrawableId;

    public String type;
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("text", this.text);
        json.put("url", this.url);
        json.put("type", this.type);
        // The JSON keys are all lowercase, so resultId and drawableId are stored as resultid and
        // drawableid, and fromJson must read those same spellings.
        json.put("resultid", this.resultId);
        json.put("state", this.state);
        json.put("drawableid", this.drawableId);
        json.put("resultdrawableid", this.resultDrawableId);
        return json;
    }

    /**
     * Returns null for a null object; otherwise builds a new button, so a JSON object with no keys
     * gives empty strings and zero ids and state.
     */
    public static ButtonContent fromJson(JSONObject json) {
        ButtonContent content = null;
        if (null == json) {
            return null;
        }
        content = new ButtonContent();
        content.text = json.optString("text", "");
        content.url = json.optString("url", "");
        content.type = json.optString("type", "");
        content.resultId = json.optString("resultid", "");
        content.state = json.optInt("state", 0);
        content.drawableId = json.optInt("drawableid", 0);
        content.resultDrawableId = json.optInt("resultdrawableid", 0);
        return content;
    }
}
