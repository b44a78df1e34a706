package tv.miroro.im.client.message.parser.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.im.client.http.ClientResponse;
import tv.miroro.im.client.json.ImJsonObject;
import tv.miroro.im.client.json.JsonArray;

/**
 * Reads the IM server's envelope {"code":int,"message":str,"data":...}; code 0 is success. A body
 * that is no such JSON gives code 400 and the network error's text, like a request with no body.
 * data stays null when absent or of the other shape.
 */
public final class ResponseParser {

    public static ClientResponse<ImJsonObject> parseObject(String body) {
        ClientResponse<ImJsonObject> response = new ClientResponse<>();
        JSONObject envelope = parseEnvelope(body, response);
        if (envelope != null && envelope.optJSONObject("data") != null) {
            response.setData(new ImJsonObject(envelope.optJSONObject("data")));
        }
        return response;
    }

    public static ClientResponse<JsonArray> parseArray(String body) {
        ClientResponse<JsonArray> response = new ClientResponse<>();
        JSONObject envelope = parseEnvelope(body, response);
        JSONArray data = envelope == null ? null : envelope.optJSONArray("data");
        if (data != null) {
            response.setData(new JsonArray(data));
        }
        return response;
    }

    private static JSONObject parseEnvelope(String body, ClientResponse<?> response) {
        try {
            JSONObject envelope = new JSONObject(body == null ? "" : body.trim());
            response.setCode(envelope.optInt("code", 400));
            response.setMessage(envelope.optString("message", ""));
            return envelope;
        } catch (JSONException e) {
            response.setCode(400);
            response.setMessage("网络有点小问题哦!");
            return null;
        }
    }
}
