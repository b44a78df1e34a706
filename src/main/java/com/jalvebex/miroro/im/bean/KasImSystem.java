/*
 * User subtype used as the sender of system messages, such as the assistant's. toJsonObject adds
 * nothing to the parent's output, and fromJson reads id, name and image just as the contact and
 * group models do.
 */
package com.jalvebex.miroro.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class KasImSystem extends KasImUser
{
    public KasImSystem(String pinyin) {
        super(pinyin);
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = super.toJsonObject();

        return jsonObject;
    }

    /**
     * Null input gives null; missing keys give empty strings.
     */
    public static KasImSystem fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        KasImSystem system = null;
        String userId = jsonObject.optString("id");
        system = new KasImSystem(userId);
        system.nickname = jsonObject.optString("name");
        system.avatarUrl = jsonObject.optString("image");
        return system;
    }
}
