/*
 * Contact model that adds profile fields such as remark, gender, relation, room number and follow
 * state to KasImUser. fromJson builds one from a JSON object's id, name and image keys, while
 * toJsonObject adds nothing to the parent's output, so these extra fields are not carried through
 * JSON.
 */
package com.jalvebex.miroro.im.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KasImContact extends KasImUser implements Serializable
{
    public long timestamp;
    public String remark = "";
    public String gender = "male";
    public int relation = 2;
    /**
     * Transient, like checked below, so both are false again after Java deserialization.
     */
    public transient boolean selected;
    public String roomNumber = "";
    public boolean isFollowed = false;
    public transient boolean checked = false;

    public KasImContact(String userId) {
        super(userId);
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = super.toJsonObject();

        return jsonObject;
    }

    /**
     * optString gives empty strings rather than null for missing keys, so a missing id still
     * yields a contact object; null input returns null.
     */
    public static KasImContact fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        KasImContact contact = null;
        String userId = jsonObject.optString("id");
        contact = new KasImContact(userId);
        contact.nickname = jsonObject.optString("name");
        contact.avatarUrl = jsonObject.optString("image");
        return contact;
    }
}
