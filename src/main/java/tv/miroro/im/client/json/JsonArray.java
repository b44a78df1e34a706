package tv.miroro.im.client.json;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array of the IM protocol: the server's batch of messages or a response's list data.
 */
public class JsonArray {

    private final JSONArray array;

    public JsonArray(String jsonString) {
        try {
            array = new JSONArray(jsonString);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid json array: " + jsonString, e);
        }
    }

    public JsonArray(Collection<?> items) {
        array = new JSONArray(items);
    }

    public JsonArray(JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    /**
     * Null where the element is no object.
     */
    public ImJsonObject getJsonObject(int index) {
        return array.optJSONObject(index) == null ? null : new ImJsonObject(array.optJSONObject(index));
    }

    public String getString(int index) {
        return array.optString(index, "");
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
