package tv.miroro.record.datastruct;

import org.json.JSONObject;

/**
 * A step of the live room's gift energy bar: its number, name, the energy value that reaches it,
 * and its icon and burst animation.
 */
public class GiftLevel {
    public int level;
    public String name;
    public int value;
    public String iconUrl;
    public String gifUrl;

    public GiftLevel(JSONObject object) {
        level = object.optInt("level");
        name = object.optString("name");
        value = object.optInt("point");
        iconUrl = object.optString("readyIcon");
        gifUrl = object.optString("bangIcon");
    }
}
