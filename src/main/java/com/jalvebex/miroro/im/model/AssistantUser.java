/*
 * A BaseUser built back from JSON by copying the id, name and image keys; toJson adds nothing
 * beyond the base class's output.
 */
package com.jalvebex.miroro.im.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantUser extends BaseUser {
    public AssistantUser(String id) {
        super(id);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = super.toJson();
        return jo;
    }

    public static AssistantUser fromJson(JSONObject jo) {
        if (jo == null) return null;
        // optString returns an empty string for a missing key, so partial JSON still yields an
        // object.
        AssistantUser instance = new AssistantUser(jo.optString("id"));
        instance.name = jo.optString("name");
        instance.image = jo.optString("image");
        return instance;
    }
}
