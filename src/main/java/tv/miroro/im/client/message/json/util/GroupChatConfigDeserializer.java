/*
 * Turns JSON objects into GroupChatConfig values, each holding an int type and a string value. The
 * type defaults to 0 and the value to an empty string when a key is absent.
 */
package tv.miroro.im.client.message.json.util;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.SimpleJSONArray;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.category.http.callback.config.group.GroupChatConfig;

public final class GroupChatConfigDeserializer {
    public static GroupChatConfig parseConfig(SimpleJSONObject object) {
        GroupChatConfig chatConfig = new GroupChatConfig();
        chatConfig.setType(object.optInt("type", 0));
        chatConfig.setValue(object.optString("value", ""));
        return chatConfig;
    }

    /**
     * Builds one config for each array element, keeping their order; size() is called directly, so
     * the array must not be null.
     */
    public static List<GroupChatConfig> parseConfigList(SimpleJSONArray array) {
        List<GroupChatConfig> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(parseConfig(array.getJSONObject(i)));
        }
        return list;
    }
}
