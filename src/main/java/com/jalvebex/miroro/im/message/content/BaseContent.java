/*
 * Root of the message content types; its toJson returns an empty JSONObject that each subclass
 * fills with its own keys.
 */
package com.jalvebex.miroro.im.message.content;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可序列化的消息内容基类，子类覆盖toJson输出各自的字段
 */
public abstract class BaseContent implements Serializable {

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        return json;
    }
}
