/*
 * A BaseUser with profile extras: signature, gender, level, remark, follow state and a timestamp.
 * Its JSON form carries only id, name and image, so fromJson leaves the extras at their defaults.
 */
package com.jalvebex.miroro.im.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends BaseUser implements Serializable {
    public long timestamp;

    public UserProfile(String id) {
        super(id);
    }

    /**
     * Defaults are an empty signature, gender "male" and level 2.
     */
    public String signature = "", gender = "male";
    /**
     * isOnline and isSelected are transient, so Java serialization drops them and they come back
     * false.
     */
    public transient boolean isOnline;
    public int level = 2;
    public String remark = "";
    public boolean isFollowed = false;

    public transient boolean isSelected = false;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = super.toJson();
        return jo;
    }

    public static UserProfile fromJson(JSONObject jo) {
        if (jo == null) return null;
        UserProfile instance = new UserProfile(jo.optString("id"));
        instance.name = jo.optString("name");
        instance.image = jo.optString("image");
        return instance;
    }
}
