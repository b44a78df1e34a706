/*
 * Holds the id, name and image shared by user, group and assistant records, and writes exactly
 * those three as JSON keys.
 */
package com.jalvebex.miroro.im.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUser implements  Serializable {
    public String id, name, image;

    public BaseUser(String id) {
        this.id = id;
        // name and image start as empty strings rather than null.
        this.name = "";
        this.image = "";
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("image", image);
        return jo;
    }
}
