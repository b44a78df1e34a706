/*
 * Holds rich message text, the segments parsed from it and an optional navigation item, and
 * converts them to and from JSON. Only content and navitem are written; segments are not stored
 * but rebuilt by setContent when fromJson reads the text back.
 */
package com.jalvebex.miroro.im.message.content;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvebex.miroro.im.voice.ImUtils;

import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.toolkit.richtext.MessageSegment;
import tv.miroro.zues.toolkit.richtext.SegmentParser;

public class RichTextContent extends BaseContent implements Serializable {
    /**
     * Assigning content directly leaves segments stale; go through setContent to keep the two in
     * step.
     */
    public String content = "";
    public ArrayList<MessageSegment> segments;
    public NavItem navItem;

    /**
     * 设置内容的同时解析出分段
     */
    public void setContent(String content) {
        this.content = content;
        segments = SegmentParser.parse(content);
    }


    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("content", this.content);
        json.put("navitem", ImUtils.navItemToJson(navItem));
        return json;
    }

    public static RichTextContent fromJson(JSONObject json) {
        RichTextContent content = null;
        if (null == json) {
            return null;
        }
        content = new RichTextContent();
        content.setContent(json.optString("content", ""));
        JSONObject navJson = json.optJSONObject("navitem");
        // Unlike NavContent, navItem starts as null here, so it stays null when navitem is
        // missing.
        if (null != navJson) {
            content.navItem = ImUtils.jsonToNavItem(navJson);
        }
        return content;
    }

}
