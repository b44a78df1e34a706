/*
 * Holds plain message text with the segments parsed from it at construction, and maps only the
 * text to and from JSON under the key text.
 */
package com.jalvebex.miroro.im.message.content;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.toolkit.richtext.MessageSegment;
import tv.miroro.zues.toolkit.richtext.SegmentParser;

public class TextContent extends BaseContent implements Serializable {
    public String text;
    /**
     * Set only by the constructor; changing text afterwards does not reparse these segments.
     */
    public ArrayList<MessageSegment> segments;

    public TextContent(String text) {
        this.text = text;
        this.segments = SegmentParser.parse(text);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("text", text);
        return json;
    }

    public static TextContent fromJson(JSONObject json) {
        TextContent content = null;
        if (null == json) {
            return null;
        }
        // A missing key gives an empty string, which is still passed to the parser for segments.
        String text = json.optString("text", "");
        content = new TextContent(text);
        return content;
    }
}
