/*
 * Converts a JSON envelope with "code", "message" and "data" keys into an HttpResponse, with one
 * method for each payload shape: object, array or string. A missing key falls back to code -1 and
 * an empty message. A null input returns a prebuilt failure response instead of a new one.
 */
package com.jalvebex.miroro.toolkit.tencent.http;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
    /**
     * There is one shared fallback per payload type, and the same instance is returned for every
     * null input.
     */
    private static final HttpResponse<JSONObject> emptyObjectResponse = new HttpResponse<>();
    private static final HttpResponse<String> emptyStringResponse;
    private static final HttpResponse<JSONArray> emptyArrayResponse;

    static {
        emptyObjectResponse.setCode(-1);
        emptyObjectResponse.setMessage("");
        emptyObjectResponse.setData(null);

        emptyArrayResponse = new HttpResponse<>();
        emptyArrayResponse.setCode(-1);
        emptyArrayResponse.setMessage("");
        emptyArrayResponse.setData(null);

        emptyStringResponse = new HttpResponse<>();
        emptyStringResponse.setCode(-1);
        emptyStringResponse.setMessage("");
        // The string fallback carries "" as data rather than null, which matches parseString's own
        // default for a missing key.
        emptyStringResponse.setData("");

    }

    public static HttpResponse<JSONObject> parseObject(JSONObject object) {
        HttpResponse<JSONObject> response;
        if (object == null) {
            response = emptyObjectResponse;
        } else {
            response = new HttpResponse<>();
            // A reply such as {"code":0,"message":"ok","data":{}} gives code 0, so isSuccess is
            // true; without a "code" key the result is -1.
            response.setCode(object.optInt("code", -1));
            response.setMessage(object.optString("message", ""));
            // optJSONObject yields null when "data" is absent or is not an object, so data can be
            // null even when the code is 0.
            response.setData(object.optJSONObject("data"));
        }
        return response;
    }

    public static HttpResponse<JSONArray> parseArray(JSONObject object) {
        HttpResponse<JSONArray> response;
        if (object == null) {
            response = emptyArrayResponse;
        } else {
            response = new HttpResponse<>();
            response.setCode(object.optInt("code", -1));
            response.setMessage(object.optString("message", ""));
            // A "data" value that is absent or is not an array becomes null in the same way.
            response.setData(object.optJSONArray("data"));
        }
        return response;
    }

    public static HttpResponse<String> parseString(JSONObject object) {
        HttpResponse<String> response;
        if (object == null) {
            response = emptyStringResponse;
        } else {
            response = new HttpResponse<>();
            response.setCode(object.optInt("code", -1));
            response.setMessage(object.optString("message", ""));
            response.setData(object.optString("data", ""));
        }
        return response;
    }


}
